/*
 * Drives the settings tab and the about screen from a signed-in start, using the biz classes
 * directly to set up server data or to check it afterwards. settings() launches from
 * WelcomeActivity and switches to the settings tab. open taps an entry, waits for its screen and
 * backs out, and tapIn clicks a button inside a popup and settles. Popups are read as the
 * application's latest popup window, and toasts and dialogs through Robolectric shadows. Feedback
 * sent by the screen is collected in FeedbackApi.received.
 */
package com.valmefen.moodo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.Host;
import com.valmefen.moodo.R;
import com.valmefen.moodo.Session;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.utils.SystemUtil;
import com.valmefen.moodo.utils.UserInfoUtil;
import com.valnotra.wifisdk.JMGWifiDevice;
import com.valnotra.wifisdk.JMGWifiSDK;
import com.valnotra.wifisdk.JMGWifiSDKListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.FeedbackApi;

/** The settings tab and the about screen: the entries, clearing the cache, feedback, sharing the app and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private UserInfoBean user;

	/** The start, signed in, on to the settings tab. */
	private MainActivity settings() {
		host = new Host(false);
		host.launch(WelcomeActivity.class);
		MainActivity main = host.reach(MainActivity.class);
		host.click(R.id.main_radio_btn_settings);
		return main;
	}

	/**
	 * Backing out returns to the settings tab, so the next entry can be tapped straight after.
	 */
	private void open(int entry, Class<? extends android.app.Activity> screen) {
		host.click(entry);
		host.reach(screen);
		host.back();
	}

	private void tapIn(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
		host.settle(0);
	}

	@Test
	public void theEntriesOpenTheirScreensAndClearingEmptiesTheCache() throws Exception {
		// 3 * 1024 = 3072 bytes in the cache directory is what the clear entry later shows as
		// "3.00KB".
		try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "photo.jpg"))) {
			out.write(new byte[3 * 1024]);
		}
		// The parent added a baby on an earlier start.
		TApplication.setUserInfoBean(Session.signedIn("13800000072", "Cat"));
		BabyBean baby = new BabyBean();
		baby.setNickName("Bo");
		baby.setSex("1");
		baby.setBirthday("2024-01-02");
		baby.setRelations("1");
		baby.setAvatar("");
		// The baby is added on the server through BabyBiz, not through the screens.
		assertTrue(BaseBiz.checkSuccess(new BabyBiz().addBaby(baby)));
		// An empty user bean leaves no signed-in user in memory, so the names shown later have to
		// come from what the start loads.
		TApplication.setUserInfoBean(new UserInfoBean());
		MainActivity main = settings();
		TextView total = main.findViewById(R.id.txt_clear_total);
		assertEquals("3.00KB", total.getText().toString());
		assertEquals("Cat", ((TextView) main.findViewById(R.id.txt_nickname)).getText().toString());
		assertEquals("Bo", ((TextView) main.findViewById(R.id.txt_baby_name)).getText().toString());
		open(R.id.view_userinfo, UserInfoActivity.class);
		open(R.id.view_device, MyDeviceActivity.class);
		open(R.id.view_about, AboutActivity.class);
		open(R.id.view_baby, BabyListActivity.class);

		host.click(R.id.view_clear);
		// The same popup window is clicked again after the second tap on clear, so the test
		// expects the screen to reuse one window rather than make a new one.
		PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
		assertEquals(app.getString(R.string.dialog_clear_data), ((TextView) confirm.getContentView().findViewById(R.id.txt_content)).getText().toString());
		tapIn(confirm, R.id.txt_cancel);
		assertFalse(confirm.isShowing());
		assertEquals("3.00KB", total.getText().toString());
		host.click(R.id.view_clear);
		tapIn(confirm, R.id.txt_confirm);
		// After confirming, the total reads "0.00B" and the cache directory has no entries.
		assertEquals("0.00B", total.getText().toString());
		assertEquals(0, app.getCacheDir().list().length);
	}

	@Test
	public void aboutShowsTheVersionSendsFeedbackWithContentOnlyAndSharesTheApp() throws Exception {
		user = Session.signedIn("13800000071", "Bea");
		settings();
		host.click(R.id.view_about);
		AboutActivity about = host.reach(AboutActivity.class);
		assertEquals(String.format(app.getString(R.string.activity_about_version), SystemUtil.getCurrentVersionName()),
				((TextView) about.findViewById(R.id.txt_version)).getText().toString());

		host.click(R.id.view_feedback);
		FeedbackActivity feedback = host.reach(FeedbackActivity.class);
		View submit = feedback.findViewById(R.id.view_right);
		assertFalse("nothing to send yet", submit.isEnabled());
		host.type(R.id.et_feedback, "The lid sticks");
		host.type(R.id.et_contact, "bea@example.com");
		assertTrue(submit.isEnabled());
		// FeedbackApi.received is shared by all tests, so its size before sending is kept as the
		// index of this feedback.
		int sent = FeedbackApi.received.size();
		host.click(R.id.view_right);
		// until's result is not asserted; the checks below fail if the feedback never arrived.
		host.until(() -> FeedbackApi.received.size() > sent && "".equals(((TextView) feedback.findViewById(R.id.et_feedback)).getText().toString()));
		JSONObject got = FeedbackApi.received.get(sent);
		assertEquals("The lid sticks", got.getString("content"));
		assertEquals("bea@example.com", got.getString("contact"));
		assertEquals("app", got.getString("feedback_type"));
		// The feedback carries the id of the signed-in user.
		assertEquals(user.getId(), got.getString("user_id"));
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		assertFalse("sent: the form is empty again", submit.isEnabled());
		host.back();

		host.click(R.id.view_share);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// The first page of the share pager is a GridView with one cell per platform, 4 in all.
		GridView platforms = (GridView) ((ViewPager) sheet.findViewById(R.id.share_viewpager)).getChildAt(0);
		assertEquals(4, platforms.getAdapter().getCount());
		// Tapping the second platform closes the sheet and shows the share-start toast.
		platforms.performItemClick(null, 1, 1);
		host.settle(0);
		assertFalse(sheet.isShowing());
		assertEquals(app.getString(R.string.share_start), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signingOutEndsBothSessionsAndTheNextStartAsksToSignIn() throws Exception {
		user = Session.signedIn("13800000071", "Bea");
		settings();
		host.click(R.id.view_about);
		host.reach(AboutActivity.class);
		host.click(R.id.btn_logout);
		PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
		tapIn(confirm, R.id.txt_cancel);
		// Cancelling the sign-out popup leaves the about screen on top.
		assertEquals("cancelled: still signed in", AboutActivity.class, host.top().getClass());
		host.click(R.id.btn_logout);
		tapIn(confirm, R.id.txt_confirm);
		host.reach(LoginActivity.class);
		host.back();
		// Backing out of the sign-in screen leaves no activity, so sign-out cleared the screens
		// below it.
		assertNull("sign-in is the only screen left", host.top());
		// The old token no longer gets the profile from the server.
		assertFalse(BaseBiz.checkSuccess(new MineBiz().getUserInfo(user.getUser_token())));
		// Auto sign-in is off, so the next start cannot sign the user in on its own.
		assertFalse(UserInfoUtil.getLoginBean().isIsautologin());
		// A one-element array lets the anonymous listener store the status it gets.
		int[] machine = { 0 };
		JMGWifiSDK.getInstance().setSDKListener(new JMGWifiSDKListener() {
			@Override
			public void didDiscovered(int status, List<JMGWifiDevice> devices) {
				machine[0] = status;
			}
		});
		JMGWifiSDK.getInstance().getBoundDevices();
		host.settle(0);
		// The test treats a nonzero discovery status from getBoundDevices as the sign that the SDK
		// session has ended.
		assertNotEquals("the machine's SDK session has ended", 0, machine[0]);

		// A fresh start must stop at the sign-in screen.
		host = new Host(false);
		host.launch(WelcomeActivity.class);
		host.reach(LoginActivity.class);
	}
}
