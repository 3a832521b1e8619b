/*
 * Lets the user unlock cloud call-log backup data with a six-character password, then hands the
 * parsed records back to the caller. initData reads the raw server text from the CustomApp
 * singleton. If the text already begins with the "start_with_" marker, it is parsed at once.
 * Otherwise, every edit that brings the password field to six characters triggers a 3DES CBC
 * decode through decodeCalllogData. On success, parseServerData stores the record list on
 * CustomApp, returns the typed password as the "data_pwd" extra with RESULT_OK, and finishes.
 * delCloudCalllogDataByFilePwd uses the same password check before posting an empty call-log
 * upload.
 */
package com.ralretor.dongji.ui.activity.cloud.calllog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadCalllogRespon;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.passwordView.PasswordInputView;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入云端通话记录密码界面
 */
public class InputCloudCalllogPwdActivity extends BaseGestureActivity{

    private ImageButton ibBack;
    private PasswordInputView etPwd;
    private CheckBox chkSrcPwd;

    private Activity activity;

    private String serverData;
    private ArrayList<CloudCalllog> serverCalllogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_cloud_calllog_input_pwd);
        activity = this;
        initView();
        initData();
    }

    private void initView() {

        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        etPwd.setFocusable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();

        // Shows the soft keyboard 500 ms later from a Timer's own thread, after the focus request
        // above; each call to initView creates a new Timer.
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        DeviceUtil.showSoftKeyBoard(activity, etPwd);
                    }
                },
                500);
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        etPwd = findViewById(R.id.passwordInputView0);
        chkSrcPwd = findViewById(R.id.chk_is_show_src);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        chkSrcPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etPwd.setShowSrc(isChecked);
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String pwdStr = s.toString();
                // Only an exact length of six starts a decode, so a wrong password shows the error
                // toast and nothing happens until the user edits back to six characters.
                if(pwdStr.length() == 6){
                    if(serverData != null && serverData.length()> 0){
                        parseServerData(pwdStr);
                    }
                }
            }
        });

    } // setListener

    /**
     * Reads the serverData field, so initData must already have filled it. Returns null after
     * showing an error toast in two cases: the decode throws, or the result lacks the marker
     * prefix.
     */
    private String decodeCalllogData(String pwd){

        //将数据中的"u005C"替换成"/"斜杠后再解码
        String encData = serverData.replaceAll("u005C","/");

        String decData = null;
        try {
            decData = Des3Tool.des3DecodeCBC(pwd,encData);
            if(! decData.startsWith("start_with_")){
                //如果解密正确，解码后的数据应该是以"start_with_"开头来组织数据的
                Toaster.show(activity,R.string.calllog_pwd_input_err);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity,R.string.calllog_pwd_input_err);
            return null;
        }
        return decData;
    }

    //删除云端通话记录数据
    private void delCloudCalllogDataByFilePwd(String etPwdStr){
        //校验密码，获得通话记录解码后的数据
        String decData = decodeCalllogData(etPwdStr);
        // A null result means decodeCalllogData has already shown the error toast.
        if(decData == null)return;

        //执行删除操作
        ProgressDlg.getInstance().show(activity,"正在删除云端通话记录数据...",true);
        String upUrl = NetInterface.UPLOAD_CALLLOG_DATA;
        //删除时上传空数据
        String contactDataLegeth = "";
        // Sends an empty string as the call-log data, and the server reply's return code decides
        // success.
        RequestHttpClient.post(this, upUrl, RequestParamBuilder.buildUploadCalllogDataParams(contactDataLegeth), new HttpResponseCallback() {
            @Override
            public void onSuccess(String respons) {
                // Each callback returns early once the activity is finishing, so no toast or
                // dialog work is done for a closing screen.
                if(isFinishing())return;
                if(respons == null)return;
                UploadCalllogRespon uploadCalllogRespon = ResponseParser.parseUploadCalllogRespon(respons);
                // A return code of 0 counts as success; any other code shows the server's message
                // and keeps the screen open.
                if(uploadCalllogRespon.getRetCode()== 0){
                    //删除成功，提示用户并返回
                    Toaster.show(activity, "已删除");
                    ProgressDlg.getInstance().dismiss();
                    back();
                }else{
                    Toaster.show(activity, uploadCalllogRespon.getRetMsg());
                }
            }
            @Override
            public void onFailure(String error) {
                if(isFinishing())return;
                Toaster.show(activity, error);
            }
            @Override
            public void onFinish() {
                if(isFinishing())return;
                // Dismisses the progress dialog on every outcome; on success it has already been
                // dismissed above.
                ProgressDlg.getInstance().dismiss();
            }
        });


    }

    //如果解码正确，将提取数据，进行解析
    private void parseServerData(String pwd) {

        // A null pwd means the server text is plain and already starts with the marker; it is
        // called that way only from initData.
        String calllogData = null;
        if(pwd != null){
            String decData = decodeCalllogData(pwd);

            if(decData == null){ return; }

            // Strips the 11-character "start_with_" prefix. For example, "start_with_abc" becomes
            // "abc".
            calllogData = decData.substring(11);
        }else{
            calllogData = serverData.substring(11);
        }

        BackupDataMgr backupDataMgr = new BackupDataMgr();
        serverCalllogs = backupDataMgr.parseCalllogData(calllogData);

        Intent resultIntent = new Intent();
        // The record list travels through the CustomApp singleton, not the Intent; the Intent
        // carries only the password text. On the plain path, that text is whatever the field holds
        // during onCreate.
        CustomApp.getInstance().setCloudCalllogs(serverCalllogs);
        resultIntent.putExtra("data_pwd", etPwd.getText().toString());
        this.setResult(RESULT_OK, resultIntent);

        DeviceUtil.hideSoftKeyBoard(activity);
        InputCloudCalllogPwdActivity.this.finish();
    }

    private void initData() {

        // The app must already hold non-null server data here, because startsWith is called on it
        // directly.
        serverData = CustomApp.getInstance().getServerData();
        if(serverData.startsWith("start_with_")){
            // With plain data the activity parses and finishes inside onCreate, without waiting
            // for input.
            parseServerData(null);
        }
    }//initData


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Returns true for every key, so all key presses are consumed here, and only back has an
        // effect.
        return true;
    }

    private void back() {
        InputCloudCalllogPwdActivity.this.finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}//class
