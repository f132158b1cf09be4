package com.valmefen.moodo.multiimageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 图片选择器: opens the album screen for a result whose extra "select_result" holds the picked
 * paths. By default it picks up to 9 images and offers the camera.
 */
public class MultiImageSelector {
	private boolean showCamera = true;
	private int count = 9;
	private boolean single = false;
	private ArrayList<String> origin;

	public static MultiImageSelector create(Context context) {
		return new MultiImageSelector();
	}

	public void showCamera(boolean show) {
		showCamera = show;
	}

	public void count(int count) {
		this.count = count;
	}

	public void single() {
		single = true;
	}

	/**
	 * The paths shown as already picked.
	 */
	public void origin(ArrayList<String> images) {
		origin = images;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single);
		intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
		activity.startActivityForResult(intent, requestCode);
	}
}
