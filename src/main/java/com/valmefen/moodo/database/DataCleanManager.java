/*
 * Sums file sizes and deletes files under the internal cache folder, and under the external one
 * only when external storage is mounted. Both walks recurse through subfolders.
 */
package com.valmefen.moodo.database;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and empties the app's cache folders.
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			deleteContents(context.getExternalCacheDir());
	}

	/**
	 * Size of the internal and external cache, as "12.34KB", "1.50MB" and so on.
	 */
	public static String getTotalCacheSize(Context context) {
		double size = getSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			size += getSize(context.getExternalCacheDir());
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// Divides by 1024 until the size is below 1024 or the unit reaches GB, e.g. 1,572,864
		// bytes becomes 1536 KB, then 1.5, printed as 1.50MB.
		for (; size >= 1024 && unit < units.length - 1; unit++) {
			size /= 1024;
		}
		// ROUND_HALF_UP to a scale of 2 means the text always carries two decimals, as in 0.00B
		// for an empty cache.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

	private static long getSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		for (File child : file.listFiles()) {
			size += getSize(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		// Each child is emptied before it is deleted, since File.delete fails on a non-empty
		// folder; dir itself is kept.
		for (File child : dir.listFiles()) {
			deleteContents(child);
			child.delete();
		}
	}
}
