/*
 * Runs the second step of password recovery: it takes the phone number verified by the previous
 * screen from the intent, lets the user type a new password twice, and saves it on the server. The
 * input is rejected if it contains spaces, is shorter than 6 characters, or the two entries
 * differ. Otherwise the password is hashed with MD5 and posted together with the phone number. An
 * eye button switches both fields between masked and plain text, and every way back asks for
 * confirmation first.
 */
package com.ralretor.dongji.ui.activity.cloud.findpwd;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.login.SaveRegUserNameResp;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.tool.InputCheckFilter;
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

public class FindPwdInputUserPwdActivity extends BaseGestureActivity {

    private Activity activity;
    private ImageButton ibBack;             // 顶部返回按钮
    private Button btnNextStep;             // 提交按钮
    private DrawableLeftBottomEditText etPwd;           // 密码编辑框
    private DrawableLeftBottomEditText etPwdAgain;      // 确认密码编辑框

    private ImageButton ibPwdEye;
    /**
     * Starts false, meaning the fields are masked; the eye click handler flips it and picks the
     * matching transformation and icon.
     */
    private boolean isPwdCanSee = false;        // 看见密码图标是否被选中
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_input_user_pwd);
        activity = this;
        initView();
        initData();
    }

    private void initView() {

        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        // Spaces are blocked as they are typed; nextStep still rejects any that get through, for
        // example by pasting.
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwd);
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwdAgain);

        btnNextStep.setText("完成");
        // Both sides are 18dp converted to pixels, giving a square icon; setCompoundDrawables uses
        // the drawable's bounds as set, so setBounds must come first, and the same Drawable object
        // is shared by both fields.
        int pwdImageSize = DeviceUtil.dp2px(activity, 18);
        int pwdBitmapWidth = DeviceUtil.dp2px(activity, 18);
        Drawable dwPwd = getResources().getDrawable(R.drawable.ic_pwd);
        dwPwd.setBounds(0, 0, pwdImageSize, pwdBitmapWidth);
        etPwd.setCompoundDrawables(dwPwd, null, null, null);
        etPwdAgain.setCompoundDrawables(dwPwd, null, null, null);

    }

    private void findView() {
        ibBack       = (ImageButton) findViewById(R.id.ib_back);
        btnNextStep  = (Button) findViewById(R.id.btn_next_step);
        etPwd        = (DrawableLeftBottomEditText) findViewById(R.id.et_pwd);
        etPwdAgain   = (DrawableLeftBottomEditText) findViewById(R.id.et_pwd_again);
        ibPwdEye     = (ImageButton) findViewById(R.id.ib_eye);
    }

    private void initData() {
        // Filled from the "phone_num" extra that FindPwdActivity puts on success, and sent as the
        // account key when saving.
        phoneNum = getIntent().getStringExtra("phone_num");
    }

    private void nextStep() {
        String rawPwd = etPwd.getText().toString();
        String rawPwdAgain = etPwdAgain.getText().toString();
        // The checks run in order and stop at the first failure; for example "abc12" in both
        // fields passes the space and empty checks but fails on length 5 with "密码至少6位".
        if (rawPwd.contains(" ") || rawPwdAgain.contains(" ")) {
            Toaster.show(activity, "密码中不能包含空格");
            return;
        }
        String pwd = rawPwd.replace(" ", "");
        String pwdAgain = rawPwdAgain.replace(" ", "");
        if (pwd.length() == 0) {
            Toaster.show(activity, "请输入密码");
            return;
        }
        if (pwd.length() < 6) {
            Toaster.show(activity, "密码至少6位");
            return;
        }
        if (pwdAgain.length() == 0) {
            Toaster.show(activity, "请输入确认密码");
            return;
        }
        if (pwdAgain.length() < 6) {
            Toaster.show(activity, "密码至少6位");
            return;
        }

        // The lengths are checked separately, so this comparison only runs once both entries have
        // at least 6 characters.
        if (!pwd.equals(pwdAgain)) {
            Toaster.show(activity, R.string.pwd_not_same);
            return;
        }

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在保存密码...", true);
        // Only the MD5 hex of the password is sent, never the typed text.
        String newPwd = MD5Tool.getMD5(pwd);
        RequestHttpClient.post(this, NetInterface.FIND_PWD_SAVE_USER_LOGIN_PWD,
                RequestParamBuilder.buildFindPwdSaveUserPwdParams(phoneNum,
                        newPwd), new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        SaveRegUserNameResp resp =
                                ResponseParser.parseSaveRegUserNameResp(result);
                        // On success this screen closes; FindPwdActivity has already finished
                        // itself, so the user returns to the screen that opened recovery.
                        if (resp.getRetCode() == 0) {  // 保存密码成功
                            Toaster.show(activity, "设置成功，请重新登录");
                            dlg.dismiss();
                            FindPwdInputUserPwdActivity.this.finish();
                        } else {
                            Toaster.show(activity, resp.getRetMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        Toaster.show(activity, msg);
                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing()) {
                            return;
                        }
                        dlg.dismiss();
                    }
                });
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        ibPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the transformation method replaces the displayed text, so the cursor
                // is placed at the end of each non-empty field afterwards to keep typing where the
                // user left off.
                if (isPwdCanSee) { // 现在被选中了 则变成隐藏吧
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPwdAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_hide_pwd);
                    isPwdCanSee = false;
                } else {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPwdAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_show_pwd);
                    isPwdCanSee = true;
                }
                String pwd = etPwd.getText().toString();
                if (pwd != null && pwd.length() > 0) {
                    etPwd.setSelection(pwd.length());
                }

                String pwdAgain = etPwdAgain.getText().toString();
                if (pwdAgain != null && pwdAgain.length() > 0) {
                    etPwdAgain.setSelection(pwdAgain.length());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed; back goes through the same confirmation as the toolbar button and
        // the gesture.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    private void back() {
        // Unlike the first step there is no shortcut: the phone number is already verified here,
        // so leaving always asks "放弃找回？" first.
        new CommonDialog(activity, R.style.dialog, "放弃找回？",
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        FindPwdInputUserPwdActivity.this.finish();
                    }
                }).setTitle("提示")
                .show();
    }


}
