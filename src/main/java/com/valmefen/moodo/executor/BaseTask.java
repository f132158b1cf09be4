package com.valmefen.moodo.executor;

import android.content.Context;
import android.content.DialogInterface;

import com.valmefen.moodo.bean.ResponseBean;

/**
 * A request that RequestExecutor runs: sendRequest off the main thread, then onSuccess or onFail
 * on it. A task made with a context shows the process dialog while it runs; a cancelable one
 * stops when the user cancels that dialog, and then calls neither.
 */
public abstract class BaseTask {

	private Context context;
	private String message;
	private boolean cancelable;

	public BaseTask() {
	}

	public BaseTask(Context context, String message, boolean cancelable) {
		this.context = context;
		this.message = message;
		this.cancelable = cancelable;
	}

	void showProcessDialog(DialogInterface.OnCancelListener onCancel) {
		if (context != null)
			ProcessDialogUtil.showDialog(context, message, cancelable, onCancel);
	}

	void dismissProcessDialog() {
		if (context != null)
			ProcessDialogUtil.dismissDialog();
	}

	public abstract ResponseBean sendRequest();

	public abstract void onSuccess(ResponseBean result);

	public abstract void onFail(ResponseBean result);
}
