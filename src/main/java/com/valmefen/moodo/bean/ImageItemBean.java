package com.valmefen.moodo.bean;

import android.text.TextUtils;

/**
 * 自定义类 图片 (a picture of the album, in a FolderBean)
 */
public class ImageItemBean {
	/**
	 * The path alone decides equality.
	 */
	public String path;
	public String name;
	public long time;

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageItemBean && TextUtils.equals(((ImageItemBean) o).path, path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
