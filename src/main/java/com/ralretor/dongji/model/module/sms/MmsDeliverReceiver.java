/*
 * Receiver whose onReceive ignores every intent it is given, so incoming MMS pushes are not
 * processed at all.
 */
package com.ralretor.dongji.model.module.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 默认短信应用组件（接收彩信推送）：本应用只为导入短信暂作默认短信应用，不处理彩信
 */
public class MmsDeliverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
