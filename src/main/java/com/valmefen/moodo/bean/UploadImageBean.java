/*
 * Serializable record for one image in an upload list: local and thumb paths, remote url,
 * description, content, id and two flags. SendPhotoGridAdapter reads only the thumb path and
 * treats "add" as its add-photo slot.
 */
package com.valmefen.moodo.bean;

import java.io.Serializable;

public class UploadImageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imagePath, thumbPath, imageUrl,imageDesc,content,imageId;
	/**
	 * A new entry starts not marked for upload and marked as the end.
	 */
	private boolean isNeedUpload = false,isEnd=true;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isNeedUpload() {
		return isNeedUpload;
	}

	public void setNeedUpload(boolean isNeedUpload) {
		this.isNeedUpload = isNeedUpload;
	}

	/**
	 * Prints only the three paths; the description, content, id and flags are left out.
	 */
	@Override
	public String toString() {
		return "UploadImageBean [imagePath=" + imagePath + ", thumbPath="
				+ thumbPath + ", imageUrl=" + imageUrl + "]";
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}



	public boolean isEnd() {
		return isEnd;
	}



	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}



	public String getImageId() {
		return imageId;
	}



	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

}
