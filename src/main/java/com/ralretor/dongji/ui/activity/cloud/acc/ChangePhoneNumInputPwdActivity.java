/*
 * Asks the user to confirm the login password as the first step of changing the bound phone
 * number. Tapping next first checks the text locally with LoginPwdCheckTool. It then posts the
 * value from MD5Tool.getMD5 to CHANGE_BIND_PHONE_NUM_VER_LOGIN_PWD, and on retCode 0 opens
 * InputOldPhoneNumActivity for a result. When that screen reports RESULT_OK, this one passes
 * RESULT_OK to its own caller and closes, so a finished change unwinds the chain of screens. The
 * back button, the Back key and the back gesture all just finish the screen.
 */
package com.ralretor.dongji.ui.activity.cloud.acc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.accsetting.ChangePhoneVerLoginPwdResp;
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
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 验证登录密码界面
 */

public class ChangePhoneNumInputPwdActivity extends BaseGestureActivity {
    /**
     * Holds this activity so the anonymous listeners and HTTP callbacks below can pass it as a
     * Context.
     */
    private Activity activity;

    private ImageButton ibBack;
    private DrawableLeftBottomEditText etPwd;
    private Button btnNext;
    private ImageButton ibPwdEye;

    /**
     * Whether etPwd currently shows plain text; it starts false, so the first eye tap switches the
     * field to visible text.
     */
    private boolean isPwdCanSee;

    /**
     * Request code for InputOldPhoneNumActivity; onActivityResult acts only on results that carry
     * this code.
     */
    private final int REQ_CODE_CHANGE_NUMBER = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_input_pwd);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwd);
        // setCompoundDrawables draws with the drawable's own bounds, so the ic_pwd icon is given
        // an explicit 18dp by 18dp box, converted to pixels, before it is attached.
        int w = DeviceUtil.dp2px(activity, 18);
        int h = DeviceUtil.dp2px(activity, 18);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_pwd);
        drawableLeft.setBounds(0, 0, w, h);
        etPwd.setCompoundDrawables(drawableLeft, null, null, null);
    }

    private void initData() {

    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);

        etPwd = (DrawableLeftBottomEditText) findViewById(R.id.et_user_pwd);
        btnNext = (Button) findViewById(R.id.btn_next);
        ibPwdEye = (ImageButton) findViewById(R.id.ib_eye);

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
        ibPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPwdCanSee) {
                    // 现在是关闭的，现在需要打开。设置明文型码，修改按钮为open样式
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_show_pwd);
                    isPwdCanSee = true;
                } else {
                    // 现在是打开的，现在需要关闭。设置密文型码，修改按钮为close样式
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_hide_pwd);
                    isPwdCanSee = false;
                }


                // After each switch the cursor is put after the last character when the field
                // holds text; an empty field is left as it is.
                String content = etPwd.getText().toString();
                if (content != null && content.length() > 0) {
                    Editable ea = etPwd.getText();
                    etPwd.setSelection(ea.length());
                }

            }
        });
    }

    /**
     * If LoginPwdCheckTool rejects the input, nothing is sent and no dialog appears. Otherwise a
     * progress dialog is shown until onFinish, and only the value returned by MD5Tool.getMD5 is
     * handed to the parameter builder, not the typed text.
     */
    private void next() {
        String pwd = etPwd.getText().toString();
        boolean result = new LoginPwdCheckTool(activity).isValidated(pwd);
        if (!result) {
            return;
        }
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在验证...", true);
        RequestHttpClient.post(this, NetInterface.CHANGE_BIND_PHONE_NUM_VER_LOGIN_PWD,
                RequestParamBuilder.buildChangePhoneNumVerLoginPwdParams(MD5Tool.getMD5(pwd)),
                new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String respon) {
                        // The response can arrive after the screen was closed; a finishing
                        // activity is left alone, so no toast or new screen is started from it.
                        if (ChangePhoneNumInputPwdActivity.this.isFinishing()) {
                            return;
                        }
                        // A null body is ignored with no toast and no navigation; the dialog is
                        // closed only by onFinish.
                        if (respon == null) {
                            return;
                        }

                        ChangePhoneVerLoginPwdResp resp = ResponseParser.parseChangePhoneVerLoginPwdResp(respon);
                        // retCode 0 means the password was accepted and the flow moves on to the
                        // old number; any other code shows the server's retMsg and keeps the user
                        // here to try again.
                        if (resp.getRetCode() == 0) {
                            Intent intent = new Intent(ChangePhoneNumInputPwdActivity.this.activity, InputOldPhoneNumActivity.class);
                            startActivityForResult(intent, REQ_CODE_CHANGE_NUMBER);
                        } else {
                            Toaster.show(ChangePhoneNumInputPwdActivity.this.activity, resp.getRetMsg());
                        }
                    }

                    @Override
                    public void onFailure(String respon) {
                        if (ChangePhoneNumInputPwdActivity.this.isFinishing()) {
                            return;
                        }
                        // The failure text from the callback is shown to the user as it is.
                        Toaster.show(ChangePhoneNumInputPwdActivity.this.activity, respon);
                    }

                    @Override
                    public void onFinish() {
                        if (ChangePhoneNumInputPwdActivity.this.isFinishing()) {
                            return;
                        }
                        dlg.dismiss();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so every key press is reported as handled; only Back
        // has an action, which closes the screen.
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
        // Only RESULT_OK from the old-number step closes this screen too; a cancel or any other
        // result leaves the user on the password step.
        if (requestCode == REQ_CODE_CHANGE_NUMBER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * The back gesture from BaseGestureActivity behaves the same as the back button.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
