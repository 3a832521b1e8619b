/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server to
 * text a verification code, then sends that code back for checking. A background thread counts the
 * get-code button down from 60, posting one message per second to a main-thread Handler that
 * redraws the button and re-enables it at zero. A successful send stores smsSendTime, locks the
 * phone field and unlocks the code field and the next button. A successful check opens
 * FindPwdInputUserPwdActivity with the phone number and closes this screen.
 */
package com.ralretor.dongji.ui.activity.cloud.findpwd;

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

public class FindPwdActivity extends BaseGestureActivity {

    private FindPwdActivity activity;
    private ImageButton ibBack;         // 左上角返回图标按钮
    private Button btnGetCode;          // 获取验证码按钮
    private Button btnNext;             // 下一步
    private EditText etPhoneNum;        // 电话号码输入框
    private EditText etPhoneVerCode;    // 验证码输入框

    /**
     * Set only when the get-code request returns retCode 0, and sent with the check request, so it
     * stays null until a code has actually been sent.
     */
    private String smsSendTime;         // 发送短信时间

    // ↓ 定时响应验证码获取 ↓
    private volatile int timeCount = 60;
    /**
     * Loop flag for the countdown thread; the handler clears it at zero and the get-code failure
     * branches clear it to stop the countdown early.
     */
    private volatile boolean isRunable = false;
    private final int WHAT_TIME = 10001;
    /**
     * Built during activity construction on the main thread, so ticks posted from the counter
     * thread are handled there and may touch views; returning false lets the default handleMessage
     * run as well.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            btnGetCode.setText(timeCount + "");
            // At zero the countdown ends: the loop flag is cleared, queued ticks are dropped and
            // the button becomes clickable again as "重新发送".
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
    // ↑ 定时响应验证码获取 ↑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_find_pwd);
        activity = this;
        initView();
        initData();
    }

    private void initView() {

        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // Both stay disabled until a code has been sent; the success branch of sendGetCodeReq
        // enables them and disables the phone field instead.
        etPhoneVerCode.setEnabled(false);
        btnNext.setEnabled(false);
    }

    private void findView() {
        ibBack          = (ImageButton) findViewById(R.id.ib_back);
        btnGetCode      = (Button) findViewById(R.id.btn_get_code);
        btnNext         = (Button) findViewById(R.id.btn_next_step);

        etPhoneNum      = (EditText) findViewById(R.id.et_phone_num);
        etPhoneVerCode  = (EditText) findViewById(R.id.et_code);
    }

    private void setListener() {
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

    private void nextStep() {
        String phoneNum = etPhoneNum.getText().toString();
        String phoneVerCode = etPhoneVerCode.getText().toString();

        if (phoneNum.length() == 0) {
            Toaster.show(activity, R.string.please_input_phone_num);
            return;
        }
        // Only the length is checked, not the characters; for example a 10-character entry is
        // rejected with the "complete the number" message.
        if (phoneNum.length() < 11) {
            Toaster.show(activity, R.string.please_complete_phone_num);
            return;
        }
        if (phoneVerCode.length() == 0) {
            Toaster.show(activity, R.string.please_input_verification_code);
            return;
        }
        if (phoneVerCode.length() < 6) {
            Toaster.show(activity, R.string.please_complete_verification_code);
            return;
        }
        // The progress dialog is dismissed in onFinish, and also before leaving on success,
        // because onFinish returns early once isFinishing is true.
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在校验验证码...", true);

        RequestHttpClient.post(this, NetInterface.FIND_PWD_VERIFICATION_CODE_CHECK,
                RequestParamBuilder.buildChkPhoneVerCodeParams(phoneNum,
                        phoneVerCode, smsSendTime), new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The request is asynchronous, so the screen may already be closing when
                        // the reply arrives; each callback then does nothing.
                        if (isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        ChkPhoneVerCodeResp resp =
                                ResponseParser.parseChkPhoneVerCodeResp(result);
                        // retCode 0 means the code matched; the phone number goes out under the
                        // key "phone_num", which FindPwdInputUserPwdActivity reads, and this
                        // screen finishes so back from the next step does not return here.
                        if (resp.getRetCode() == 0) {
                            Intent i = new Intent(activity, FindPwdInputUserPwdActivity.class);
                            i.putExtra("phone_num", phoneNum);
                            startActivity(i);
                            dlg.dismiss();
                            FindPwdActivity.this.finish();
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

    private void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so no key reaches the base class; only back has an
        // effect, going through the same path as the toolbar button and the gesture.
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
        // The phone field is disabled only after a code was sent successfully, so while it is
        // enabled there is nothing to lose and the screen closes at once; otherwise the user must
        // confirm.
        if (etPhoneNum.isEnabled()) {
            finish(); // 没正确输入电话号码 没提交记录
        } else {
            new CommonDialog(activity, R.style.dialog, "放弃找回？",
                    new CommonDialog.OnPositiveListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            FindPwdActivity.this.finish();
                        }
                    }).setTitle("提示")
                    .show();
        }
    }

    private void sendGetCodeReq() {
        String phoneNum = etPhoneNum.getText().toString();
        if (phoneNum.length() == 0) {
            Toaster.show(activity, R.string.please_input_phone_num);
            return;
        }
        if (phoneNum.length() < 11) {
            Toaster.show(activity, R.string.please_complete_phone_num);
            return;
        }

        // The countdown starts before the request, so the button locks on the first tick while the
        // request is in flight; the failure branches below undo it.
        startTimer();

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在发送验证码...", true);

        RequestHttpClient.post(this, NetInterface.FIND_PWD_GET_PHONE_VERIFICATION_CODE,
                RequestParamBuilder.buildFindPwdGetPhoneVerCodeParams(phoneNum),
                new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        GetPhoneVerCodeResp resp =
                                ResponseParser.parseGetPhoneVerCodeResp(result);
                        if (resp.getRetCode() == 0) {  // 短信发送成功
                            Toaster.show(activity, "验证码已发送，请注意查收");  // 发送验证码成功
                            // Kept for the later check request, which sends it along with the
                            // phone number and code.
                            smsSendTime = resp.getSmsSendTime();

                            etPhoneVerCode.setFocusable(true);
                            etPhoneVerCode.setFocusableInTouchMode(true);
                            etPhoneVerCode.requestFocus();

                            etPhoneNum.setEnabled(false);
                            etPhoneVerCode.setEnabled(true);
                            btnNext.setEnabled(true);
                        } else {
                            Toaster.show(activity, resp.getRetMsg());
                            // On rejection the countdown is cancelled at once rather than left to
                            // run its full 60 seconds, so the user can retry immediately.
                            isRunable = false;
                            timeHandler.removeMessages(WHAT_TIME);
                            btnGetCode.setEnabled(true);
                            btnGetCode.setText("重新发送");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        Toaster.show(activity, msg);
                        // Same early cancel as a rejected request: the loop flag is cleared,
                        // pending ticks are removed and the button is restored.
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
     * Resets the count to 60 and starts a thread that sends a tick and then decrements, sleeping
     * one second between steps: 60→59, …, 1→0, then one final tick at 0, which the handler treats
     * as the end.
     */
    private void startTimer() {
        isRunable = true;
        timeCount = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is read once per pass, so clearing it from the main thread stops the
                // thread within about one sleep interval.
                while (isRunable) {
                    if (timeCount > 0) {
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        timeCount--;
                        try {
                            Thread.currentThread().sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        break;
                    }
                }
            }
        }).start();
    }

}
