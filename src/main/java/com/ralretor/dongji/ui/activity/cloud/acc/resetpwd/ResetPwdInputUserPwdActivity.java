/*
 * Runs the second step of a password reset: the user types a new password twice and the screen
 * sends its MD5 hash to the server. nextStep checks the fields in order: no spaces, each at least
 * 6 characters, and both equal. When the server returns retCode 0 it sets RESULT_OK and finishes,
 * which the phone-number screen uses to close as well. An eye button switches both fields together
 * between masked and plain text, tracked by isPwdCanSee. The back key, the back button and the
 * back gesture all ask for confirmation before leaving.
 */
package com.ralretor.dongji.ui.activity.cloud.acc.resetpwd;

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

public class ResetPwdInputUserPwdActivity extends BaseGestureActivity{
    private Activity activity;

    private ImageButton ibBack;  //返回按钮
    private Button btnNextStep; //下一步
    private DrawableLeftBottomEditText etPwd;  //密码输入框
    private DrawableLeftBottomEditText etPwdAgain;  //密码确认输入框
    private ImageButton ibPwdEye;          //控制密码显示与隐藏

    /**
     * False means both fields are masked; only the eye button flips it.
     */
    private boolean isPwdCanSee = false;           //控制密码显示与隐藏的标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cloud_input_user_pwd);

        activity = this;

        initView();
        initData();
    }

    private void initView(){
        //沉浸式状态栏
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        btnNextStep.setText("完成");

        // nextStep still rejects any space that reaches the text.
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwd);
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwdAgain);

        // setCompoundDrawables draws the icon at its own bounds, so it must be sized here to 18dp
        // square. The same drawable object is placed in both fields.
        int ww = DeviceUtil.dp2px(activity,18);
        int hh = DeviceUtil.dp2px(activity,18);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_pwd);
        drawable.setBounds(0, 0, ww, hh);
        etPwd.setCompoundDrawables(drawable, null, null, null);
        etPwdAgain.setCompoundDrawables(drawable, null, null, null);
    }

    private void findView(){
        ibBack = (ImageButton)findViewById(R.id.ib_back);
        btnNextStep = (Button)findViewById(R.id.btn_next_step);
        etPwd = (DrawableLeftBottomEditText)findViewById(R.id.et_pwd);
        etPwdAgain = (DrawableLeftBottomEditText) findViewById(R.id.et_pwd_again);
        ibPwdEye = (ImageButton)findViewById(R.id.ib_eye);
    }

    /**
     * Shows the first failing rule as a toast and posts the save only when all of them pass. For
     * example, "abc12" fails the 6-character minimum, and "abcdef" with "abcdeg" fails the match
     * check.
     */
    private void nextStep(){
        String strPwd = etPwd.getText().toString();
        String strPwdAgain = etPwdAgain.getText().toString();

        if(strPwd.contains(" ") || strPwdAgain.contains(" ")){
            Toaster.show(activity,"密码中不能包含空格");
        }else{
            strPwd = strPwd.replace(" ","");
            strPwdAgain = strPwdAgain.replace(" ","");

            if(strPwd.length() == 0){
                Toaster.show(activity,"请输入密码");
            }else if(strPwd.length() < 6){
                Toaster.show(activity,"密码至少6位");
            }else if(strPwdAgain.length() == 0){
                Toaster.show(activity,"请输入确认密码");
            }else if(strPwdAgain.length() < 6){
                Toaster.show(activity,"密码至少6位");
            }else if(!strPwd.equals(strPwdAgain)){
                Toaster.show(activity,R.string.pwd_not_same);
            }else{
                final ProgressDlg dlg = ProgressDlg.getInstance();
                dlg.show(this,"正在保存密码...",true);

                // Only the MD5 hash of the password is put into the request parameters, not the
                // typed text.
                RequestHttpClient.post(this, NetInterface.RESET_PWD_SAVE_USER_LOGIN_PWD, RequestParamBuilder.
                        buildResetPwdSaveUserPwdParams(MD5Tool.getMD5(strPwd)), new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String backString) {
                        if(isFinishing())
                            return;

                        if(null == backString)
                            return;

                        SaveRegUserNameResp resp = ResponseParser.parseSaveRegUserNameResp(backString);
                        if(0 == resp.getRetCode()){
                            Toaster.show(activity,"设置成功，请重新登录");
                            // The phone-number screen reads RESULT_OK and finishes as well. The
                            // dialog is dismissed here because, once finish() runs, the
                            // isFinishing guard in onFinish returns before dismissing.
                            setResult(Activity.RESULT_OK);
                            dlg.dismiss();
                            finish();
                        }else{
                            Toaster.show(activity,resp.getRetMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if(isFinishing())
                            return;

                        Toaster.show(activity,error);
                    }

                    @Override
                    public void onFinish() {
                        if(isFinishing())
                            return;

                        dlg.dismiss();
                    }
                });
            }
        }
    }

    private void setListener(){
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
                // HideReturnsTransformationMethod shows plain text and
                // PasswordTransformationMethod masks it; both fields always switch together with
                // the icon.
                if (!isPwdCanSee) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPwdAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_show_pwd);
                    isPwdCanSee = true;
                } else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPwdAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_hide_pwd);
                    isPwdCanSee = false;
                }

                // Puts the cursor at the end of each non-empty field after the switch.
                String strPwd = etPwd.getText().toString();
                if(null != strPwd && strPwd.length() > 0)
                    etPwd.setSelection(strPwd.length());

                String strPwdAgain = etPwdAgain.getText().toString();
                if(null != strPwdAgain && strPwdAgain.length() > 0)
                    etPwdAgain.setSelection(strPwdAgain.length());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * Unlike the phone screen, this one always asks. Confirming closes without setting a result,
     * so the phone-number screen stays open.
     */
    private void back(){
        new CommonDialog(activity, R.style.dialog,"放弃设置？",new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        }).setTitle("提示").show();
    }

    private void initData(){

    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
