/*
 * Checks a date-and-time picker built of number wheels: it sets a date, lays the picker out at 480
 * px wide, drags single wheels with synthetic touches, then reads the time back as text. In each
 * case shown, getCurrentTime drops leading zeros and ends in seconds 00. The assertions show the
 * day being clamped to the new month's length, the day wheel wrapping from the last day to 1, and
 * the hour wheel wrapping from 0 to 23. The ids accurate1 to accurate4 act as the year, month, day
 * and hour wheels.
 */
package com.valmefen.moodo.widget.wheel;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericWheelViewTest {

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

        // A height spec of 0 is UNSPECIFIED, so the wheel picks its own height, and layout then
        // gives it that height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 480, wheel.getMeasuredHeight());
        NumericWheelView mins = wheel.view_mins;
        // The test takes a wheel's height to hold five items, so item is the height of one item in
        // pixels.
        int item = mins.getHeight() / 5;
        mins.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // A drag upward by 1.2 items, with no up event, moves the minute wheel one step, from 7 to
        // 8. The listener gets the new time exactly once.
        mins.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - item * 1.2f, 0));
        assertEquals("[2024-3-5 9:8:00]", times.toString());
        // Here the minute wheel's item index equals the minute it shows.
        assertEquals(8, mins.getCurrentItem());
    }

    /** A finger moves the wheel by whole items (positive: to later values). */
    private static void turn(CustomAccurateWheel wheel, int id, int items) {
        // items * height / 5 uses the same per-item height as above; dragging upward (y falling)
        // turns the wheel toward later values.
        View view = wheel.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - items * view.getHeight() / 5f, 0));
    }

    /**
     * Returns a wheel set to date and laid out at 480 px wide, with a listener that ignores every
     * change.
     */
    private static CustomAccurateWheel shown(String date) {
        CustomAccurateWheel wheel = new CustomAccurateWheel(RuntimeEnvironment.getApplication());
        wheel.setTimeChangeListener(new CustomAccurateWheel.TimeChangeListener() {
            @Override
            public void onTimeChange(String time) {
            }
        });
        wheel.setCurrentDate(date);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 480, wheel.getMeasuredHeight());
        return wheel;
    }

    @Test
    public void aNewMonthOrYearKeepsThePickedDayWithinThatMonth() {
        // From 2023-03-31, one month later is April, which has 30 days, so the day drops to 30.
        // After turning the day back to 29, another month gives May 29, and one year back gives
        // 2022.
        CustomAccurateWheel wheel = shown("2023-03-31 12:00:00");
        turn(wheel, R.id.view_wheel_accurate2, 1);
        assertEquals("2023-4-30 12:0:00", wheel.getCurrentTime());
        turn(wheel, R.id.view_wheel_accurate3, -1);
        turn(wheel, R.id.view_wheel_accurate2, 1);
        assertEquals("2023-5-29 12:0:00", wheel.getCurrentTime());
        turn(wheel, R.id.view_wheel_accurate1, -1);
        assertEquals("2022-5-29 12:0:00", wheel.getCurrentTime());

        // From 2023-02-28, one year later is the leap year 2024, so a day step reaches 29. One
        // more step on the day wheel wraps to 1.
        wheel = shown("2023-02-28 12:00:00");
        turn(wheel, R.id.view_wheel_accurate1, 1);
        assertEquals("2024-2-28 12:0:00", wheel.getCurrentTime());
        turn(wheel, R.id.view_wheel_accurate3, 1);
        assertEquals("2024-2-29 12:0:00", wheel.getCurrentTime());
        turn(wheel, R.id.view_wheel_accurate3, 1);
        assertEquals("2024-2-1 12:0:00", wheel.getCurrentTime());
    }

    @Test
    public void midnightReadsAsHourAndMinuteZero() {
        CustomAccurateWheel wheel = shown("2024-03-05 00:00:00");
        assertEquals("2024-3-5 0:0:00", wheel.getCurrentTime());
        assertEquals("0:0", wheel.getCurrentClock());
        // Turning the hour wheel back from 0 wraps to 23, and the minute stays 0.
        turn(wheel, R.id.view_wheel_accurate4, -1);
        assertEquals("23:0", wheel.getCurrentClock());
    }
}
