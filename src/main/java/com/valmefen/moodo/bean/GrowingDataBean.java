package com.valmefen.moodo.bean;

import android.text.TextUtils;

import com.valmefen.moodo.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One growth record (milk, water, height or weight). create_time is epoch milliseconds: it is
 * kept as given (getCreateTimeLong) and as a yyyy-MM-dd date (getCreateTime).
 */
public class GrowingDataBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id, value, createTime, createTimeLong, birthdayInfo;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		id = jSon.optString("id", "");
		value = jSon.optString("growing_value", "");
		createTimeLong = jSon.optString("create_time", "");
		if (!TextUtils.isEmpty(createTimeLong))
			createTime = DateUtil.formatTime(Long.parseLong(createTimeLong), "yyyy-MM-dd");
		// the baby's age on the record's day
		birthdayInfo = jSon.optString("birthday_info", "");
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCreateTimeLong() {
		return createTimeLong;
	}

	public String getBirthdayInfo() {
		return birthdayInfo;
	}
}
