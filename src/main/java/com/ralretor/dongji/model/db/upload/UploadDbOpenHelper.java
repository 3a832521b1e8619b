/*
 * Creates the SQLite store for upload records: one table of text columns for upload time, file
 * name and file path, with names kept in DbKey for UploadRecService to reuse. It has the same
 * layout as the download helper, under a different table and database name.
 */
package com.ralretor.dongji.model.db.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明：上传表帮助类
 */
public class UploadDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * A higher version makes onUpgrade drop the table, discarding all upload records.
	 */
	private static final int DBVERSON = 1;
	
	public UploadDbOpenHelper(Context context) {
		// The table name doubles as the database file name.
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
	 * 说明：上传记录数据库表名与字段名
	 */
	public static class DbKey{
		public static final String TAB_NAME = "tab_upload_recs";
		
		/**
		 * Maps to the uploadTime column; the service reads and writes upload times through this
		 * constant.
		 */
		public static final String DOWNLOAD_TIME = "uploadTime";
		
		public static final String FILE_NAME = "fileName";
		
		public static final String FILE_PATH = "filePath";
	}

}
