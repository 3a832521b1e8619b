/*
 * Records uploaded files in the table owned by UploadDbOpenHelper, storing each upload time as
 * decimal text and parsing it back to a long when listing. Records are removed one path at a time
 * or all at once, and each method opens and closes the database itself.
 */
package com.ralretor.dongji.model.db.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralretor.dongji.model.db.po.UploadRec;

import java.util.ArrayList;

/**
 * 说明：上传记录表操作类
 */
public class UploadRecService {
	
	private UploadDbOpenHelper dbOpenHelper;
	
	public UploadRecService(Context context){
		dbOpenHelper = new UploadDbOpenHelper(context);
	}
	
	/**
	 * 添加上传记录
	 */
	public void addRec(UploadRec rec){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Concatenating with "" turns the long time into text, so 5678L is stored as "5678".
		db.execSQL("INSERT INTO " + UploadDbOpenHelper.DbKey.TAB_NAME + "(" 
				+ UploadDbOpenHelper.DbKey.DOWNLOAD_TIME + ", " 
				+ UploadDbOpenHelper.DbKey.FILE_NAME + ", " 
				+ UploadDbOpenHelper.DbKey.FILE_PATH + ") values(?,?" + 
				", ?)", new String[]{rec.getUploadTime() + "", rec.getFileName(), rec.getFilePath()});
		db.close();
	}
	
	/**
	 * 删除上传记录By文件路径
	 */
	public void deleteRecByFilePath(String filePath){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Every row with exactly this path is removed, duplicates included.
		db.execSQL("DELETE FROM " + UploadDbOpenHelper.DbKey.TAB_NAME + " WHERE " + UploadDbOpenHelper.DbKey.FILE_PATH + 
				"=?", new String[]{filePath});
		db.close();
	}
	
	/**
	 * 查找所有上传记录
	 */
	public ArrayList<UploadRec> findAllUploadRec(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		ArrayList<UploadRec> recs = new ArrayList<UploadRec>();
		
		Cursor findCursor = db.rawQuery("SELECT * FROM " + UploadDbOpenHelper.DbKey.TAB_NAME, null);
		
		int num = 0;
		try {
		// Listing is capped at 300 rows; with no ORDER BY, the rows kept follow SQLite's scan
		// order.
		while(findCursor.moveToNext() && num < 300){
			String downloadTime = findCursor.getString(findCursor.getColumnIndex(UploadDbOpenHelper.DbKey.DOWNLOAD_TIME));
			String fileName = findCursor.getString(findCursor.getColumnIndex(UploadDbOpenHelper.DbKey.FILE_NAME));
			String filePath = findCursor.getString(findCursor.getColumnIndex(UploadDbOpenHelper.DbKey.FILE_PATH));
			
			UploadRec uploadRec = new UploadRec();
			// Parsing throws NumberFormatException if the stored time is not a long, and the
			// cursor is still closed by finally.
			uploadRec.setUploadTime(Long.parseLong(downloadTime));
			uploadRec.setFileName(fileName);
			uploadRec.setFilePath(filePath);
			
			recs.add(uploadRec);
			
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
		// Empties the table while keeping its schema.
		db.execSQL("DELETE FROM " + UploadDbOpenHelper.DbKey.TAB_NAME);
		db.close();
	}
	
}
