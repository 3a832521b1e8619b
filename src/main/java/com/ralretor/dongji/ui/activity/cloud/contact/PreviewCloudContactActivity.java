/*
 * Shows a preview screen for a cloud contact file whose name comes from the launching intent under
 * "cloud_file_name" and appears in the title after a "预览：" prefix. The toolbar back button, the
 * hardware Back key and the back gesture all go through back(), which finishes the activity.
 */
package com.ralretor.dongji.ui.activity.cloud.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;

public class PreviewCloudContactActivity extends BaseGestureActivity{

    private ImageButton ibBack;
    private TextView tvTitle;

    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_preview_contact);
        // Views must be found before initData writes the title into tvTitle.
        initView();
        initData();
    }

    private void initView() {
        findView();
        setListener();
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void initData() {
        fileName = getIntent().getStringExtra("cloud_file_name");
        tvTitle.setText("预览："+fileName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            back();
        }
        // Every key code is reported as handled, so no key press reaches the default handling and
        // only Back has an action.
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
