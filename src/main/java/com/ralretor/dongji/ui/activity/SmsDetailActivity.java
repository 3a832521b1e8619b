/*
 * Builds a message thread screen for the number passed in the "phone_num" extra, titled with the
 * matching contact name or the number itself. Each entry of the app-wide local message list from
 * CustomApp is copied into an SmsDetail and tagged by its type. The copies are sorted by date,
 * handed to SmsDetailListAdapter and scrolled to the last row. Back in any form just finishes.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.vo.SmsDetail;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.SmsDetailListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <pre>
 * Note  : 短信详情界面
 * Action: 同一个联系人（若无在联系人中则拿号码）的短信在一个详情界面内
 * </pre>
 */

public class SmsDetailActivity extends BaseGestureActivity {
    private Activity activity;
    private String phoneNum;
    private String strTitle;

    private ImageButton ibBack;
    private TextView tvTitle;
    private ListView lvSms;

    private ArrayList<SmsDetail> smsDetails;

    private SmsDetailListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_detail);
        activity = this;
        // initView runs first because initData writes to tvTitle and lvSms.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
    }

    private void initData() {
        // Without the "phone_num" extra the screen closes immediately and nothing is loaded.
        phoneNum = getIntent().getStringExtra("phone_num");
        if (phoneNum == null) {
            finish();
            return;
        }
        // strTitle keeps the same text shown in the title bar: the contact name when ContactPicker
        // finds one, else the raw number.
        String name = ContactPicker.getInstance(activity).getContactNameByPhoneNum(phoneNum);
        if (name != null) {
            tvTitle.setText(name);
            strTitle = name;
        } else {
            tvTitle.setText(phoneNum);
            strTitle = phoneNum;
        }
        // Every entry in this list is added to smsDetails; the branches below only choose the
        // infoType.
        ArrayList<SmsInfo> smsInfos = CustomApp.getInstance().getLocalSmsList();

        smsDetails = new ArrayList<SmsDetail>();
        for (SmsInfo smsInfo : smsInfos) {
            SmsDetail detail = new SmsDetail();
            detail.setDate(smsInfo.getDate());
            detail.setName(smsInfo.getName());
            detail.setPhoneNumber(smsInfo.getPhoneNumber());
            detail.setRead(smsInfo.getRead());
            detail.setSmsbody(smsInfo.getSmsbody());
            detail.setServiceCenter(smsInfo.getServiceCenter());
            detail.setType(smsInfo.getType());

            // Type "1" gets infoType 1 and its name replaced by the looked-up contact name, which
            // may be null. Type "2" gets infoType 0 and keeps its own name. Any other type gets
            // infoType 2.
            if (smsInfo.getType().equals("1")) {// 1收件箱
                detail.setInfoType(1);
                detail.setName(name);
                smsDetails.add(detail);
            } else if (smsInfo.getType().equals("2")) { // 2发件箱
                detail.setInfoType(0);
                smsDetails.add(detail);
            } else { // 其它
                detail.setInfoType(2);
                smsDetails.add(detail);
            }
        }

        // Sorts ascending by getDate()'s compareTo, so the earliest message comes first and the
        // latest last.
        Collections.sort(smsDetails, new Comparator<SmsDetail>() {
            @Override
            public int compare(SmsDetail t0, SmsDetail t1) {
                return t0.getDate().compareTo(t1.getDate());
            }
        });
        adapter = new SmsDetailListAdapter(this, smsDetails);
        lvSms.setAdapter(adapter);
        // Selects the last row so the newest message is visible when the screen opens.
        lvSms.setSelection(adapter.getCount() - 1);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        lvSms = (ListView) findViewById(R.id.lv_sms);
    }

    private void setListener() {

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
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
