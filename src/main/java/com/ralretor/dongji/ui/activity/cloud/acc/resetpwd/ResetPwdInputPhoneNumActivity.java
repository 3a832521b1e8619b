/*
 * Runs the first step of a password reset: the user enters a phone number, requests an SMS code,
 * and the server checks that code before the password screen opens. sendGetCodeReq starts a
 * 60-second countdown on a background thread, which posts ticks to timeHandler; the handler
 * relabels the resend button on the main thread. A failed send stops the countdown. A successful
 * send stores smsSendTime, locks the phone field and enables the code field and the next button,
 * and nextStep then sends the phone, the code and that time. When the password screen returns
 * RESULT_OK, this screen passes it on and finishes.
 */
package com.ralretor.dongji.ui.activity.cloud.acc.resetpwd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.login.ChkPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.GetPhoneVerCodeResp;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.net.address.NetInterface;

public class ResetPwdInputPhoneNumActivity extends BaseGestureActivity{
    private EditText etPhoneNum;        //手机号输入框
    private EditText etPhoneVerCode;    //验证码输入框
    private Button btnGetCode;          //发送短信验证码按钮
    private Button btnNext;             //下一步按钮
    private ImageButton ibBack;              //返回按钮

    private ResetPwdInputPhoneNumActivity activity;

    /**
     * The countdown thread writes timeCount and isRunable and the main-thread handler reads them,
     * so both are volatile; timeCount goes from 60 down to 0, one step per second.
     */
    private volatile int timeCount = 60;
    private volatile boolean isRunable = false;
    /**
     * Taken from a successful send-code response and sent back with the code check; it stays null
     * until a send succeeds.
     */
    private String smsSendTime;

