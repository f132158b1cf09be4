package com.valmefen.moodo.executor;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;

/**
 * A request stops at its next check once its thread is interrupted, as RequestExecutor does when
 * the user cancels the task's dialog.
 */
public class Cancel {

	public static void checkInterrupted() throws CancelException {
		if (Thread.interrupted())
			throw new CancelException();
	}

	public static void checkInterrupted(Thread thread) throws CancelException {
		if (thread.isInterrupted())
			throw new CancelException();
	}

	public static class CancelException extends Exception {

		private static final long serialVersionUID = 1L;
		public final String mStatus = "806";
		public final String mInfo = TApplication.context.getString(R.string.exception_cancel);
	}
}
