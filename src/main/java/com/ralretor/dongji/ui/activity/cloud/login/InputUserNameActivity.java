/*
 * Lets the user set a user name. saveUserName validates the text and posts it with the user_id
 * extra. On retCode 0 it caches the name as the last login account and the user name and sets it
 * on the app instance, then returns RESULT_OK. initData pre-fills the field from an optional
 * user_name extra and reads is_from_user_center, which decides what result leaving without saving
 * reports.
 */
package com.ralretor.dongji.ui.activity.cloud.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.login.SaveRegUserNameResp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.tool.InputCheckFilter;
import com.ralretor.dongji.model.tool.LoginUserNameCheckTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.net.address.NetInterface;

/**
 * 输入用户名页面
 */

public class InputUserNameActivity extends BaseGestureActivity {

    private ImageButton ibClose;

    private TextView tvTitle;

    private Button btnSave;

    private Button btnCancel;

    private EditText etUserName;

    private InputUserNameActivity activity;

    private String userId;

    /**
     * False unless the launching intent sets is_from_user_center; back reads it to decide whether
     * leaving reports RESULT_OK.
     */
    private boolean isFromUserCenter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_input_user_name);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        tvTitle.setText(R.string.edit_user_name);
        InputCheckFilter.setUserNameEditTextInhibitInputSpeChat(etUserName);
        // The 18dp icon is converted to device pixels and given explicit bounds;
        // setCompoundDrawables draws only drawables whose bounds are set.
        int iconWidth = DeviceUtil.dp2px(activity, 18);
        int iconHeight = DeviceUtil.dp2px(activity, 18);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_acc);
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        etUserName.setCompoundDrawables(drawable, null, null, null);
        // With cancel hidden, the close button, the back key and the swipe gesture are the ways
        // out, and all of them go through back.
        btnCancel.setVisibility(View.GONE);
    }

    private void findView() {
        ibClose = (ImageButton) findViewById(R.id.ib_close);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        etUserName = (EditText) findViewById(R.id.et_user_name);
    }

    private void saveUserName() {
        final String userName = etUserName.getText().toString();
        // Validation failure returns before any dialog or request, so nothing is shown or sent.
        if (!LoginUserNameCheckTool.isValidated(activity, userName)) {
            return;
        }

        final ProgressDlg dlg = ProgressDlg.getInstance();
        dlg.show(InputUserNameActivity.this, "正在保存用户名...", true);
        RequestHttpClient.post(InputUserNameActivity.this, NetInterface.SAVE_USER_NAME_CHECK, RequestParamBuilder.buildSaveRegUserNameParams(userId, userName), new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                SaveRegUserNameResp resp = ResponseParser.parseSaveRegUserNameResp(response);
                // On retCode 0 the name is stored in both cache entries and on the app instance
                // before the screen closes. Any other code shows retMsg and keeps the screen open
                // for another try.
                if (resp.getRetCode() == 0) {
                    CacheInfoTool.saveLastLoginAccount(userName);
                    CacheInfoTool.saveUserName(userName);
                    CustomApp.getInstance().setUserName(userName);
                    setResult(RESULT_OK);
                    // Dismissed here because onFinish skips its dismiss once finish has been
                    // called.
                    dlg.dismiss();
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
                dlg.dismiss();
            }
        });
    }

    private void setListener() {
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserName();
            }
        });
    }

    /**
     * user_id is read before any save can happen; saveUserName sends it with the name. A missing
     * is_from_user_center extra leaves the flag false.
     */
    private void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        if (intent.hasExtra("is_from_user_center")) {
            isFromUserCenter = intent.getBooleanExtra("is_from_user_center", false);
        }

        if (intent.hasExtra("user_name")) {
            String name = intent.getStringExtra("user_name");
            // A null or empty name leaves the field blank; otherwise the cursor goes to the end of
            // the pre-filled text.
            if (name != null && name.length() > 0) {
                etUserName.setText(name);
                etUserName.setSelection(name.length());
            }
        }
    }

    /**
     * Every key event is consumed; only back acts, through back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * Outside the user center, leaving without saving still reports RESULT_OK. From the user
     * center no result is set, so the caller gets RESULT_CANCELED.
     */
    private void back() {
        if (!isFromUserCenter) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The swipe-back gesture follows the same result rule as the back key.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
