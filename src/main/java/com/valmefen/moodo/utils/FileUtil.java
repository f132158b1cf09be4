/*
 * Static file helpers for the folders named in ConfigFile and for copying files.
 */
package com.valmefen.moodo.utils;

import com.valmefen.moodo.configs.ConfigFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Makes the app's folders of ConfigFile.
	 */
	public static void createAllFile() {
		// Only the parent of PATH_IMAGE_TEMP is made, so that path itself stays free for a file.
		new File(ConfigFile.PATH_IMAGE_TEMP).getParentFile().mkdirs();
		new File(ConfigFile.PATH_LOG).mkdirs();
		new File(ConfigFile.PATH_PHOTOS).mkdirs();
	}

	/**
	 * Copies a file, making the target's folder; false when that fails.
	 */
	public static boolean copyFile(File from, File to) {
		to.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams
			// on every exit.
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
