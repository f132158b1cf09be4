package com.valmefen.moodo.interf;

import android.database.sqlite.SQLiteDatabase;

/**
 * 事务管理类回调
 * 
 * 
 */
public interface OnTransaction {
	/**
	 * 在事务回调中执行个性化内容
	 * 
	 * @param db
	 */
	public boolean executeTransaction(SQLiteDatabase db);
}
