/*
 * Asks for a six-digit data password and uses it to decrypt the cloud contact data that CustomApp
 * holds. The text watcher calls parseServerData each time the input reaches exactly six
 * characters. A correct password yields text that begins with the "start_with_" marker. The rest
 * of that text is parsed into contacts and stored on CustomApp, and the password goes back to the
 * caller with RESULT_OK. A wrong password only shows a toast, so the user can try again, and the
 * back button, back key and back gesture all close the screen without setting a result.
 */
package com.ralretor.dongji.ui.activity.cloud.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.passwordView.PasswordInputView;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入云端联系人数据密码界面
 */
public class InputCloudContactPwdActivity extends BaseGestureActivity {

    private ImageButton ibBack;
    private PasswordInputView etPwd;
    private CheckBox chkSrcPwd;

    private Activity activity;

    /**
     * Encrypted cloud payload taken from CustomApp in onCreate; while it is null or empty the
     * watcher never tries to decrypt.
     */
    private String serverData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_cloud_contact_input_pwd);
        activity = this;
        initView();
        // Read after the listeners are installed; the watcher reads the field at each text change,
        // so only its value at that moment matters.
        serverData = CustomApp.getInstance().getServerData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        ibBack = findViewById(R.id.ib_back);
        etPwd = findViewById(R.id.passwordInputView0);
        chkSrcPwd = findViewById(R.id.chk_is_show_src);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        chkSrcPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etPwd.setShowSrc(isChecked);
            }
        });
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters triggers a decode, and shorter input is ignored; without
                // server data there is nothing to verify, so typing does nothing.
                if (s.length() == 6 && serverData != null && serverData.length() > 0) {
                    parseServerData(s.toString());
                }
            }
        });

        etPwd.setFocusable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();
        // Shows the soft keyboard 500 ms after setup, once focus has been requested on the
        // password view.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceUtil.showSoftKeyBoard(activity, etPwd);
            }
        }, 500);
    }

    // 解密云端联系人数据，解密正确则解析并返回数据密码
    private void parseServerData(String pwd) {
        String dec;
        try {
            //将数据中的"u005C"替换成"/"斜杠后再解码
            dec = Des3Tool.des3DecodeCBC(pwd, serverData.replaceAll("u005C", "/"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any decryption exception becomes an empty string, so it falls through to the same
            // wrong-password toast as a bad result.
            dec = "";
        }
        //如果解密正确，解码后的数据应该是以"start_with_"开头来组织数据的
        if (!dec.startsWith("start_with_")) {
            Toaster.show(activity, R.string.contact_pwd_input_err);
            return;
        }
        // substring(11) drops the 11-character "start_with_" marker, e.g. "start_with_abc" leaves
        // "abc" for BackupDataMgr to parse into contacts.
        CustomApp.getInstance().setCloudContacts(new BackupDataMgr().parseContactInfoData(dec.substring(11)));
        Intent resultIntent = new Intent();
        // The verified password goes back to the caller under the "data_pwd" key.
        resultIntent.putExtra("data_pwd", pwd);
        setResult(RESULT_OK, resultIntent);

        DeviceUtil.hideSoftKeyBoard(activity);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Returns true for every key, not only Back, so no key event reaches the default handling.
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
