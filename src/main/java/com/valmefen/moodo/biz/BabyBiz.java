/*
 * Wraps the baby-profile server calls. Each method starts from BaseBiz.getPostHeadMap, adds the
 * logged-in user's token from TApplication.userInfoBean plus its own form fields, and posts
 * through BaseBiz.sendPost, which returns a ResponseBean instead of throwing on network or parse
 * failures. Only when BaseBiz.checkSuccess accepts the status do the read methods cache the raw
 * reply string in preferences and pass the response to BaseBean as BabyBean. Each call waits for
 * the server reply, and TApplication.userInfoBean must already hold a user before any method runs.
 */
package com.valmefen.moodo.biz;

import android.content.Context;

import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.utils.PreferencesUtil;

import java.util.HashMap;

public class BabyBiz {

	/**
	 * Sends babyBean's name, sex, birthday, relations and avatar fields. It sends no baby_id,
	 * which is the only difference from the fields updateBaby sends.
	 */
	public ResponseBean addBaby(BabyBean babyBean) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("name", babyBean.getNickName());
		attribute.put("sex", babyBean.getSex());
		attribute.put("birthday", babyBean.getBirthday());
		attribute.put("relations", babyBean.getRelations());
		attribute.put("avatar", babyBean.getAvatar());
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/baby/create", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			// On failure the response is returned unconverted, so callers must check the status
			// before treating the object as a BabyBean.
			BaseBean.setResponseObject(responseBean, BabyBean.class);
		}
		return responseBean;
	}

	public ResponseBean updateBaby(BabyBean babyBean) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		// baby_id, taken from babyBean.getId, is the only field added compared with addBaby.
		attribute.put("baby_id", babyBean.getId());
		attribute.put("name", babyBean.getNickName());
		attribute.put("sex", babyBean.getSex());
		attribute.put("birthday", babyBean.getBirthday());
		attribute.put("relations", babyBean.getRelations());
		attribute.put("avatar", babyBean.getAvatar());
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/baby/update", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObject(responseBean, BabyBean.class);
		}
		return responseBean;
	}

	public ResponseBean getBabyList() {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/baby/get_list", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			// The list is cached in a preferences file named by the current user's id, while
			// getBabyInfo and getBabyQr cache under the baby's id. The key is the endpoint path.
			PreferencesUtil sp = PreferencesUtil.getSpUtil(TApplication.getUserInfoBean().getId(), Context.MODE_PRIVATE);
			// This read must stay before the BaseBean call. At this point the object is still the
			// String that sendPost took from the data or result entry.
			sp.putSPValue("/api/baby/get_list", (String) responseBean.getObject());
			// A list conversion is used here, whereas the other converting BabyBiz calls produce a
			// single BabyBean.
			BaseBean.setResponseObjectList(responseBean, BabyBean.class);
		}
		return responseBean;
	}

	public ResponseBean getBabyInfo(String babyId) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/baby/get_info", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			PreferencesUtil sp = PreferencesUtil.getSpUtil(babyId, Context.MODE_PRIVATE);
			sp.putSPValue("/api/baby/get_info", (String) responseBean.getObject());
			BaseBean.setResponseObject(responseBean, BabyBean.class);
		}
		return responseBean;
	}

	public ResponseBean getBabyQr(String babyId) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/baby/share_qr", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			PreferencesUtil sp = PreferencesUtil.getSpUtil(babyId, Context.MODE_PRIVATE);
			// The QR reply is cached as a raw string and never converted to a bean, so callers get
			// the object exactly as sendPost stored it.
			sp.putSPValue("/api/baby/share_qr", (String) responseBean.getObject());
		}
		return responseBean;
	}

	/**
	 * shareData is forwarded unchanged as share_data. A successful reply is converted into a
	 * single BabyBean.
	 */
	public ResponseBean bindLinkBaby(String shareData) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("share_data", shareData);
		ResponseBean responseBean = BaseBiz.sendPost("http://203.0.113.10:805/api/baby/bind_link", 20000, attribute);
		if (BaseBiz.checkSuccess(responseBean)) {
			BaseBean.setResponseObject(responseBean, BabyBean.class);
		}
		return responseBean;
	}

	public ResponseBean unbindLinkBaby(String babyId) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		// Returns sendPost's result directly, with no success check or conversion, so the object
		// stays the raw string if there is one. deleteBaby and babyBindDevice behave the same way.
		return BaseBiz.sendPost("http://203.0.113.10:805/api/baby/unbind_link", 20000, attribute);
	}

	public ResponseBean deleteBaby(String babyId) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		return BaseBiz.sendPost("http://203.0.113.10:805/api/baby/delete", 20000, attribute);
	}

	/**
	 * did is sent alongside baby_id. Neither value is filtered for emptiness here, unlike the
	 * optional fields that go through BaseBiz.mapPutValue.
	 */
	public ResponseBean babyBindDevice(String babyId, String did) {
		HashMap<String, String> attribute = BaseBiz.getPostHeadMap();
		attribute.put("token", TApplication.userInfoBean.getUser_token());
		attribute.put("baby_id", babyId);
		attribute.put("did", did);
		return BaseBiz.sendPost("http://203.0.113.10:805/api/baby/bind_device", 20000, attribute);
	}
}
