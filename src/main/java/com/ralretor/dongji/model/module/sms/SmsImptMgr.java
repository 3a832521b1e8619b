/*
 * Imports text messages into the device SMS inbox, either from a CSV file or from a list of cloud
 * messages. Each start method checks its input, stores the row count in maxValue, shows a progress
 * dialog and inserts the rows on a new thread. The worker reports through pbHandler, which moves
 * the dialog forward, then calls the listener, shows a toast and dismisses it. One shared instance
 * holds the activity, listener, dialog and data, so call getInstance(activity) before starting;
 * concurrent imports share that state.
 */
package com.ralretor.dongji.model.module.sms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.csvreader.CsvReader;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.vo.cloud.CloudSms;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 短信导入管理器
 * 
 */
public class SmsImptMgr {
	/**
	 * Creating the instance at class initialization also creates pbHandler. A no-argument Handler
	 * binds to the current thread's looper, so the class must first be used on a thread that has
	 * one.
	 */
	private static SmsImptMgr instance = new SmsImptMgr();
	/**
	 * Holds the rows parsed by startImportCsv; it is replaced on each call and read by the worker
	 * thread.
	 */
	private ArrayList<SmsInfo> smsInfos;
	private Activity activity;
	private ImportListener importListener;
	
	private int maxValue;
	private OperaProgDlg dlg;
	
	private final int MSG_WHAT_PROGRESSING = 10001;
	private final int MSG_WHAT_FINISH = 10002;
	private final int MSG_WHAT_ERROR = 10003;
	
