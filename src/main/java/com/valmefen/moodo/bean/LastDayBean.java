package com.valmefen.moodo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day's total in the last days' chart: an integer and the day as epoch milliseconds.
 */
public class LastDayBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String value, createTime;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		value = jSon.optString("growing_value", "0");
		createTime = jSon.optString("create_time", "");
	}

	public String getValue() {
		return value;
	}

	public String getCreateTime() {
		return createTime;
	}
}
