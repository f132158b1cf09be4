/*
 * Growth-record calls for one baby. getGrowingList pages through values of one growing_type,
 * getGrowingLastDayList fetches a reply converted to GrowingLastDayBean, and addGrowingData posts
 * a new value. Both reads cache the raw reply in preferences named by the baby id, under a key
 * made of the endpoint path plus the type.
 */
package com.valmefen.moodo.biz;

import android.content.Context;

import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.GrowingDataBean;
import com.valmefen.moodo.bean.GrowingLastDayBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.utils.PreferencesUtil;

import java.util.HashMap;

public class GrowingDataBiz {

	public ResponseBean getGrowingList(String babyId, String type, String page, String pageSize) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		attribute.put("growing_type", type);
		// page and pageSize are optional: empty or null values are dropped from the request, while
		// babyId and type are always put.
		BaseBiz.mapPutValue(attribute, "pid", page);
		BaseBiz.mapPutValue(attribute, "page_size", pageSize);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/growing/get_list", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			PreferencesUtil sp = PreferencesUtil.getSpUtil(babyId, Context.MODE_PRIVATE);
			// The type is appended with no separator, so type 2 gives the get_list path followed
			// by 2, and each type keeps its own cache entry per baby.
			sp.putSPValue("/api/growing/get_list" + type, (String) responseBean.getObject());
			BaseBean.setResponseObjectList(responseBean, GrowingDataBean.class);
		}
		return responseBean;
	}

	public ResponseBean getGrowingLastDayList(String babyId, String type) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		attribute.put("growing_type", type);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/growing/get_last_day", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			PreferencesUtil sp = PreferencesUtil.getSpUtil(babyId, Context.MODE_PRIVATE);
			sp.putSPValue("/api/growing/get_last_day" + type, (String) responseBean.getObject());
			// Unlike the list call, this reply is converted into a single GrowingLastDayBean.
			BaseBean.setResponseObject(responseBean, GrowingLastDayBean.class);
		}
		return responseBean;
	}

	public ResponseBean addGrowingData(String babyId, String type, String value) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		attribute.put("growing_type", type);
		attribute.put("growing_value", value);
		// The result is returned without a success check, caching or conversion, and value is sent
		// as given in growing_value.
		return BaseBiz.sendPost("http://203.0.113.10:805/api/growing/create", 20000, attribute);
	}
}
