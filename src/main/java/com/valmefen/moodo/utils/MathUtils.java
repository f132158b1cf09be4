package com.valmefen.moodo.utils;

import java.math.BigDecimal;

public class MathUtils {

	/**
	 * The number in the text rounded half up to scale decimals: ("52.46", 1) gives 52.5.
	 */
	public static double round4String(String value, int scale) {
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
