/*
 * Starts app screens from a context, with every intent built by getIntent, which sets only the
 * target class and, when a bundle is given, its extras. The overloads without a bundle pass null,
 * so they start the screen with no extras. The AndFinish variants request the next screen first
 * and then finish the calling activity.
 */
package com.valmefen.moodo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens, with the bundle as the intent's extras.
 */
public class IntentUtil {

	public static void gotoActivity(Context context, Class<?> cls) {
		gotoActivity(context, cls, null);
	}

	public static void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
		context.startActivity(getIntent(context, cls, bundle));
	}

	public static void gotoActivityAndFinish(Activity activity, Class<?> cls) {
		gotoActivityAndFinish(activity, cls, null);
	}

	public static void gotoActivityAndFinish(Activity activity, Class<?> cls, Bundle bundle) {
		gotoActivity(activity, cls, bundle);
		// Finishing comes after the start request, so the caller closes only once the next screen
		// has been asked for.
		activity.finish();
	}

	public static void gotoActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		gotoActivityForResult(activity, cls, null, requestCode);
	}

	/**
	 * The context must be an Activity; it gets the result.
	 */
	public static void gotoActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		((Activity) context).startActivityForResult(getIntent(context, cls, bundle), requestCode);
	}

	/**
	 * Opens the screen as the only one of a new task, closing all others.
	 */
	public static void gotoActivityToTopAndFinish(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = getIntent(activity, cls, bundle);
		// CLEAR_TASK together with NEW_TASK empties the task before the new activity starts, so
		// back from it leaves the app instead of returning to earlier screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public static void finish(Activity activity) {
		activity.finish();
	}

	private static Intent getIntent(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle skips putExtras and leaves the intent without extras.
		if (bundle != null)
			intent.putExtras(bundle);
		return intent;
	}
}
