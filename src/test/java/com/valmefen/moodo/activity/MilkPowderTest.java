/*
 * Walks the milk powder flows from a signed-in start with a bound machine: text search with paged
 * results, barcode lookup and milk data feedback. search is the shared entry and ends on
 * SearchMilkPowderActivity. point reads a named value from the controlled device, so a test can
 * check what a pick set. pull fakes a finger drag on the pull-to-refresh list. The scanned barcode
 * comes from a system property, and FeedbackApi.received collects the feedback the screen posted.
 */
package com.valmefen.moodo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.moodo.Host;
import com.valmefen.moodo.R;
import com.valmefen.moodo.Session;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FeedbackApi;

/** The milk powder for the milk screen: found by text or by its barcode, and feedback on its data. */
@RunWith(RobolectricTestRunner.class)
public class MilkPowderTest {
	private Host host;

	/** A signed-in start that binds the machine; the milk screen opens the powder search. */
	private SearchMilkPowderActivity search(String mobile) throws Exception {
		Session.signedIn(mobile, "Mia");
		Session.onWifi("HomeNet");
		host = new Host(true);
		host.launch(WelcomeActivity.class);
		host.reach(MainActivity.class);
		Session.bindMachine(host);
		host.click(R.id.view_select_milk_powder);
		return host.reach(SearchMilkPowderActivity.class);
	}

	private static String point(String name) {
		// The tests poll this value with until, because it changes only some time after the powder
		// is picked.
		return ((XPGWifiDevice) TApplication.controlDevice.getDevice()).points.optString(name);
	}

	/** Drags the list by dy (down is positive) and lets go. */
	private void pull(PullToRefreshListView list, float dy) {
		// A downward drag starts high at y 100 and an upward one low at 400, leaving room for the
		// move inside the list. For dy -300 the ten moves go 370, 340 and so on down to 100, and
		// the release is at 100.
		float y = dy > 0 ? 100 : 400;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// Runs the work posted by the release before the caller checks the list.
		host.settle(0);
	}

	@Test
	public void aPowderFoundByTextIsPagedAndPickedForTheMilk() throws Exception {
		search("13900000094");
		host.click(R.id.btn_search);
		assertEquals("Please enter something to search for", Host.toast());
		host.type(R.id.et_search_content, "stage");
		host.click(R.id.btn_search);
		PullToRefreshListView results = host.reach(SearchMilkResultActivity.class).findViewById(R.id.list_result_milk);
		ListView list = results.getRefreshableView();
		// The first page is expected to hold 10 rows.
		assertTrue(host.until(() -> list.getCount() == 10));
		// Three times the first child's height is used as the pull distance, so the drag length
		// follows the layout rather than a fixed pixel count.
		int header = results.getChildAt(0).getHeight();
		// Selecting row 9, the last of the 10, puts the list at its end, so an upward pull asks
		// for the next page.
		list.setSelection(9);
		host.settle(100);
		// The next page fails offline; pulled up again, it follows.
		Session.offline(() -> {
			pull(results, -3 * header);
			assertTrue(host.until(() -> "Network error".equals(Host.toast())));
		});
		// After the failed load the list must have sprung back to scroll 0.
		assertEquals(0, results.getScrollY());
		pull(results, -3 * header);
		// Online, the same pull adds the second page: 10 + 5 = 15 rows.
		assertTrue(host.until(() -> list.getCount() == 15));
		assertEquals(0, results.getScrollY());
		list.setSelection(0);
		host.settle(100);
		// A downward pull at the top refreshes; the test expects the list to settle at scroll 0
		// and still hold 15 rows.
		pull(results, 3 * header);
		assertTrue(host.until(() -> results.getScrollY() == 0));
		assertEquals(15, list.getCount());

		// Row 10 is the first row of the second page.
		assertEquals("Cremio Organic Stage 2", ((TextView) list.getAdapter().getView(10, null, list)).getText());
		// performItemClick takes the view, the position and the row id; both are 10 here.
		list.performItemClick(null, 10, 10);
		MainActivity main = host.reach(MainActivity.class);
		// The main screen shows only the brand, "Cremio", not the full name of the row.
		assertEquals("Cremio", ((TextView) main.findViewById(R.id.txt_milk_powder_name)).getText());
		assertTrue(host.until(() -> point("water_milk").equals("15")));
		// Both points are joined into one string so a single assert checks the temperature and the
		// water amount.
		assertEquals("48 120", point("brewing_temperature") + " " + point("water_ml"));
		assertEquals("Powder: 18.0 g", ((TextView) main.findViewById(R.id.txt_total_milk)).getText());
	}

