/*
 * Serializable holder of one share request, with a getter and setter per field and no checks of
 * its own.
 */
package com.valmefen.moodo.bean;

import java.io.Serializable;

/**
 * What the share dialog shares: title, text, picture, link, and the shared content's id and type.
 */
public class ShareBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * All six start null and nothing here requires any to be set, so a receiver must handle a
	 * missing title, picture or link.
	 */
	private String title, textContent, photoUrl, contentUrl, contentId, contentType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
