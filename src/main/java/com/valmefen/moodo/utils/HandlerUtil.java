/*
 * Sends what and obj to the handler's thread using a pooled Message.
 */
package com.valmefen.moodo.utils;

import android.os.Handler;
import android.os.Message;

public class HandlerUtil {

	public static void sendMessage(Handler handler, int what, Object obj) {
		Message.obtain(handler, what, obj).sendToTarget();
	}
}
