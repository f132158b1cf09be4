package com.valmefen.moodo.utils;

import java.io.File;

public class StringUtil {

	/**
	 * Where a download is kept: the address's file name in the folder savePath.
	 */
	public static String getLocalCachePath(String url, String savePath) {
		return new File(savePath, url.substring(url.lastIndexOf('/') + 1)).getPath();
	}
}