	@Test
	public void aScannedBarcodeIsLookedUpAndAnUnknownOneRefused() throws Exception {
		search("13900000095");
		// The scan screen reports the barcode set in this property, so it must be set before the
		// scan icon is tapped.
		System.setProperty("moodo.scan.text", "4000000000000");
		host.click(R.id.img_scan);
		host.reach(CaptureActivity.class);
		// An unknown barcode shows a toast and leaves the scan screen open, so the test backs out
		// to the search.
		assertTrue(host.until(() -> "No milk powder has this barcode".equals(Host.toast())));
		host.back();
		host.reach(SearchMilkPowderActivity.class);
		System.setProperty("moodo.scan.text", "6901234500402");
		host.click(R.id.img_scan);
		// A known barcode goes straight back to the main screen with that powder picked, without a
		// result list.
		MainActivity main = host.reach(MainActivity.class);
		assertEquals("Lactiva", ((TextView) main.findViewById(R.id.txt_milk_powder_name)).getText());
		assertTrue(host.until(() -> point("water_milk").equals("16")));
		assertEquals("49 120", point("brewing_temperature") + " " + point("water_ml"));
	}

	@Test
	public void milkDataFeedbackSendsTheTypedDataOrThePickedPowder() throws Exception {
		search("13900000096");
		// Backs out of the search to the main screen, where the feedback entry is.
		host.back();
		host.click(R.id.txt_feedback);
		host.reach(MilkDataFeedbackActivity.class);
		host.click(R.id.view_right);
		assertEquals("Enter milk powder data", Host.toast());
		host.type(R.id.et_milk_data, "Brightmilk Stage 1, 4.4 g per 30 ml");
		host.type(R.id.et_remark, "Not in the list");
		host.click(R.id.view_right);
		// The test expects this to be the first feedback FeedbackApi.received has collected.
		assertTrue(host.until(() -> FeedbackApi.received.size() == 1));
		JSONObject sent = FeedbackApi.received.get(0);
		// The three sent fields are joined with spaces and compared in one assert.
		assertEquals("milk Brightmilk Stage 1, 4.4 g per 30 ml Not in the list", sent.getString("feedback_type") + " "
				+ sent.getString("milk_info") + " " + sent.getString("content"));
		assertTrue(host.until(() -> "Thank you for your feedback".equals(Host.toast())));
		host.back();

		host.click(R.id.view_select_milk_powder);
		// This time a listed powder is picked by scan, so the feedback screen opens with that
		// powder's stage shown.
		System.setProperty("moodo.scan.text", "6901234500001");
		host.click(R.id.img_scan);
		host.reach(MainActivity.class);
		host.click(R.id.txt_feedback);
		MilkDataFeedbackActivity feedback = host.reach(MilkDataFeedbackActivity.class);
		assertEquals("Stage 1", ((TextView) feedback.findViewById(R.id.txt_segments)).getText());
		host.type(R.id.et_milk_data, "40 degrees");
		host.click(R.id.view_right);
		// For a listed powder, typed data is refused; only a remark is accepted.
		assertEquals("This powder is listed: leave the data empty and tell us in the remarks", Host.toast());
		host.type(R.id.et_milk_data, "");
		host.click(R.id.view_right);
		// With the data empty, the remark is required, and the toast names the missing field.
		assertEquals("Remarks", Host.toast());
		host.type(R.id.et_remark, "Stage 1 wants 40 degrees");
		host.type(R.id.et_contact, "mia@example.com");
		host.click(R.id.view_right);
		assertTrue(host.until(() -> FeedbackApi.received.size() == 2));
		sent = FeedbackApi.received.get(1);
		// milk_info now carries the picked powder rather than typed data, and the contact is sent
		// as well.
		assertEquals("Meadowa+Gold+Stage 1 Stage 1 wants 40 degrees mia@example.com", sent.getString("milk_info") + " "
				+ sent.getString("content") + " " + sent.getString("contact"));
		// The form's remark is cleared once the send succeeds.
		assertTrue(host.until(() -> ((TextView) feedback.findViewById(R.id.et_remark)).length() == 0));
	}
}
