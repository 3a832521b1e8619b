/*
 * Handles the first registration step: the phone number and the SMS verification code. Tapping get
 * code checks the number, starts a 60-second countdown and requests a code. Success stores the
 * server's send time, locks the phone field and enables the code field and Next. nextStep sends
 * the number, the code and that send time to the server for checking. If the check passes, it
 * opens InputUserPwdActivity for a result, and an OK result from there closes this screen with
 * RESULT_OK. The countdown runs on a worker thread and updates the button through timeHandler on
 * the main thread. Once a code has been sent, leaving asks for confirmation first.
 */
package com.ralretor.dongji.ui.activity.cloud.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.login.ChkPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.GetPhoneVerCodeResp;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.PhoneNumUtil;
import com.ralretor.dongji.net.address.NetInterface;

public class PhoneRegActivity extends BaseGestureActivity {

    /**
     * Kept as the Context for toasts and Intents inside anonymous listeners and HTTP callbacks.
     */
    private PhoneRegActivity activity;

    private ImageButton ibBack;
    private Button btnGetCode;//获取验证码Button
    private Button btnNextStep;//下一步Button
    private EditText etPhoneNum;//输入手机号Edittext
    private EditText etPhoneVerCode;//输入验证码Edittext
    private TextView tvProtocol;//用户使用协议
    private TextView tvPrivacy;//隐私条款

    //验证码发送时间，用于后续校验
    private String smsSendTime;

