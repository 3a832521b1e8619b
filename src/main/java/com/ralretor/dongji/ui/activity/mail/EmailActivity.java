/*
 * Shows the email screen and offers only ways to leave it. The toolbar back button and the
 * hardware back key both call back(), which finishes the activity. onCreate inflates the layout
 * before initView because findView looks up ib_back in it.
 */
package com.ralretor.dongji.ui.activity.mail;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.activity.base.BaseActivity;

public class EmailActivity extends BaseActivity {

    private Activity activity;

    private ImageButton ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_main);
        activity = this;
        initView();
    }

    private void initView() {
        findView();
        setListener();
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * True is returned for every key code, so each key-down counts as handled here, and only the
     * back key has an effect.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        finish();
    }
}
