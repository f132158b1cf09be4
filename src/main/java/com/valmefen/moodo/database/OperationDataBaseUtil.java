/*
 * Wraps SQLiteOpenHelper so that callers read with select and write with insert or update, each
 * opening the database on demand through getReadableDatabase or getWritableDatabase. Table
 * creation and upgrades are handed to an optional OnOperationDataBase; without one, the helper
 * creates and upgrades nothing. Writes build ContentValues from two parallel arrays and run
 * through execute, which either runs them directly or wraps them in a transaction that commits
 * only on success.
 */
package com.valmefen.moodo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmefen.moodo.interf.OnOperationDataBase;
import com.valmefen.moodo.interf.OnTransaction;

/**
 * Opens a database file; with an OnOperationDataBase it also creates and upgrades its tables.
 * insert and update write titles[i] = values[i], inside a transaction when asked.
 */
public class OperationDataBaseUtil extends SQLiteOpenHelper {

	/**
	 * Null when built with the four-argument constructor, in which case onCreate and onUpgrade do
	 * nothing.
	 */
	private OnOperationDataBase onOperationDataBase;

	public OperationDataBaseUtil(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public OperationDataBaseUtil(Context context, String name, CursorFactory factory, int version,
			OnOperationDataBase onOperationDataBase) {
		super(context, name, factory, version);
		this.onOperationDataBase = onOperationDataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (onOperationDataBase != null)
			onOperationDataBase.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (onOperationDataBase != null)
			onOperationDataBase.updateDataBase(db, oldVersion, newVersion);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	public boolean insert(boolean isTransaction, final String table, String[] titles, String[] values) {
		final ContentValues contentValues = getContentValues(titles, values);
		return execute(isTransaction, new OnTransaction() {
			@Override
			public boolean executeTransaction(SQLiteDatabase db) {
				// SQLiteDatabase.insert returns -1 on failure, so that value becomes false.
				return db.insert(table, null, contentValues) != -1;
			}
		});
	}

	public boolean update(boolean isTransaction, final String table, String[] titles, String[] values,
			final String whereClause, final String[] whereArgs) {
		final ContentValues contentValues = getContentValues(titles, values);
		return execute(isTransaction, new OnTransaction() {
			@Override
			public boolean executeTransaction(SQLiteDatabase db) {
				// Success means at least one row changed, so a where clause that matches nothing
				// returns false.
				return db.update(table, contentValues, whereClause, whereArgs) > 0;
			}
		});
	}

	private ContentValues getContentValues(String[] titles, String[] values) {
		ContentValues contentValues = new ContentValues();
		// titles and values must line up: a shorter values array throws
		// ArrayIndexOutOfBoundsException, extra values are ignored, and a repeated title keeps its
		// last value.
		for (int i = 0; i < titles.length; i++) {
			contentValues.put(titles[i], values[i]);
		}
		return contentValues;
	}

	/**
	 * In a transaction, the work is kept only when it reports success.
	 */
	private boolean execute(boolean isTransaction, OnTransaction work) {
		SQLiteDatabase db = getWritableDatabase();
		if (!isTransaction)
			return work.executeTransaction(db);
		// endTransaction in finally rolls back unless setTransactionSuccessful ran, so a false
		// result or an exception leaves the database unchanged.
		db.beginTransaction();
		try {
			boolean success = work.executeTransaction(db);
			if (success)
				db.setTransactionSuccessful();
			return success;
		} finally {
			db.endTransaction();
		}
	}
}
