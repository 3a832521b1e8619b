/*
 * Exports selected phone or SIM contacts to cloud storage, merged with whatever contact data the
 * server already holds. initData reads the server blob from CustomApp and picks a mode: plain blob
 * with the "start_with_" prefix, encrypted blob needing the data password, or no blob, where a new
 * password may be set. The start button decodes and parses server contacts as needed. startExpt
 * then reads each contact's details on a worker thread, reporting through pbHandler, and the last
 * progress message triggers startUpload, which merges, optionally encrypts and posts the data.
 */
package com.ralretor.dongji.ui.activity.cloud.contact;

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
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadContactRespon;
import com.ralretor.dongji.model.bean.vo.Person;
import com.ralretor.dongji.model.bean.vo.cloud.CloudContact;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.address.NetInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.passwordView.PasswordInputView;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 联系人->导出到云存储器
 */
public class ExptToCloudContactActivity extends BaseGestureActivity {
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
     * Raw cloud payload. A value starting with "start_with_" is plain text; any other non-empty
     * value is treated as Des3Tool ciphertext with '/' replaced by "u005C".
     */
    private String serverData;//服务端联系人数据

    /**
     * Parsed server contacts. It stays null when nothing was parsed, and startUpload then sends
     * only local contacts.
     */
    private ArrayList<CloudContact> serverContacts;

    private ArrayList<Person> selContacts;//选中要上传的联系人

    /**
     * Any non-zero value reads from the SIM in startExptContacts.
     */
    private int dataSrc;//0:手机通讯录 1:SIM卡

    private OperaProgDlg readDlg;

    /**
     * Filled by startExptContacts on the worker thread, then read by startUpload and postData on
     * the main thread after the final progress message.
     */
    private ArrayList<Contact> bkContacts;

