/*
 * Each task becomes a Request, a FutureTask run on a shared cached pool. On the worker it posts
 * any RequestTask cache, then calls sendRequest. When it finishes, done posts to the main thread,
 * which dismisses the dialog and passes the reply to onSuccess or onFail according to
 * BaseBiz.checkSuccess.
 */
package com.valmefen.moodo.executor;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.biz.BaseBiz;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs the tasks' requests on worker threads and hands their replies back on the main thread.
 */
public class RequestExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Call on the main thread.
	 */
	public static void addTask(BaseTask task) {
		final Request request = new Request(task);
		task.showProcessDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Interrupts the worker, so a request that polls Cancel stops; done then skips
				// every callback.
				request.cancel(true);
			}
		});
		EXECUTOR.execute(request);
	}

	private static class Request extends FutureTask<ResponseBean> {

		private final BaseTask task;

		Request(final BaseTask task) {
			super(new Callable<ResponseBean>() {
				@Override
				public ResponseBean call() {
					if (task instanceof RequestTask) {
						final RequestTask requestTask = (RequestTask) task;
						final ResponseBean cache = requestTask.getRequestCache();
						if (cache != null) {
							// Posted before sendRequest runs, so the cached reply reaches the main
							// thread ahead of the server's reply.
							HANDLER.post(new Runnable() {
								@Override
								public void run() {
									requestTask.onRequestCache(cache);
								}
							});
						}
					}
					return task.sendRequest();
				}
			});
			this.task = task;
		}

		@Override
		protected void done() {
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					// A cancelled future would throw CancellationException from get, and its task
					// gets no callback.
					if (isCancelled())
						return;
					task.dismissProcessDialog();
					ResponseBean result;
					try {
						result = get();
					} catch (InterruptedException | ExecutionException e) {
						// a request that threw fails the app as it would on the main thread
						throw new RuntimeException(e.getCause());
					}
					if (BaseBiz.checkSuccess(result)) {
						task.onSuccess(result);
					} else {
						task.onFail(result);
					}
				}
			});
		}
	}
}
