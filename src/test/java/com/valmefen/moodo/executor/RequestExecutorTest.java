/*
 * Feeds three anonymous BaseTask subclasses to RequestExecutor and reads the order of their
 * callbacks from one shared log. A reply with status "1" ends in onSuccess and one with "801" ends
 * in onFail. A five-second request whose progress dialog is cancelled is interrupted and reaches
 * neither callback.
 */
package com.valmefen.moodo.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valmefen.moodo.Host;
import com.valmefen.moodo.bean.ResponseBean;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

	private final StringBuilder calls = new StringBuilder();
	/**
	 * Each request that starts releases one permit, so after all three tasks have begun the count
	 * is three.
	 */
	private final Semaphore started = new Semaphore(0);

	private BaseTask task(Activity activity, final String status, final long millis) {
		return new BaseTask(activity, "wait", true) {
			@Override
			public ResponseBean sendRequest() {
				started.release();
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					// A cancel reaches the request as an interrupt of this sleep. A result is
					// still returned, but the final assert expects no callback to follow the
					// interrupt.
					calls.append("interrupted ");
				}
				ResponseBean result = new ResponseBean();
				result.setStatus(status);
				return result;
			}

			@Override
			public void onSuccess(ResponseBean result) {
				calls.append("success ");
			}

			@Override
			public void onFail(ResponseBean result) {
				calls.append("fail ");
			}
		};
	}

	@Test
	public void replyGoesToOnSuccessOrOnFailAndCancelStopsBoth() throws Exception {
		Host host = new Host(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestExecutor.addTask(task(activity, "1", 0));
		assertTrue(host.until(() -> calls.length() > 0));
		// The dialog shown for the first request is closed once its reply has been handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		RequestExecutor.addTask(task(activity, "801", 0));
		assertTrue(host.until(() -> calls.toString().endsWith("fail ")));
		RequestExecutor.addTask(task(activity, "1", 5000));
		// The user cancels while the request runs.
		assertTrue(started.tryAcquire(3, 5, TimeUnit.SECONDS));
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(host.until(() -> calls.toString().endsWith("interrupted ")));
		assertEquals("success fail interrupted ", calls.toString());
	}
}
