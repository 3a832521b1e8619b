/*
 * Reads the device call log through the content resolver of an Activity kept by one shared
 * instance. getInstance must run first to set that Activity, and each call replaces it for all
 * callers. getCalllogs builds Calllog objects, export passes the same string columns to a
 * ReadListener, and deleteCallLog deletes by each listed number.
 */
package com.ralretor.dongji.model;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CallLog;

import com.ralretor.dongji.model.bean.po.Calllog;

import java.util.ArrayList;

public class CalllogPicker {
	private static CalllogPicker instance = new CalllogPicker();
	private Activity context;
	private CalllogPicker() {}
	
	public static CalllogPicker getInstance(Activity context) {
		// Overwrites the held Activity, so later queries use the latest caller's context.
		instance.context = context;
		return instance;
	}
	
	/** 查询通话记录 */
	public ArrayList<Calllog> getCalllogs() {
		ArrayList<Calllog> calllogs = new ArrayList<Calllog>();
		Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		
		// A null cursor yields an empty list, not null.
		if (cursor == null)
		{
			return calllogs;
		}
		
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);
	
			/** 通话号码 */
			String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
	
			/** 通话名称 */
			String name = cursor
					.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			// Rows without a cached contact name get an empty name instead of null.
			if (name == null)
			{
				name = "";
			}

			/** 通话类型 */
			String type = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE));
			
			/** 通话时间 */
			String date = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE));
			
			/** 通话时长 */
			String duration = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DURATION));
			
			// The constructor takes duration before date, unlike the order the columns are read
			// in.
			Calllog calllog = new Calllog(phoneNumber, name, type, duration, date);

			calllogs.add(calllog);
			
		}
		cursor.close();
		return calllogs;
	}
	
	public void export(ReadListener listener) {
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
						null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			cursor.moveToPosition(i);
			
			// 通话号码
			String phoneNumber = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			
			// 通话名称
			String name = cursor
					.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			if (name == null)
			{
				name = "";
			}
			
			// 通话类型
			String type = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE));
			
			// 通话时间 
			String date = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE));
			
			// 通话时长 
			String duration = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DURATION));
			
			// count is the 1-based row position, e.g. the third row reports 3.
			listener.onRead(name, phoneNumber, date, duration, type, i+1);
		}
		cursor.close();
	}
	
	public void deleteCallLog() {
		ArrayList<Calllog> calllogs = CalllogPicker.getInstance(context).getCalllogs();
		if(calllogs.size() == 0) {
			return;
		}
		for (Calllog calllog : calllogs) {
			// Each delete removes all rows with that number, so a number that repeats makes the
			// later deletes for it match nothing.
			context.getContentResolver().delete(
					CallLog.Calls.CONTENT_URI,
					CallLog.Calls.NUMBER + "=?", new String[] { calllog.getPhoneNumber() });
		}
	}
	
	/**
	 * Receives one call-log row per onRead call, in the query's default sort order.
	 */
	public interface ReadListener {
		public void onRead(String name, String pNum, String date, String duration, String type, int count);
	}
}
