/*
 * Wraps one Dialog with the loading layout. showDialog sets its text and whether the back key
 * closes it, and the two listener setters let callers such as ProcessDialogUtil react when it
 * closes.
 */
package com.valmefen.moodo.executor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.valmefen.moodo.R;

/**
 * A wait dialog with a spinner and a message.
 */
public class LoadingDialogUtil {

	private Dialog dialog;
	private TextView txtMessage;

	public LoadingDialogUtil(Context context) {
		dialog = new Dialog(context, R.style.LoadingTheme);
		dialog.setContentView(R.layout.view_loading_dialog);
		// Touches outside never close it; only the back key can, and only when it is shown as
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		txtMessage = (TextView) dialog.findViewById(R.id.txt_message);
	}

	/**
	 * @param cancelable whether the back key closes it
	 */
	public void showDialog(String message, boolean cancelable) {
		txtMessage.setText(message);
		dialog.setCancelable(cancelable);
		// Calling again while it is shown only swaps the text and the cancel rule.
		if (!dialog.isShowing())
			dialog.show();
	}

	public void dismissDialog() {
		if (dialog.isShowing())
			dialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}
}
