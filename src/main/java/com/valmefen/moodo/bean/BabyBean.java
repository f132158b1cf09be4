/*
 * Holds a baby parsed from a JSON object and supplies the subset of its fields kept in the local
 * tb_baby table. init reads every string key with a default, so a missing key never leaves a
 * string field null. getDataBaseTitles and getDataBaseValues return two parallel arrays that are
 * paired index by index.
 */
package com.valmefen.moodo.bean;

import com.valmefen.moodo.database.DataBaseFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A baby parsed from JSON. milk_count and water_count are millilitres and default to "0".
 */
public class BabyBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id, nickName, sex, birthday, birthdayInfo, relations, avatar, height, weight,
			milkCount, waterCount, picture, permission, createUserId, babyCreator;
	private UserInfoBean userBean;
	/**
	 * Selection state for on-screen lists; never read from JSON and never stored in the table.
	 */
	private boolean checked;

	@Override
	protected void init(JSONObject jSon) throws JSONException {
		id = jSon.optString("id", "");
		// The JSON key is "name", although the field is called nickName.
		nickName = jSon.optString("name", "");
		sex = jSon.optString("sex", "");
		birthday = jSon.optString("birthday", "");
		birthdayInfo = jSon.optString("birthday_info", "");
		relations = jSon.optString("relations", "");
		avatar = jSon.optString("avatar", "");
		height = jSon.optString("height", "");
		weight = jSon.optString("weight", "");
		// Defaults to "0" rather than "" so that a missing count still reads as a number.
		milkCount = jSon.optString("milk_count", "0");
		waterCount = jSon.optString("water_count", "0");
		picture = jSon.optString("picture", "");
		// "create" for the user's own baby, "link" for a family member's baby
		permission = jSon.optString("permission", "");
		createUserId = jSon.optString("create_user_id", "");
		babyCreator = jSon.optString("baby_creator", "");
		// Parsed by newBean from the nested "user_info" object.
		userBean = newBean(UserInfoBean.class, jSon.optJSONObject("user_info"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthdayInfo() {
		return birthdayInfo;
	}

	public void setBirthdayInfo(String birthdayInfo) {
		this.birthdayInfo = birthdayInfo;
	}

	public String getRelations() {
		return relations;
	}

	public void setRelations(String relations) {
		this.relations = relations;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getMilkCount() {
		return milkCount;
	}

	public void setMilkCount(String milkCount) {
		this.milkCount = milkCount;
	}

	public String getWaterCount() {
		return waterCount;
	}

	public void setWaterCount(String waterCount) {
		this.waterCount = waterCount;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPermission() {
		return permission;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public String getBabyCreator() {
		return babyCreator;
	}

	public UserInfoBean getUserBean() {
		return userBean;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Column names of tb_baby, in the order of getDataBaseValues.
	 */
	public String[] getDataBaseTitles() {
		// Eleven columns; relations, permission, createUserId, babyCreator, userBean and checked
		// are not stored.
		return new String[] { DataBaseFields.BABY_ID, DataBaseFields.BABY_NICKNAME,
				DataBaseFields.BABY_SEX, DataBaseFields.BABY_BIRTHDAY, DataBaseFields.BABY_BIRTHDAY_INFO,
				DataBaseFields.BABY_AVATAR, DataBaseFields.BABY_HEIGHT, DataBaseFields.BABY_WEIGHT,
				DataBaseFields.BABY_MILK, DataBaseFields.BABY_WATER, DataBaseFields.BABY_PICTURE };
	}

	/**
	 * Must stay in the same order as getDataBaseTitles: index 0 is the id column and index 10 is
	 * picture.
	 */
	public String[] getDataBaseValues() {
		return new String[] { id, nickName, sex, birthday, birthdayInfo, avatar, height, weight,
				milkCount, waterCount, picture };
	}
}
