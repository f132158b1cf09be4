package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.GrowingDataBiz;
import com.valmefen.moodo.widget.pullview.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrowthRecordsTest {

    @Test
    public void aHeightAndAWeightAddedShowInTheirListsHeadersAndTheTimeline() throws Exception {
        Session.babyAdded(Session.signedIn("13800000121", "Ann"), "Leo", "2025-01-10");
        Host host = new Host(true);
        BabyGrowingDataActivity growing = open(host, R.id.view_height);
        assertEquals(R.id.radio_btn_height, ((RadioGroup) growing.findViewById(R.id.radiogroup_data)).getCheckedRadioButtonId());
        TextView height = growing.findViewById(R.id.txt_current_height), weight = growing.findViewById(R.id.txt_current_weight);
        assertTrue(host.until(() -> "No record".equals(((TextView) growing.findViewById(R.id.txt_new_data)).getText().toString())));
        add(host, R.id.txt_update_height, 55, 5);
        assertTrue(host.until(() -> height.getText().toString().equals("Height 75.5 cm")));
        assertEquals("[Height 75.5 cm]", rows(host, height));
        host.click(R.id.radio_btn_weight);
        add(host, R.id.txt_update_weight, 8, 5);
        assertTrue(host.until(() -> weight.getText().toString().equals("Weight 9.5 kg")));
        assertEquals("[Weight 9.5 kg]", rows(host, weight));
        assertEquals("[Height 75.5 cm]", rows(host, height));
        host.back();
        TextView timeline = host.reach(MainActivity.class).findViewById(R.id.txt_height);
        assertTrue(host.until(() -> timeline.getText().toString().equals("75.5CM")));
    }

    @Test
    public void heightsArePagedRefreshedAndKeptForOffline() throws Exception {
        UserInfoBean parent = Session.signedIn("13800000122", "Bea");
        BabyBean baby = Session.babyAdded(parent, "Mia", "2024-06-01");
        TApplication.setUserInfoBean(parent);
        for (int cm = 70; cm < 82; cm++)
            assertTrue(BaseBiz.chekSuccess(new GrowingDataBiz().addGrowingData(baby.getId(), "3", cm + ".0")));
        assertTrue(BaseBiz.chekSuccess(new GrowingDataBiz().addGrowingData(baby.getId(), "4", "11.5")));
        TApplication.setUserInfoBean(new UserInfoBean());
        Host host = new Host(false);
        TextView height = open(host, R.id.view_height).findViewById(R.id.txt_current_height);
        assertTrue(host.until(() -> rows(host, height).startsWith("[Height 81.0 cm")));
        assertEquals(10, rows(host, height).split(",").length);
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) list(height).getParent();
        host.pull(list, false);
        assertTrue(host.until(() -> rows(host, height).endsWith("Height 70.0 cm]")));
        host.pull(list, true);
        host.settle(500);
        String all = rows(host, height);
        assertEquals(12, all.split(",").length);
        host.back();
        Session.offline(() -> {
            TextView kept = open(host, R.id.view_height).findViewById(R.id.txt_current_height);
            assertTrue(host.until(() -> "Network error".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("Height 81.0 cm", kept.getText().toString());
            assertEquals(all, rows(host, kept));
        });
    }

    /** From the start to the timeline, then its height, weight, milk or water entry. */
    private static BabyGrowingDataActivity open(Host host, int entry) {
        if (!(host.top() instanceof MainActivity)) {
            host.launch(WelcomeActivity.class);
            host.reach(MainActivity.class);
            host.click(R.id.main_radio_btn_baby);
        }
        host.click(entry);
        return host.reach(BabyGrowingDataActivity.class);
    }

    /** Taps the update button, turns the whole and the decimal wheels on by so many items, and confirms. */
    private static void add(Host host, int button, int whole, int decimal) {
        host.click(button);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        spin(popup.findViewById(R.id.view_left), whole);
        spin(popup.findViewById(R.id.view_right), decimal);
        popup.findViewById(R.id.txt_ok).performClick();
    }

    private static void spin(View wheel, int items) {
        int item = wheel.getHeight() / 5, y = wheel.getHeight() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y - items * item, 0));
    }

    /** The list (of the pages in the pager) whose header holds the view. */
    private static ListView list(View header) {
        View root = header;
        while (root.getParent() instanceof View && !(root.getParent() instanceof ListView))
            root = (View) root.getParent();
        ViewGroup pager = ((Activity) header.getContext()).findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(android.R.id.list);
            if (list.getAdapter().getView(0, null, list) == root)
                return list;
        }
        throw new AssertionError("no list holds the header");
    }

    /** The values shown in the rows of the list whose header holds the view. */
    private static String rows(Host host, View header) {
        host.settle(100);
        ListView list = list(header);
        StringBuilder s = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            s.append(s.length() == 0 ? "" : ", ").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_unit_value)).getText());
        return "[" + s + "]";
    }
}
