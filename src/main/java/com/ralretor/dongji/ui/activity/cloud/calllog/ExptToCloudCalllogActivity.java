/*
 * Uploads the call records picked elsewhere in the app to the cloud, merging them with records
 * already stored there, with optional 3DES encryption under a six-digit password. initData reads
 * the selected records and the server's current data from CustomApp, then picks one of three
 * screen modes: no cloud data yet, plain cloud data that starts with "start_with_", or encrypted
 * cloud data. The start button checks the password input, decodes any cloud data, and starts a
 * background thread. That thread sends one progress message per record to pbHandler. On the last
 * message the handler calls startUpload on the main thread, which merges, packs, optionally
 * encrypts and posts the data. When the server accepts the upload, the activity records the
 * uploaded numbers on the file server and finishes with RESULT_OK.
 */
package com.ralretor.dongji.ui.activity.cloud.calllog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.po.Calllog;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadCalllogRespon;
import com.ralretor.dongji.model.bean.vo.CallRec;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.model.tool.PhoneNumFormatTool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.passwordView.PasswordInputView;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话记录->导出到云存储器
 */
public class ExptToCloudCalllogActivity extends BaseGestureActivity {
    private Activity activity;
    private ImageButton ibBack;
    private TextView tvTitle;
    private PasswordInputView etFirstPwd;
    private PasswordInputView etSecondPwd;
    private LinearLayout llSecondInput;
    private CheckBox chkSrcPwd;
    private Button btnStart;
    private CheckBox chkEncrypt;
    private LinearLayout llChkEncrypt;
    private LinearLayout llEncrypt;

    /**
     * Either empty or null when the cloud has no data, plain text starting with "start_with_", or
     * a ciphertext in which each "/" has been written as the literal "u005C".
     */
    private String serverData;//服务端通话记录数据

    /**
     * Cloud records decoded from serverData; stays null when there is nothing to decode or
     * decoding was never reached, and startUpload then treats the cloud as empty.
     */
    private ArrayList<CloudCalllog> serverCalllogs;

    /**
     * Never null or empty once startExpt runs, because both start paths return early on a null or
     * empty list; its size becomes the progress maximum.
     */
    private ArrayList<CallRec> selCalllogs;//选中要上传的通话记录

    private OperaProgDlg readDlg;

    /**
     * Filled on the worker thread by startExptCalllogs and read on the main thread by startUpload,
     * which only runs after the handler has received the final progress message.
     */
    private ArrayList<Calllog> bkCalllogs;

