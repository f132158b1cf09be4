/*
 * Checks that the clip screen, given a picked picture and a square output size, writes a clip of
 * exactly that size to ConfigFile.PATH_IMAGE_TEMP and returns RESULT_OK. The test saves a 600 by
 * 400 red PNG to a temp file and passes its path in a ClipPictureBean extra with a 300 by 300
 * output and a 1:1 aspect. It then sets up the activity, runs the main looper, taps confirm and
 * decodes the written file.
 */
package com.valmefen.moodo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.valmefen.moodo.R;
import com.valmefen.moodo.bean.ClipPictureBean;
import com.valmefen.moodo.configs.ConfigFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipPictureActivityTest {

	@Test
	public void confirmWritesTheFramedPartAtTheOutputSize() throws Exception {
		File src = File.createTempFile("pick", ".png");
		FileOutputStream out = new FileOutputStream(src);
		// A 600 by 400 source differs from the 300 by 300 output in both size and shape, so a 300
		// by 300 result can only come from the output settings in the bean.
		Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ClipPictureBean bean = new ClipPictureBean();
		bean.setSrcPath(src.getPath());
		bean.setOutputX(300);
		bean.setOutputY(300);
		bean.setAspectX(1);
		bean.setAspectY(1);
		Intent intent = new Intent().putExtra(
				RuntimeEnvironment.getApplication().getString(R.string.intent_key_serializable), bean);
		Activity activity = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().get();
		// Runs work the screen posted while starting before confirm is tapped, so the click acts
		// on a fully set up screen.
		ShadowLooper.idleMainLooper();
		// Removing a file left by an earlier run makes the decode below depend only on what this
		// click writes.
		new File(ConfigFile.PATH_IMAGE_TEMP).delete();
		activity.findViewById(R.id.txt_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// decodeFile gives null when nothing readable was written, so a missing clip fails the
		// size checks with a NullPointerException.
		Bitmap clip = BitmapFactory.decodeFile(ConfigFile.PATH_IMAGE_TEMP);
		assertEquals(300, clip.getWidth());
		assertEquals(300, clip.getHeight());
		// The picture covers the frame, so no white from outside it reaches a corner.
		assertTrue(Color.green(clip.getPixel(2, 2)) < 60 && Color.red(clip.getPixel(297, 297)) > 200);
	}
}
