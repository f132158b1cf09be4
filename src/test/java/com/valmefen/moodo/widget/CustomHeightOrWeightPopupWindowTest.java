/*
 * Drags the whole-number wheel of a height popup by one row and confirms. The value reported to
 * the listener must join the whole number with the decimal from the second wheel.
 */
package com.valmefen.moodo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.valmefen.moodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomHeightOrWeightPopupWindowTest {

    @Test
    public void okJoinsTheWholeAndTheDecimalPicked() {
        CustomHeightOrWeightPopupWindow popup = new CustomHeightOrWeightPopupWindow(RuntimeEnvironment.getApplication(),
                20, 139, new ArrayList<String>(Arrays.asList(".0", ".1", ".2", ".3")), "Height");
        final ArrayList<String> values = new ArrayList<String>();
        popup.setSaveDataListener(new CustomHeightOrWeightPopupWindow.SaveDataListener() {
            @Override
            public void onComplete(String value) {
                values.add(value);
            }
        });
        View view = popup.getContentView();
        // A height spec of plain 0 is UNSPECIFIED with size 0, so the content takes its natural
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 480, view.getMeasuredHeight());
        View whole = view.findViewById(R.id.view_left);
        // One row is taken as a fifth of the wheel's laid-out height, and the drag below moves
        // exactly that far.
        int item = whole.getHeight() / 5;
        whole.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        whole.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + item, 0));
        view.findViewById(R.id.txt_ok).performClick();
        // The joined value is "139" from the whole-number wheel and ".0", the untouched first
        // decimal.
        assertEquals("[139.0]", values.toString());
    }
}
