/*
 * Shows the account logoff explanation screen. On creation it hides both content panels behind a
 * loading view and asks the server for the logoff status. It then shows either the applied panel,
 * which offers a revoke action, or the not-applied panel, which offers apply and cancel actions.
 * Applying opens PasswordVerifyActivity for a result; when that returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and closes. Revoking posts a request and closes the screen on
 * success, while the back button, back key and back gesture all go through back(), which only
 * finishes.
 */
package com.ralretor.dongji.ui.activity.cloud.acc.logoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.accsetting.LogoffAccVerLoginPwdResp;
import com.ralretor.dongji.model.bean.to.respon.accsetting.QueryLogoffStatusResp;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.clickspan.LinkClickSpan;
import com.ralretor.dongji.ui.view.clickspan.UrlSpanClickListener;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 注销帐号界面;
 */
public class LogoffAccExplainActivity extends BaseGestureActivity {
    /**
     * Holds this Activity so the anonymous listeners and callbacks can use it as the Context for
     * intents, toasts and resources.
     */
    private Activity activity;

    /**
     * Request code passed to startActivityForResult when opening password verification;
     * onActivityResult matches it to pick out that result.
     */
    private final int REQ_CODE_LOGOFF_ACC = 10001;

    // 视图
    private ImageButton ibBack;
    private TextView tvLogoff;
    private TextView tvCancel;
    private TextView tvLogoffTip;
    private LinearLayout llUnApply;
    private LinearLayout llApplied;
    private TextView tvRevokeApply;
    private LinearLayout llLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which changes the visibility of those views.
        setContentView(R.layout.activity_logoff_acc_explain);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        //设置沉浸式头部
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        CustomApp.getInstance().getSysVerCode();
        //注销协议
        SpannableString spannableString = new SpannableString(activity.getResources().getString(R.string.logoff_tip));
        // Clicking the span opens WebActivity with a fixed page address in the "url" extra; the
        // webAddress argument the listener receives is not used.
        LinkClickSpan linkClickSpan = new LinkClickSpan(activity, "账号注销协议", new UrlSpanClickListener() {
            @Override
            public void onClick(View view, String webAddress) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "http://www.service-host.example/logoff_protocol_android.html");
                activity.startActivity(intent);
            }
        });
        // Attaches the link to characters 14 through 19 of the tip string, a six-character range.
        // These offsets are fixed, so editing the logoff_tip text can move the link off its words,
        // and setSpan throws if the string becomes shorter than 20 characters.
        spannableString.setSpan(linkClickSpan, 14, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvLogoffTip.setText(spannableString);
        // LinkMovementMethod routes touches on the span to its click handler; without it the text
        // shows but the link does not respond.
        tvLogoffTip.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link from flashing a colored background.
        tvLogoffTip.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        llUnApply = findViewById(R.id.ll_un_apply);
        tvLogoff = findViewById(R.id.tv_logoff);
        tvCancel = findViewById(R.id.tv_cancel);
        tvLogoffTip = findViewById(R.id.tv_tip);
        llApplied = findViewById(R.id.ll_applied);
        llLoading = findViewById(R.id.ll_loading);
        tvRevokeApply = findViewById(R.id.tv_revoke_apply);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        //申请注销
        tvLogoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入验证页面;
                Intent intent = new Intent(activity, PasswordVerifyActivity.class);
                // The outcome comes back in onActivityResult under REQ_CODE_LOGOFF_ACC.
                startActivityForResult(intent, REQ_CODE_LOGOFF_ACC);
            }
        });
        //取消按钮
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        tvRevokeApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //撤销申请
                revokeApply();
            }
        });
    }

    /**
     * Posts the revoke request behind a progress dialog. A retCode of 0 shows a toast and closes
     * the screen without setting a result; any other code shows the server's message, and a
     * network failure shows the error text.
     */
    private void revokeApply() {
        ProgressDlg progressDlg = ProgressDlg.getInstance();
        progressDlg.show(this, "正在撤销申请...", true);
        RequestHttpClient.post(this, NetInterface.REVOKE_LOGOFF_APPLY, RequestParamBuilder.buildRevokeLogoffApplyParams(), new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Callbacks can arrive after the screen has started finishing, and returning early
                // keeps them from touching its views or showing toasts then.
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                LogoffAccVerLoginPwdResp logoffAccVerLoginPwdResp = ResponseParser.parseLogoffAccVerLoginPwdResp(response);
                if (logoffAccVerLoginPwdResp.getRetCode() == 0) {
                    Toaster.show(activity, "账号注销申请已取消");
                    back();
                } else {
                    Toaster.show(activity, logoffAccVerLoginPwdResp.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error);

            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // Dismissing in onFinish closes the dialog after success and failure alike.
                progressDlg.dismiss();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so all key-down events stop here, and only the back key
        // also closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        // The loading view is shown and both panels are hidden until queryLogoffStatus decides
        // which panel to reveal.
        llLoading.setVisibility(View.VISIBLE);
        llApplied.setVisibility(View.GONE);
        llUnApply.setVisibility(View.GONE);
        queryLogoffStatus();
    }

    private void queryLogoffStatus() {
        RequestHttpClient.post(this, NetInterface.QUERY_LOGOFF_STATUS, RequestParamBuilder.buildQueryLogoffAccStatusParams(), new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }
                // A null response returns here, so neither panel is made visible, though onFinish
                // still hides the loading view.
                if (response == null) {
                    return;
                }
                QueryLogoffStatusResp queryLogoffStatusResp = ResponseParser.parseQueryLogoffStatusResp(response);
                // Only a retCode of 0 with isChecking() true shows the applied panel. A nonzero
                // code falls back to the not-applied panel, as a network failure does in
                // onFailure, so the user can still apply.
                if (queryLogoffStatusResp.getRetCode() == 0) {
                    //判断状态；
                    if (queryLogoffStatusResp.isChecking()) {
                        llApplied.setVisibility(View.VISIBLE);
                        llUnApply.setVisibility(View.GONE);
                    } else {
                        llApplied.setVisibility(View.GONE);
                        llUnApply.setVisibility(View.VISIBLE);
                    }
                } else {
                    llApplied.setVisibility(View.GONE);
                    llUnApply.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) {
                    return;
                }
                llApplied.setVisibility(View.GONE);
                llUnApply.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // The loading view is hidden here rather than in each branch, so it goes away
                // after success or failure.
                llLoading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 结果返回;
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In the verify screen, only confirm() sets RESULT_OK, and only after the server accepted
        // the request. Leaving that screen by back sets no result, which keeps this screen open.
        if (requestCode == REQ_CODE_LOGOFF_ACC && resultCode == Activity.RESULT_OK) {
            //申请注销成功返回;
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shared exit for the back button, the cancel button, the back key, the back gesture and a
     * successful revoke; it only finishes and sets no result.
     */
    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

}
