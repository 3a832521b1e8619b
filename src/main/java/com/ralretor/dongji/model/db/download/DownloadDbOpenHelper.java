/*
 * Creates the SQLite store for download records: one table with text columns for download time,
 * file name and file path. The names sit in DbKey so DownloadRecService builds its SQL from the
 * same constants.
 */
package com.ralretor.dongji.model.db.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明：下载表帮助类
 */
public class DownloadDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Bumping this version runs onUpgrade, which drops the table and all saved download records
	 * before recreating it.
	 */
	private static final int DBVERSON = 1;
	
	/**
	 * The table name is also passed as the database name, giving download records a file of their
	 * own.
	 */
	public DownloadDbOpenHelper(Context context) {
		super(context, DbKey.TAB_NAME, null, DBVERSON);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DbKey.TAB_NAME + " (" 
				+ DbKey.DOWNLOAD_TIME + " varchar(100)," +  
				DbKey.FILE_NAME + " varchar(200), "
				+ DbKey.FILE_PATH + " varchar(600))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DbKey.TAB_NAME);
		onCreate(db);
	}

	/**
	 * 说明：数据库表名与字段名
	 */
	public static class DbKey{
		public static final String TAB_NAME = "tab_download_recs";
		
		public static final String DOWNLOAD_TIME = "downloadTime";
		
		public static final String FILE_NAME = "fileName";
		
		public static final String FILE_PATH = "filePath";
	}

}
