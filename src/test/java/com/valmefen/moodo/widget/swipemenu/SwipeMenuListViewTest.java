/*
 * Drives a swipe-menu list with synthetic touch events under Robolectric. A left drag on a row
 * that is as long as the menu's 100 px width leaves the row scrolled open by that width, and a
 * shorter drag lets it spring back. The open menu closes when its item is clicked or when another
 * row is touched.
 */
package com.valmefen.moodo.widget.swipemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {
    private SwipeMenuListView list;

    /**
     * Each event goes to the list at x and at the vertical middle of row, so the list resolves it
     * to that row.
     */
    private void touch(int action, float x, View row) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getTop() + row.getHeight() / 2f, 0));
    }

    /**
     * Sends a down, then five evenly spaced moves (250 to 150 goes 230, 210, 190, 170, 150), then
     * an up at toX, so the list sees a gradual drag and not a single jump.
     */
    private void swipe(View row, float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, row);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, row);
        }
        touch(MotionEvent.ACTION_UP, toX, row);
    }

    @Test
    public void aRowSwipedLeftOpensItsMenuAndClosesOnAClickOrATouchElsewhere() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setWidth(100);
                item.setTitle("Delete");
                menu.addMenuItem(item);
            }
        });
        final ArrayList<String> clicks = new ArrayList<String>();
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicks.add(position + ":" + index);
            }
        });
        activity.setContentView(list);
        // Idling the main looper after setting the content view runs the layout, so getChildAt
        // returns rows.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row1 = (ViewGroup) list.getChildAt(1);

        // A 40 px drag is shorter than the 100 px menu, so the row scrolls back to 0. A 100 px
        // drag leaves it open at scrollX 100.
        swipe(row1, 250, 210);
        assertEquals(0, row1.getScrollX());
        swipe(row1, 250, 150);
        assertEquals(100, row1.getScrollX());
        ((ViewGroup) row1.getChildAt(1)).getChildAt(0).performClick();
        // The test takes the row's second child as the menu view and that view's first child as
        // the Delete item. Clicking it reports position 1 and item index 0, and it also closes the
        // row.
        assertEquals("[1:0]", clicks.toString());
        assertEquals(0, row1.getScrollX());

        swipe(row1, 250, 150);
        // A down on row 0 while row 1 is open closes row 1, with no up event needed.
        touch(MotionEvent.ACTION_DOWN, 100, list.getChildAt(0));
        assertEquals(0, row1.getScrollX());
    }
}
