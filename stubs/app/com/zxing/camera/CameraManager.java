// Stand-in for the barcode camera (no camera here): a scan yields, once, the text of system property "moodo.scan.text".
package com.zxing.camera;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class CameraManager {
	public interface DecodeCallback {
		void onDecoded(String text);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Starts the preview on holder; the decoded text reaches callback on the main thread.
	 */
	public void startScan(SurfaceHolder holder, final DecodeCallback callback) {
		final String text = System.getProperty("moodo.scan.text");
		if (text == null) {
			return;
		}
		System.clearProperty("moodo.scan.text");
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onDecoded(text);
			}
		});
	}

	public void stopScan() {
		handler.removeCallbacksAndMessages(null);
	}
}
