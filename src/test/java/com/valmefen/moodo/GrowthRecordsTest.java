package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.BrewApi;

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
        for (int cm = 70; cm < 92; cm++)
            assertTrue(BaseBiz.checkSuccess(new GrowingDataBiz().addGrowingData(baby.getId(), "3", cm + ".0")));
        assertTrue(BaseBiz.checkSuccess(new GrowingDataBiz().addGrowingData(baby.getId(), "4", "11.5")));
        TApplication.setUserInfoBean(new UserInfoBean());
        Host host = new Host(false);
        TextView height = open(host, R.id.view_height).findViewById(R.id.txt_current_height);
        assertTrue(host.until(() -> rows(host, height).startsWith("[Height 91.0 cm")));
        assertEquals(10, rows(host, height).split(",").length);
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) list(height).getParent();
        host.pull(list, false);
        assertTrue(host.until(() -> rows(host, height).endsWith("Height 72.0 cm]")));
        host.pull(list, false);
        assertTrue(host.until(() -> rows(host, height).endsWith("Height 70.0 cm]")));
        String all = rows(host, height);
        assertEquals(22, all.split(",").length);
        assertTrue(all.startsWith("[Height 91.0 cm"));
        host.pull(list, true);
        assertTrue(host.until(() -> list.getScrollY() == 0));
        assertEquals(all, rows(host, height));
        host.back();
        Session.offline(() -> {
            TextView kept = open(host, R.id.view_height).findViewById(R.id.txt_current_height);
            assertTrue(host.until(() -> "Network error".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("Height 91.0 cm", kept.getText().toString());
            assertEquals(all, rows(host, kept));
        });
        // Online again, pages 2 and 3 pulled up, then a new height: page 1 is listed anew and the next pull-up brings page 2.
        TextView now = host.top().findViewById(R.id.txt_current_height);
        PullToRefreshBase<?> again = (PullToRefreshBase<?>) list(now).getParent();
        for (int i = 0; i < 2; i++) {
            host.pull(again, false);
            assertTrue(host.until(() -> again.getScrollY() == 0));
        }
        add(host, R.id.txt_update_height, 55, 5);
        assertTrue(host.until(() -> rows(host, now).equals("[Height 75.5 cm, Height 91.0 cm, Height 90.0 cm, Height 89.0 cm, Height 88.0 cm, "
                + "Height 87.0 cm, Height 86.0 cm, Height 85.0 cm, Height 84.0 cm, Height 83.0 cm]")));
        host.pull(again, false);
        assertTrue(host.until(() -> rows(host, now).endsWith("Height 73.0 cm]")));
        assertEquals(20, rows(host, now).split(",").length);
    }

    @Test
    public void theMilkAndTheWaterThatTheMachineMadeShowInTheirListsAndCharts() throws Exception {
        String baby = Session.babyAdded(Session.signedIn("13800000123", "Cat"), "Max", "2025-05-01").getId();
        Session.onWifi("HomeNet");
        Host host = new Host(true);
        host.launch(WelcomeActivity.class);
        host.reach(MainActivity.class);
        Session.bindMachine(host);
        for (int bottle : new int[] {R.id.img_milk_bottle, R.id.img_milk_bottle, R.id.img_water_bottle}) {
            host.click(bottle == R.id.img_milk_bottle ? R.id.radio_btn_milk : R.id.radio_btn_water);
            View page = host.top().findViewById(bottle);
            while (!(page.getParent() instanceof ViewPager))
                page = (View) page.getParent();
            int brews = BrewApi.brews(baby).size();
            assertTrue(host.until(() -> TApplication.controlDevice != null && TApplication.controlDevice.isConnected()));
            page.findViewById(R.id.view_start).performClick();
            assertTrue(host.until(() -> BrewApi.brews(baby).size() > brews));
        }
        int water = BrewApi.brews(baby).get(0).getInt("ml"), milk = BrewApi.brews(baby).get(1).getInt("ml");
        BabyGrowingDataActivity growing = open(host, R.id.view_milk);
        float[] bar = new float[2];
        for (int page : new int[] {BabyGrowingDataActivity.VIEW_MILK, BabyGrowingDataActivity.VIEW_WATER}) {
            int ml = page == BabyGrowingDataActivity.VIEW_MILK ? milk : water, count = page == BabyGrowingDataActivity.VIEW_MILK ? 2 : 1;
            host.click(page == BabyGrowingDataActivity.VIEW_MILK ? R.id.radio_btn_milk : R.id.radio_btn_water);
            ViewPager pager = growing.findViewById(R.id.view_pager);
            ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(android.R.id.list);
            View header = list.getAdapter().getView(0, null, list);
            TextView today = header.findViewById(R.id.txt_today_total);
            assertTrue(host.until(() -> today.getText().toString().equals("Today: " + ml * count + " ml")));
            assertEquals("7-day average: " + Math.round(ml * count / 7.0) + " ml", ((TextView) header.findViewById(R.id.txt_average)).getText());
            // The rows come by a request of their own, after or before the header's totals.
            assertTrue(host.until(() -> rows(host, today).equals(count == 2 ? "[Today: " + ml + " ml, Today: " + ml + " ml]" : "[Today: " + ml + " ml]")));
            List<float[]> bars = bars(header.findViewById(R.id.view_rect));
            assertEquals(1, bars.size());
            assertTrue("today's bar is the last", bars.get(0)[0] > 6 / 7f);
            bar[page] = bars.get(0)[1];
        }
        assertEquals(2f * milk / water, bar[0] / bar[1], 0.05);
    }

    /** The bars that the chart draws, from the left: where each one's middle is (a share of the width) and its height in pixels. */
    private static List<float[]> bars(View chart) {
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        int colour = chart.getResources().getColor(R.color.title_bg_blue);
        List<float[]> bars = new ArrayList<>();
        for (int x = 0, from = -1; x <= b.getWidth(); x++) {
            int h = 0;
            for (int y = 0; x < b.getWidth() && y < b.getHeight(); y++)
                if (b.getPixel(x, y) == colour)
                    h++;
            if (h > 0 && from < 0)
                bars.add(new float[] {0, 0});
            if (h > 0)
                bars.get(bars.size() - 1)[1] = Math.max(bars.get(bars.size() - 1)[1], h);
            else if (from >= 0)
                bars.get(bars.size() - 1)[0] = (from + x) / 2f / b.getWidth();
            from = h > 0 ? (from < 0 ? x : from) : -1;
        }
        return bars;
    }

    /** From the start to the timeline, then its height, weight, milk or water entry. */
    private static BabyGrowingDataActivity open(Host host, int entry) {
        if (!(host.top() instanceof MainActivity)) {
            host.launch(WelcomeActivity.class);
            host.reach(MainActivity.class);
        }
        host.click(R.id.main_radio_btn_baby);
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