    /**
     * Total for the progress dialog. The handler starts the upload when a message's arg1 equals
     * it.
     */
    private int maxValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expt_to_cloud_contact);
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
        // Shows the soft keyboard for the first password field 500 ms later, called from the
        // Timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceUtil.showSoftKeyBoard(activity, etFirstPwd);
            }
        }, 500);
    }

    private void initData() {
        // May be null or empty; both start paths check this before exporting.
        selContacts = CustomApp.getInstance().getLocalContacts();
        // Defaults to 0, meaning phone contacts, when the extra is missing.
        dataSrc = getIntent().getIntExtra("contact_data_src", 0);

        serverData = CustomApp.getInstance().getServerData();
        String prefix = "start_with_";
        if (serverData != null && serverData.length() > 0) {
            // Plain server data: no password is needed, so the encrypt option is hidden, unchecked
            // and disabled, which routes the button to startBackupWithoutEncrypt.
            if (serverData.startsWith(prefix)) {
                tvTitle.setText(R.string.upload_to_cloud);
                llEncrypt.setVisibility(View.GONE);
                chkEncrypt.setEnabled(false);
                chkEncrypt.setChecked(false);
                chkEncrypt.setTextColor(getResources().getColor(R.color.txt_gray));
                btnStart.setEnabled(true);
            } else {
                // Encrypted server data: only one password field remains, and the button stays
                // disabled until the watcher on etFirstPwd decodes the data with the typed
                // password.
                tvTitle.setText("输入数据密码");
                llSecondInput.setVisibility(View.GONE);
                chkEncrypt.setVisibility(View.GONE);
                llChkEncrypt.setVisibility(View.GONE);
                btnStart.setEnabled(false);
            }
        } else {
            // No server data: both password fields stay visible, and the encrypt checkbox decides
            // whether a password is used.
            tvTitle.setText("设置云端联系人数据密码");
            btnStart.setEnabled(true);
        }
        bkContacts = new ArrayList<>();
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        tvTitle = findViewById(R.id.tv_title);
        etFirstPwd = findViewById(R.id.passwordInputView0);
        etSecondPwd = findViewById(R.id.passwordInputView1);
        llSecondInput = findViewById(R.id.ll_second_input);
        chkSrcPwd = findViewById(R.id.chk_is_show_src);
        btnStart = findViewById(R.id.btn_start_expt);
        chkEncrypt = findViewById(R.id.chk_is_encrypt);
        llChkEncrypt = findViewById(R.id.ll_chk);
        llEncrypt = findViewById(R.id.ll_encrypt);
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
                etFirstPwd.setShowSrc(isChecked);
                etSecondPwd.setShowSrc(isChecked);
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox alone picks the path. In plain-data mode initData has forced it
                // unchecked.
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
                // 云端数据已加密时，输满6位即校验密码
                if (llSecondInput.getVisibility() != View.VISIBLE) {
                    // Whenever exactly six characters are present, the whole server blob is
                    // decrypted. A wrong password shows the error toast from decodeServerData, and
                    // any other length just disables the button.
                    if (s.length() == 6 && decodeServerData(s.toString()) != null) {
                        DeviceUtil.hideSoftKeyBoard(activity);
                        btnStart.setEnabled(true);
                    } else {
                        btnStart.setEnabled(false);
                    }
                }
            }
        });
        chkEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning encryption on clears both fields and turns off plain-text display, so a
                // fresh password must be typed.
                if (isChecked) {
                    llEncrypt.setVisibility(View.VISIBLE);
                    etSecondPwd.setText("");
                    etFirstPwd.setText("");
                    chkSrcPwd.setChecked(false);
                } else {
                    llEncrypt.setVisibility(View.GONE);
                }
                // The button is enabled either way; startBackupWithEncrypt checks the password
                // lengths again.
                btnStart.setEnabled(true);
            }
        });
    }

    /**
     * 用数据密码解密云端数据，密码错误返回null
     */
    private String decodeServerData(String pwd) {
        String prefix = "start_with_";
        try {
            // Uploads store ciphertext with '/' replaced by "u005C" (see startUpload); this
            // reverses the swap before Base64 decoding.
            String dec = Des3Tool.des3DecodeCBC(pwd, serverData.replaceAll("u005C", "/"));
            // A wrong key can pass CBC padding and still give garbage, so the prefix check catches
            // that case. Both kinds of failure fall through to the toast and return null.
            if (dec.startsWith(prefix)) {
                return dec.substring(prefix.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toaster.show(activity, R.string.contact_pwd_input_err);
        return null;
    }

    private void startBackupWithEncrypt() {
        String one = etFirstPwd.getText().toString();
        String two = etSecondPwd.getText().toString();
        // Requires at least six characters in the first field.
        if (one.length() < 6) {
            Toaster.show(activity, "请输入密码");
            return;
        }
        // Confirmation is checked only while the second field is shown.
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
        if (selContacts == null || selContacts.size() == 0) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }
        // With existing server data, the typed password must decode it. On failure
        // decodeServerData has already shown a toast, so this just returns.
        if (serverData != null && serverData.length() > 0) {
            String dec = decodeServerData(one);
            if (dec == null) {
                return;
            }
            serverContacts = new BackupDataMgr().parseContactInfoData(dec);
        }
        startExpt();
    }

    private void startBackupWithoutEncrypt() {
        if (selContacts == null || selContacts.size() == 0) {
            Toaster.show(activity, R.string.none_contact_selected);
            return;
        }
        String prefix = "start_with_";
        // Server contacts are parsed only when the data starts with the plain prefix; otherwise
        // serverContacts keeps its current value.
        if (serverData != null && serverData.startsWith(prefix)) {
            serverContacts = new BackupDataMgr().parseContactInfoData(serverData.substring(prefix.length()));
        }
        startExpt();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Returns true for every key, so all key events are consumed here, not only Back.
        return true;
    }

    private void back() {
        // Drops queued progress messages before finishing, so those already queued do not reach
        // startUpload.
        pbHandler.removeCallbacksAndMessages(null);
        finish();
    }

    private void startExpt() {
        // The dialog and maxValue are set on the main thread before the worker starts, so they
        // exist before the first message is handled.
        showExptDlg(selContacts.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                startExptContacts();
            }
        }).start();
    }

    // 开始读取要备份的联系人详细信息
    private void startExptContacts() {
        // Cleared so a repeated export does not keep contacts read in an earlier run.
        bkContacts.clear();
        ContactPicker picker = ContactPicker.getInstance(activity);
        int i = 0;
        for (Person p : selContacts) {
            // A null lookup is skipped but still counted, so progress still reaches maxValue and
            // the upload starts.
            Contact c = dataSrc == 0 ? picker.queryContactInfo(p.getId()) : picker.querySimContact(p.getId());
            if (c != null) {
                bkContacts.add(c);
            }
            i++;
            // Each message carries the 1-based count in arg1 and the name in obj. With three
            // contacts, the third message has arg1 3, equal to maxValue.
            Message msg = pbHandler.obtainMessage();
            msg.arg1 = i;
            msg.obj = p.getName();
            pbHandler.sendMessage(msg);
        }
    }

    /**
     * 检查联系人是否已在列表中(姓名和手机号码都相同)
     */
    private boolean isContain(Contact c, ArrayList<Contact> list) {
        for (Contact l : list) {
            // Both sides are compared by their String.valueOf text, so null names compare equal as
            // "null" instead of throwing. Phones are compared as a whole through that same text.
            if (String.valueOf(c.getContactName()).equals(String.valueOf(l.getContactName()))
                    && String.valueOf(c.getContactPhones()).equals(String.valueOf(l.getContactPhones()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始上传联系人数据：云端已有联系人与本地选中联系人合并，姓名和号码相同的只保留一个
     */
    private void startUpload() {
        // Server contacts go in first, so when a local contact matches one by name and phones, the
        // server copy is kept.
        ArrayList<Contact> lastData = new ArrayList<>();
        if (serverContacts != null) {
            for (CloudContact cc : serverContacts) {
                Contact c = new Contact();
                c.setContactName(cc.getContactName());
                c.setContactPhones(cc.getContactPhones());
                c.setContactHomePhones(cc.getContactHomePhones());
                c.setContactEmails(cc.getContactEmails());
                c.setContactAddresses(cc.getContactAddresses());
                c.setContactOrganizs(cc.getContactOrganizs());
                c.setContactOrganizPosts(cc.getContactOrganizPosts());
                lastData.add(c);
            }
        }
        // Each local contact is checked against the growing list, so duplicates among the local
        // contacts are dropped as well.
        for (Contact c : bkContacts) {
            if (!isContain(c, lastData)) {
                lastData.add(c);
            }
        }

        String data = new BackupDataMgr().packageContactInfoData(lastData);
        String prefix = "start_with_";
        try {
            if (chkEncrypt.isChecked()) {
                // 数据加密，替换特殊字符
                data = Des3Tool.des3EncodeCBC(etFirstPwd.getText().toString(), prefix + data)
                        .replaceAll("/", "u005C");
            } else {
                // Plain uploads keep the prefix so initData recognizes them as unencrypted next
                // time.
                data = prefix + data;
            }
            postData(RequestParamBuilder.buildUploadContactDataParams(data));
        } catch (Exception e) {
            // postData never runs here, so the loading dialog shown by the handler is closed
            // directly.
            e.printStackTrace();
            Toaster.show(activity, "加密失败");
            ProgressDlg.getInstance().dismiss();
        }
    }

    /**
     * 上传数据到云端
     */
    private void postData(String params) {
        RequestHttpClient.post(this, NetInterface.UPLOAD_CONTACT_DATA, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Results that arrive while finishing are ignored; a null response returns without
                // a toast.
                if (isFinishing() || response == null) {
                    return;
                }
                UploadContactRespon respon = ResponseParser.parseUploadContactRespon(response);
                // retCode 0 is success. Only then are upload records added and RESULT_OK returned
                // before closing.
                if (respon.getRetCode() == 0) {
                    ArrayList<String> names = new ArrayList<>();
                    // The record lists only local contacts read in this run, not the server
                    // contacts merged into the upload.
                    for (Contact c : bkContacts) {
                        names.add(c.getContactName());
                    }
                    if (names.size() > 0) {
                        addContactUploadRec(names);
                    }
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
                // The loading dialog is closed here, and skipped once the activity is finishing.
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * 添加联系人数据上传记录
     */
    private void addContactUploadRec(ArrayList<String> names) {
        // 服务维护中则不上传记录
        if (CacheInfoTool.pickIsMaintenance()) {
            // During maintenance no record is posted; the contact upload itself has already
            // succeeded.
            return;
        }
        String params = FileSvrRequestParamBuilder.buildAddContactUploadRecParams(names);
        // All callbacks are empty, so the outcome of this request does not affect the finished
        // upload.
        RequestHttpClient.post(this, FileServerInterface.getAddContactRecAddr(), params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // 显示读取数据进度对话框
    private void showExptDlg(int total) {
        maxValue = total;
        readDlg = OperaProgDlg.getInstance(this);
        readDlg.buildProDlg(maxValue, null, 2, null);
        readDlg.show();
    }

    // 进度条
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String name = (String) msg.obj;
            readDlg.setProgress(msg.arg1, name == null ? "" : name);
            // The last message closes the read dialog, shows the loading dialog and starts the
            // upload. Both start methods reject an empty selection, so maxValue is at least 1
            // here.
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
        // The back gesture takes the same path as the Back key and the back button.
        back();
    }
}