	/**
	 * Runs on the looper thread. arg1 is the 1-based count of rows inserted and obj is the label
	 * shown with it; a null label is shown as empty.
	 */
	private Handler pbHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_WHAT_PROGRESSING){
				String name = (String)msg.obj;
				if(name == null){
					name = "";
				}
				dlg.setProgress(msg.arg1, name);
			}else if(msg.what == MSG_WHAT_FINISH){
				if(importListener != null){
					importListener.onSuccess();
				}
				Toaster.show(activity, "已导入至短信");
				dlg.dismiss();
			}else if(msg.what == MSG_WHAT_ERROR){
				Toaster.show(activity, "格式有误，或数据不存在");
				dlg.dismiss();
			}
		}
	};
	
	private SmsImptMgr(){
	}
	
	/**
	 * Rebinds the shared instance to the given activity on every call. This replaces the activity
	 * used for toasts, the content resolver and the dialog.
	 */
	public static SmsImptMgr getInstance(Activity activity){
		instance.activity = activity;
		return instance;
	}
	
	/**
	 * 导入csv文件
	 * @param url
	 */
	public void startImportCsv(String url){
		smsInfos = new ArrayList<SmsInfo>();
		try {
			// Fields are comma separated and read as UTF-8. All records are loaded before any
			// conversion, and every record, including a first line, becomes a message.
			CsvReader r = new CsvReader(url, ',', Charset.forName("UTF-8"));
			ArrayList<String[]> allRecords = new ArrayList<String[]>();
			while (r.readRecord()) {
				allRecords.add(r.getValues());
			}
			r.close();
			int listSize = allRecords.size();
			for (int i = 0; i < listSize; i++) {
				SmsInfo smsInfo = new SmsInfo();
				// Columns are name, phone, body, date, type and read. A record with fewer than six
				// fields throws and is reported by the catch below as a format error, before any
				// row is inserted.
				smsInfo.setName(allRecords.get(i)[0]);
				smsInfo.setPhoneNumber(allRecords.get(i)[1]);
				// Restores placeholders in the body: "c-o-m-m-a" becomes an ASCII comma,
				// "C-O-M-M-A" a full-width comma, "u-0-0-0-a" a newline, "u-0-0-0-9" a tab and
				// "u-0-0-0-d" a carriage return.
				smsInfo.setSmsbody(allRecords.get(i)[2].replaceAll("c-o-m-m-a", ",")
						.replaceAll("C-O-M-M-A", "，").replaceAll("u-0-0-0-a", "\n").replaceAll("u-0-0-0-9", "\t").replaceAll("u-0-0-0-d", "\r"));
				smsInfo.setDate(allRecords.get(i)[3]);
				smsInfo.setType(allRecords.get(i)[4]);
				smsInfo.setRead(allRecords.get(i)[5]);
				smsInfos.add(smsInfo);
			}
			
			// An empty file shows the error toast and no dialog.
			if(smsInfos.size() < 1){
				Toaster.show(activity, "格式有误，或数据不存在");
				return;
			}
			
			maxValue = smsInfos.size();
			
			showDlg();
			// Parsing ran on the caller's thread; only the inserts run on this worker.
			new Thread(new Runnable() {
				@Override
				public void run() {
					importSms();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			Toaster.show(activity, "格式有误，或数据不存在");
		}
	}
	
	private void importSms(){
		try{
			ArrayList<SmsInfo> infos = smsInfos;
			int listSize = infos.size();
			ContentResolver resolver = activity.getContentResolver();
			// Every row goes to the inbox URI, whatever its type column holds.
			Uri uri = Uri.parse("content://sms/inbox");
			for(int i = 0; i < listSize; i++){
				SmsInfo smsInfo = infos.get(i);
				String name = smsInfo.getName();
				String phoneNumber = smsInfo.getPhoneNumber();
				String smsbody = smsInfo.getSmsbody();
				String date = smsInfo.getDate();
				String type = smsInfo.getType();
				String read = smsInfo.getRead();
				String serviceCenter = smsInfo.getServiceCenter();
				
				ContentValues values = new ContentValues();
				values.put("address", phoneNumber);
				values.put("body", smsbody);
				values.put("date", date);
				values.put("read", read);
				values.put("type", type);
				values.put("service_center", serviceCenter);
				resolver.insert(uri, values);
				
				Message msg = pbHandler.obtainMessage();
				msg.arg1 = i + 1;
				// A non-empty name other than "0" is shown as is. Name "0" with phone 555 shows
				// 555, and name "0" with an empty phone shows "0". A null or empty name shows the
				// phone.
				if(name != null && name.length() > 0){
					if(name.equals("0") && phoneNumber != null && phoneNumber.length() > 0){
						msg.obj = phoneNumber;
					}else{
						msg.obj = name;
					}
				}else{
					msg.obj = phoneNumber;
				}
				msg.what = MSG_WHAT_PROGRESSING;
				pbHandler.sendMessage(msg);
			}
			// Sent only after every row is inserted. Any exception ends the loop instead, keeps
			// the rows already inserted and sends the error message.
			Message msg = pbHandler.obtainMessage();
			msg.what = MSG_WHAT_FINISH;
			pbHandler.sendMessage(msg);
		}catch (Exception e){
			e.printStackTrace();
			Message msg = pbHandler.obtainMessage();
			msg.what = MSG_WHAT_ERROR;
			pbHandler.sendMessage(msg);
		}
	}

	/**
	 * 导入云端列表
	 * @param smses 云端列表
	 */
	public void startImptCloudSmsList(final ArrayList<CloudSms> smses) {
		if(smses == null){
			Toaster.show(activity, "格式有误，或数据不存在");
			return;
		}
		if(smses.size() < 1){
			Toaster.show(activity, "格式有误，或数据不存在");
			return;
		}
		
		// The checks run on the caller's thread. The worker then reads this same list, so it must
		// not change during the import.
		maxValue = smses.size();
		
		showDlg();
		new Thread(new Runnable() {
			@Override
			public void run() {
				importCloudSms(smses);
			}
		}).start();
	}
	
	private void importCloudSms(ArrayList<CloudSms> smses){
		try{
			int listSize = smses.size();
			ContentResolver resolver = activity.getContentResolver();
			Uri uri = Uri.parse("content://sms/inbox");
			for(int i = 0; i < listSize; i++){
				CloudSms cloudSms = smses.get(i);
				String name = cloudSms.getName();
				String phoneNumber = cloudSms.getPhoneNumber();
				String smsbody = cloudSms.getSmsbody();
				String date = cloudSms.getDate();
				String type = cloudSms.getType();
				String read = cloudSms.getRead();
				String serviceCenter = cloudSms.getServiceCenter();
				
				ContentValues values = new ContentValues();
				values.put("address", phoneNumber);
				values.put("body", smsbody);
				values.put("date", date);
				values.put("read", read);
				values.put("type", type);
				values.put("service_center", serviceCenter);
				resolver.insert(uri, values);
				
				Message msg = pbHandler.obtainMessage();
				msg.arg1 = i + 1;
				if(name != null && name.length() > 0){
					if(name.equals("0") && phoneNumber != null && phoneNumber.length() > 0){
						msg.obj = phoneNumber;
					}else{
						msg.obj = name;
					}
				}else{
					msg.obj = phoneNumber;
				}
				msg.what = MSG_WHAT_PROGRESSING;
				pbHandler.sendMessage(msg);
			}
			Message msg = pbHandler.obtainMessage();
			msg.what = MSG_WHAT_FINISH;
			pbHandler.sendMessage(msg);
		}catch (Exception e){
			e.printStackTrace();
			Message msg = pbHandler.obtainMessage();
			msg.what = MSG_WHAT_ERROR;
			pbHandler.sendMessage(msg);
		}
	}
	
	private void showDlg(){
		dlg = OperaProgDlg.getInstance(activity);
		dlg.buildProDlg(maxValue, null, 1, 
				new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing drops queued progress messages. The worker keeps running, so messages
				// it sends later still reach the handler.
				pbHandler.removeCallbacksAndMessages(null);
			}
		});
		dlg.show();
	}
	
	/**
	 * Sets the listener on the shared instance, so it stays in effect for later imports until
	 * replaced.
	 */
	public SmsImptMgr setImportListener(ImportListener importListener){
		instance.importListener = importListener;
		return instance;
	}
}
