/*
 * Fills an article's fields from one JSON object when BaseBean calls init, then exposes them
 * read-only.
 */
package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article: title, summary, cover, read count and the page's address.
 */
public class InformationBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id, title, description, coverImage, browse, url;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		// optString with an empty default turns a missing key into "" rather than null, so after
		// init no getter returns null; browse stays text even though it holds a count.
		id = jSon.optString("id", "");
		title = jSon.optString("title", "");
		description = jSon.optString("description", "");
		coverImage = jSon.optString("cover_image", "");
		browse = jSon.optString("browse", "");
		url = jSon.optString("url", "");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getBrowse() {
		return browse;
	}

	public String getUrl() {
		return url;
	}
}
