package com.valmefen.moodo.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericeWheelViewTest {

    @Test
    public void dateGoesToTheWheelsAndBackAndADragMovesOneItem() {
        CustomAccurateWheel wheel = new CustomAccurateWheel(RuntimeEnvironment.getApplication());
        final ArrayList<String> times = new ArrayList<String>();
        wheel.setTimeChangeListener(new CustomAccurateWheel.TimeChangeListener() {
            @Override
            public void onTimeChange(String time) {
                times.add(time);
            }
        });
        wheel.setCurrentDate("2024-03-05 09:07:00");
        assertEquals("2024-3-5 9:7:00", wheel.getCurrentTime());

        wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 480, wheel.getMeasuredHeight());
        NumericeWheelView mins = wheel.view_mins;
        int item = mins.getHeight() / 5;
        mins.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        mins.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - item * 1.2f, 0));
        assertEquals("[2024-3-5 9:8:00]", times.toString());
        assertEquals(7, mins.getCurrentItem());
    }
}
