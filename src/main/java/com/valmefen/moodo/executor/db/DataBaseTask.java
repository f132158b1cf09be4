package com.valmefen.moodo.executor.db;

import android.content.Context;

import com.valmefen.moodo.executor.LoadingDialogUtil;

/**
 * A database job that DataBaseExecutor runs: executeOper off the main thread, then
 * onExecuteSuccess or onExecuteFail on it, with a wait dialog shown meanwhile.
 */
public abstract class DataBaseTask {

	private Context context;
	private String message;
	private boolean cancelable;

	public DataBaseTask(Context context, String message, boolean cancelable) {
		this.context = context;
		this.message = message;
		this.cancelable = cancelable;
	}

	LoadingDialogUtil showLoadingDialog() {
		LoadingDialogUtil dialog = new LoadingDialogUtil(context);
		dialog.showDialog(message, cancelable);
		return dialog;
	}

	public abstract DataBaseRespon executeOper();

	public abstract void onExecuteSuccess(DataBaseRespon respon);

	public abstract void onExecuteFail(DataBaseRespon respon);

	protected DataBaseRespon makeRespon(boolean success, String info, Object object) {
		DataBaseRespon respon = new DataBaseRespon();
		respon.success = success;
		respon.info = info;
		respon.setObject(object);
		return respon;
	}
}
