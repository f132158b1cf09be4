/*
 * Each start reads the apk address and size, builds a custom notification showing 0%, then
 * downloads on a new thread into the app's external files folder. Progress callbacks become whole
 * percentages through showProgress, which posts the shared builder and views again under one
 * notification id. On success, offerInstall turns the notification into a tappable install entry
 * and opens the installer. On failure the notification shows an error and becomes dismissable.
 * Either way the service then stops itself.
 */
package com.valmefen.moodo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valmefen.moodo.R;
import com.valmefen.moodo.interf.OnDownLoadCallable;
import com.valmefen.moodo.utils.HttpUtil;
import com.valmefen.moodo.utils.StringUtil;

import java.io.File;

/**
 * 下载更新: downloads the apk at extra "apkpath" ("apksize" bytes long) showing its progress in a
 * notification, then offers its install.
 */
public class UpdateService extends Service {
	private static final int NOTIFY_ID = 1001;
	private NotificationManager manager;
	private RemoteViews views;
	private Notification.Builder builder;
	/**
	 * Last percentage shown; starting at -1 makes the first showProgress(0) post the notification.
	 */
	private int percent = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("apkpath");
		String apkSize = intent.getStringExtra("apksize");
		// Without a size, every progress update maps to 0%, so the bar stays empty until the
		// finish state.
		final long size = TextUtils.isEmpty(apkSize) ? 0 : Long.parseLong(apkSize);
		final File dir = getExternalFilesDir(null);
		dir.mkdirs();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.view_download_notify);
		views.setTextViewText(R.id.view_download_txt_title, getString(R.string.app_name));
		builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContent(views).setOngoing(true);
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				boolean success = new HttpUtil().downloadFileWithPro(url, dir.getPath() + File.separator, new OnDownLoadCallable() {
					@Override
					public void resultProgress(int result) {
						// Bytes so far times 100, divided by the total: 500,000 of 2,000,000 bytes
						// shows 25%.
						showProgress(size > 0 ? (int) (result * 100 / size) : 0);
					}
				});
				if (success) {
					offerInstall(new File(StringUtil.getLocalCachePath(url, dir.getPath() + File.separator)));
				} else {
					views.setTextViewText(R.id.view_download_txt_msg, getString(R.string.hint_download_error));
					manager.notify(NOTIFY_ID, builder.setOngoing(false).setAutoCancel(true).build());
				}
				// Stops after success or failure alike; the notification it posted stays.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * The notification changes only when the whole percentage does.
	 */
	private void showProgress(int value) {
		// Caps the value at 100 and skips repeats, so many byte callbacks within one percent cause
		// a single notify.
		value = Math.min(value, 100);
		if (value == percent) {
			return;
		}
		percent = value;
		views.setProgressBar(R.id.view_download_progress, 100, percent, false);
		views.setTextViewText(R.id.view_download_txt_msg, getString(R.string.activity_setting_update_loading) + " " + percent + "%");
		manager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * Opens the installer for the apk, and leaves a notification that opens it again.
	 */
	private void offerInstall(File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setProgressBar(R.id.view_download_progress, 100, 100, false);
		views.setTextViewText(R.id.view_download_txt_msg, getString(R.string.hint_download_finish_install));
		builder.setOngoing(false).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(NOTIFY_ID, builder.build());
		startActivity(install);
	}
}
