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

	public abstract DataBaseResponse executeOper();

	public abstract void onExecuteSuccess(DataBaseResponse response);

	public abstract void onExecuteFail(DataBaseResponse response);

	protected DataBaseResponse makeResponse(boolean success, String info, Object object) {
		DataBaseResponse response = new DataBaseResponse();
		response.success = success;
		response.info = info;
		response.setObject(object);
		return response;
	}
}
