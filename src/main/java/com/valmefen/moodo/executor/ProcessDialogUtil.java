/*
 * Keeps at most one LoadingDialogUtil in a static field. Showing a new one first dismisses the
 * previous one, and dismissing clears the field, so a repeated dismiss does nothing.
 */
package com.valmefen.moodo.executor;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The one process dialog that the running task shows (see BaseTask).
 */
public class ProcessDialogUtil {

	private static LoadingDialogUtil dialog;

	static void showDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		dismissDialog();
		dialog = new LoadingDialogUtil(context);
		dialog.setOnCancelListener(listener);
		dialog.showDialog(message, cancelable);
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismissDialog();
			dialog = null;
		}
	}
}
