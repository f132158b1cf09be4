/*
 * Builds a PullToRefreshView around a ScrollView and pulls it first down and then up. Each pull
 * must call its own listener and leave the view scrolled by the height of child 0 until both
 * complete methods bring it back to 0.
 */
package com.valmefen.moodo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshViewTest {

    @Test
    public void pullsAtTheTopAndTheBottomCallTheirListenersUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PullToRefreshView view = new PullToRefreshView(activity, null);
        ScrollView content = new ScrollView(activity);
        content.addView(new TextView(activity));
        view.addView(content);
        // The view is built in code rather than inflated, so onFinishInflate is called by hand
        // before listeners are set.
        view.onFinishInflate();
        final ArrayList<String> calls = new ArrayList<String>();
        view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView v) {
                calls.add("header");
            }
        });
        view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView v) {
                calls.add("footer");
            }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0's height is the distance the test expects the view to stay scrolled after a
        // refresh pull.
        int height = view.getChildAt(0).getHeight();
        for (int direction : new int[] {1, -1}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
            for (int i = 1; i <= 10; i++) {
                // Ten moves of a third of that height each end about 3.3 heights from the start.
                // With a height of 60, the moves end at y 400 going down and y 0 going up.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 200 + direction * i * height / 3, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 0, 0));
            // The view is expected at -height after the downward pull, which refreshes the header,
            // and at +height after the upward one, which refreshes the footer.
            assertEquals(-direction * height, view.getScrollY());
            view.onHeaderRefreshComplete();
            view.onFooterRefreshComplete();
            assertEquals(0, view.getScrollY());
        }
        assertEquals("[header, footer]", calls.toString());
    }
}
