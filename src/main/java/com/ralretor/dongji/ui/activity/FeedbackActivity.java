/*
 * Collects feedback text and optional contact details and posts them to the feedback endpoint.
 * submit() checks the text length with spaces removed, shows a progress dialog and sends the text
 * unchanged through RequestHttpClient. On success it parses the response, thanks the user and
 * closes the screen. On failure it shows the message and keeps the screen open for another try.
 * Both callbacks return early once the activity is finishing.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralretor.dongji.R;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.net.address.NetInterface;

// 意见反馈
public class FeedbackActivity extends BaseGestureActivity {
    private Activity activity;
    private ImageButton ibBack;
    private EditText etContent;
    private EditText etContact;
    private Button btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        activity = this;

        initView();
        initData();
    }


    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }


    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        etContent = findViewById(R.id.et_content);
        etContact = findViewById(R.id.et_contact);
        btnSubmit = findViewById(R.id.btn_submit);
    }


    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    private void submit() {
        String content = etContent.getText().toString();
        final String contact = etContact.getText().toString();
        // Only spaces are stripped, and only for counting; the text sent to the server keeps them.
        String counted = content.replace(" ", "");
        if (counted.length() == 0) {
            Toaster.show(this, "请输入意见内容^_^");
            return;
        }

        // At least five non-space characters are needed. "a b c d" counts as 4 and is rejected,
        // while "hello" counts as 5 and passes.
        if (counted.length() <= 4) {
            Toaster.show(this, "麻烦您多说两句^_^");
            return;
        }

        // The same dialog instance is shown here and dismissed by the callbacks.
        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(this, "正在提交...", true);
        String url = NetInterface.FEEDBACK;
        RequestHttpClient.post(this, url, RequestParamBuilder.buildFeedbackParams(content, contact), new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        // Skips UI work if the user left while the request was still running.
                        if (FeedbackActivity.this.isFinishing()) return;
                        if (resp == null) return;

                        dlg.dismiss();
                        // The thanks and finish follow whatever the parser returns.
                        ResponseParser.parseFeedbackResp(resp);
                        Toaster.show(FeedbackActivity.this, "感谢您的反馈，我们将尽快处理");
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (FeedbackActivity.this.isFinishing()) return;

                        // The callback's message is shown as is, and the dialog is dismissed so
                        // the user can submit again.
                        Toaster.show(FeedbackActivity.this, msg);
                        dlg.dismiss();
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 禁用menu键
        if (event.getRepeatCount() > 0) {
            // Only repeats of the menu key from holding it are swallowed; a single press still
            // reaches super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) { // 如果重复按键，且按下的键为Menu键  
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            back();
        }
        // Every key-down is reported as handled, so only the back key causes an action here.
        return true;
    }


    @Override
    protected void onBackPreviousGesture() { // 重写右滑手势回调
        back();
    }


    /**
     * Shared by the back button, the back key and the swipe gesture; no result is set.
     */
    private void back() {
        finish();
    }


    private void initData() {
    }

}
