package com.valmefen.moodo.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 国家信息库，从 raw 资源复制到本地
 * */
public class CountryAreaCodeDBManager {
	/**
	 * 本地库所在位置
	 **/
	public static final String PACKAGE_NAME = TApplication.context.getPackageName();
	/**
	 * The raw database is copied to a file of its own, apart from DataBaseFields.DATA_BASE_NAME,
	 * which holds the user and baby tables beside tb_country.
	 */
	public static final String DB_NAME = DataBaseFields.DATA_BASE_AREA_CODE_NAME;
	private SQLiteDatabase database;
	private static final int BUFFER_SIZE = 4000000;

	/**
	 * 打开数据库
	 * */
	public void openDatabase() {
		// Each call copies the raw resource over the file again before opening it, so local
		// changes to this file do not survive a reopen.
		// The app's own database folder, where DataBaseManage's helpers keep their files; asked at
		// each open, as a host that starts the app afresh in one process gives each start its own.
		this.database = this.openDatabase(TApplication.context.getDatabasePath(DB_NAME).getPath());
		// Its rows go into tb_country of the shared file, whose other tables stay as they are.
		this.database.execSQL("attach database ? as shared", new Object[] {
				TApplication.context.getDatabasePath(DataBaseFields.DATA_BASE_NAME).getPath() });
		this.database.execSQL("insert or replace into shared.tb_country select * from tb_country");
	}

	/***
	 * 复制拷贝数据库文件
	 * 
	 * @param dbfile
	 * @return SQLiteDatabase对象
	 */
	public SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;
		FileOutputStream fos = null;
		InputStream in = null;
		try {
			in = TApplication.context.getResources().openRawResource(R.raw.country);
			fos = new FileOutputStream(dbfile);
			// 创建缓冲区
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;
			while ((count = in.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the copy throws an IOException; callers must check before use.
		return db;
	}

	/**
	 * 关闭数据库
	 * */
	public void closeDatabase() {
		// Requires openDatabase() to have run first, since the field is only set there.
		this.database.close();
	}

}