    /**
     * Used only for countdown ticks, so the pending ticks can be dropped with removeMessages.
     */
    private final int WHAT_TIME = 10001;
    /**
     * Request code for the password screen, matched in onActivityResult.
     */
    private final int REQREQ_CODE_INPUT_PWD = 10011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reset_pwd_input_phone);

        activity = this;

        initView();
        initData();
    }

    private void initView(){
        //沉浸式状态栏
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // Both stay disabled until a code has been sent successfully in sendGetCodeReq.
        etPhoneVerCode.setEnabled(false);
        btnNext.setEnabled(false);
    }

    private void findView(){
        btnGetCode = (Button)findViewById(R.id.btn_get_code);
        btnNext = (Button)findViewById(R.id.btn_next_step);
        etPhoneNum = (EditText)findViewById(R.id.et_phone_num);
        etPhoneVerCode = (EditText)findViewById(R.id.et_code);
        ibBack = (ImageButton)findViewById(R.id.ib_back);
    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGetCodeReq();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    /**
     * Checks the inputs in order and shows only the first problem as a toast. The request is
     * posted only when the phone has at least 11 characters and the code at least 6. For example,
     * the phone "1380013" (7 characters) gets the complete-the-number prompt, whatever the code
     * holds.
     */
    private void nextStep(){
        String strPhone = etPhoneNum.getText().toString();
        String strVerCode = etPhoneVerCode.getText().toString();

        if(strPhone.length() == 0){
            Toaster.show(activity,R.string.please_input_phone_num);
        }else if(strPhone.length() < 11){
            Toaster.show(activity,R.string.please_complete_phone_num);
        }else if(strVerCode.length() == 0){
            Toaster.show(activity,R.string.please_input_verification_code);
        }else if(strVerCode.length() < 6){
            Toaster.show(activity,R.string.please_complete_verification_code);
        }else{
            // Shown until onFinish dismisses it.
            final ProgressDlg dlg = ProgressDlg.getInstance();
            dlg.show(this,"正在校验验证码...",true);

            RequestHttpClient.post(this, NetInterface.RESET_PWD_VERIFICATION_CODE_CHECK, RequestParamBuilder.buildChkPhoneVerCodeParams(strPhone, strVerCode, smsSendTime),
                    new HttpResponseCallback() {
                        @Override
                        public void onSuccess(String backString) {
                            // Callbacks can arrive after the screen has started closing, so UI
                            // work is skipped then.
                            if (isFinishing())
                                return;

                            if (null == backString)
                                return;

                            ChkPhoneVerCodeResp resp = ResponseParser.parseChkPhoneVerCodeResp(backString);
                            // A retCode of 0 means the code is valid; the password screen is
                            // opened for a result so that its outcome comes back to
                            // onActivityResult.
                            if (0 == resp.getRetCode()) {
                                Intent it1 = new Intent(activity, ResetPwdInputUserPwdActivity.class);
                                startActivityForResult(it1, REQREQ_CODE_INPUT_PWD);
                            } else {
                                Toaster.show(activity, resp.getRetMsg());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            if (isFinishing())
                                return;

                            Toaster.show(activity, error);
                        }

                        @Override
                        public void onFinish() {
                            if (isFinishing())
                                return;

                            dlg.dismiss();
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so no key event reaches the default handling; the back
        // key goes through back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * While the phone field is still enabled, no send has succeeded and the screen closes at once.
     * Once a send has succeeded and locked the phone field, leaving needs a confirmation.
     */
    private void back(){
        if(etPhoneNum.isEnabled()){
            finish();
        }else{
            new CommonDialog(activity, R.style.dialog,"放弃设置？",new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            }).setTitle("提示").setPositiveButton("确定").show();
        }
    }

    private void sendGetCodeReq(){
        String strPhone = etPhoneNum.getText().toString();

        if(strPhone.length() == 0){
            Toaster.show(activity,R.string.please_input_phone_num);
        }else if(strPhone.length() < 11){
            Toaster.show(activity,R.string.please_complete_phone_num);
        }else{
            // The countdown starts before the request is posted, so the button is counting while
            // the request is pending; both failure paths below stop it.
            startTimer();

            final ProgressDlg dlg = ProgressDlg.getInstance();
            dlg.show(this,"正在发送验证码...",true);

            RequestHttpClient.post(this, NetInterface.RESET_PWD_GET_PHONE_VERIFICATION_CODE, RequestParamBuilder.buildResetPwdGetPhoneVerCodeParams(strPhone), new HttpResponseCallback() {
                @Override
                public void onSuccess(String backString) {
                    if(isFinishing())
                        return;
                    if(null == backString)
                        return;

                    GetPhoneVerCodeResp resp = ResponseParser.parseGetPhoneVerCodeResp(backString);
                    if(0 == resp.getRetCode()){
                        Toaster.show(activity,"验证码已发送，请注意查收");

                        // Kept for the code check in nextStep.
                        smsSendTime = resp.getSmsSendTime();

                        etPhoneVerCode.setFocusable(true);
                        etPhoneVerCode.setFocusableInTouchMode(true);
                        etPhoneVerCode.requestFocus();
                        // Disabling the phone field also signals to back() that a code has been
                        // sent.
                        etPhoneNum.setEnabled(false);
                        etPhoneVerCode.setEnabled(true);
                        btnNext.setEnabled(true);
                    }else{
                        Toaster.show(activity,resp.getRetMsg());

                        // Clearing isRunable ends the countdown loop at its next check. Removing
                        // the queued ticks keeps them from relabelling the button after it is
                        // reset to resend.
                        isRunable = false;
                        timeHandler.removeMessages(WHAT_TIME);
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText("重新发送");
                    }
                }

                @Override
                public void onFailure(String error) {
                    if(isFinishing())
                        return;

                    Toaster.show(activity,error);

                    isRunable = false;
                    timeHandler.removeMessages(WHAT_TIME);
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("重新发送");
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

    /**
     * Resets the count to 60 and starts a thread that posts a tick, decrements the count and
     * sleeps one second. It repeats until the count reaches 0, when it posts a final tick and
     * exits, or until isRunable is cleared. The handler reads timeCount when it runs, not when the
     * tick was posted, so the first tick can show 59 if the thread has already decremented.
     */
    private void startTimer(){
        isRunable = true;
        timeCount = 60;

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunable){
                    if (timeCount > 0) {
                        timeHandler.sendEmptyMessage(WHAT_TIME);

                        timeCount--;

                        try {
                            Thread.currentThread().sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so ticks are handled there. A count above 0
     * keeps the button disabled and shows the number; a count of 0 stops the loop and re-enables
     * the button as resend.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            btnGetCode.setText(""+timeCount);
            if (timeCount == 0) {
                isRunable = false;
                timeHandler.removeMessages(WHAT_TIME);
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新发送");
            }else{
                btnGetCode.setEnabled(false);
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The password was saved on the next screen, so success is passed to this screen's caller
        // and this step closes too.
        if(requestCode == REQREQ_CODE_INPUT_PWD && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initData(){

    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
