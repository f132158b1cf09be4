/*
 * Checks on real pixels, using native graphics, that cutRound with a radius far beyond the image
 * turns a red 40×40 square into a circle.
 */
package com.valmefen.moodo.utils.imageutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageOperaTest {

	@Test
	public void aHugeRadiusCutsASquareToACircle() {
		Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		Bitmap round = ImageOpera.cutRound(square, 10000);
		// The result matches a circle of radius 20 centred at (20, 20). Point (1, 1) lies about
		// 26.9 px from the centre and comes out transparent, while (20, 1) lies 19 px away and
		// stays red.
		assertEquals(0, Color.alpha(round.getPixel(1, 1)));
		assertEquals(Color.RED, round.getPixel(20, 20));
		assertEquals(Color.RED, round.getPixel(20, 1));
	}
}
