/*
 * Holds the database file names, schema version and the table and column names that DataBaseManage
 * writes into its create statements and DataBaseUtil passes to queries and getColumnIndex. The
 * values are plain SQL identifiers, so each must match its create statement character for
 * character.
 */
package com.valmefen.moodo.database;

public class DataBaseFields  {
/**
 * File that holds tb_user, tb_baby and tb_country; its value differs from
 * DataBaseManage.DATA_BASE_NAME, so the two name separate files.
 */
public static final String DATA_BASE_NAME = "BURABI_DATABASE";
public static final int DATA_BASE_VERSION = 1;
public static final String DATA_BASE_AREA_CODE_NAME = "AraeCode.db";
	/**
	 * Autoincrement primary key in all three create statements; getUserBean and getBabyBean order
	 * by it ascending, so they read the earliest-inserted row still present.
	 */
	public static final String ID = "id";
	
	/** 用户表 */
	public static final String TB_USER = "tb_user";
	/** 列 */
	public static final String USER_ID = "user_id";
	/**
	 * A name spelled differently here than in the tb_user create statement makes getColumnIndex
	 * return -1 in DataBaseUtil.getUserBean.
	 */
	public static final String USER_TOKEN= "user_token";
	public static final String MOBILE = "mobile";
	public static final String EMAIL = "email";
	public static final String SEX = "sex";
	public static final String BABY_INFO = "baby_info";
	public static final String NICKNAME = "nickname";
	public static final String AVATAR = "avatar";
	public static final String REGISTER_IP = "register_ip";
	public static final String REGISTER_TIME = "register_time";
	public static final String LAST_LOGIN_TIME = "last_login_time";
	public static final String LAST_LOGIN_IP = "last_login_ip";
	public static final String LAST_LOCATE_X = "last_locate_x";
	public static final String LAST_LOCATE_Y = "last_locate_y";
	
	
	/** 宝贝表 */
	public static final String TB_BABY = "tb_baby";
	/** 列 */
	public static final String BABY_ID = "baby_id";
	public static final String BABY_NICKNAME = "baby_nickname";
	public static final String BABY_SEX = "baby_sex";
	public static final String BABY_BIRTHDAY = "baby_birthday";
	public static final String BABY_BIRTHDAY_INFO = "baby_birthday_info";
	public static final String BABY_AVATAR = "baby_avatar";
	public static final String BABY_HEIGHT = "baby_height";
	public static final String BABY_WEIGHT = "baby_weight";
	public static final String BABY_MILK= "baby_milk";
	public static final String BABY_WATER= "baby_water";
	public static final String BABY_PICTURE= "baby_picture";
	

	/** 国家支持表 */
	public static final String TB_AREACODE = "tb_country";
	/** 列 */
	public static final String AREACODE_NAME_EN = "country_name_en";
	public static final String AREACODE_NAME_ZH = "country_name_zh";
	public static final String AREA_CODE = "country_code";
	
	
	/** 背景ID */
	public static final String APP_BACKGROUND_SRC = "app_background_src";
	
	
}
