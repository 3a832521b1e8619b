/*
 * Second step of changing the bound phone number, where the user types the number currently bound
 * to the account. The input is checked here only for being non-empty and at least 11 characters,
 * then posted to CHANGE_BIND_PHONE_NUM_VER_OLD_PHONE_NUM. On retCode 0, ChangeBindPhoneActivity is
 * opened for a result. A RESULT_OK from there is forwarded to this screen's caller and this screen
 * closes, so the previous step can close in turn.
 */
package com.ralretor.dongji.ui.activity.cloud.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.accsetting.ChangePhoneVerPhoneNumResp;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 输入原绑定手机号界面
 */

public class InputOldPhoneNumActivity extends BaseGestureActivity {
    /**
     * Holds this activity so the listeners and HTTP callbacks can pass it as a Context.
     */
    private Activity activity;

    private ImageButton ibBack;
    private EditText etPhoneNum;
    private Button btnNext;

    /**
     * Request code for ChangeBindPhoneActivity; it has the same value as the one in
     * ChangePhoneNumInputPwdActivity, but each activity receives only results of the activities it
     * started itself.
     */
    private final int REQ_CODE_CHANGE_NUMBER = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_input_old_phone_num);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }

    private void initData() {

    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * Example: empty input shows please_input_phone_num; "1380013" (7 characters) shows
     * please_complete_phone_num; any input of 11 or more characters is sent to the server, and no
     * digit check is made here.
     */
    private void next() {
        String phoneNum = etPhoneNum.getText().toString();
        if (phoneNum.length() == 0) {
            Toaster.show(activity, R.string.please_input_phone_num);
            return;
        }
        if (phoneNum.length() < 11) {
            Toaster.show(activity, R.string.please_complete_phone_num);
            return;
        }
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在验证...", true);
        RequestHttpClient.post(this, NetInterface.CHANGE_BIND_PHONE_NUM_VER_OLD_PHONE_NUM,
                RequestParamBuilder.buildChangePhoneNumVerOldPhoneNUmParams(phoneNum),
                new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String respon) {
                        // The response may arrive after the screen was closed; a finishing
                        // activity gets no toast and starts no new screen.
                        if (InputOldPhoneNumActivity.this.isFinishing()) {
                            return;
                        }
                        if (respon == null) {
                            return;
                        }

                        ChangePhoneVerPhoneNumResp resp = ResponseParser.parseChangePhoneVerPhoneNumResp(respon);
                        // retCode 0 means the number matches and the flow moves on to binding the
                        // new one; any other code shows retMsg and keeps the user here.
                        if (resp.getRetCode() == 0) {
                            Intent intent = new Intent(InputOldPhoneNumActivity.this.activity, ChangeBindPhoneActivity.class);
                            startActivityForResult(intent, REQ_CODE_CHANGE_NUMBER);
                        } else {
                            Toaster.show(InputOldPhoneNumActivity.this.activity, resp.getRetMsg());
                        }
                    }

                    @Override
                    public void onFailure(String respon) {
                        if (InputOldPhoneNumActivity.this.isFinishing()) {
                            return;
                        }
                        Toaster.show(InputOldPhoneNumActivity.this.activity, respon);
                    }

                    @Override
                    public void onFinish() {
                        // The dialog shown before the request is closed only here.
                        if (InputOldPhoneNumActivity.this.isFinishing()) {
                            return;
                        }
                        dlg.dismiss();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true;
    }

    private void back() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from ChangeBindPhoneActivity is passed up; a cancel leaves the user on
        // this step to retry.
        if (requestCode == REQ_CODE_CHANGE_NUMBER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }


}
