/*
 * Checks a horizontal number wheel. Its adapter maps an index to the range start plus that index.
 * Touch moves across the 500 px wide wheel change the current item, and each change reaches the
 * changing listener as an old and a new item.
 */
package com.valmefen.moodo.widget.wheel.horizontal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmefen.moodo.widget.wheel.horizontal.adapter.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelHorizontalViewTest {

    @Test
    public void dragsChangeTheCurrentItemOneItemWidthAtATime() {
        NumericWheelAdapter adapter = new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 35, 60);
        adapter.setItemResource(android.R.layout.simple_list_item_1);
        adapter.setItemTextResource(android.R.id.text1);
        // Item 15 of the range starting at 35 shows 35 + 15 = 50.
        assertEquals("50", ((TextView) adapter.getItem(15, null).findViewById(android.R.id.text1)).getText().toString());

        WheelHorizontalView wheel = new WheelHorizontalView(RuntimeEnvironment.getApplication(), null);
        // Adding the wheel to a FrameLayout gives it a parent before it is measured and laid out.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(15);
        final ArrayList<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 500, wheel.getMeasuredHeight());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 10, 0));
        // A move 120 px left of the down point advances the wheel from 15 to 16. The next move
        // goes 310 px right, ending 190 px right of the start, and the listener sees one change
        // straight from 16 to 14, not one through 15.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 440, 10, 0));
        assertEquals("[15>16, 16>14]", changes.toString());
    }
}
