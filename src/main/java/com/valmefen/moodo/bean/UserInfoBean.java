/*
 * Holds a user's profile read from a JSON object and turns it into parallel column and value
 * arrays for storage. init copies each string field, reformats the two time fields as yyyy-MM-dd
 * dates, and parses baby_info into a BabyBean when it holds data. getDataBaseTitles and
 * getDataBaseValues must keep the same order, since a title and a value at the same index form one
 * column.
 */
package com.valmefen.moodo.bean;

import android.text.TextUtils;

import com.valmefen.moodo.database.DataBaseFields;
import com.valmefen.moodo.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean extends BaseBean {

	private static final long serialVersionUID = -2789988485025185483L;
	private String countryAreaCode, id, mobile, email, passwd, nickname,
			avatar, user_token, register_ip, register_time, last_login_time,
			last_login_ip, last_locate_x, last_locate_y, sex, babyInfo;

	/**
	 * Stays null unless init finds baby info that is neither empty nor "[]", or setBabyBean is
	 * called.
	 */
	private BabyBean babyBean;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		id = jSon.optString("id", "");
		mobile = jSon.optString("mobile", "");
		email = jSon.optString("email", "");
		passwd = jSon.optString("passwd", "");
		sex = jSon.optString("sex", "");
		babyInfo = jSon.optString("baby_info", "");
		nickname = jSon.optString("nickname", "");
		avatar = jSon.optString("avatar", "");
		user_token = jSon.optString("user_token", "");
		register_ip = jSon.optString("register_ip", "");
		register_time = jSon.optString("register_time", "");
		// The raw value must be a whole number; text such as "abc" makes Long.parseLong throw
		// NumberFormatException, which is not a JSONException. A non-empty number is replaced by
		// DateUtil.formatTime's yyyy-MM-dd string, so after init the getter returns that date
		// rather than the raw number.
		if (!TextUtils.isEmpty(register_time))
			register_time = DateUtil.formatTime(
					Long.parseLong(register_time), "yyyy-MM-dd");
		last_login_time = jSon.optString("last_login_time", "");
		// Same rule as register_time: numeric text becomes a yyyy-MM-dd string, and an empty value
		// stays empty.
		if (!TextUtils.isEmpty(last_login_time))
			last_login_time = DateUtil.formatTime(
					Long.parseLong(last_login_time), "yyyy-MM-dd");
		last_login_ip = jSon.optString("last_login_ip", "");
		last_locate_x = jSon.optString("last_locate_x", "");
		last_locate_y = jSon.optString("last_locate_y", "");

		// 如果填写了宝宝信息
		if (!TextUtils.isEmpty(babyInfo) && !"[]".equals(babyInfo))
			babyBean = (BabyBean) BaseBean.newInstance(BabyBean.class, babyInfo);

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getRegister_ip() {
		return register_ip;
	}

	public void setRegister_ip(String register_ip) {
		this.register_ip = register_ip;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public String getLast_login_ip() {
		return last_login_ip;
	}

	public void setLast_login_ip(String last_login_ip) {
		this.last_login_ip = last_login_ip;
	}

	public String getLast_locate_x() {
		return last_locate_x;
	}

	public void setLast_locate_x(String last_locate_x) {
		this.last_locate_x = last_locate_x;
	}

	public String getLast_locate_y() {
		return last_locate_y;
	}

	public void setLast_locate_y(String last_locate_y) {
		this.last_locate_y = last_locate_y;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBabyInfo() {
		return babyInfo;
	}

	public void setBabyInfo(String babyInfo) {
		this.babyInfo = babyInfo;
	}

	public BabyBean getBabyBean() {
		return babyBean;
	}

	public void setBabyBean(BabyBean babyBean) {
		this.babyBean = babyBean;
	}

	public String getCountryAreaCode() {
		return countryAreaCode;
	}

	public void setCountryAreaCode(String countryAreaCode) {
		this.countryAreaCode = countryAreaCode;
	}

	/**
	 * Column names for storage. The id is stored under "user_id". passwd and countryAreaCode
	 * appear in neither this array nor getDataBaseValues.
	 */
	public String[] getDataBaseTitles() {
		// The fourteen titles line up index by index with getDataBaseValues, so adding a column
		// means adding it at the same position in both arrays.
		return new String[] { DataBaseFields.USER_ID,
				DataBaseFields.MOBILE, DataBaseFields.EMAIL,
				DataBaseFields.SEX, DataBaseFields.BABY_INFO,
				DataBaseFields.NICKNAME, DataBaseFields.AVATAR,
				DataBaseFields.USER_TOKEN,
				DataBaseFields.REGISTER_IP,
				DataBaseFields.REGISTER_TIME,
				DataBaseFields.LAST_LOGIN_TIME,
				DataBaseFields.LAST_LOGIN_IP,
				DataBaseFields.LAST_LOCATE_X,
				DataBaseFields.LAST_LOCATE_Y };
	}

	/**
	 * Values come from the getters, so after init the two times are stored in their yyyy-MM-dd
	 * form and baby info is stored as the raw string, not as the parsed BabyBean.
	 */
	public String[] getDataBaseValues() {
		return new String[] { getId(), getMobile(), getEmail(),
				getSex(), getBabyInfo(), getNickname(), getAvatar(),
				getUser_token(), getRegister_ip(), getRegister_time(),
				getLast_login_time(), getLast_login_ip(), getLast_locate_x(),
				getLast_locate_y() };
	}

}
