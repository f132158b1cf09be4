/*
 * Describes an image folder: its name, path, cover image and the images it contains.
 */
package com.valmefen.moodo.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 自定义类 图片文件夹
 */

public class FolderBean {
	public String name;
	public String path;
	public ImageItemBean cover;
	public List<ImageItemBean> images;
	/**
	 * Two folders are equal when their paths match, whatever their name or images; hashCode uses
	 * the same path, so both stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			FolderBean other = (FolderBean) o;
			return other != null && TextUtils.equals(other.path,path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
