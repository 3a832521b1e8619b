/*
 * Lets the user set a login password for an account identified by a phone number. The phone
 * number, the code send time and an optional union id all come from the launching Intent. nextStep
 * checks the two entries locally, hashes the password with MD5Tool and posts it with those values.
 * A zero retCode saves the phone number as the last login account, sets RESULT_OK and closes. The
 * back button, back key and back gesture all go through back() and close without a result. The eye
 * button switches both fields between masked and plain text together.
 */
package com.ralretor.dongji.ui.activity.cloud.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.login.SaveRegUserPwdResp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.tool.InputCheckFilter;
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

public class InputUserPwdActivity extends BaseGestureActivity {
    /**
     * Kept so the anonymous listeners and HTTP callbacks have the activity as a Context, since
     * this inside them is the callback object.
     */
    private Activity activity;

    private ImageButton ibBack;
    private Button  btnNextStep;
    private DrawableLeftBottomEditText etPwd;
    private DrawableLeftBottomEditText etPwdAgain;
    private ImageButton ibPwdEye;//密码显示眼睛按钮

    /**
     * Filled in initData and passed unchanged to the save request; wxUnionId stays null unless the
     * launching Intent carries the unionId extra.
     */
    private String phoneNum;
    private String smsSendTime;
    private String wxUnionId;
    /**
     * Request code matched in onActivityResult; a RESULT_OK answer for it closes this screen with
     * RESULT_OK as well.
     */
    private final int REQ_CODE_INPUT_USER_NAME = 10001;

    //控制密码是否可显示
    private boolean isPwdCanSee = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_input_user_pwd);
        activity = this;
        initView();
        initData();
    }

    private void initView(){
        immersionBar.titleBar(R.id.toolbar).init();

        // findView must run before setListener and the drawable setup below, because both
        // dereference the fields it assigns.
        findView();
        setListener();

        btnNextStep.setText("完成");

        //不能输入空格
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwd);
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwdAgain);

        //设置edittext的左drawable
        int leftDrawableWidth = DeviceUtil.dp2px(activity,18);
        int leftDrawableHeight = DeviceUtil.dp2px(activity,18);
        // One Drawable instance with fixed 18dp bounds is shared by both fields;
        // setCompoundDrawables uses the bounds already on the drawable, so setBounds must come
        // first or the icon has no size.
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_pwd);
        leftDrawable.setBounds(0,0,leftDrawableWidth,leftDrawableHeight);

        etPwd.setCompoundDrawables(leftDrawable,null,null,null);
        etPwdAgain.setCompoundDrawables(leftDrawable,null,null,null);
    }

    private void findView(){
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
        etPwd = (DrawableLeftBottomEditText) findViewById(R.id.et_pwd);
        etPwdAgain = (DrawableLeftBottomEditText) findViewById(R.id.et_pwd_again);
        ibPwdEye = (ImageButton) findViewById(R.id.ib_eye);
    }

    private void initData(){
        phoneNum = getIntent().getStringExtra("phone_num");
        smsSendTime = getIntent().getStringExtra("sendTime");

        //如果携带了union_id，则保持上送
        if (getIntent().hasExtra("unionId"))
            wxUnionId = getIntent().getStringExtra("unionId");

    }

    //下一步
    private void nextStep(){
        // Checks run in order and stop at the first failure with a toast: spaces, empty first
        // entry, first under 6, empty confirmation, confirmation under 6, confirmation over 16,
        // then mismatch. For example "abc12" twice stops at the length 5 < 6 check before the two
        // are compared. Because the two entries must be equal, the 16-character cap on the
        // confirmation also limits the first entry.
        String strPwd = etPwd.getText().toString();
        String strPwdAgain = etPwdAgain.getText().toString();

        //不能输入空格
        if (strPwd.contains(" ") || strPwdAgain.contains(" ")){
            Toaster.show(activity,"密码中不能包含空格");
            return;
        }

        strPwd = strPwd.replace(" ","");
        strPwdAgain = strPwdAgain.replace(" ","");

        if (strPwd.length()==0){
            Toaster.show(activity,"请输入密码");
            return;
        }
        if (strPwd.length()<6){
            Toaster.show(activity,"密码至少6位");
            return;
        }
        if (strPwdAgain.length()==0){
            Toaster.show(activity,"请输入确认密码");
            return;
        }
        if (strPwdAgain.length()<6){
            Toaster.show(activity,"密码至少6位");
            return;
        }

        if (strPwdAgain.length()>16){
            Toaster.show(activity,"密码最多16位");
            return;
        }

        if (!strPwd.equals(strPwdAgain)){
            Toaster.show(activity,R.string.pwd_not_same);
            return;
        }

        // The dialog is dismissed in onFinish and also just before finish() on success.
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this,"正在保存密码...",true);

        // The request carries MD5Tool's digest of the password, not the typed text.
        String md5Pwd = MD5Tool.getMD5(strPwd);

        RequestHttpClient.post(InputUserPwdActivity.this, NetInterface.SAVE_USER_LOGIN_PWD,
                RequestParamBuilder.buildSaveRegUserPwdParams(phoneNum, md5Pwd, smsSendTime, wxUnionId),
                new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                // The callback can arrive after the screen has started closing; returning early
                // keeps toasts and results off a finishing activity.
                if (isFinishing())
                    return;

                if (responseString == null)
                    return;

                SaveRegUserPwdResp resp = ResponseParser.parseSaveRegUserPwdResp(responseString);

                // A retCode of 0 means the password was saved; any other code shows the server's
                // retMsg and leaves the user here to try again.
                if (resp.getRetCode() == 0) {
                    //保存用户账号
                    CacheInfoTool.saveLastLoginAccount(phoneNum);
                    // The caller, such as PhoneRegActivity, gets RESULT_OK and closes as well,
                    // ending the registration chain.
                    setResult(RESULT_OK);
                    dlg.dismiss();
                    finish();
                }else
                    Toaster.show(activity,resp.getRetMsg());
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing())
                    return;

                // Shows the transport error text; the user stays on this screen and can press the
                // button again.
                Toaster.show(activity,errorMsg);
            }

            @Override
            public void onFinish() {
                if (isFinishing())
                    return;

                dlg.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQ_CODE_INPUT_USER_NAME is acted on, and only an OK result for it; any other
        // result leaves this screen open.
        switch (requestCode){
            case REQ_CODE_INPUT_USER_NAME:
                if (resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

        ibPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips both fields together between masked and plain display and swaps the eye
                // icon; isPwdCanSee records which state is showing.
                if (isPwdCanSee){
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPwdAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_hide_pwd);
                    isPwdCanSee = false;
                }else{
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPwdAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPwdEye.setImageResource(R.drawable.eye_show_pwd);
                    isPwdCanSee = true;
                }
                // Moves the cursor to the end of each non-empty field after the switch, so typing
                // continues after the existing text.
                String temp = etPwd.getText().toString();
                if (temp != null && temp.length() > 0)
                    etPwd.setSelection(temp.length());
                temp = etPwdAgain.getText().toString();
                if (temp != null && temp.length() > 0)
                    etPwdAgain.setSelection(temp.length());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        // Returns true for every key, so this method handles each key event it receives; only the
        // back key triggers an action.
        return true;
    }

    private void back(){
        // Closes without calling setResult, so the caller's onActivityResult gets the default
        // cancelled code.
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        // The swipe-back gesture takes the same exit path as the back button and back key.
        back();
    }
}
