/*
 * Creates and upgrades the SQLite store for export records: one table whose text columns hold
 * export type, time and path. The nested DbKey constants supply the table and column names that
 * ExptRecService reuses in its SQL.
 */
package com.ralretor.dongji.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明：导出记录表帮助类
 */
public class ExptDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this version runs onUpgrade, which drops every stored export record.
	 */
	private static final int DBVERSON = 1;
	
	/**
	 * The table name is also passed as the database name, so these records live in a database file
	 * of their own.
	 */
	public ExptDbOpenHelper(Context context) {
		super(context, DbKey.TAB_NAME, null, DBVERSON);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DbKey.TAB_NAME + " (" + DbKey.EXPT_TYPE + " varchar(20), " + 
				DbKey.EXPT_TIME + " varchar(100), " + DbKey.EXPT_PATH + " varchar(100))");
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
		public static final String TAB_NAME = "tab_expt_recs";
		
		public static final String EXPT_TYPE = "exptType";
		
		public static final String EXPT_TIME = "exptTime";
		
		public static final String EXPT_PATH = "exptPath";
	}

}
