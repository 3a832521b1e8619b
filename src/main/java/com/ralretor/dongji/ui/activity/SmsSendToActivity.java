/*
 * Forwards a send-SMS request to the package stored by CacheInfoTool, then closes at once. If no
 * package is stored, or no activity there handles the intent, the request is silently dropped.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.ralretor.dongji.model.cache.CacheInfoTool;

/**
 * 默认短信应用组件（发送短信）：本应用只为导入短信暂作默认短信应用，发短信的请求转交原默认短信应用
 */
public class SmsSendToActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = CacheInfoTool.pickDefaultSmsAppPkg();
        if (pkg != null) {
            Intent intent = new Intent(getIntent());
            // Clearing the component stops the copy from targeting this activity again; the
            // package alone picks the receiver.
            intent.setComponent(null);
            intent.setPackage(pkg);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // finish runs on every path, so this activity never stays on screen.
        finish();
    }
}
