package com.valmefen.moodo.utils;

import android.util.Log;

/**
 * Writes uncaught exceptions to the error log (ConfigFile.PATH_LOG).
 */
public class AppCrashUtil {

	/**
	 * The handler logs the exception, headed by the name of the app's first screen, then hands it
	 * on to the handler set before it.
	 */
	public static Thread.UncaughtExceptionHandler getAppExceptionHandler(final String activityName) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				LogUtil.saveErrorLog(activityName + "\n" + Log.getStackTraceString(ex));
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		};
	}
}
