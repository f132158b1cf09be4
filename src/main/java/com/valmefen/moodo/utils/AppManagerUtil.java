package com.valmefen.moodo.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the open screens so that some can be closed from elsewhere.
 */
public class AppManagerUtil {

	private static AppManagerUtil appManager;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static AppManagerUtil getAppManager() {
		if (appManager == null)
			appManager = new AppManagerUtil();
		return appManager;
	}

	public void addActivity(Activity activity) {
		activities.removeIf(Activity::isDestroyed);
		activities.add(activity);
	}

	/**
	 * Closes every open screen of that class.
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls))
				activity.finish();
		}
	}

	/**
	 * Closes every screen.
	 */
	public void exitApp(Context context) {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
