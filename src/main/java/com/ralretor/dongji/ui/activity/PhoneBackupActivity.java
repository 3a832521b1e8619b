/*
 * Menu screen with four rows, each opening a local backup screen for contacts, messages, wallpaper
 * or the call log. The wallpaper row is disabled while CacheInfoTool reports maintenance; this
 * flag is read once in onCreate. The back button, BACK key and back gesture all end in back(),
 * which only finishes the activity.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.local.calllog.LocalCalllogActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactActivity;
import com.ralretor.dongji.ui.activity.local.sms.LocalSmsActivity;
import com.ralretor.dongji.ui.activity.local.wallpaper.LocalWallpaperActivity;

/**
 * <pre>
 * Note  : 手机备份模块
 * Action: 联系人备份 短信备份 通话记录备份 壁纸备份
 * </pre>
 */

public class PhoneBackupActivity extends BaseGestureActivity {

    /**
     * Holds this activity so the anonymous click listeners can build intents without qualifying
     * the outer class.
     */
    private Activity activity;
    private ImageButton ibBack;

    private RelativeLayout rlContactBk;
    private RelativeLayout rlSmsBk;
    private RelativeLayout rlWallpaperBk;
    private RelativeLayout rlCalllogBk;

    private TextView tvWallpaperBkTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bk);
        activity = this;
        // initView must run first, because initData enables or disables views that findView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        // Ripple backgrounds are applied only on Lollipop and later; earlier versions keep the
        // layout's backgrounds.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            rlContactBk.setBackgroundResource(R.drawable.ripple_bg_white);
            rlSmsBk.setBackgroundResource(R.drawable.ripple_bg_white);
            rlWallpaperBk.setBackgroundResource(R.drawable.ripple_bg_white);
            rlCalllogBk.setBackgroundResource(R.drawable.ripple_bg_white);
        }
    }

    /**
     * Read only at creation, so a change to the maintenance flag while this screen is open shows
     * only when the screen is recreated.
     */
    private void initData() {
        if (CacheInfoTool.pickIsMaintenance()) {
            tvWallpaperBkTitle.setEnabled(false);
            // A disabled row does not fire its click listener, so LocalWallpaperActivity cannot be
            // opened during maintenance.
            rlWallpaperBk.setEnabled(false);
        } else {
            tvWallpaperBkTitle.setEnabled(true);
            rlWallpaperBk.setEnabled(true);
        }
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);

        rlContactBk = (RelativeLayout) findViewById(R.id.rl_contact_bk);
        rlSmsBk = (RelativeLayout) findViewById(R.id.rl_sms_bk);
        rlWallpaperBk = (RelativeLayout) findViewById(R.id.rl_wallpaper_bk);
        rlCalllogBk = (RelativeLayout) findViewById(R.id.rl_calllog_bk);

        tvWallpaperBkTitle = (TextView) findViewById(R.id.tv_wallpaper_bk);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        rlContactBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalContactActivity.class);
                startActivity(intent);
            }
        });

        rlSmsBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalSmsActivity.class);
                startActivity(intent);
            }
        });

        rlWallpaperBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, LocalWallpaperActivity.class);
                startActivity(intent);
            }
        });

        rlCalllogBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalCalllogActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeated MENU events from a held key; single presses still reach the base
        // class.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK falls through to the default branch, and true is returned for every key, so no key
        // reaches the base onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                back();
            }
            default:
                break;
        }
        return true;
    }

    private void back() {
        finish();
    }


    @Override
    protected void onBackPreviousGesture() {
        back();
    }

}
