/*
 * Keeps a history of downloaded files in the table owned by DownloadDbOpenHelper. A record's long
 * download time is written as decimal text and parsed back when listing, and rows are removed by
 * exact file path. Every method opens the database, does its work and closes it again.
 */
package com.ralretor.dongji.model.db.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralretor.dongji.model.db.po.DownloadRec;

import java.util.ArrayList;

/**
 * 说明：下载记录表操作类
 */
public class DownloadRecService {
	
	private DownloadDbOpenHelper dbOpenHelper;
	
	public DownloadRecService(Context context){
		dbOpenHelper = new DownloadDbOpenHelper(context);
	}
	
	/**
	 * 添加下载记录
	 */
	public void addRec(DownloadRec rec){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The time becomes text through string concatenation: 1234L is stored as "1234", which
		// findAllDownloadRec later reads back with Long.parseLong.
		db.execSQL("INSERT INTO " + DownloadDbOpenHelper.DbKey.TAB_NAME + "(" 
				+ DownloadDbOpenHelper.DbKey.DOWNLOAD_TIME + ", " 
				+ DownloadDbOpenHelper.DbKey.FILE_NAME + ", " 
				+ DownloadDbOpenHelper.DbKey.FILE_PATH + ") values(?,?" + 
				", ?)", new String[]{rec.getDownloadTime() + "", rec.getFileName(), rec.getFilePath()});
		db.close();
	}
	
	/**
	 * 删除下载记录By文件路径
	 */
	public void deleteRecByFilePath(String filePath){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deletes every row whose path equals the argument exactly, so duplicate entries for one
		// path all go.
		db.execSQL("DELETE FROM " + DownloadDbOpenHelper.DbKey.TAB_NAME + " WHERE " + DownloadDbOpenHelper.DbKey.FILE_PATH + 
				"=?", new String[]{filePath});
		db.close();
	}
	
	/**
	 * 查找所有下载记录
	 */
	public ArrayList<DownloadRec> findAllDownloadRec(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		ArrayList<DownloadRec> recs = new ArrayList<DownloadRec>();
		
		Cursor findCursor = db.rawQuery("SELECT * FROM " + DownloadDbOpenHelper.DbKey.TAB_NAME, null);
		
		int num = 0;
		try {
		// Stops after 300 rows: with 450 stored, only the first 300 in cursor order are returned.
		// The query has no ORDER BY, so which rows fall within the cap follows SQLite's scan
		// order.
		while(findCursor.moveToNext() && num < 300){
			String downloadTime = findCursor.getString(findCursor.getColumnIndex(DownloadDbOpenHelper.DbKey.DOWNLOAD_TIME));
			String fileName = findCursor.getString(findCursor.getColumnIndex(DownloadDbOpenHelper.DbKey.FILE_NAME));
			String filePath = findCursor.getString(findCursor.getColumnIndex(DownloadDbOpenHelper.DbKey.FILE_PATH));
			
			DownloadRec downloadRec = new DownloadRec();
			// A stored time that is not a valid long throws NumberFormatException, and the finally
			// block still closes the cursor.
			downloadRec.setDownloadTime(Long.parseLong(downloadTime));
			downloadRec.setFileName(fileName);
			downloadRec.setFilePath(filePath);
			
			recs.add(downloadRec);
			
			num ++;
		}
		} finally {
			findCursor.close();
		}
		
		db.close();
		
		return recs;
	}
	
	/**
	 * 清空数据表
	 */
	public void clearTable(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.execSQL("DELETE FROM " + DownloadDbOpenHelper.DbKey.TAB_NAME);
		db.close();
	}

}
