/*
 * Stores and reads export records through ExptDbOpenHelper, translating between the integer codes
 * callers use (0 contact, 1 SMS, 2 call log) and the strings CONTACT, SMS and CALLLOG kept in the
 * type column. Each method opens the database, runs one statement or query, and closes it before
 * returning, so no connection is held between calls. Reads rebuild ExptRec objects from the three
 * columns, located by column name.
 */
package com.ralretor.dongji.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralretor.dongji.model.db.po.ExptRec;

import java.util.ArrayList;

/**
 * 说明：导出记录表操作类
 */
public class ExptRecService {
	
	private ExptDbOpenHelper dbOpenHelper;
	
	/**
	 * Only builds the helper; the database itself is opened inside each method.
	 */
	public ExptRecService(Context context){
		dbOpenHelper = new ExptDbOpenHelper(context);
	}
	
	/**
	 * 添加导出记录
	 * @param rec
	 */
	public void addRec(ExptRec rec){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Values are bound as ? arguments in column order type, time, path; the type string comes
		// from ExptRec, which has already mapped the caller's code.
		db.execSQL("INSERT INTO " + ExptDbOpenHelper.DbKey.TAB_NAME + "(" + ExptDbOpenHelper.DbKey.EXPT_TYPE + ", " + 
				ExptDbOpenHelper.DbKey.EXPT_TIME + ", " + ExptDbOpenHelper.DbKey.EXPT_PATH + ") values(?,?" + 
				", ?)", new String[]{rec.getType(), rec.getExptTime(), rec.getExptDir()});
		db.close();
	}
	
	/**
	 * 删除导出记录
	 * @param type
	 * @param time
	 */
	public void deleteRec(int type, String time){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// A row must match both the time and the type string; code 0 maps to CONTACT, 2 to CALLLOG
		// and 1 to SMS, and any other code deletes nothing although the database is still opened
		// and closed.
		if(type == 0){
			db.execSQL("DELETE FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + " WHERE " + ExptDbOpenHelper.DbKey.EXPT_TIME + 
					"=? and " + ExptDbOpenHelper.DbKey.EXPT_TYPE + " =?", new String[]{time, "CONTACT"});
		}else if(type == 2){
			db.execSQL("DELETE FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + " WHERE " + ExptDbOpenHelper.DbKey.EXPT_TIME + 
					"=? and " + ExptDbOpenHelper.DbKey.EXPT_TYPE + " =?", new String[]{time, "CALLLOG"});
		}else if(type == 1){
			db.execSQL("DELETE FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + " WHERE " + ExptDbOpenHelper.DbKey.EXPT_TIME + 
					"=? and " + ExptDbOpenHelper.DbKey.EXPT_TYPE + " =?", new String[]{time, "SMS"});
		}
		db.close();
	}
	
	/**
	 * 查找所有导出记录
	 * @return
	 */
	public ArrayList<ExptRec> findAllExptRec(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		ArrayList<ExptRec> recs = new ArrayList<ExptRec>();
		
		Cursor findCursor = db.rawQuery("SELECT * FROM " + ExptDbOpenHelper.DbKey.TAB_NAME, null);
		try {
		while(findCursor.moveToNext()){
			String exptType = findCursor.getString(findCursor.getColumnIndex(ExptDbOpenHelper.DbKey.EXPT_TYPE));
			String exptTime = findCursor.getString(findCursor.getColumnIndex(ExptDbOpenHelper.DbKey.EXPT_TIME));
			String exptPath = findCursor.getString(findCursor.getColumnIndex(ExptDbOpenHelper.DbKey.EXPT_PATH));
			
			ExptRec rec = null;
			// Any stored type other than CALLLOG or SMS, including CONTACT, becomes code 0, so
			// unrecognised strings read back as contact records.
			if (exptType.equals("CALLLOG")) {
				rec = new ExptRec(2, exptTime, exptPath);
			} else if (exptType.equals("SMS")) {
				rec = new ExptRec(1, exptTime, exptPath);
			} else {
				rec = new ExptRec(0, exptTime, exptPath);
			}

			recs.add(rec);
		}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			findCursor.close();
		}
		
		db.close();
		
		return recs;
	}
	
	
	/**
	 * 查找导出记录
	 * @param type
	 */
	public ArrayList<ExptRec> findExptRec(int type){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		Cursor findCursor = null;
		// Same code-to-string mapping as deleteRec; a code outside 0 to 2 leaves the cursor null.
		if(type == 0){
			findCursor = db.rawQuery("SELECT * FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + 
					" WHERE " + ExptDbOpenHelper.DbKey.EXPT_TYPE + "=?", new String[]{"CONTACT"});
		}else if(type == 2){
			findCursor = db.rawQuery("SELECT * FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + 
					" WHERE " + ExptDbOpenHelper.DbKey.EXPT_TYPE + "=?", new String[]{"CALLLOG"});
		}else if(type == 1){
			findCursor = db.rawQuery("SELECT * FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + 
					" WHERE " + ExptDbOpenHelper.DbKey.EXPT_TYPE + "=?", new String[]{"SMS"});
		}
		
		ArrayList<ExptRec> recs = new ArrayList<ExptRec>();
		
		// An unrecognised code returns null rather than an empty list, so callers must tell null
		// apart from no matching rows.
		if(findCursor == null){
			return null;
		}
		
		while(findCursor.moveToNext()){
			String exptType = findCursor.getString(findCursor.getColumnIndex(ExptDbOpenHelper.DbKey.EXPT_TYPE));
			String exptTime = findCursor.getString(findCursor.getColumnIndex(ExptDbOpenHelper.DbKey.EXPT_TIME));
			String exptPath = findCursor.getString(findCursor.getColumnIndex(ExptDbOpenHelper.DbKey.EXPT_PATH));
			
			ExptRec rec = null;
			// Same mapping as findAllExptRec: a row typed SMS yields ExptRec(1, ...), whose
			// constructor turns 1 back into SMS.
			if(exptType.equals("CALLLOG")){
				rec = new ExptRec(2, exptTime, exptPath);
			}else if(exptType.equals("SMS")){
				rec = new ExptRec(1, exptTime, exptPath);
			}else{
				rec = new ExptRec(0, exptTime, exptPath);
			}
			
			recs.add(rec);
		}
		
		db.close();
		
		return recs;
	}
	
	/**
	 * 清空数据表
	 */
	public void clearTable(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Removes every row but keeps the table, so later inserts need no re-creation.
		db.execSQL("DELETE FROM " + ExptDbOpenHelper.DbKey.TAB_NAME + ";");
		db.close();
	}

}
