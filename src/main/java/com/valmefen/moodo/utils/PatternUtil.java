package com.valmefen.moodo.utils;

public class PatternUtil {

	/**
	 * A phone number without its country code: 6 to 15 digits.
	 */
	public static boolean isValidMobilePhone(String phone) {
		return phone.matches("\\d{6,15}");
	}
}
