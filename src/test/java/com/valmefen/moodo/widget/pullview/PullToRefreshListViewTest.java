/*
 * Pulls a PullToRefreshListView holding two rows and reads its scroll position and the label of
 * its header or footer. A pull of only the header's height does nothing. A longer pull down asks
 * for a refresh and holds the header open until onRefreshComplete, and a long pull up asks for
 * more.
 */
package com.valmefen.moodo.widget.pullview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmefen.moodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView view;

    /**
     * Sends a press and ten evenly spaced moves from fromY to toY but no release, so the caller
     * can check the label mid-pull and then lift the finger.
     */
    private void pull(float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
    }

    private String text(int child) {
        return ((TextView) view.getChildAt(child).findViewById(R.id.pull_to_refresh_text)).getText().toString();
    }

    @Test
    public void aPullPastTheHeaderAsksForARefreshUntilItIsComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshListView(activity, null);
        view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        final ArrayList<String> calls = new ArrayList<String>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullToDownRefresh() {
                calls.add("down");
            }

            @Override
            public void onPullToUpRefresh() {
                calls.add("up");
            }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0's height is the header's height, which sets both the pull distances and the
        // expected scroll offsets.
        int header = view.getChildAt(0).getHeight();

        // A pull of exactly the header's height is not enough, so the listener is not called and
        // the view springs back to 0.
        pull(100, 100 + header);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100 + header, 0));
        assertEquals("[]", calls.toString());
        assertEquals(0, view.getScrollY());

        // A pull of twice the header plus 40 px crosses the threshold, so the label asks for a
        // release.
        pull(100, 140 + header * 2);
        assertEquals("Release to refresh", text(0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 140 + header * 2, 0));
        assertEquals("[down]", calls.toString());
        assertEquals("Refreshing…", text(0));
        assertEquals(-header, view.getScrollY());
        // onRefreshComplete restores the idle label and scrolls the header out of view.
        view.onRefreshComplete();
        assertEquals("Pull to refresh", text(0));
        assertEquals(0, view.getScrollY());

        // The same distance pulled upwards from y 300 asks for an up refresh and leaves the view
        // scrolled by +header.
        pull(300, 260 - header * 2);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 260 - header * 2, 0));
        assertEquals("[down, up]", calls.toString());
        // Child 2's label shows the loading text after the upward pull.
        assertEquals("Loading…", text(2));
        assertEquals(header, view.getScrollY());
    }
}
