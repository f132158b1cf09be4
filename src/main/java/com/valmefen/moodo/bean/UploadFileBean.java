package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload server's reply for a stored file: its address.
 */
public class UploadFileBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String url;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		url = jSon.optString("url", "");
	}

	public String getUrl() {
		return url;
	}
}
