/*
 * Binds the account named by the unionId extra to a phone number through an SMS code.
 * sendGetCodeReq checks the number, starts a 60-second countdown thread and asks for a code. Its
 * reply stores smsSendTime and whether the number is already registered. nextStep later uses that
 * flag to pick one of two endpoints: the bind check, which binds directly, or the plain code
 * check, which opens a password screen. The countdown thread and timeHandler share timeCount and
 * isRunable, and the handler drives the resend button on the main thread. Both success paths
 * return RESULT_OK with the same unionId to the caller.
 */
package com.ralretor.dongji.ui.activity.cloud.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.login.BindWeixinChkVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.BindWeixinGetPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.ChkPhoneVerCodeResp;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.PhoneNumUtil;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 绑定微信账号页面
 */

public class BindWeixinAccountActivity extends BaseGestureActivity {

    /**
     * Self reference used as the Context for toasts, intents and requests inside the anonymous
     * listeners and callbacks.
     */
    private BindWeixinAccountActivity activity;

    private ImageButton ibBack;

    private Button btnGetCode;

    private Button btnNextStep;

    private EditText etPhoneNum;

    private EditText etPhoneVerCode;

    private TextView tvProtocol;//用户使用条款

    private TextView tvPrivacy;//隐私政策声明

    /**
     * Seconds left in the resend countdown; the timer thread writes it and timeHandler reads it on
     * the main thread, so it is volatile.
     */
    private volatile int timeCount = 60;

    /**
     * Keeps the countdown loop alive; clearing it stops the loop at its next check, as done on a
     * failed code request or when the count hits zero.
     */
    private volatile boolean isRunable = false;

    /**
     * The current countdown thread; a running thread exits once this no longer points to it, so
     * each startTimer call retires any older thread.
     */
    private volatile Thread timerThread;

    /**
     * Message code the countdown thread posts to timeHandler on each tick.
     */
    private final int WHAT_TIME = 10001;

    /**
     * Send time returned by a successful code request; both verification requests and the password
     * screen need it.
     */
    private String smsSendTime;

    /**
     * Read from the launching intent in initData and echoed back in every RESULT_OK intent.
     */
    private String unionId;

