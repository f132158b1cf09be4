/*
 * Converts dp and sp to pixels with the display metrics of the context's resources, rounding to
 * the nearest pixel.
 */
package com.valmefen.moodo.utils;

import android.content.Context;

public class ScreenUtil {

	public static float density(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5 px.
		return (int) (dip * density(context) + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