    /**
     * Request code for the password screen; onActivityResult matches on it to carry a successful
     * result up the chain.
     */
    private final int REQ_CODE_INPUT_USER_PWD = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_reg_by_phone);
        activity = this;
        initView();
    }

    private void initView(){
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        //设置部分文字显示下划线
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvProtocol.getPaint().setAntiAlias(true);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setAntiAlias(true);

        // The code field and Next start disabled, and only a successful code request in
        // sendGetCodeReq enables them.
        etPhoneVerCode.setEnabled(false);
        btnNextStep.setEnabled(false);
    }

    private void findView(){
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etPhoneVerCode = (EditText) findViewById(R.id.et_code);
        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        //获取验证码
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGetCodeReq();
            }
        });

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

        //用户协议跳转
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url","http://www.cloud-app.example/user_protocol_android.html");
                startActivity(intent);

            }
        });

        //隐私条款跳转
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url","http://www.cloud-app.example/privacy_policy_android.html");
                startActivity(intent);
            }
        });
    }

    //下一步
    private void nextStep(){
        // Only lengths are checked here: the number needs at least 11 characters and the code at
        // least 6. A 10-digit number stops at please_complete_phone_num. The smsSendTime stored by
        // the last code request goes with the check.
        final String phoneNum = etPhoneNum.getText().toString();
        String phoneVerCode = etPhoneVerCode.getText().toString();

        if (phoneNum.length()==0){
            Toaster.show(activity,R.string.please_input_phone_num);
            return;
        }
        if (phoneNum.length()<11){
            Toaster.show(activity,R.string.please_complete_phone_num);
            return;
        }
        if (phoneVerCode.length()==0){
            Toaster.show(activity,R.string.please_input_verification_code);
            return;
        }
        if (phoneVerCode.length()<6){
            Toaster.show(activity,R.string.please_complete_verification_code);
            return;
        }

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this,"正在校验验证码...",true);

        RequestHttpClient.post(PhoneRegActivity.this, NetInterface.PHONE_VERIFICATION_CODE_CHECK,
                RequestParamBuilder.buildChkPhoneVerCodeParams(phoneNum, phoneVerCode, smsSendTime), new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (isFinishing())
                    return;

                if (responseString == null)
                    return;

                ChkPhoneVerCodeResp resp = ResponseParser.parseChkPhoneVerCodeResp(responseString);

                // A zero retCode means the code matched; the phone number and send time go on to
                // the password screen, which is started for a result so its outcome comes back to
                // onActivityResult.
                if (resp.getRetCode() == 0){
                    Intent intent = new Intent(activity, InputUserPwdActivity.class);
                    intent.putExtra("phone_num",phoneNum);
                    intent.putExtra("sendTime",smsSendTime);
                    startActivityForResult(intent,REQ_CODE_INPUT_USER_PWD);
                }
                else
                    Toaster.show(activity,resp.getRetMsg());
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing())
                    return;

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

    /**
     * 获取验证码请求
     */
    private void sendGetCodeReq(){
        final String phoneNum = etPhoneNum.getText().toString();

        //检测手机号格式是否有问题
        if (!PhoneNumUtil.checkPhoneNumFormat(phoneNum)){
            Toaster.show(activity,R.string.phone_num_is_err);
            return;
        }

        if (phoneNum.length()==0){
            Toaster.show(activity,R.string.please_input_phone_num);
            return;
        }
        if (phoneNum.length()<11){
            Toaster.show(activity,R.string.please_complete_phone_num);
            return;
        }

        //开启倒计时
        startTimer();

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this,"正在发送验证码...",true);

        RequestHttpClient.post(PhoneRegActivity.this, NetInterface.REG_ACCOUNT_GET_PHONE_VERIFICATION_CODE, RequestParamBuilder.buildGetPhoneVerCodeParams(phoneNum), new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (isFinishing())
                    return;

                if (responseString == null)
                    return;

                GetPhoneVerCodeResp resp = ResponseParser.parseGetPhoneVerCodeResp(responseString);

                if (resp.getRetCode() == 0){
                    Toaster.show(activity,"验证码已发送，请注意查收");

                    // The code field is made focusable and given focus so the user can type the
                    // code straight away.
                    etPhoneVerCode.setFocusable(true);
                    etPhoneVerCode.setFocusableInTouchMode(true);
                    etPhoneVerCode.requestFocus();

                    // Locking the phone number fixes the number the code was sent to, and back()
                    // treats a disabled phone field as registration already under way.
                    etPhoneNum.setEnabled(false);
                    btnNextStep.setEnabled(true);
                    etPhoneVerCode.setEnabled(true);

                    // Stored for nextStep, which sends it along with the code being checked.
                    smsSendTime = resp.getSmsSendTime();
                }
                else{
                    Toaster.show(activity,resp.getRetMsg());

                    //重置计时器
                    isRunable = false;

                    //清空handler消息队列
                    timeHandler.removeMessages(WHAT_TIME);

                    // Clearing isRunable ends the countdown loop at its next check, and
                    // removeMessages drops ticks already queued, which would otherwise disable the
                    // button again.
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("重新发送");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing())
                    return;

                Toaster.show(activity,errorMsg);

                //出错清空计时器
                isRunable = false;

                //清空handler消息队列
                timeHandler.removeMessages(WHAT_TIME);

                // Same reset as a rejected request, so a network error also lets the user ask for
                // a new code at once.
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新发送");
            }

            @Override
            public void onFinish() {
                if (isFinishing())
                    return;

                dlg.dismiss();
            }
        });
    }

    /****************************************验证码信息收取计时器*****************************************************************/
    //计时器次数
    private volatile int timeCount = 60;
    //计时器线程控制
    private volatile boolean isRunable = false;
    /**
     * timeCount and isRunable are volatile because the worker thread writes them while the
     * main-thread handler reads and clears them; WHAT_TIME is the only message code sent to
     * timeHandler.
     */
    private final int WHAT_TIME = 10001;

    //发送验证码后，计时器开启，在一分钟内无法重新发送验证码
    private void startTimer(){
        // Each pass posts one tick, lowers timeCount by one and sleeps about a second; after 60
        // passes timeCount is 0, so a last tick is posted and the thread exits. The loop also
        // exits early once isRunable is cleared.
        isRunable = true;
        // Reset on every call, so each new code request starts a full 60-second wait.
        timeCount = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunable) {
                    if (timeCount > 0) {
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        timeCount--;
                        try {
                            Thread.currentThread().sleep(1000);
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

    //计时器线程，同步线程handler
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler was created with the activity on the main thread, so it can update the
            // button. It shows timeCount as read when the message runs, not when it was posted. At
            // 0 it stops the loop and restores the resend label; otherwise it keeps the button
            // disabled.
            btnGetCode.setText(""+timeCount);
            if (timeCount==0){
                isRunable = false;
                //清空handler消息队列
                timeHandler.removeMessages(WHAT_TIME);
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新发送");
            }else{
                btnGetCode.setEnabled(false);
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here and does nothing.
            return false;
        }
    });
    /********************************************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the password screen means the account was set up, so this screen
        // passes RESULT_OK on and closes too; a cancelled result keeps the user here.
        switch (requestCode){
            case REQ_CODE_INPUT_USER_PWD:
                if (resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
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
        //如果手机号为可编辑，直接退出
        if (etPhoneNum.isEnabled()) {
            finish();
        }else{
            //如果粗略注册阶段已经走远，告知用户后续整个注册流程都需要重来
            new CommonDialog(activity, R.style.dialog, "放弃注册？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            }).setTitle("提示").show();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The swipe-back gesture goes through the same confirmation logic as the back button and
        // back key.
        back();
    }
}
