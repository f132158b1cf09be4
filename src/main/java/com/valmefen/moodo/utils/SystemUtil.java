package com.valmefen.moodo.utils;

import android.content.pm.PackageManager;

import com.valmefen.moodo.TApplication;

import java.util.Locale;

public class SystemUtil {

	/**
	 * The language the app shows: "zh" on a Chinese phone, otherwise "en".
	 */
	public static String getAppLanguage() {
		return "zh".equals(getSystemLanguage()) ? "zh" : "en";
	}

	/**
	 * The phone's language code, such as "en" or "zh".
	 */
	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCurrentVersionName() {
		try {
			return TApplication.context.getPackageManager()
					.getPackageInfo(TApplication.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Whether newVersion is later than oldVersion, comparing the dot-separated numbers in turn:
	 * "1.10" is later than "1.9".
	 */
	public static boolean compareVersion(String newVersion, String oldVersion) {
		String[] newParts = newVersion.split("\\.");
		String[] oldParts = oldVersion.split("\\.");
		for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
			int a = i < newParts.length ? Integer.parseInt(newParts[i].trim()) : 0;
			int b = i < oldParts.length ? Integer.parseInt(oldParts[i].trim()) : 0;
			if (a != b)
				return a > b;
		}
		return false;
	}
}
