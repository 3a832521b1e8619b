/*
 * On each SMS delivery, joins all parsed segments into one body and inserts a single unread inbox
 * row into the system SMS provider through the content resolver.
 */
package com.ralretor.dongji.model.module.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 默认短信应用组件：导入短信时本应用暂为系统默认短信应用，其间收到的新短信由默认短信应用写入收件箱
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // An intent that yields no segments is ignored, so no empty row is written.
        if (msgs == null || msgs.length == 0) {
            return;
        }
        // 长短信分多段到达，合并为一条
        StringBuilder body = new StringBuilder();
        for (SmsMessage m : msgs) {
            body.append(m.getMessageBody());
        }
        ContentValues values = new ContentValues();
        // Sender and service center are taken from the first segment only; the body still joins
        // every segment in arrival order.
        values.put("address", msgs[0].getOriginatingAddress());
        values.put("body", body.toString());
        // The row's date is this device's receive time, not a timestamp carried by the message.
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        // In the SMS provider, type 1 marks an inbox message and read 0 leaves it unread.
        values.put("type", 1);
        values.put("service_center", msgs[0].getServiceCenterAddress());
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }
}
