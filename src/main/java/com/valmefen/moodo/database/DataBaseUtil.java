/*
 * Reads and writes user, baby and country rows in DataBaseFields.DATA_BASE_NAME. Every method
 * first asks DataBaseManage.getOperationDataBaseUtil for a helper, which closes the helper any
 * earlier call received, so these methods must not overlap, including across threads. Writes are
 * insert-or-update keyed on the bean's id. The single-row getters fill a new bean that stays
 * unfilled when nothing matches, and getCountryList also derives pinyin strings and an index
 * letter from each Chinese name.
 */
package com.valmefen.moodo.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.CountryBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.utils.PinyinUtil;
import com.valmefen.moodo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DataBaseUtil {

	/**
	 * 添加用户信息
	 * 
	 * @param bean
	 */
	public void insertUserInfo(UserInfoBean bean) {
		String tableName = DataBaseFields.TB_USER;
		OperationDataBaseUtil dataBaseUtil = DataBaseManage
				.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME);
		String[] titles = bean.getDataBaseTitles();
		String[] values = bean.getDataBaseValues();
		// The cursor only counts rows with this user_id: zero means insert, otherwise the update
		// changes every row carrying that id, so duplicates are all overwritten alike.
		Cursor cursor = dataBaseUtil.select(tableName, new String[] { "*" },
				DataBaseFields.USER_ID + " =? ",
				new String[] { bean.getId() }, null, null, null, null);
		if (cursor.getCount() <= 0) {
			dataBaseUtil.insert(true, tableName, titles, values);
		} else {
			dataBaseUtil.update(true, tableName, titles, values,
					DataBaseFields.USER_ID + " =? ",
					new String[] { bean.getId() });
		}
		cursor.close();
	}

	/**
	 * 获得用户信息
	 * 
	 * @return
	 */
	public UserInfoBean getUserBean() {
		String tableName = DataBaseFields.TB_USER;
		String[] columns = { "*" };
		OperationDataBaseUtil dataBaseUtil = DataBaseManage
				.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME);
		Cursor cursor = dataBaseUtil.select(tableName, columns, null, null,
				null, null, DataBaseFields.ID + " asc", null);
		UserInfoBean bean = new UserInfoBean();
		// On a fresh cursor moveToNext lands on the first row, the lowest id; later rows are
		// ignored, and an empty table returns the bean with no setter called.
		if (cursor.moveToNext()) {
			bean.setId(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.USER_ID)));
			bean.setMobile(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.MOBILE)));
			bean.setEmail(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.EMAIL)));
			bean.setSex(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.SEX)));
			bean.setBabyInfo(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_INFO)));
			bean.setNickname(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.NICKNAME)));
			bean.setAvatar(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.AVATAR)));
			bean.setUser_token(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.USER_TOKEN)));
			bean.setRegister_ip(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.REGISTER_IP)));
			bean.setRegister_time(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.REGISTER_TIME)));
			bean.setLast_login_time(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.LAST_LOGIN_TIME)));
			bean.setLast_login_ip(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.LAST_LOGIN_IP)));
			bean.setLast_locate_x(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.LAST_LOCATE_X)));
			bean.setLast_locate_y(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.LAST_LOCATE_Y)));
		}
		cursor.close();
		return bean;
	}

	/**
	 * 添加宝贝信息
	 * 
	 * @param bean
	 */
	public void insertBabyInfo(BabyBean bean) {
		String tableName = DataBaseFields.TB_BABY;
		OperationDataBaseUtil dataBaseUtil = DataBaseManage
				.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME);
		String[] titles = bean.getDataBaseTitles();
		String[] values = bean.getDataBaseValues();
		// Insert-or-update keyed on baby_id, following the same rules as insertUserInfo.
		Cursor cursor = dataBaseUtil.select(tableName, new String[] { "*" },
				DataBaseFields.BABY_ID + " =? ",
				new String[] { bean.getId() }, null, null, null, null);
		if (cursor.getCount() <= 0) {
			dataBaseUtil.insert(true, tableName, titles, values);
		} else {
			dataBaseUtil.update(true, tableName, titles, values,
					DataBaseFields.BABY_ID + " =? ",
					new String[] { bean.getId() });
		}
		cursor.close();
	}

	/**
	 * 获得宝贝信息
	 * 
	 * @return
	 */
	public BabyBean getBabyBean() {
		String tableName = DataBaseFields.TB_BABY;
		String[] columns = { "*" };
		OperationDataBaseUtil dataBaseUtil = DataBaseManage
				.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME);
		Cursor cursor = dataBaseUtil.select(tableName, columns, null, null,
				null, null, DataBaseFields.ID + " asc", null);
		BabyBean bean = new BabyBean();
		// Same rule as getUserBean: only the lowest-id baby row is read, and an empty table gives
		// an unfilled BabyBean.
		if (cursor.moveToNext()) {
			bean.setId(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_ID)));
			bean.setNickName(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_NICKNAME)));
			bean.setSex(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_SEX)));
			bean.setBirthday(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_BIRTHDAY)));
			bean.setBirthdayInfo(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_BIRTHDAY_INFO)));
			bean.setAvatar(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_AVATAR)));
			bean.setHeight(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_HEIGHT)));
			bean.setWeight(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_WEIGHT)));
			bean.setMilkCount(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_MILK)));
			bean.setWaterCount(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_WATER)));
			bean.setPicture(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.BABY_PICTURE)));
		}
		cursor.close();
		return bean;
	}

	/**
	 * 获得国家列表
	 * 
	 * @return
	 */
	public ArrayList<CountryBean> getCountryList() {
		String tableName = DataBaseFields.TB_AREACODE;
		String[] columns = { " * " };
		OperationDataBaseUtil dataBaseUtil = DataBaseManage
				.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME);
		// No selection or order is given, so every tb_country row comes back in whatever order
		// SQLite returns them.
		Cursor cursor = dataBaseUtil.select(tableName, columns, null, null,
				null, null, null, null);
		// Returned even when the table is empty, so callers get an empty list and never null.
		ArrayList<CountryBean> list = new ArrayList<CountryBean>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				CountryBean bean = new CountryBean();
				if (SystemUtil.getAppLanguage().equals("en")) {
					bean.setCountryNameZh(cursor.getString(cursor
							.getColumnIndex(DataBaseFields.AREACODE_NAME_ZH)));
				} else {
					bean.setCountryNameZh(cursor.getString(cursor
							.getColumnIndex(DataBaseFields.AREACODE_NAME_ZH)));
				}
				// Both pinyin strings are upper-cased with the default locale so that the index
				// letter below can be tested against the range A to Z.
				bean.setPinyin(PinyinUtil.toHanyuPinyinString(
						bean.getCountryNameZh()).toUpperCase(
						Locale.getDefault()));
				// The head string is stored as is and plays no part in picking the index letter.
				bean.setHeadPinyin(PinyinUtil.toHanyuPinyinHeadString(
						bean.getCountryNameZh()).toUpperCase(
						Locale.getDefault()));
				// The index letter is the first pinyin character when it falls in A–Z, else #; for
				// example pinyin ZHONGGUO gives Z, while an empty pinyin or one starting with a
				// digit gives #.
				if (TextUtils.isEmpty(bean.getPinyin())) {
					bean.setHeadChar("#");
				} else {
					// The pinyin is not empty here because of the check above, so index 0 exists.
					char head = bean.getPinyin().charAt(0);
					if (head < 'A' || head > 'Z') {
						head = '#';
					}
					bean.setHeadChar(head + "");
				}
				// Stored exactly as the text in country_code, with no parsing or formatting.
				bean.setCountryCode(cursor.getString(cursor
						.getColumnIndex(DataBaseFields.AREA_CODE)));
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Looks up one country by exact match on country_name_zh; if several rows match, only the
	 * first is read, and no match returns a CountryBean with nothing set.
	 */
	public CountryBean getCountry(String countryName) {
		String tableName = DataBaseFields.TB_AREACODE;
		String[] columns = { " * " };
		OperationDataBaseUtil dataBaseUtil = DataBaseManage
				.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME);
		Cursor cursor = dataBaseUtil.select(tableName, columns,
				"country_name_zh=?", new String[] { countryName }, null, null,
				null, null);
		CountryBean bean = new CountryBean();
		if (cursor.moveToNext()) {
			if (SystemUtil.getAppLanguage().equals("en")) {
				if (cursor.getColumnIndex(DataBaseFields.AREACODE_NAME_EN) >= 0) {
					bean.setCountryNameZh(cursor.getString(cursor
							.getColumnIndex(DataBaseFields.AREACODE_NAME_ZH)));
				} else {
					bean.setCountryNameZh(cursor.getString(cursor
							.getColumnIndex(DataBaseFields.AREACODE_NAME_ZH)));
				}
			} else {
				bean.setCountryNameZh(cursor.getString(cursor
						.getColumnIndex(DataBaseFields.AREACODE_NAME_ZH)));
			}
			bean.setCountryCode(cursor.getString(cursor
					.getColumnIndex(DataBaseFields.AREA_CODE)));
		}
		// Closed before returning; the bean keeps the strings already read from the cursor.
		cursor.close();
		return bean;
	}

}
