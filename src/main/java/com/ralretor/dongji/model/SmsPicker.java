/*
 * Reads every SMS row from the device's content provider into SmsInfo objects, newest first. One
 * shared instance serves all callers, and getInstance must be called with an Activity before
 * getSmsInfo, since the query runs through that Activity.
 */
package com.ralretor.dongji.model;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.ralretor.dongji.model.bean.po.SmsInfo;

import java.util.ArrayList;

public class SmsPicker {

    private static SmsPicker instance = new SmsPicker();
    private Activity context;

    private SmsPicker(){}

    /**
     * Replaces the stored Activity on each call, so the shared instance queries through whichever
     * Activity was passed last.
     */
    public static SmsPicker getInstance(Activity context){
        instance.context = context;
        return instance;
    }

    public ArrayList<SmsInfo> getSmsInfo(){
        final String SMS_URI_ALL = "content://sms/";
        final String[] projection = new String[]{"_id", "address", "person", "body", "date", "type", "read", "service_center"};
        Uri uri = Uri.parse(SMS_URI_ALL);
        Cursor cur = context.managedQuery(uri, projection, null, null, "date desc");
        ArrayList<SmsInfo> smsArray = new ArrayList<SmsInfo>();
        // A null cursor yields an empty list, never null.
        if (cur == null) return smsArray;

        // Column indexes are looked up once and reused for every row.
        int nameColumn = cur.getColumnIndex("person");
        int phoneNumberColumn = cur.getColumnIndex("address");
        int smsbodyColumn = cur.getColumnIndex("body");
        int dateColumn = cur.getColumnIndex("date");
        int typeColumn = cur.getColumnIndex("type");
        int readColumn = cur.getColumnIndex("read");
        int serviceCenterColumn = cur.getColumnIndex("service_center");
        if (cur == null) return smsArray;

        while (cur.moveToNext()) {
            String phoneNumber = cur.getString(phoneNumberColumn);
            // Rows with a null or empty address are skipped.
            if (phoneNumber == null || phoneNumber.length() <= 0) continue;

            SmsInfo smsInfo = new SmsInfo();
            smsInfo.setName(cur.getString(nameColumn));
            smsInfo.setPhoneNumber(cur.getString(phoneNumberColumn));
            smsInfo.setSmsbody(cur.getString(smsbodyColumn));
            smsInfo.setDate(cur.getString(dateColumn));
            smsInfo.setType(cur.getString(typeColumn));
            smsInfo.setRead(cur.getString(readColumn));
            smsInfo.setServiceCenter(cur.getString(serviceCenterColumn));
            smsArray.add(smsInfo);
        }

        // Below API level 14 the cursor is closed here. At 14 and above it is left open for the
        // Activity that manages it.
        if (Build.VERSION.SDK_INT < 14) {
            cur.close();
        }

        return smsArray;
    }
}
