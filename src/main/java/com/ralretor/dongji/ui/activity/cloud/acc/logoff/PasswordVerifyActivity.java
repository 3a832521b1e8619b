/*
 * Collects the account password and an optional logoff reason, and submits them to the server as a
 * logoff request. logoff() checks the password locally, hashes it with MD5, and posts it together
 * with the reason from readLogoffReason(). On a success code it shows a confirmation dialog whose
 * positive and cancel paths both call confirm(). confirm() sets RESULT_OK and finishes, which is
 * the signal LogoffAccExplainActivity waits for; the other exits only finish, leaving the result
 * unset.
 */
package com.ralretor.dongji.ui.activity.cloud.acc.logoff;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.accsetting.LogoffAccVerLoginPwdResp;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.tool.InputCheckFilter;
import com.ralretor.dongji.model.tool.LoginPwdCheckTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.DrawableLeftBottomEditText;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 注销密码验证界面;
 */
public class PasswordVerifyActivity extends BaseGestureActivity {
    /**
     * Serves as the Context for the listeners, dialogs and toasts created in anonymous classes.
     */
    private Activity activity;

    private ImageButton ibBack;
    private DrawableLeftBottomEditText etPwd;
    private TextView tvLogoff;

    //注销帐号原因
    private RadioButton rbtnReason0;
    private RadioButton rbtnReason1;
    private RadioButton rbtnReason2;
    private RadioButton rbtnReason3;
    private RadioButton rbtnReason4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff_pwd_verify);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        //设置沉浸式头部
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        CustomApp.getInstance().getSysVerCode();
        //不允许输入空格；
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwd);
        // Sizes the password icon to 18 by 18 dp converted to pixels. setBounds is needed because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws the drawable only
        // within bounds set beforehand.
        int width = DeviceUtil.dp2px(activity, 18);
        int height = DeviceUtil.dp2px(activity, 18);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_pwd);
        drawable.setBounds(0, 0, width, height);
        etPwd.setCompoundDrawables(drawable, null, null, null);
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        etPwd = findViewById(R.id.et_user_pwd);
        tvLogoff = findViewById(R.id.tv_logoff);
        rbtnReason0 = findViewById(R.id.rbtn_0);
        rbtnReason1 = findViewById(R.id.rbtn_1);
        rbtnReason2 = findViewById(R.id.rbtn_2);
        rbtnReason3 = findViewById(R.id.rbtn_3);
        rbtnReason4 = findViewById(R.id.rbtn_4);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        //申请注销
        tvLogoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoff();
            }
        });
    }

    /**
     * Checks the buttons in order 0 to 4 and returns the text of the first one checked, or null
     * when none is checked; the value is passed on as is, so a null reason reaches
     * buildLogoffAccVerLoginPwdParams.
     */
    private String readLogoffReason() {
        //原因;
        if (rbtnReason0.isChecked()) {
            return rbtnReason0.getText().toString();
        } else if (rbtnReason1.isChecked()) {
            return rbtnReason1.getText().toString();
        } else if (rbtnReason2.isChecked()) {
            return rbtnReason2.getText().toString();
        } else if (rbtnReason3.isChecked()) {
            return rbtnReason3.getText().toString();
        } else if (rbtnReason4.isChecked()) {
            return rbtnReason4.getText().toString();
        }
        return null;
    }

    private void logoff() {
        // If LoginPwdCheckTool rejects the text, the method returns before any progress dialog or
        // request.
        String etPwdText = etPwd.getText().toString();
        LoginPwdCheckTool loginPwdCheckTool = new LoginPwdCheckTool(activity);
        if (!loginPwdCheckTool.isValidated(etPwdText)) {
            return;
        }
        //MD5加密登陆密码
        String encrypedLoginPwd = MD5Tool.getMD5(etPwdText);
        ProgressDlg progressDlg = ProgressDlg.getInstance();
        progressDlg.show(this, "正在验证...", true);
        // The reason is read when the user taps, so whichever radio button is checked at that
        // moment is what gets sent.
        RequestHttpClient.post(this, NetInterface.LOGOFF_ACC_VER_LOGIN_PWD, RequestParamBuilder.buildLogoffAccVerLoginPwdParams(encrypedLoginPwd, readLogoffReason()), new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                LogoffAccVerLoginPwdResp logoffAccVerLoginPwdResp = ResponseParser.parseLogoffAccVerLoginPwdResp(response);
                // A retCode of 0 means the server accepted the request; any other code shows the
                // server's message and leaves the user here to try again.
                if (logoffAccVerLoginPwdResp.getRetCode() == 0) {
                    //返回上一级;
                    String logoffCommitTip = getResources().getString(R.string.logoff_commit_tip);
                    CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, logoffCommitTip, new CommonDialog.OnPositiveListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            confirm();
                        }
                    })
                            .setPositiveButton("确定")
                            .setTitle("注销账号")
                            .hideNegativeBtn();

                    // Cancelling also calls confirm(), since by this point the server has already
                    // accepted the request, so the screen reports RESULT_OK whether the dialog is
                    // confirmed or cancelled.
                    commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            confirm();
                        }
                    });
                    commonDialog.show();

                } else {
                    Toaster.show(activity, logoffAccVerLoginPwdResp.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // The progress dialog is dismissed after success or failure.
                progressDlg.dismiss();
            }
        });

    }

    private void confirm() {
        // RESULT_OK is what LogoffAccExplainActivity checks before passing the result on and
        // closing itself.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 物理按键返回键按下监听方法;
     * 功能:
     * 1.取消窗口;
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for all key codes; the back key finishes without a result, which the caller
        // treats as no application made.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * Exit path that sets no result, used by the back button, the back key and the back gesture.
     */
    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    private void initData() {
    }
}
