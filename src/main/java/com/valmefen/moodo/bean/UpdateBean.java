package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest app version: its name, download address, size, notes, and is_sure "1" when the
 * update is forced.
 */
public class UpdateBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String version, url, fileSize, note, isSure;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		version = jSon.optString("version", "");
		url = jSon.optString("url", "");
		fileSize = jSon.optString("file_size", "");
		note = jSon.optString("note", "");
		isSure = jSon.optString("is_sure", "");
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getFile_Size() {
		return fileSize;
	}

	public String getNote() {
		return note;
	}

	public String getIs_sure() {
		return isSure;
	}
}
