/*
 * Shared request plumbing for the biz classes. getPostHeadMap seeds each form with the app
 * language, and sendPost and sendGet run an HttpUtil request, flatten the JSON reply into a string
 * map and copy it into a new ResponseBean. Neither send method lets cancellation, I/O, timeout or
 * JSON errors escape: each failure becomes a status and info pair, taken from the exception for a
 * cancel and from string resources otherwise. Callers then test the status with checkSuccess
 * before converting the object.
 */
package com.valmefen.moodo.biz;

import android.text.TextUtils;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.executor.Cancel;
import com.valmefen.moodo.utils.HttpUtil;
import com.valmefen.moodo.utils.JsonUtil;
import com.valmefen.moodo.utils.LogUtil;
import com.valmefen.moodo.utils.SystemUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public class BaseBiz {

	/**
	 * Returns a new map on every call, so callers can add their own fields without affecting other
	 * requests.
	 */
	public static HashMap<String, String> getPostHeadMap() {
		HashMap<String, String> attribute = new HashMap<String, String>();
		attribute.put("language", SystemUtil.getAppLanguage());
		return attribute;
	}

	public static boolean checkSuccess(ResponseBean responseBean) {
		// Three status spellings count as success: "10000", "1" and "SUCCESS". Any other value
		// makes the caller skip caching and conversion.
		if (responseBean.getStatus().equals("10000") || responseBean.getStatus().equals("1") || responseBean.getStatus().equals("SUCCESS")) {
			return true;
		}
		return false;
	}

	public static void mapPutValue(HashMap<String, String> attribute, String key, String value) {
		// TextUtils.isEmpty is true for both null and "", so a page of "" or null leaves the key
		// out of the request, while "3" adds pid=3.
		if (!TextUtils.isEmpty(value)) {
			attribute.put(key, value);
		}
	}
	
	/**
	 * Callers pass a complete URL as suffix. attribute becomes the posted fields, and timeOut is
	 * handed unchanged to HttpUtil.
	 */
	public static ResponseBean sendPost(String suffix, int timeOut, HashMap<String, String> attribute) {
		ResponseBean mResponseBean = new ResponseBean();
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			HttpUtil httpUtil = new HttpUtil();
			String resultJson = httpUtil.sendPost(suffix, timeOut, attribute);
			LogUtil.json(resultJson);
			// Every top-level entry of the parsed reply is copied into a String-valued map, so
			// data or result reach ResponseBean as strings for BaseBean to convert later.
			resultMap.putAll(JsonUtil.resolvingJsonObject(resultJson));
		} catch (Cancel.CancelException e) {
			e.printStackTrace();
			// A cancel keeps the status and info carried by the exception, written into the
			// existing map rather than a fresh one.
			resultMap.put("status", e.mStatus);
			resultMap.put("info", e.mInfo);
		} catch (IOException e) {
			e.printStackTrace();
			// Each of the other failures starts a fresh map, and its status and info come from
			// string resources read through TApplication.context.
			resultMap = new HashMap<String, String>();
			resultMap.put("status", TApplication.context.getString(R.string.exception_net_work_io_code));
			resultMap.put("info", TApplication.context.getString(R.string.exception_net_work_io_message));
		} catch (TimeoutException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, String>();
			resultMap.put("status", TApplication.context.getString(R.string.exception_net_work_time_out_code));
			resultMap.put("info", TApplication.context.getString(R.string.exception_net_work_time_out_message));
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, String>();
			resultMap.put("status", TApplication.context.getString(R.string.exception_net_work_json_code));
			resultMap.put("info", TApplication.context.getString(R.string.exception_net_work_json_message));
		}
		// If the reply had no status entry, the status is set to null here.
		mResponseBean.setStatus(resultMap.get("status"));
		// info wins over message and data wins over result. For example, a reply with status 1,
		// message ok and result [] gives info ok and object []. A reply with neither data nor
		// result leaves the object as the ResponseBean constructor set it.
		if (resultMap.containsKey("info"))
			mResponseBean.setInfo(resultMap.get("info"));
		else if (resultMap.containsKey("message"))
			mResponseBean.setInfo(resultMap.get("message"));
		if (resultMap.containsKey("data"))
			mResponseBean.setObject(resultMap.get("data"));
		else if (resultMap.containsKey("result"))
			mResponseBean.setObject(resultMap.get("result"));
		return mResponseBean;
	}

	/**
	 * The URL is built by joining suffix and method with no separator, so any slash or query
	 * string must already be in one of them. No form fields or language entry are sent.
	 */
	public static ResponseBean sendGet(String suffix, String method, int timeOut) {

		ResponseBean mResponseBean = new ResponseBean();
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			HttpUtil httpUtil = new HttpUtil();
			String resultJson = httpUtil.sendGet(suffix + method, timeOut);
			LogUtil.json(resultJson);
			// From here the result handling matches sendPost step for step, so a change to one
			// parser needs the same change in the other.
			resultMap.putAll(JsonUtil.resolvingJsonObject(resultJson));
		} catch (Cancel.CancelException e) {
			e.printStackTrace();
			resultMap.put("status", e.mStatus);
			resultMap.put("info", e.mInfo);
		} catch (IOException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, String>();
			resultMap.put("status", TApplication.context.getString(R.string.exception_net_work_io_code));
			resultMap.put("info", TApplication.context.getString(R.string.exception_net_work_io_message));
		} catch (TimeoutException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, String>();
			resultMap.put("status", TApplication.context.getString(R.string.exception_net_work_time_out_code));
			resultMap.put("info", TApplication.context.getString(R.string.exception_net_work_time_out_message));
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, String>();
			resultMap.put("status", TApplication.context.getString(R.string.exception_net_work_json_code));
			resultMap.put("info", TApplication.context.getString(R.string.exception_net_work_json_message));
		}
		mResponseBean.setStatus(resultMap.get("status"));
		if (resultMap.containsKey("info"))
			mResponseBean.setInfo(resultMap.get("info"));
		else if (resultMap.containsKey("message"))
			mResponseBean.setInfo(resultMap.get("message"));
		if (resultMap.containsKey("data"))
			mResponseBean.setObject(resultMap.get("data"));
		else if (resultMap.containsKey("result"))
			mResponseBean.setObject(resultMap.get("result"));
		return mResponseBean;
	}

}
