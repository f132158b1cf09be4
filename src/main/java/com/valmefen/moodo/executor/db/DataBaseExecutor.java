package com.valmefen.moodo.executor.db;

import android.os.Handler;
import android.os.Looper;

import com.valmefen.moodo.executor.LoadingDialogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database jobs one after another on a worker thread and hands their outcome back on the
 * main thread.
 */
public class DataBaseExecutor {

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Call on the main thread.
	 */
	public static void addTask(final DataBaseTask task) {
		final LoadingDialogUtil dialog = task.showLoadingDialog();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final DataBaseResponse response = task.executeOper();
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismissDialog();
						if (response.success) {
							task.onExecuteSuccess(response);
						} else {
							task.onExecuteFail(response);
						}
					}
				});
			}
		});
	}
}
