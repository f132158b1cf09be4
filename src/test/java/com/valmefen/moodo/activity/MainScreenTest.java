/*
 * Drives the app from WelcomeActivity into MainActivity through a Host and checks the tabs, the
 * back key and the update offer on start. start is the shared entry: it sets the version the stub
 * server reports through a system property, signs a user in and launches. clearVersion removes
 * that property after each test so it cannot reach other tests. The first test passes the app's
 * own version and expects no popup. The second passes "9.9" and follows the popup through the
 * download service to the install intent and the progress notification.
 */
package com.valmefen.moodo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.moodo.Host;
import com.valmefen.moodo.R;
import com.valmefen.moodo.Session;
import com.valmefen.moodo.fragment.BabyFragment;
import com.valmefen.moodo.fragment.DeviceManageFragment;
import com.valmefen.moodo.fragment.InformationFragment;
import com.valmefen.moodo.fragment.SettingsFragment;
import com.valmefen.moodo.service.UpdateService;
import com.valmefen.moodo.utils.SystemUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen: its tabs, the tab a broadcast asks for, leaving by back twice, and the update check on start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;

	/**
	 * The version property is set before the launch because the update check runs as the app
	 * starts.
	 */
	private MainActivity start(String serverVersion) throws Exception {
		System.setProperty("stubserver.appVersion", serverVersion);
		Session.signedIn("13800000070", "Ann");
		host = new Host(false);
		host.launch(WelcomeActivity.class);
		return host.reach(MainActivity.class);
	}

	@After
	public void clearVersion() {
		System.clearProperty("stubserver.appVersion");
	}

	/**
	 * The fragment in the view_parent container is the tab on screen, so the tests tell tabs apart
	 * by its class.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.view_parent);
	}

	@Test
	public void theTabsSwitchSettingsAsksForTheBabyTabAndBackTwiceLeaves() throws Exception {
		// Giving the server the app's own version name makes the two versions equal, so no update
		// popup is expected.
		MainActivity main = start(SystemUtil.getCurrentVersionName());
		assertNull("no update offered for the current version", shadowOf(app).getLatestPopupWindow());
		assertTrue(shown(main) instanceof DeviceManageFragment);
		host.click(R.id.main_radio_btn_information);
		assertTrue(shown(main) instanceof InformationFragment);
		host.click(R.id.main_radio_btn_settings);
		assertTrue(shown(main) instanceof SettingsFragment);
		// No baby yet: the settings' baby entry asks the main screen for the baby tab.
		host.click(R.id.view_baby);
		assertEquals(R.id.main_radio_btn_baby, ((RadioGroup) main.findViewById(R.id.radiogroup_actions)).getCheckedRadioButtonId());
		assertTrue(shown(main) instanceof BabyFragment);

		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(main.getString(R.string.tips_exit_time), ShadowToast.getTextOfLatestToast());
		// The code times the presses by the wall clock.
		host.watch(2100);
		// About 2100 ms have passed since the first press, beyond the two-second window, so this
		// press counts as a first press again.
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse("a second press after 2 s only warns again", main.isFinishing());
		// This press follows the last one at once, inside the window, so the activity finishes and
		// the host is left with no top activity.
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull("the app has left", host.top());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// The test expects "9.9" to count as newer than the app's version; until polls because the
		// check finishes after the launch returns.
		start("9.9");
		assertTrue(host.until(() -> shadowOf(app).getLatestPopupWindow() != null));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(app.getString(R.string.activity_setting_update_hasnew),
				((TextView) popup.getContentView().findViewById(R.id.txt_content)).getText().toString());
		popup.getContentView().findViewById(R.id.txt_confirm).performClick();
		host.settle(0);
		assertFalse(popup.isShowing());
		// The cast relies on the confirm tap having started exactly one service, the
		// UpdateService, as the first service the host recorded.
		UpdateService service = (UpdateService) host.services.get(0);
		// The download runs on a thread of its own; the host would open the installer it starts.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(20);
		// The loop above waits at most 1000 × 20 ms = 20 s for the service to stop itself; the
		// installer intent is then the next activity started on the application.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be exactly 100 * 1024 = 102400 bytes long.
		assertEquals(100 * 1024, new File(install.getData().getPath()).length());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1001 carries RemoteViews; applying them inflates a real view, so the
		// progress bar can be read and should stand at 100 once the download ends.
		ProgressBar progress = shadowOf(manager).getNotification(1001).contentView.apply(app, null).findViewById(R.id.view_download_progress);
		assertEquals(100, progress.getProgress());
	}
}
