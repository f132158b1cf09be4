package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of a moment: the picture's address and its thumbnail's.
 */
public class MomentResourceBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String source, thumbnail;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		source = jSon.optString("source", "");
		thumbnail = jSon.optString("thumbnail", "");
	}

	public String getSource() {
		return source;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
