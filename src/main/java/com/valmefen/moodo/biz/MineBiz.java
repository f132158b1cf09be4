/*
 * Wraps the app's account, milk lookup, feedback, upload and version calls as blocking HTTP
 * requests that each return a ResponseBean. Most methods build a form map from
 * BaseBiz.getPostHeadMap(), add a session token (passed in or read from TApplication's user info),
 * post it with a 20000 timeout argument through BaseBiz.sendPost, and may have BaseBean turn the
 * reply into a typed bean. getCountry and upLoadFile go around BaseBiz. The first reads an
 * IP-lookup JSON service directly. The second posts multipart data through HttpUtil and fills its
 * ResponseBean by hand. Because every call blocks on the network, Android requires them to run off
 * the main thread.
 */
package com.valmefen.moodo.biz;

import android.content.Context;
import android.text.TextUtils;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.MilkDataBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UpdateBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.utils.HttpUtil;
import com.valmefen.moodo.utils.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBiz {
	/**
	 * Returns the country field of the lookup reply, or an empty string when the status is not
	 * HTTP 200, when the JSON code is not "0", or when any exception is thrown, since the catch
	 * block discards it.
	 */
	public String getCountry(Context context){
		URL infoUrl;
		BufferedReader reader=null;
		String country="";
		try {
			infoUrl = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
			// 打开连接,此时并没有实际发送http请求
			HttpURLConnection httpConnection = (HttpURLConnection) infoUrl.openConnection();
			// 设置是否允许缓存,默认为true
			httpConnection.setUseCaches(false);
			int responseCode = httpConnection.getResponseCode();
			// 如果为OK,为true
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpConnection.getInputStream();
				reader = new BufferedReader(
						new InputStreamReader(inputStream));
				// 每行的字符串
				String tempLine;
				// 整个字符的builder
				StringBuilder resultBuilder = new StringBuilder();
				while ((tempLine = reader.readLine()) != null) {
					// readLine strips line breaks, so each one is added back to keep the body
					// whole for the JSON parser.
					resultBuilder.append(tempLine + "\n");
				}
				// 转化为JSONObject
				JSONObject jsonObject = new JSONObject(resultBuilder.toString());
				// getString also returns a numeric code as text, so a reply code of 0 or "0" both
				// match.
				if (jsonObject.getString("code").equals("0")) {
					JSONObject dataObject=jsonObject.getJSONObject("data");
					country=dataObject.getString("country");
				}
			}

		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					// Closing the reader also closes the connection's input stream. This runs even
					// after an exception was swallowed above.
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the finally block, so a failed lookup writes an empty string over any country
		// code stored earlier.
		TApplication.getUserInfoBean().setCountryAreaCode(country);
		return country;
	}
	
	public ResponseBean getCode(String phone){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("act", "get_verify_code");
		map.put("mobile", phone);
		return BaseBiz.sendPost("http://203.0.113.1:805/api/user/login", 20000, map);
	}
	
	/**
	 * mobile and verify_code are always put, and the optional fields go through mapPutValue. The
	 * reply is handed to setResponseObject as a UserInfoBean without a checkSuccess test first.
	 */
	public ResponseBean login(String act,String phone,String validateCode,String oauthType,String oauthKey,String userInfo){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("mobile", phone);
		map.put("verify_code", validateCode);
		BaseBiz.mapPutValue(map, "act", act);
		BaseBiz.mapPutValue(map, "oauth_type", oauthType);
		BaseBiz.mapPutValue(map, "oauth_key", oauthKey);
		BaseBiz.mapPutValue(map, "userInfo", userInfo);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/user/login", 20000, map);
		BaseBean.setResponseObject(responseBean, UserInfoBean.class);
		return responseBean;
	}
	
	public ResponseBean loginOut(String token){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", token);
		return BaseBiz.sendPost("http://203.0.113.1:805/api/user/logout", 20000, map);
	}
	
	public ResponseBean getUserInfo(String token){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", token);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/user/get_user_info", 20000, map);
		BaseBean.setResponseObject(responseBean, UserInfoBean.class);
		return responseBean;
	}
	
	public ResponseBean getMilkData(String milkId,String babyId){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		// Requires TApplication's user info to be set, because the token comes from it rather than
		// from a parameter.
		map.put("token", TApplication.getUserInfoBean().getUser_token());
		map.put("sku", milkId);
		BaseBiz.mapPutValue(map, "baby_id", babyId);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/milk/query", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {	
			BaseBean.setResponseObject(responseBean, MilkDataBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean searchMilkData(String content,String page,String pageSize){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.getUserInfoBean().getUser_token());
		map.put("search", content);
		BaseBiz.mapPutValue(map, "pid", page);
		BaseBiz.mapPutValue(map, "page_size", pageSize);
		// The baby id comes from the globally selected baby, so TApplication.getBabyBean() must
		// not return null here.
		BaseBiz.mapPutValue(map, "baby_id", TApplication.getBabyBean().getId());
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/milk/search", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {	
			// Search replies are parsed as a list of MilkDataBean, whereas getMilkData parses a
			// single bean.
			BaseBean.setResponseObjectList(responseBean, MilkDataBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean updateUser(String nickname, String avatar, String sex){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.getUserInfoBean().getUser_token());
		BaseBiz.mapPutValue(map, "nickname", nickname);
		BaseBiz.mapPutValue(map, "sex", sex);
		BaseBiz.mapPutValue(map, "avatar", avatar);
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/user/profile", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {		
			BaseBean.setResponseObject(responseBean, UserInfoBean.class);
		}
		return responseBean;
	}
	
	public ResponseBean submitFeedBack(String content,String type,String contact,String milkInfo){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.getUserInfoBean().getUser_token());
		map.put("content", content);
		BaseBiz.mapPutValue(map, "feedback_type", type);
		BaseBiz.mapPutValue(map, "contact", contact);
		BaseBiz.mapPutValue(map, "milk_info", milkInfo);
		return BaseBiz.sendPost("http://203.0.113.1:805/api/feedback/create", 20000, map);
	}
	
	/**
	 * Sends the file under the upfile field, with token, thumb and water as plain fields. If
	 * filePath is empty, the upload carries only those fields. A null result leaves the returned
	 * ResponseBean as newly constructed.
	 */
	public ResponseBean upLoadFile(String filePath, String thumb, String water){
		ResponseBean responseBean = new ResponseBean();
		HashMap<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("token", TApplication.userInfoBean.getUser_token());
		BaseBiz.mapPutValue(keyMap, "thumb", thumb);
		BaseBiz.mapPutValue(keyMap, "water", water);
		HashMap<String, File> fileMap = new HashMap<String, File>();
		if (!TextUtils.isEmpty(filePath)) {	
			fileMap.put("upfile", new File(filePath));
		}
		String result = HttpUtil.uploadFile("http://203.0.113.2:800/api.php", keyMap, fileMap);
		// 去掉开头的BOM
		if (result!=null && result.startsWith("\ufeff")) {
			result=result.substring(1);
		}
		try {
			if (result!=null) {
				// A reply equal to the upload-portrait error code string is plain text rather than
				// JSON, so it is mapped to the localized code and message without parsing.
				if (result.equals(TApplication.context.getString(R.string.exception_upload_portrait_code))) {
					responseBean.setStatus(TApplication.context.getString(R.string.exception_upload_portrait_code));
					responseBean.setInfo(TApplication.context.getString(R.string.exception_upload_portrait_message));
				}else{
					keyMap.clear();
					// The parsed top-level fields replace the request map. state fills both status
					// and info, and only a state of SUCCESS keeps the raw JSON text as the object.
					keyMap = JsonUtil.resolvingJsonObject(result);
					responseBean.setStatus(keyMap.get("state"));
					responseBean.setInfo(keyMap.get("state"));
					if ("SUCCESS".equals(responseBean.getStatus())) {
						responseBean.setObject(result);
					}
				}
			}
		} catch (JSONException e) {
			// When resolvingJsonObject throws JSONException, the caller gets the local JSON error
			// code and message instead of an exception.
			responseBean.setStatus(TApplication.context.getString(R.string.exception_local_json_code));
			responseBean.setInfo(TApplication.context.getString(R.string.exception_local_json_message));
			e.printStackTrace();
		}
		return responseBean;
	}
	
	public ResponseBean checkUpdate(){
		HashMap<String, String> map=BaseBiz.getPostHeadMap();
		map.put("token", TApplication.userInfoBean.getUser_token());
		// Fixed system and app_key values identify this Android package to the version endpoint.
		// The reply becomes an UpdateBean only when checkSuccess accepts it.
		map.put("system", "android");
		map.put("app_key", "com.valmefen.moodo");
		ResponseBean responseBean=BaseBiz.sendPost("http://203.0.113.1:805/api/app/version", 20000, map);
		if (BaseBiz.checkSuccess(responseBean)) {	
			BaseBean.setResponseObject(responseBean, UpdateBean.class);
		}
		return responseBean;
	}
}