    /**
     * Set from the code-request reply and false until one succeeds; nextStep branches on it.
     */
    private boolean isPhoneNumReged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_bind_wx_account);
        activity=this;
        initView();

        initData();

    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvProtocol.getPaint().setAntiAlias(true);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setAntiAlias(true);
        // The code field and next button stay disabled until a code request succeeds, so nextStep
        // never runs before smsSendTime and isPhoneNumReged are set.
        etPhoneVerCode.setEnabled(false);
        btnNextStep.setEnabled(false);
    }

    private void initData() {
        Intent intent=getIntent();
        unionId=intent.getStringExtra("unionId");
    }

    private void findView() {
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
            public void onClick(View v) {
                back();
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGetCodeReq();
            }
        });

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, so only one message shows; a
                // 10-digit number, for example, stops at the second check. Only minimum lengths
                // are enforced here: 11 for the number and 6 for the code.
                final String phoneNum = etPhoneNum.getText().toString();
                final String verCode = etPhoneVerCode.getText().toString();
                if (phoneNum.length() == 0) {
                    Toaster.show(activity, R.string.please_input_phone_num);
                    return;
                }
                if (phoneNum.length() < 11) {
                    Toaster.show(activity, R.string.please_complete_phone_num);
                    return;
                }
                if (verCode.length() == 0) {
                    Toaster.show(activity, R.string.please_input_verification_code);
                    return;
                }
                if (verCode.length() < 6) {
                    Toaster.show(activity, R.string.please_complete_verification_code);
                    return;
                }
                nextStep(phoneNum, verCode);
            }
        });

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link opens a fixed page in WebActivity, passed through the "url" extra.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "http://www.app-site.example/user_protocol_android.html");
                startActivity(intent);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "http://www.app-site.example/privacy_policy_android.html");
                startActivity(intent);
            }
        });
    }

    /**
     * A registered number goes straight to the bind check, which also carries unionId, and success
     * closes this screen. An unregistered number only has its code verified here, then
     * InputUserPwdActivity opens, and onActivityResult relays its RESULT_OK.
     */
    private void nextStep(final String phoneNum, final String verCode) {
        if (isPhoneNumReged){//手机号已注册
            ProgressDlg.getInstance().show(BindWeixinAccountActivity.this, "正在绑定...", true);
            RequestHttpClient.post(BindWeixinAccountActivity.this, NetInterface.BIND_WEIXIN_VER_CODE_CHECK, RequestParamBuilder.buildBindWeixinChkPhoneVerCodeParams(phoneNum, verCode, smsSendTime, unionId), new HttpResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // A callback can arrive after the user has left; each one returns early once
                    // the activity is finishing, so a late reply touches no views.
                    if (isFinishing()) {
                        return;
                    }
                    if (response == null) {
                        return;
                    }
                    // retCode 0 means success; any other value shows the server's retMsg and
                    // leaves the user on this screen to retry.
                    BindWeixinChkVerCodeResp resp = ResponseParser.parseBindWeixinChkVerCodeResp(response);
                    if (resp.getRetCode() == 0) {
                        Intent intent=new Intent();
                        intent.putExtra("unionId",unionId);
                        setResult(RESULT_OK,intent);
                        // Dismissed here before finish because onFinish skips its own dismiss once
                        // isFinishing is true.
                        ProgressDlg.getInstance().dismiss();
                        finish();
                    } else {
                        Toaster.show(activity, resp.getRetMsg());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    Toaster.show(activity, errorMsg);
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                    ProgressDlg.getInstance().dismiss();
                }
            });
        }else{//手机号未注册
            ProgressDlg.getInstance().show(BindWeixinAccountActivity.this, "正在校验验证码...", true);
            RequestHttpClient.post(activity, NetInterface.PHONE_VERIFICATION_CODE_CHECK, RequestParamBuilder.buildChkPhoneVerCodeParams(phoneNum, verCode, smsSendTime), new HttpResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (response == null) {
                        return;
                    }
                    ChkPhoneVerCodeResp resp = ResponseParser.parseChkPhoneVerCodeResp(response);
                    if (resp.getRetCode() == 0) {

                        // The number, send time and unionId go to the password screen as extras;
                        // this screen stays open and waits for its result under
                        // REQ_CODE_INPUT_USER_PWD.
                        Intent intent = new Intent(activity, InputUserPwdActivity.class);
                        intent.putExtra("phone_num", phoneNum);
                        intent.putExtra("sendTime",smsSendTime);
                        intent.putExtra("unionId",unionId);
                        startActivityForResult(intent,REQ_CODE_INPUT_USER_PWD);

                    } else {
                        Toaster.show(activity, resp.getRetMsg());
                    }

                }

                @Override
                public void onFailure(String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    Toaster.show(activity, errorMsg);
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                    ProgressDlg.getInstance().dismiss();
                }
            });
        }

    }

    /**
     * The countdown starts before the request is sent, so the button is disabled from the first
     * tick. On retCode 0 the code field and next button unlock and the number field locks, so the
     * number sent later matches the one the code went to. On a non-zero retCode or a failure the
     * countdown stops and the button becomes a resend button.
     */
    private void sendGetCodeReq() {
        String phoneNum = etPhoneNum.getText().toString();
        // The format check runs first, so its message is the one shown for an empty or short
        // number that fails it.
        if (!PhoneNumUtil.checkPhoneNumFormat(phoneNum)) {
            Toaster.show(activity, R.string.phone_num_is_err);
            return;
        }
        if (phoneNum.length() == 0) {
            Toaster.show(activity, R.string.please_input_phone_num);
            return;
        }
        if (phoneNum.length() < 11) {
            Toaster.show(activity, R.string.please_complete_phone_num);
            return;
        }
        startTimer();

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(BindWeixinAccountActivity.this, "正在发送验证码...", true);
        RequestHttpClient.post(BindWeixinAccountActivity.this, NetInterface.BIND_WEIXIN_ACCOUNT_GET_PHONE_VERIFICATION_CODE, RequestParamBuilder.buildGetPhoneVerCodeParams(phoneNum), new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                BindWeixinGetPhoneVerCodeResp resp = ResponseParser.parseBindWeixinGetPhoneVerCodeResp(response);
                if (resp.getRetCode() == 0) {
                    Toaster.show(activity, "验证码已发送，请注意查收");
                    etPhoneVerCode.setFocusable(true);
                    etPhoneVerCode.setFocusableInTouchMode(true);
                    etPhoneVerCode.requestFocus();
                    etPhoneNum.setEnabled(false);
                    btnNextStep.setEnabled(true);
                    etPhoneVerCode.setEnabled(true);
                    // These two values decide which endpoint nextStep calls and what it sends.
                    smsSendTime=resp.getSmsSendTime();
                    isPhoneNumReged=resp.isPhoneNumReg();
                    Log.i("isPhoneNumReged--->",isPhoneNumReged+"");
                } else {
                    Toaster.show(activity, resp.getRetMsg());
                    // Clearing isRunable ends the thread's loop at its next check, and
                    // removeMessages drops ticks already queued, so the button is freed for a
                    // resend at once.
                    isRunable = false;
                    timeHandler.removeMessages(WHAT_TIME);
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("重新发送");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errorMsg);
                isRunable = false;
                timeHandler.removeMessages(WHAT_TIME);
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新发送");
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

    /**
     * Resets the count and starts a thread that posts a tick, decrements and sleeps for a second
     * while the count is above zero. Starting from 60 it posts 60 such ticks, then one more once
     * the count is 0, and that last tick lets timeHandler re-enable the button. The handler shows
     * timeCount as it is when the message runs, not when it was posted.
     */
    private void startTimer() {
        isRunable = true;
        timeCount = 60;
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check stops an older thread at its next loop check once a later
                // startTimer has replaced timerThread.
                while (isRunable && timerThread == Thread.currentThread()) {
                    if (timeCount > 0) {
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        timeCount--;
                        try {
                            Thread.currentThread();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        break;
                    }
                }
            }
        });
        timerThread.start();
    }

    /**
     * Request code for InputUserPwdActivity, matched in onActivityResult.
     */
    private final int REQ_CODE_INPUT_USER_PWD = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the password screen is relayed, with the same unionId
        // intent the registered-number path returns.
        if (requestCode == REQ_CODE_INPUT_USER_PWD && resultCode == RESULT_OK) {
            Intent intent=new Intent();
            intent.putExtra("unionId",unionId);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Built on the main thread with the activity, so its callback may touch views. It writes the
     * current count on the button. At 0 it stops the countdown and re-enables the button as a
     * resend button; otherwise it keeps the button disabled.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            btnGetCode.setText(timeCount + "");
            if (timeCount == 0) {
                isRunable = false;
                timeHandler.removeMessages(WHAT_TIME);
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新发送");
            } else {
                btnGetCode.setEnabled(false);
            }
            return false;
        }
    });

    /**
     * Every key event is consumed. Back closes the screen without setting a result, so the caller
     * gets RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        finish();
    }

    /**
     * The swipe-back gesture takes the same path as the back key.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
