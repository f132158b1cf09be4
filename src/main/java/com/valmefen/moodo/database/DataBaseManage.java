/*
 * Builds OperationDataBaseUtil helpers over named database files and keeps the latest one in a
 * static field that each public method overwrites. getOperationDataBaseUtil hands out a helper for
 * queries and closes the one it handed out before, so a caller must finish with its helper and
 * cursors before the next call. The create methods build a helper whose callback holds the table
 * statements, invoke onCreate on its writable database by hand, and close it at once.
 */
package com.valmefen.moodo.database;

import android.database.sqlite.SQLiteDatabase;

import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.interf.OnOperationDataBase;
import com.valmefen.moodo.utils.LogUtil;

public class DataBaseManage {
	public static final String DATA_BASE_NAME = "MOODO";
	public static final int DATA_BASE_VERSION = 1;
	/**
	 * Shared by all methods; only getOperationDataBaseUtil closes the previous value first, and
	 * the create methods leave their own closed helper here.
	 */
	private static OperationDataBaseUtil dataBaseHelper;

	/**
	 * 操作 DaoBase(增，删，改，查)
	 * @param dataBaseName
	 * @return
	 */
	public static OperationDataBaseUtil getOperationDataBaseUtil(String dataBaseName) {
		// Closing first keeps one query helper open at a time; the helper returned by the prior
		// call is closed under whoever still holds it.
		if (dataBaseHelper != null) {
			dataBaseHelper.close();
			dataBaseHelper = null;
		}
		dataBaseHelper = new OperationDataBaseUtil(TApplication.context,
				dataBaseName, null,
				DATA_BASE_VERSION);
		return dataBaseHelper;
	}
	
	/**
	 * 创建 DataBase
	 * @param dataBaseName
	 */
	public static void createDataBase(String dataBaseName) {
		dataBaseHelper = new OperationDataBaseUtil(
				TApplication.context, dataBaseName, null,
				DATA_BASE_VERSION, new OnOperationDataBase() {
					@Override
					public void updateDataBase(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						// Hands off to updateTables, which only reads the version and catches any
						// RuntimeException, so no table is altered when the version rises.
						if (newVersion > oldVersion) {
							DataBaseManage.updateTables(db);
						}
					}

					@Override
					public void createTable(SQLiteDatabase db) {
						DataBaseManage.createTables(db);
					}
				});
		// onCreate is called by hand each time, whether or not the file already existed, instead
		// of being left to the first open.
		dataBaseHelper.onCreate(dataBaseHelper.getWritableDatabase());
		dataBaseHelper.close();
	}

	/**
	 * 更新表
	 * @param db
	 */
	private static void updateTables(SQLiteDatabase db) {
		try {
			db.getVersion();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建表
	 * @param db
	 */
	private static void createTables(SQLiteDatabase db) {
	}

	/**
	 * 创建用户基本信息表
	 */
	public static void createDataBaseUserInfo() {
		dataBaseHelper = new OperationDataBaseUtil(
				TApplication.context, DataBaseFields.DATA_BASE_NAME, null,
				DATA_BASE_VERSION, new OnOperationDataBase() {
					@Override
					public void updateDataBase(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						if (newVersion > oldVersion) {
							try {
								db.getVersion();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void createTable(SQLiteDatabase db) {
						// 创建User 表
						String sql = "create table if not exists tb_user(id integer PRIMARY KEY autoincrement, user_id varchar, mobile varchar, email varchar, sex varchar, baby_info " +
								"varchar,nickname varchar, avatar varchar, user_token varchar, register_ip varchar, register_time varchar, last_login_time varchar, last_login_ip varchar, last_locate_x varchar, last_locate_y varchar );";
						// Both statements use if not exists, so repeating this call leaves
						// existing tables and rows as they are; every column except id is varchar.
						db.execSQL(sql);
						// 创建Baby 表
						sql = "create table if not exists tb_baby(id integer PRIMARY KEY autoincrement, baby_id varchar, baby_nickname varchar, baby_sex varchar, baby_birthday varchar, baby_birthday_info varchar, baby_avatar varchar, baby_height varchar, baby_weight varchar, baby_milk varchar, baby_water varchar, baby_picture varchar );";
						db.execSQL(sql);
					}
		});
		dataBaseHelper.onCreate(dataBaseHelper.getWritableDatabase());
		dataBaseHelper.close();
	}
	
	/**
	 * 创建 Country Table
	 */
	public static void createDataBaseCountry() {
		dataBaseHelper = new OperationDataBaseUtil(
				TApplication.context, DataBaseFields.DATA_BASE_NAME, null,
				DATA_BASE_VERSION, new OnOperationDataBase() {
					@Override
					public void updateDataBase(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						if (newVersion > oldVersion) {
							try {
								db.getVersion();
							} catch (RuntimeException e) {
								LogUtil.e("DataBase Update Error ============>\n" + e.getMessage());
								e.printStackTrace();
							}
						}
					}

					@Override
					public void createTable(SQLiteDatabase db) {
						// 创建Country 表
						String sql = "create table if not exists tb_country(id integer PRIMARY KEY autoincrement, country_name_en varchar, country_name_zh varchar, country_code varchar);";
						// CountryAreaCodeDBManager fills this table with insert or replace ...
						// select * from its raw copy, so the raw tb_country must have these four
						// columns in this order.
						db.execSQL(sql);
					}
		});
		dataBaseHelper.onCreate(dataBaseHelper.getWritableDatabase());
		dataBaseHelper.close();
	}
}
