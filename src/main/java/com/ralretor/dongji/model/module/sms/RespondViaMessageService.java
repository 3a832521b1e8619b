/*
 * Service that stops itself on each start request and refuses binding by returning null from
 * onBind.
 */
package com.ralretor.dongji.model.module.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 默认短信应用组件（来电时短信回复）：本应用只为导入短信暂作默认短信应用，不发送短信
 */
public class RespondViaMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops only if no later start request has arrived. START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
