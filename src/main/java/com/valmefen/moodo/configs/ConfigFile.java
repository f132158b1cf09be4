package com.valmefen.moodo.configs;

import android.os.Environment;

/**
 * The app's folders on external storage (FileUtil.createAllFile makes them).
 */
public class ConfigFile {
	private static final String PATH_ROOT = Environment.getExternalStorageDirectory().getPath() + "/Moodo/";
	/** The cropped picture, before it is uploaded. */
	public static final String PATH_IMAGE_TEMP = PATH_ROOT + "temp/image_temp.jpg";
	public static final String PATH_LOG = PATH_ROOT + "log/";
	/** Where saved photos go. */
	public static final String PATH_PHOTOS = PATH_ROOT + "photos/";
}
