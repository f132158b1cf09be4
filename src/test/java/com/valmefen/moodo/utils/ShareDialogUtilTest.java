/*
 * Shows the share sheet at the bottom of an activity with ShareSDK initialised, then checks its
 * grid of four platforms. Tapping the first platform must close the sheet and show the share_start
 * toast.
 */
package com.valmefen.moodo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.GridView;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.ShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDialogUtilTest {

	@Test
	public void aTappedPlatformGetsTheShareAndTheSheetCloses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShareSDK.initSDK(activity);
		new ShareDialogUtil(activity, new ShareBean(), null, null).show(new ShareBean(), Gravity.BOTTOM);
		// Runs the main thread's queued work so the sheet is showing before it is inspected.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		GridView grid = (GridView) dialog.findViewById(R.id.share_grid);
		assertEquals(4, grid.getCount());
		// Taps the first platform by its row view at position 0. Once the queue runs again, the
		// sheet must be closed and the share_start toast must be the latest.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.share_start), ShadowToast.getTextOfLatestToast());
	}
}
