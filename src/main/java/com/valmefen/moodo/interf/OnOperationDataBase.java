package com.valmefen.moodo.interf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作接口
 * 
 * 
 */
public interface OnOperationDataBase {

	/**
	 * 创建所有表结构
	 * 
	 * @param db
	 */
	public void createTable(SQLiteDatabase db);

	/**
	 * 修改数据库中原有的表或表结构
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void updateDataBase(SQLiteDatabase db, int oldVersion,
			int newVersion);
}
