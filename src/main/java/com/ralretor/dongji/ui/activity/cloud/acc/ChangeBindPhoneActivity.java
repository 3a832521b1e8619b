/*
 * Lets the user change the account's bound phone number in two steps: request an SMS code for a
 * new number, then submit that number with the code and the send time the server returned. The
 * code field and confirm button stay disabled until the code request succeeds, which also locks
 * the phone field, and that locked state later makes back() ask for confirmation. A background
 * thread counts down 60 seconds and posts to timeHandler each second to relabel the get-code
 * button. isRunable and timeCount are shared by that thread, the handler and the request
 * callbacks, which stop the countdown early on failure.
 */
package com.ralretor.dongji.ui.activity.cloud.acc;

import android.app.Dialog;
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
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 云客户-更换绑定手机号
 */
public class ChangeBindPhoneActivity extends BaseGestureActivity {
    /**
     * Holds this instance so the anonymous callbacks can pass the activity to Toaster and dialogs.
     */
    private ChangeBindPhoneActivity activity;

    private ImageButton ibBack;
    private Button btnGetCode, btnOk;
    private EditText etPhoneNum, etPhoneVerCode;

    /**
     * Set by a successful code request and sent back with the change request, so it is null until
     * then.
     */
    private String smsSendTime;
    /**
     * Volatile because the countdown thread and the UI thread both read and write these.
     */
    private volatile int timeCount = 60;
    private volatile boolean isRunable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_change_bind_pwd);
        activity = this;
        initView();
    }

    private void initView() {
        // Re-initialises the inherited ImmersionBar with the toolbar as title bar.
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // Until a code is sent, only the phone field and the get-code button are usable, so
        // changePhoneNum cannot be reached first.
        etPhoneVerCode.setEnabled(false);
        btnOk.setEnabled(false);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnOk = (Button) findViewById(R.id.btn_ok);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etPhoneVerCode = (EditText) findViewById(R.id.et_code);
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
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhoneNum();
            }
        });
    }

    // 3、修改手机号请求
    private void changePhoneNum() {
        final String newPhoneNum = etPhoneNum.getText().toString();
        String code = etPhoneVerCode.getText().toString();
        // Only length is checked: empty and short input get different hints, e.g. a 7-character
        // entry shows the incomplete-number message, while 11 or more characters pass.
        if (newPhoneNum.length() == 0) {
            Toaster.show(activity, "请输入手机号码");
            return;
        }
        if (newPhoneNum.length() < 11) {
            Toaster.show(activity, R.string.please_complete_phone_num);
            return;
        }
        if (code.length() == 0) {
            Toaster.show(activity, R.string.please_input_verification_code);
            return;
        }
        // The code needs at least 6 characters.
        if (code.length() < 6) {
            Toaster.show(activity, R.string.please_complete_verification_code);
            return;
        }
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在保存...", true);
        String url = NetInterface.CHANGE_BIND_PHONE_NUM;
        // The current number comes from the cache and smsSendTime from the earlier code request.
        RequestHttpClient.post(this, url, RequestParamBuilder
                .buildChangeBindPhoneNumParams(CacheInfoTool.pickUserPhoneNum(), newPhoneNum,
                        code, smsSendTime), new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Callbacks that arrive while the screen is closing are dropped, so no toast or
                // view update reaches a finishing activity.
                if (isFinishing())
                    return;
                if (response == null)
                    return;
                ChkPhoneVerCodeResp parse = ResponseParser.parseChkPhoneVerCodeResp(response);
                if (parse.getRetCode() == 0) {
                    Toaster.show(activity, "修改成功");
                    CacheInfoTool.saveUserPhoneNum(newPhoneNum);
                    setResult(RESULT_OK);
                    // Dismissed here because, once finish() runs, the isFinishing check in
                    // onFinish skips its dismiss.
                    dlg.dismiss();
                    finish();
                } else {
                    // On a server error the fields keep their state so the user can correct the
                    // code and retry, and onFinish closes the dialog.
                    Toaster.show(activity, parse.getRetMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing())
                    return;
                Toaster.show(activity, message);
            }

            @Override
            public void onFinish() {
                if (isFinishing())
                    return;
                dlg.dismiss();
            }
        });
    }

    // 2、发送获取验证码请求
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
        // A code for the number already bound is refused locally.
        if (phoneNum.equals(CacheInfoTool.pickUserPhoneNum())) {
            Toaster.show(activity, "与已绑定号码重复");
            return;
        }
        // The countdown starts before the request so the button is disabled at once; both failure
        // paths below stop it and restore the button.
        startTimer(); // 启动定时器
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在发送验证码...", true);
        String url = NetInterface.REG_ACCOUNT_GET_PHONE_VERIFICATION_CODE;
        RequestHttpClient.post(this, url, RequestParamBuilder.buildGetPhoneVerCodeParams(phoneNum),
                new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing())
                    return;
                if (response == null)
                    return;
                GetPhoneVerCodeResp parse = ResponseParser.parseGetPhoneVerCodeResp(response);
                if (parse.getRetCode() == 0) {
                    // Kept for changePhoneNum, which sends it back to the server.
                    smsSendTime = parse.getSmsSendTime();
                    Toaster.show(activity, "验证码已发送，请注意查收");
                    // Locks the number that received the code and unlocks the code field and
                    // confirm button; back() checks the locked phone field.
                    etPhoneVerCode.setFocusable(true);
                    etPhoneVerCode.setFocusableInTouchMode(true);
                    etPhoneVerCode.requestFocus();
                    btnGetCode.setEnabled(false);
                    etPhoneNum.setEnabled(false);
                    etPhoneVerCode.setEnabled(true);
                    btnOk.setEnabled(true);
                } else {
                    Toaster.show(activity, parse.getRetMsg());
                    // 终止循环
                    isRunable = false;
                    timeHandler.removeMessages(WHAT_TIME);
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("重新发送");
                }
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing())
                    return;
                Toaster.show(activity, message);
                // 终止循环
                isRunable = false;
                // The same stop as for a server error, applied when the request itself fails.
                timeHandler.removeMessages(WHAT_TIME);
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

    // 1、启动定时器
    private void startTimer() {
        isRunable = true;
        // Reset to 60 so each new request restarts a full minute.
        timeCount = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts one update, decrements and sleeps a second; after 60 passes
                // timeCount is 0, so one last message lets the handler restore the button and the
                // thread exits.
                while (isRunable) {
                    if (timeCount > 0) {
                        timeHandler.sendEmptyMessage(WHAT_TIME);
                        timeCount--;
                        try {
                            Thread.currentThread().sleep(1000); // 一秒钟更新一次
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

    // 1.1、定时器
    private final int WHAT_TIME = 10001;
    /**
     * Created during field initialisation on the activity's thread, so handleMessage runs there
     * and can touch views that the countdown thread cannot.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shows timeCount as read now, which the worker thread may already have decremented.
            btnGetCode.setText(timeCount + ""); // 重新输出计时
            // Zero marks the end of the countdown: the button is re-enabled and labelled for
            // resending.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回处理
                back();
                break;
        }
        // Every key is reported as handled, so the back key goes through back() instead of the
        // default finish.
        return true;
    }

    private void back() {
        // An enabled phone field means no code has been sent yet, so the screen closes directly;
        // after a code is sent, leaving needs confirmation.
        if (etPhoneNum.isEnabled()) // 可操作状态
            finish();
            // 提示是否结束修改
        else {
            String msg = "放弃修改？";
            CommonDialog dlg = new CommonDialog(activity, R.style.dialog, msg,
                    new CommonDialog.OnPositiveListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            dlg.setTitle("提示").show();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The swipe from BaseGestureActivity takes the same path as the back key.
        back();
    }
}
