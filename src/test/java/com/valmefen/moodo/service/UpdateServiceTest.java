/*
 * Runs UpdateService against a stub server that serves 5000 zero bytes, then reads the text of
 * notification 1001. A completed download offers the saved apk for install through an intent with
 * the apk MIME type. A download with no server handler shows the error text and starts nothing.
 * Once a handler exists, the same name is fetched again and succeeds.
 */
package com.valmefen.moodo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateServiceTest {

	private String download(String name) throws Exception {
		StubServer.start();
		// Only /apk/moodo.apk has a handler at first, so a request for later.apk fails until the
		// second test adds one.
		StubServer.on("/apk/moodo.apk", r -> {
			r.send(200, "application/octet-stream", new byte[5000]);
			return null;
		});
		Application app = RuntimeEnvironment.getApplication();
		TApplication.context = app;
		Intent intent = new Intent(app, UpdateService.class).putExtra("apkpath", "http://203.0.113.1:805/apk/" + name)
				.putExtra("apksize", "5000");
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		// Polls at most 1000 times at 20 ms, about 20 seconds, for the service to stop itself.
		// After that it reads the notification either way.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(manager).getNotification(1001);
		// The notification's custom RemoteViews are inflated against the application to read the
		// message text it shows.
		return ((TextView) note.contentView.apply(app, null).findViewById(R.id.view_download_txt_msg)).getText().toString();
	}

	@Test
	public void theDownloadedApkIsOfferedForInstall() throws Exception {
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_download_finish_install), download("moodo.apk"));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the saved file, which must hold all 5000 bytes served.
		assertEquals(5000, new File(install.getData().getPath()).length());
	}

	@Test
	public void aFailedDownloadSaysSoOffersNothingAndIsFetchedWhenAskedAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.hint_download_error), download("later.apk"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// A handler now exists for the same name, so the second download must succeed and give a
		// full 5000-byte file.
		StubServer.on("/apk/later.apk", r -> {
			r.send(200, "application/octet-stream", new byte[5000]);
			return null;
		});
		assertEquals(app.getString(R.string.hint_download_finish_install), download("later.apk"));
		assertEquals(5000, new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length());
	}
}
