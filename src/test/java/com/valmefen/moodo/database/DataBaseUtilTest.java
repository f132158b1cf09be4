/*
 * Checks DataBaseUtil against the app database. It stores and reads back the user and the baby,
 * reads countries with their pinyin fields, and checks that opening the country import database
 * keeps the stored rows. bean builds a typed bean from JSON with BaseBean.setResponseObject, as
 * server replies are converted. Some tests query or fill tables directly through DataBaseManage.
 */
package com.valmefen.moodo.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.CountryBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tables are those that TApplication.onCreate makes through DataBaseManage. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseUtilTest {

	private static <T extends BaseBean> T bean(Class<T> cls, String json) {
		ResponseBean responseBean = new ResponseBean();
		responseBean.setObject(json);
		BaseBean.setResponseObject(responseBean, cls);
		// cast fails with ClassCastException if the conversion left another type; a null result
		// passes through as null.
		return cls.cast(responseBean.getObject());
	}

	@Test
	public void userIsStoredOncePerIdAndReadBack() {
		DataBaseUtil util = new DataBaseUtil();
		util.insertUserInfo(bean(UserInfoBean.class, "{\"id\":\"7\",\"mobile\":\"86123\",\"email\":\"a@b.c\",\"sex\":\"1\",\"nickname\":\"Ann\",\"avatar\":\"http://x/a.jpg\",\"user_token\":\"t1\",\"register_time\":\"86400000\"}"));
		// The same id 7 is stored twice with a new nickname and token; the read gives the second
		// values, and the table holds one row.
		util.insertUserInfo(bean(UserInfoBean.class, "{\"id\":\"7\",\"mobile\":\"86123\",\"email\":\"a@b.c\",\"sex\":\"1\",\"nickname\":\"Bea\",\"avatar\":\"http://x/a.jpg\",\"user_token\":\"t2\",\"register_time\":\"86400000\"}"));
		UserInfoBean user = util.getUserBean();
		assertEquals("7", user.getId());
		assertEquals("a@b.c", user.getEmail());
		assertEquals("1", user.getSex());
		assertEquals("Bea", user.getNickname());
		assertEquals("http://x/a.jpg", user.getAvatar());
		assertEquals("t2", user.getUser_token());
		// A register_time of "86400000" is read back as a 10-character string, not as stored.
		assertEquals(10, user.getRegister_time().length());
		SQLiteDatabase db = DataBaseManage.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME).getReadableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "tb_user"));
	}

	@Test
	public void babyIsStoredAndReadBack() {
		DataBaseUtil util = new DataBaseUtil();
		util.insertBabyInfo(bean(BabyBean.class, "{\"id\":\"3\",\"name\":\"Bo\",\"sex\":\"0\",\"birthday\":\"2024-01-02\",\"birthday_info\":\"1y\",\"avatar\":\"v\",\"height\":\"80\",\"weight\":\"11\",\"milk_count\":\"1500\",\"water_count\":\"300\",\"picture\":\"p\"}"));
		BabyBean baby = util.getBabyBean();
		assertEquals("3", baby.getId());
		assertEquals("Bo", baby.getNickName());
		assertEquals("0", baby.getSex());
		assertEquals("2024-01-02", baby.getBirthday());
		assertEquals("1y", baby.getBirthdayInfo());
		assertEquals("v", baby.getAvatar());
		assertEquals("80", baby.getHeight());
		assertEquals("11", baby.getWeight());
		assertEquals("1500", baby.getMilkCount());
		assertEquals("300", baby.getWaterCount());
	}

	@Test
	public void countriesAreReadWithTheirPinyin() {
		SQLiteDatabase db = DataBaseManage.getOperationDataBaseUtil(DataBaseFields.DATA_BASE_NAME).getWritableDatabase();
		// The third name starts with a digit, to cover a name with no pinyin letter.
		String[][] rows = { { "中国", "China", "86" }, { "英国", "United Kingdom", "44" }, { "1国", "One", "1" } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("country_name_zh", row[0]);
			values.put("country_name_en", row[1]);
			values.put("country_code", row[2]);
			db.insert("tb_country", null, values);
		}
		DataBaseUtil util = new DataBaseUtil();
		ArrayList<CountryBean> list = util.getCountryList();
		assertEquals(3, list.size());
		// The list keeps the insertion order here, so China is first and the United Kingdom
		// second.
		CountryBean china = list.get(0);
		// 中国 gives the full pinyin ZHONGGUO, the initials ZG and the head letter Z.
		assertEquals("ZHONGGUO", china.getPinyin());
		assertEquals("ZG", china.getHeadPinyin());
		assertEquals("Z", china.getHeadChar());
		// A name that starts with a non-letter gets "#" as its head character.
		assertEquals("#", list.get(2).getHeadChar());
		assertEquals("44", list.get(1).getCountryCode());
		// getCountry looks a country up by its Chinese name.
		assertEquals("86", util.getCountry("中国").getCountryCode());
	}

	@Test
	public void theCountryImportKeepsTheStoredUserAndBaby() {
		DataBaseUtil util = new DataBaseUtil();
		util.insertUserInfo(bean(UserInfoBean.class, "{\"id\":\"7\",\"nickname\":\"Ann\"}"));
		util.insertBabyInfo(bean(BabyBean.class, "{\"id\":\"3\",\"name\":\"Bo\"}"));
		CountryAreaCodeDBManager countries = new CountryAreaCodeDBManager();
		countries.openDatabase();
		countries.closeDatabase();
		assertEquals("Ann", util.getUserBean().getNickname());
		assertEquals("Bo", util.getBabyBean().getNickName());
		// This test inserts no country rows itself, so the 86 comes from the import that opening
		// the country database performs.
		assertEquals("86", util.getCountry("中国").getCountryCode());
	}
}