    /**
     * Progress total; pbHandler starts the upload when a message's arg1 equals it, so it must be
     * set before the worker thread posts anything.
     */
    private int maxValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expt_to_cloud_calllog);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        etFirstPwd.setFocusable(true);
        etFirstPwd.setFocusableInTouchMode(true);
        etFirstPwd.requestFocus();
        // The start button stays disabled while the confirmation input is hidden, until the first
        // input's watcher accepts a password.
        if (llSecondInput.getVisibility() != View.VISIBLE) {
            btnStart.setEnabled(false);
        }
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                DeviceUtil.showSoftKeyBoard(activity, etFirstPwd);
            }
        };
        // Opens the soft keyboard on the first input 500 ms after start-up.
        timer.schedule(task, 500);

    }

    private void initData() {
        selCalllogs = CustomApp.getInstance().getLocalCalllogs();

        serverData = CustomApp.getInstance().getServerData();
        String prefix = "start_with_";
        // Three modes. A "start_with_" prefix means plain cloud data, so encryption is turned off
        // and only merging happens. Any other non-empty value is encrypted data, so only one
        // password input is shown, to unlock it. Empty data means a new password is being set with
        // both inputs.
        if (serverData != null && serverData.length() > 0) {
            if (serverData.startsWith(prefix)) {
                tvTitle.setText(R.string.upload_to_cloud);
                llEncrypt.setVisibility(View.GONE);
                chkEncrypt.setEnabled(false);
                chkEncrypt.setChecked(false);
                chkEncrypt.setTextColor(getResources().getColor(R.color.txt_gray));
                btnStart.setEnabled(true);
            } else {
                tvTitle.setText("输入数据密码");
                llSecondInput.setVisibility(View.GONE);
                chkEncrypt.setVisibility(View.GONE);
                llChkEncrypt.setVisibility(View.GONE);
                btnStart.setEnabled(false);
            }
        } else {
            tvTitle.setText("设置云端通话记录数据密码");
            btnStart.setEnabled(true);
        }
        this.bkCalllogs = new ArrayList<>();
    }

    private void findView() {
        this.ibBack = findViewById(R.id.ib_back);
        this.tvTitle = findViewById(R.id.tv_title);
        this.etFirstPwd = findViewById(R.id.passwordInputView0);
        this.etSecondPwd = findViewById(R.id.passwordInputView1);
        this.llSecondInput = findViewById(R.id.ll_second_input);
        this.chkSrcPwd = findViewById(R.id.chk_is_show_src);
        this.btnStart = findViewById(R.id.btn_start_expt);
        this.chkEncrypt = findViewById(R.id.chk_is_encrypt);
        this.llChkEncrypt = findViewById(R.id.ll_chk);
        this.llEncrypt = findViewById(R.id.ll_encrypt);
    }

    private void setListener() {
        this.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        this.chkSrcPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etFirstPwd.setShowSrc(isChecked);
                etSecondPwd.setShowSrc(isChecked);
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkEncrypt.isChecked()) {
                    startBackupWithEncrypt();
                } else {
                    startBackupWithoutEncrypt();
                }
            }
        });

        etFirstPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only acts in the encrypted-cloud mode, where the hidden confirmation input means
                // the first input is an unlock password.
                if (llSecondInput.getVisibility() != View.VISIBLE) {
                    String pwd = s.toString();
                    // 判断密码格式
                    if (pwd.length() == 6) {
                        // Restores each "/" that the upload wrote as "u005C" before the ciphertext
                        // goes to the decoder.
                        String newData = serverData.replaceAll("u005C", "/");
                        String prefix = "start_with_";
                        String dec;
                        try {
                            // 解密数据
                            dec = Des3Tool.des3DecodeCBC(pwd, newData);
                            if (!dec.startsWith(prefix)) {
                                Toaster.show(activity, R.string.calllog_pwd_input_err);
                                btnStart.setEnabled(false);
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toaster.show(activity, R.string.calllog_pwd_input_err);
                            btnStart.setEnabled(false);
                            return;
                        }
                        // 隐藏软键盘
                        DeviceUtil.hideSoftKeyBoard(activity);
                        btnStart.setEnabled(true);
                    } else {
                        // 密码格式错误
                        btnStart.setEnabled(false);
                    }
                }
            }
        });
        etSecondPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                // Hides the keyboard only once both inputs hold 6 characters.
                if (pwd.length() == 6) {
                    if (etFirstPwd.getEditableText().toString().length() == 6) {
                        // 隐藏软键盘
                        DeviceUtil.hideSoftKeyBoard(activity);
                    }
                }
            }
        });
        chkEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box clears both inputs and unmasks nothing, so a password has to be
                // typed again. Unchecking only hides the password area; the button stays enabled
                // either way.
                if (isChecked) {
                    llEncrypt.setVisibility(View.VISIBLE);
                    btnStart.setEnabled(true);
                    etSecondPwd.setText("");
                    etFirstPwd.setText("");
                    chkSrcPwd.setChecked(false);
                } else {
                    llEncrypt.setVisibility(View.GONE);
                    btnStart.setEnabled(true);
                }
            }
        });
    }

    private void startBackupWithEncrypt() {
        String one = etFirstPwd.getText().toString();
        String two = etSecondPwd.getText().toString();
        // The inputs are checked for at least 6 characters here, while the watchers look for
        // exactly 6.
        if (one.length() < 6) {
            Toaster.show(activity, "请输入密码");
            return;
        }
        // Confirmation is compared only when the second input is visible, which is the mode where
        // a new cloud password is being set.
        if (llSecondInput.getVisibility() == View.VISIBLE) {
            if (two.length() < 6) {
                Toaster.show(activity, "请输入确认密码");
                return;
            }
            // 判断两次密码是否一致
            if (!one.equals(two)) {
                DeviceUtil.showSoftKeyBoard(activity, etSecondPwd);
                Toaster.show(activity, R.string.pwd_not_same);
                return;
            }
        }
        if (selCalllogs == null || selCalllogs.size() == 0) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        // With no cloud data there is nothing to decrypt, so the export starts at once. Otherwise
        // the typed password must first unlock the cloud data.
        if (serverData == null || serverData.length() <= 0) {
            startExpt();
        } else {
            parseServerData(one);
        }
    }

    private void startBackupWithoutEncrypt() {
        if (selCalllogs == null || selCalllogs.size() == 0) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        String prefix = "start_with_";
        // Only plain cloud data is decoded here. Encrypted cloud data is left undecoded on this
        // path, so serverCalllogs stays as it was and the merge in startUpload sees no cloud
        // records from it.
        if (serverData != null && serverData.startsWith(prefix)) {
            // serverData itself is overwritten with the text after the prefix, so a second press
            // would find no prefix and would not decode again.
            serverData = serverData.substring(prefix.length());
            BackupDataMgr dataMgr = new BackupDataMgr();
            serverCalllogs = dataMgr.parseCalllogData(serverData);

        }
        startExpt();
    }

    private void parseServerData(String pwd) {
        String newData = serverData.replaceAll("u005C", "/");
        String prefix = "start_with_";
        String dec;
        try {
            // 解密数据
            dec = Des3Tool.des3DecodeCBC(pwd, newData);
            // The "start_with_" marker proves that the password was right. Without it the export
            // stops, a toast is shown, and nothing is uploaded.
            if (!dec.startsWith(prefix)) {
                Toaster.show(activity, R.string.calllog_pwd_input_err);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, R.string.calllog_pwd_input_err);
            return;
        }
        // Strips the marker so that only the packed record text reaches parseCalllogData.
        dec = dec.substring(prefix.length());
        BackupDataMgr dataMgr = new BackupDataMgr();
        serverCalllogs = dataMgr.parseCalllogData(dec);
        startExpt();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        // Drops any pending progress messages, so a final message cannot start an upload after the
        // activity finishes.
        pbHandler.removeCallbacksAndMessages(null);
        finish();
    }

    private void startExpt() {
        // The dialog is built on the main thread before the worker starts, so maxValue is set
        // before the first message arrives.
        showExptDlg(selCalllogs.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                startExptCalllogs();
            }
        }).start();
    }

    // 开始读取导出解析通话记录
    private void startExptCalllogs() {
        bkCalllogs.clear();
        int i = 0;
        for (CallRec r : selCalllogs) {
            // Adds each CallRec to the Calllog list as it is. Each message carries the running
            // count in arg1 and the record name in obj; for 3 records the messages hold arg1
            // values 1, 2 and 3, and the third one starts the upload.
            bkCalllogs.add(r);
            i++;
            Message msg = pbHandler.obtainMessage();
            msg.arg1 = i;
            msg.obj = r.getName();
            pbHandler.sendMessage(msg);
        }
    }

    /**
     * 检查通话记录是否已在列表中
     */
    private boolean isContain(Calllog l, ArrayList<Calllog> list) {
        // Two records are equal when date, formatted number and duration all match, with two nulls
        // counting as a match and one null counting as a mismatch. Name and type are ignored, so
        // two calls at the same date, with the same number and the same duration but different
        // names, count as one.
        for (Calllog j : list) {
            String d = l.getDate();
            // Both numbers go through PhoneNumFormatTool.format, so two spellings of one number
            // that format the same way still match.
            String n = PhoneNumFormatTool.format(l.getPhoneNumber());
            String s = l.getDuration();
            String jdd = j.getDate();
            String jdn = PhoneNumFormatTool.format(j.getPhoneNumber());
            String jds = j.getDuration();
            boolean sameDate = false, sameNum = false, sameDur = false;

            if (d == null && jdd == null) {
                sameDate = true;
            } else {
                if (d != null && jdd != null) {
                    if (d.equals(jdd)) {
                        sameDate = true;
                    }
                }
            }
            if (n == null && jdn == null) {
                sameNum = true;
            } else {
                if (n != null && jdn != null) {
                    if (n.equals(jdn)) {
                        sameNum = true;
                    }
                }
            }
            if (s == null && jds == null) {
                sameDur = true;
            } else {
                if (s != null && jds != null) {
                    if (s.equals(jds)) {
                        sameDur = true;
                    }
                }
            }
            if (sameDate && sameNum && sameDur) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始上传通话记录数据
     */
    private void startUpload() {
        BackupDataMgr manager = new BackupDataMgr();
        ArrayList<Calllog> lastData = new ArrayList<>();
        // 云端已有数据时，合并云端记录与本地记录
        if (llSecondInput.getVisibility() == View.GONE
                || (chkEncrypt.getVisibility() == View.VISIBLE && chkEncrypt.isEnabled() == false
                && chkEncrypt.isChecked() == false)) {
            if (serverCalllogs != null) {
                // Cloud records are copied into Calllog objects first, so they come first in the
                // merged list and a local duplicate is dropped in their favour.
                for (CloudCalllog c : serverCalllogs) {
                    Calllog l = new Calllog();
                    l.setName(c.getName());
                    l.setType(c.getType());
                    l.setDate(c.getDate());
                    l.setDuration(c.getDuration());
                    l.setPhoneNumber(c.getPhoneNumber());
                    lastData.add(l);
                }
            }
            for (Calllog j : bkCalllogs) {
                // Each check scans the whole growing list, so duplicates within the local
                // selection are also dropped.
                boolean isExisted = isContain(j, lastData);
                if (!isExisted) {
                    lastData.add(j);
                }
            }
        } else if (llSecondInput.getVisibility() != View.GONE) {
            // 云端无数据，直接备份读取的通话记录
            for (Calllog j : bkCalllogs) {
                lastData.add(j);
            }
        }
        // If the merge yields nothing, the upload is skipped and the sync dialog shown by
        // pbHandler is closed.
        if (lastData.size() == 0) {
            Toaster.show(activity, "无通话记录数据");
            ProgressDlg.getInstance().dismiss();
            return;
        }

        String data = manager.packageCalllogInfoData(lastData);
        try {
            String enc = null;
            String prefix = "start_with_";
            // The "start_with_" marker goes in front of the packed data in both branches. It lets
            // a later download tell plain data from encrypted data and check a password after
            // decryption.
            if (chkEncrypt.isChecked()) {
                enc = etFirstPwd.getText().toString();
                // 数据加密
                String des = Des3Tool.des3EncodeCBC(enc, prefix + data);
                // 替换特殊字符
                des = des.replaceAll("/", "u005C");
                data = des;
            } else {
                data = prefix + data;
            }
            postData(RequestParamBuilder.buildUploadCalllogDataParams(data));
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, "加密失败");
            ProgressDlg.getInstance().dismiss();
            return;
        }
    }

    /**
     * 上传数据到云端
     */
    private void postData(String params) {
        RequestHttpClient.post(this, NetInterface.UPLOAD_CALLLOG_DATA, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Each callback returns early once the activity is finishing, so no toast or
                // dialog call touches a closing screen.
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                UploadCalllogRespon respon = ResponseParser.parseUploadCalllogRespon(response);
                // A retCode of 0 counts as success; any other value shows the server's message and
                // leaves the screen open so the user can try again.
                if (respon.getRetCode() == 0) {
                    ArrayList<String> phones = new ArrayList<>();
                    // Every selected record adds its formatted number, so a number that appears in
                    // several records is listed once per record.
                    for (CallRec c : selCalllogs) {
                        String p = c.getPhoneNumber();
                        String r = PhoneNumFormatTool.format(p);
                        phones.add(r);
                    }
                    if (phones.size() > 0) {
                        addCalllogUploadRec(phones);
                    }
                    // The result is set and the activity finished straight away, without waiting
                    // for the upload-record request below to finish.
                    setResult(RESULT_OK);
                    back();
                } else {
                    Toaster.show(activity, respon.getRetMsg());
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
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * 添加通话记录数据上传数据记录
     */
    private void addCalllogUploadRec(ArrayList<String> phones) {
        // 服务维护中则不上传记录
        if (CacheInfoTool.pickIsMaintenance()) {
            return;
        }

        String params = FileSvrRequestParamBuilder.buildAddCalllogUploadRecParams(phones);
        RequestHttpClient.post(this, FileServerInterface.getAddCalllogRecAddr(), params,
                new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailure(String error) {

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

    // 显示导出数据进度对话框
    private void showExptDlg(int total) {
        this.maxValue = total;
        this.readDlg = OperaProgDlg.getInstance(this);
        // The maximum is the number of selected records, which matches the largest arg1 the worker
        // will send.
        this.readDlg.buildProDlg(maxValue, null, 2, null);
        this.readDlg.show();
    }

    // 进度条
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null record name is shown as an empty string rather than being passed to the
            // dialog.
            String name = (String) msg.obj;
            if (name == null) {
                name = "";
            }
            readDlg.setProgress(msg.arg1, name);
            // Only the message for the last record ends reading. It closes the progress dialog,
            // shows the sync dialog and calls startUpload on the main thread, which can then read
            // the views.
            if (msg.arg1 == maxValue) {
                readDlg.dismiss();
                ProgressDlg.getInstance().show(activity, "正在同步数据到云端...", true);
                // 开始上传数据到服务端
                startUpload();

            }
        }

    };

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
