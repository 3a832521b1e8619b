/*
 * Imports call-log rows into the system call log, either from a CSV file or from a list of cloud
 * records. Both sources are first turned into a list of maps keyed name, phoneNumber, date,
 * duration and type. When that list is not empty, a progress dialog is shown with its maximum set
 * to the row count, and a new thread inserts each row through the content resolver. The worker
 * posts one message per row, which advances the dialog, and then a finish message, which notifies
 * the listener, shows a toast and dismisses the dialog. One shared instance holds the activity,
 * rows, dialog and listener across calls.
 */
package com.ralretor.dongji.model.module.calllog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

import com.csvreader.CsvReader;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * desc   : 通话记录导入管理器
 * </pre>
 */
public class CalllogImptMgr {

    /**
     * Created eagerly; every getInstance call returns this same object, so fields set by one
     * caller are seen by the next.
     */
    private static CalllogImptMgr instance = new CalllogImptMgr();

    private Activity activity;
    private ArrayList<HashMap<String, String>> maps;
    //进度条对话框
    private OperaProgDlg dlg;
    /**
     * Row count of the current import, passed to the dialog as its maximum.
     */
    private int maxValue;
    private ImportListener importListener;

    private final int MSG_WHAT_PROGRESSING = 10001;
    private final int MSG_WHAT_FINISH = 10002;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this singleton, so
     * its messages are handled there and not on the import thread.
     */
    private Handler pbHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;

            if (what == MSG_WHAT_PROGRESSING) {
                // A progress message with a null obj (no name and no number) is shown with an
                // empty label.
                String msgContent = (String) msg.obj;
                if (msg.obj == null) msgContent = "";

                // arg1 is the count of rows inserted so far, e.g. 3 after the third of maxValue
                // rows.
                dlg.setProgress(msg.arg1, msgContent);
            } else if (what == MSG_WHAT_FINISH) {

                if (importListener != null) importListener.onSuccess();

                Toaster.show(activity, "已导入至通话记录");
                dlg.dismiss();
            }
        }
    };

    private CalllogImptMgr() {
    }

    /**
     * Rebinds the shared instance to the given activity on every call; toasts, the content
     * resolver and the dialog all use whichever activity was set last.
     */
    public static CalllogImptMgr getInstance(Activity activity) {
        instance.activity = activity;
        return instance;
    }

    /**
     * 开始完整导入 csv 通话记录文件至系统通话记录库
     *
     * @param csvFilePath .csv 文件路径
     */
    public void startImportCsv(String csvFilePath) {

        // Each import replaces the list; a worker that is still inserting keeps the list it read
        // when it began.
        maps = new ArrayList<HashMap<String, String>>();
        CsvReader reader;

        try {
            reader = new CsvReader(csvFilePath, ',', Charset.forName("UTF-8"));
            ArrayList<String[]> strs = new ArrayList<String[]>();

            // No header is skipped: every record, the first line included, becomes a row.
            while (reader.readRecord()) {
                strs.add(reader.getValues());
            }

            reader.close();

            HashMap<String, String> hashMap;

            // Columns are taken by position 0 to 4; a record with fewer than five values throws,
            // is caught below, and aborts the whole import before anything is inserted.
            for (int i = 0; i < strs.size(); i++) {
                hashMap = new HashMap<String, String>();
                hashMap.put("name", strs.get(i)[0]);
                hashMap.put("phoneNumber", strs.get(i)[1]);
                hashMap.put("date", strs.get(i)[2]);
                hashMap.put("duration", strs.get(i)[3]);
                hashMap.put("type", strs.get(i)[4]);

                maps.add(hashMap);
            }

            // An empty source only shows a toast; no dialog is built and no thread starts.
            if (maps.size() < 1) {
                Toaster.show(activity, "格式有误，或数据不存在");
                return;
            }

            maxValue = maps.size();

            showDlg();

            // Exceptions thrown on this thread are not caught by the surrounding catch block.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    imptCallLog();
                }
            }).start();
        } catch (Exception e) {
            // Any read or mapping failure shows the same message as an empty file.
            e.printStackTrace();
            Toaster.show(activity, "格式有误，或数据不存在");
            return;
        }
    }

    /**
     * Same flow as the CSV import, but from cloud objects whose getter values are stored
     * unchanged; a null list throws and is reported as a format error.
     */
    public void startImportCloudCalllogs(ArrayList<CloudCalllog> callLogs) {
        maps = new ArrayList<HashMap<String, String>>();

        try {
            HashMap<String, String> hashMap;

            for (CloudCalllog c : callLogs) {
                hashMap = new HashMap<String, String>();
                hashMap.put("name", c.getName());
                hashMap.put("phoneNumber", c.getPhoneNumber());
                hashMap.put("date", c.getDate());
                hashMap.put("duration", c.getDuration());
                hashMap.put("type", c.getType());

                maps.add(hashMap);
            }

            if (maps.size() < 1) {
                Toaster.show(activity, "格式有误，或数据不存在");
                return;
            }

            maxValue = maps.size();

            showDlg();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    imptCallLog();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, "格式有误，或数据不存在");
            return;
        }
    }

    /**
     * <pre>
     * desc: 导入通话记录
     * </pre>
     */
    private void imptCallLog() {

        ArrayList<HashMap<String, String>> rows = maps;
        int size = rows.size();
        ContentValues contentValues;
        // The resolver comes from the activity that is bound when the worker starts.
        ContentResolver cr = activity.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;
        HashMap<String, String> map;
        String name, phoneNumber, date, duration, type;
        Message msg;
        int progress;

        for (int i = 0; i < size; i++) {

            map = rows.get(i);
            name = map.get("name");
            phoneNumber = map.get("phoneNumber");
            date = map.get("date");
            duration = map.get("duration");
            type = map.get("type");

            contentValues = new ContentValues();
            contentValues.put("name", name);// 姓名
            contentValues.put("number", phoneNumber);// 号码
            contentValues.put("date", date);// 拨打时间
            contentValues.put("duration", duration);// 通话时长

            contentValues.put("type", type);// 类型

            //将通话记录插入通话记录表中
            cr.insert(uri, contentValues);

            // Progress is one-based, so the last row reports size, which equals maxValue.
            progress = i + 1;

            msg = pbHandler.obtainMessage();

            // A missing or empty name falls back to the number, for the label only; this happens
            // after the insert, so the stored name is not changed.
            if (name == null || (name != null && name.length() == 0)) name = phoneNumber;

            msg.arg1 = progress;
            msg.obj = name;
            msg.what = MSG_WHAT_PROGRESSING;
            pbHandler.sendMessage(msg);
        }

        // Sent after every progress message to the same handler, so it is handled after the last
        // one.
        msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(msg);
    }

    /**
     * 显示对话框
     */
    private void showDlg() {

        dlg = OperaProgDlg.getInstance(activity);

        dlg.buildProDlg(maxValue, null, 1,
                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Drops queued progress and finish messages; the worker thread itself
                        // keeps running.
                        pbHandler.removeCallbacksAndMessages(null);
                    }
                });

        dlg.show();
    }

    /**
     * Sets the listener on the shared instance, where it stays for later imports until it is
     * replaced, and returns the instance for chaining.
     */
    public CalllogImptMgr setImportListener(ImportListener importListener) {
        instance.importListener = importListener;
        return instance;
    }
}
