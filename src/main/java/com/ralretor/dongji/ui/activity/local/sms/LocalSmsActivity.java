/*
 * Lists the phone's text messages grouped into one row per conversation number, lets the user pick
 * conversations, and exports their messages to per-contact text files, to one CSV file, or to a
 * cloud upload screen. Raw messages are read into infos on a worker thread, and loadSMSHandler
 * then groups them on the main thread into list, with a count and the latest message for each row.
 * Selection lives in each Sms row's select flag plus selCount, and isSelect maps each raw message
 * back to its row by formatted number. File exports run on worker threads and report progress and
 * completion through pbHandler to the progress dialog. initData must run first, after the SMS
 * permission is granted on Android 6.0 and later, because it creates fileUtil and list, which
 * every later step uses.
 */
package com.ralretor.dongji.ui.activity.local.sms;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.csvreader.CsvWriter;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.SmsPicker;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.to.respon.bkData.QuerySmsDataResp;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.model.bean.vo.Sms;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.tool.PhoneNumFormatTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.SmsDetailActivity;
import com.ralretor.dongji.ui.activity.SmsImptWayListActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.sms.ExptToCloudSmsActivity;
import com.ralretor.dongji.ui.adapter.SmsListAdapter;
import com.ralretor.dongji.ui.view.ExptItemDlg;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.snackbar.CustomSnackbar;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.PermissionUtil;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions passes grant and deny results back to
 * onPermissionsGranted and onPermissionsDenied.
 */
public class LocalSmsActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {
    private Activity activity;
    private ImageButton ibBack,ibIknow,ibSelClose;
    private Button btnExport, btnSel, btnBatch, btnImpt;
    private ListView lvSms;
    private LinearLayout llTip;
    // 选择的联系人数目
    private int selCount = 0;
    /**
     * One row per distinct formatted phone number, built by loadSMSHandler. The select flag on
     * each row is the selection state that the export, cloud and detail paths read.
     */
    private ArrayList<Sms> list;
    /**
     * Raw messages from SmsPicker, assigned on a worker thread. The field stays null until the
     * first load finishes, which is why the export button checks for null before anything else.
     */
    private ArrayList<SmsInfo> infos;
    private SmsListAdapter adapter;
    private RelativeLayout rlSel;
    private TextView tvSelTitle;
    private OperaProgDlg dlg;
    private FileHelper fileUtil;
    /**
     * Set by startExportCsv or startExportFolder before the progress dialog and worker start. They
     * are read by showDlg, by the export methods and by the final toast in pbHandler.
     */
    private String fileName, dir;
    /**
     * The total message count of the selected conversations. It is set when an export menu item is
     * tapped and is used by showDlg as the progress bar maximum.
     */
    private int maxValue;
    private final int REQ_CODE_UPLOAD_SUC = 10002;
    private final int REQ_CODE_SET_PERMISSION = 10003;
    private final int REQ_CODE_IMPT_SMS = 10004;
    /**
     * These message codes are compared only inside pbHandler, so sharing a numeric value with a
     * request code has no effect.
     */
    private final int MSG_WHAT_PROGRESSING = 10001;
    private final int MSG_WHAT_FINISH = 10002;
    // 暂无记录
    private ImageView ivEmpt;
    private TextView tvEmpt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_sms);
        activity = this;
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_SMS)) {
                initData();
            } else {
                permissionCheck();
            }
        } else {
            initData();
        }
    }

    // 短信读写权限检查
    private void permissionCheck() {
        // EasyPermissions shows this rationale text before the system permission dialog.
        String perDesc = "该功能正常运行需要获取手机短信读写权限";
        EasyPermissions.requestPermissions(this, perDesc, 10005, PermissionUtil.PERMISSION_SMS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms != null && perms.contains(Manifest.permission.READ_SMS)) {
            initData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝").setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION).build().show();
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        btnExport = findViewById(R.id.btn_export_sms);
        lvSms = findViewById(R.id.lv_sms_bak);
        llTip = findViewById(R.id.ll_tip);
        ibIknow = findViewById(R.id.ib_i_know);
        rlSel = findViewById(R.id.rl_sel);
        ibSelClose = findViewById(R.id.ib_close);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
        btnBatch = findViewById(R.id.btn_batch);
        btnImpt = findViewById(R.id.btn_impt);
    }

    /**
     * Wires every button and list callback. It runs from initView, before the data exists, so each
     * handler must cope with list or adapter not yet being built.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // 进入批量选择
        btnBatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                for (Sms s : list) {
                    s.setSelect(false);
                    s.setShowChk(true);
                }
                adapter.notifyDataSetChanged();
                selCount = 0;
                btnSel.setText("取消");
                showBatchView();
            }
        });
        // 点击导出按钮
        btnExport
                .setOnClickListener(new View.OnClickListener() {

                    // Checks infos for null (not loaded yet) and for empty, then adds up
                    // getTotalNum over the selected rows. The total is therefore a message count,
                    // not a row count: two selected rows holding 3 and 5 messages give 8, which
                    // becomes the dialog title figure and the progress maximum.
                    public void onClick(View v) {
                        if (infos == null) {
                            Toaster.show(LocalSmsActivity.this,
                                    R.string.sms_not_exist);
                        } else {
                            if (infos.size() == 0) {
                                Toaster.show(LocalSmsActivity.this,
                                        R.string.sms_not_exist);
                            } else {
                                int totalNum = 0;
                                for (Sms s : list) {
                                    if (s.isSelect()) {
                                        totalNum += s.getTotalNum();
                                    }
                                }
                                if (totalNum == 0) {
                                    Toaster.show(LocalSmsActivity.this, R.string.none_sms_selected);
                                } else {
                                    showExptDlg(totalNum);
                                }
                            }
                        }
                    }
                });
        // The button label doubles as the toggle state. "全选" selects every row and sets selCount
        // to the list size, "取消" clears every row and sets it to zero, and any other label changes
        // nothing before the refresh.
        btnSel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (list != null && adapter != null) {
                    if (btnSel.getText().toString().equals("全选")) {
                        for (Sms s : list) {
                            s.setSelect(true);
                        }
                        selCount = list.size();
                        btnSel.setText("取消");
                    } else if (btnSel.getText().toString().equals("取消")) {
                        for (Sms s : list) {
                            s.setSelect(false);
                        }
                        selCount = 0;
                        btnSel.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    setSelCount();
                }
            }
        });
        // In selection mode a tap toggles the row. Otherwise it gathers every raw message whose
        // formatted number equals the tapped row's number. It hands them to the detail screen
        // through the CustomApp singleton, passing only the number as an intent extra.
        lvSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                } else {
                    Intent intent = new Intent(LocalSmsActivity.this, SmsDetailActivity.class);
                    // Both sides go through PhoneNumFormatTool so that the same number written in
                    // different formats still matches.
                    String phoneNum = PhoneNumFormatTool.format(list.get(position).getChatPhoneNum());
                    ArrayList<SmsInfo> infos = new ArrayList<SmsInfo>();
                    for (SmsInfo info : LocalSmsActivity.this.infos) {
                        String temp = PhoneNumFormatTool.format(info.getPhoneNumber());
                        if (phoneNum.equals(temp)) {
                            infos.add(info);
                        }
                    }
                    CustomApp.getInstance().setLocalSmsList(infos);
                    intent.putExtra("phone_num", phoneNum);
                    startActivity(intent);
                }
            }

        });
        // 长按开始选择
        lvSms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
                                           int i, long arg3) {
                CacheInfoTool.saveIsShowExptSmsTip(false);
                llTip.setVisibility(View.GONE);
                if (rlSel.getVisibility() == View.VISIBLE) {
                    hideBatchView();
                } else {
                    for (Sms s : list) {
                        s.setSelect(false);
                        s.setShowChk(true);
                    }
                    list.get(i).setSelect(true);
                    adapter.notifyDataSetChanged();
                    selCount = 1;
                    btnSel.setText("全选");
                    showBatchView();
                }
                return true;
            }
        });
        // 我知道了
        ibIknow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CacheInfoTool.saveIsShowExptSmsTip(false);
                llTip.setVisibility(View.GONE);
            }
        });
        ibSelClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closing the selection bar goes through resetOperaBtn, which restores the default
                // of every row selected with checkboxes hidden.
                rlSel.setVisibility(View.GONE);
                resetOperaBtn();
            }
        });
        btnImpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The result comes back to onActivityResult under REQ_CODE_IMPT_SMS, and RESULT_OK
                // triggers refreshSms.
                Intent it = new Intent(activity, SmsImptWayListActivity.class);
                startActivityForResult(it, REQ_CODE_IMPT_SMS);
            }
        });
    }

    /**
     * Flips one row and keeps selCount in step. The label becomes "取消" only when every row is
     * selected: with 5 rows and 4 selected, tapping the fifth makes selCount 5, which equals the
     * size, so the label switches to "取消".
     */
    private void onIvChkClick(int position) {
        if (list.get(position).isSelect()) {
            list.get(position).setSelect(false);
            selCount--;
        } else {
            list.get(position).setSelect(true);
            selCount++;
        }
        adapter.notifyDataSetChanged();
        if (selCount == list.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        setSelCount();
    }

    // 隐藏批量操作
    private void hideBatchView() {
        for (Sms s : list) {
            s.setSelect(true);
            s.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
        rlSel.setVisibility(View.GONE);
    }

    // 显示批量操作
    private void showBatchView() {
        rlSel.setVisibility(View.VISIBLE);
        setSelCount();
    }

    // 设置选择备份联系人数目
    private void setSelCount() {
        // The title text comes only from selCount, so every path that changes selections must
        // update selCount before calling this.
        tvSelTitle.setText("选中 " + selCount
                + " 人");
    }

    // 重置批量操作显示界面
    private void resetOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnSel.setText("取消");
        if (list != null) {
            for (Sms s : list) {
                s.setSelect(true);
                s.setShowChk(false);
            }
            selCount = list.size();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 显示导出菜单
    private void showExptDlg(final int count) {
        final ExptItemDlg edlg = ExptItemDlg
                .getInstance(this);
        String title = getResources().getString(R.string.export_sms) +
                "(" + getResources().getString(R.string.total) + " " + count + " " +
                getResources().getString(R.string.num_call_record) + " )";
        ArrayList<ExportOpera> list = new ArrayList<ExportOpera>();
        list.add(new ExportOpera(R.drawable.folder, getResources()
                .getString(R.string.export_folder)));
        list.add(new ExportOpera(R.drawable.file_csv, getResources()
                .getString(R.string.export_csv)));
        list.add(new ExportOpera(R.drawable.cloud_upload, getResources()
                .getString(R.string.upload_to_cloud)));
        edlg.buildDlg(R.drawable.item_export, title, list);
        edlg.setItemClickListener(new ExptItemDlg.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (infos.size() == 0) {
                    Toaster.show(LocalSmsActivity.this,
                            R.string.sms_not_exist);
                } else {
                    // Set before any export starts because showDlg reads it as the progress
                    // maximum.
                    maxValue = count;
                    switch (position) {
                        case 0:
                            // Both file exports need external storage; without it a tip is shown
                            // and nothing is written.
                            if (!DeviceUtil.isSDCardExist()) {
                                Toaster.show(LocalSmsActivity.this,
                                        R.string.check_sd_tip);
                            } else {
                                startExportFolder();
                            }
                            break;
                        case 1:
                            if (!DeviceUtil.isSDCardExist()) {
                                Toaster.show(LocalSmsActivity.this,
                                        R.string.check_sd_tip);
                            } else {
                                startExportCsv();
                            }
                            break;
                        case 2:
                            // Cloud upload is allowed only while LoginStatusMgr reports an active
                            // period. Otherwise a payment tip dialog opens instead of the server
                            // query.
                            if (LoginStatusMgr.getInstance().isInActiveTime()) {
                                chkServer();
                            } else {
                                PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        edlg.show();
    }

    /**
     * Handles the server query started by chkServer, ignoring results that arrive after the
     * activity starts finishing. retCode 0 passes the server's SMS data to startExpt2Cloud,
     * retCodes 116 and 117 each open PayTipDlg with a message, and any other code shows nothing.
     */
    private HttpResponseCallback checkServerRespCallback = new HttpResponseCallback() {

        @Override
        public void onSuccess(String content) {
            if (isFinishing()) return;
            if (content == null) return;
            QuerySmsDataResp resp = ResponseParser.parseQuerySmsDataResp(content);
            int retCode = resp.getRetCode();
            if (retCode == 0) {
                String serverData = resp.getSmsData();
                // This marker value is treated as no server data, so an empty string is passed on
                // instead.
                if (serverData.equals("start_with_[]")) {
                    serverData = "";
                }
                resp.getUserId();
                int code = resp.getRetCode();
                String msg = resp.getRetMsg();
                if (code == 0) {
                    // 获取服务器短信数据成功，跳转短信云备份界面
                    startExpt2Cloud(serverData);
                } else {
                    Toaster.show(activity, msg);
                }
            } else if (retCode == 116) {
                PayTipDlg.getInstance(activity).show("用户尚未购买私有云服务，现在去购买？");
            } else if (retCode == 117) {
                String tip = getResources().getString(R.string.out_time_tip);
                PayTipDlg.getInstance(activity).show(tip);
            }
        }

        @Override
        public void onFailure(String msg) {
            if (isFinishing()) return;
            Toaster.show(activity, msg);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) return;
            ProgressDlg.getInstance().dismiss();
        }
    };

    // 查询服务器上的短信数据
    private void chkServer() {
        ProgressDlg.getInstance().show(activity,
                getResources().getString(R.string.connecting), true);
        String url = NetInterface.LOAD_SMS_DATA;
        RequestHttpClient.post(this, url, RequestParamBuilder.buildDownloadSmsDataParams(), checkServerRespCallback);
    }

    /**
     * Links a raw message to a row by comparing formatted numbers, with a linear scan of list for
     * each call. An export therefore costs about messages times rows comparisons. It returns false
     * for a null message, an empty formatted number, or a number whose row is not selected.
     */
    private boolean isSelect(SmsInfo info) {
        if (info != null) {
            String phoneNum = PhoneNumFormatTool.format(info.getPhoneNumber());
            if (phoneNum != null && phoneNum.length() > 0) {
                for (Sms sms : list) {
                    String temp = PhoneNumFormatTool.format(sms.getChatPhoneNum());
                    if (sms.isSelect() && temp.equals(phoneNum)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 启动云备份界面
     */
    private void startExpt2Cloud(String serverData) {

        Intent it = new Intent(this,
                ExptToCloudSmsActivity.class);
        ArrayList<SmsInfo> smsInfoList = new ArrayList<SmsInfo>();
        for (SmsInfo info : infos) {
            if (isSelect(info)) {
                smsInfoList.add(info);
            }
        }
        ArrayList<String> selectedPhoneNumList = new ArrayList<>();
        for (Sms sms : list) {
            if (sms.isSelect()) {
                // 转化手机号码格式
                selectedPhoneNumList.add(PhoneNumFormatTool.format(sms.getChatPhoneNum()));
            }
        }

        CustomApp.getInstance().setLocalSmsList(smsInfoList);
        CustomApp.getInstance().setSelectedSmsPhoneNumList(selectedPhoneNumList);
        CustomApp.getInstance().setServerData(serverData);
        startActivityForResult(it, REQ_CODE_UPLOAD_SUC);
    }

    // 主界面数据初始化
    private void initData() {
        // Export stays disabled until loadSMSHandler finishes. list starts empty, so initSms takes
        // the worker-thread path.
        fileUtil = new FileHelper();
        btnExport.setEnabled(false);
        list = new ArrayList<Sms>();
        rlSel.setVisibility(View.GONE);
        // 获得手机短信信息
        initSms();
    }

    // 初始化手机短信信息
    private void initSms() {
        if (list != null && list.size() > 0) {
            loadSMSHandler.sendEmptyMessage(WHAT_LOAD_SMS);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    infos = SmsPicker.getInstance(activity).getSmsInfo();
                    loadSMSHandler.sendEmptyMessage(WHAT_LOAD_SMS);
                }
            }).start();
        }
    }

    /**
     * 获取最新的一条短信
     */
    private SmsInfo getLastestSms(String chatPhoneNum) {
        SmsInfo sms = null;
        if (chatPhoneNum != null && chatPhoneNum.length() > 0) {
            ArrayList<SmsInfo> temp = new ArrayList<>();
            long lastestTime = 0;
            for (SmsInfo info : infos) {
                String formattedNum = PhoneNumFormatTool.format(info.getPhoneNumber());
                if (chatPhoneNum.equals(formattedNum)) {
                    String time = info.getDate();
                    if (time != null && time.length() > 0) {
                        long l = Long.parseLong(time);
                        if (l >= lastestTime) {
                            lastestTime = l;
                            temp.add(info);
                        }
                    }
                }
            }

            for (SmsInfo s : temp) {
                if (s.getDate().equals(lastestTime + "")) {
                    sms = s;
                    break;
                }
            }
        }
        return sms;
    }

    private void initView() {
        // immersionBar comes from the base activity and fits the status bar to the toolbar.
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        rlSel.setVisibility(View.GONE);
        // Ripple drawables are applied only on Lollipop or later, where they are supported.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvSms.setSelector(R.drawable.ripple_bg_white);
            btnExport.setBackgroundResource(R.drawable.ripple_bg);
        }
        hideEmpt();
        // Batch mode stays disabled until loadSMSHandler has built the list.
        btnBatch.setEnabled(false);
    }

    private void showEmpt() {
        ivEmpt.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpt() {
        ivEmpt.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.GONE);
    }

    // 启动导出CSV备份操作
    private void startExportCsv() {
        final String curTime = TimeUtil.getCurrentTime();
        String sub = "短信备份" + curTime;
        String ext = ".csv";
        fileName = sub + ext;
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "短信";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportSmsCsv(curTime);
            }
        }).start();
    }

    // 启动导出文本备份操作
    private void startExportFolder() {
        final String curTime = TimeUtil.getCurrentTime();
        String sub = "短信备份" + curTime;
        fileName = sub;
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "短信";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportSmsFolder(curTime);
            }
        }).start();
    }

    // 导出短信联系人到TXT文本中
    private void exportSmsFolder(String curTime) {
        fileUtil.createFolder(dir + File.separator + fileName);
        boolean exptFailed = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        try {
            int cunt = 0;
            for (SmsInfo info : infos) {
                if (isSelect(info)) {
                    String number = info.getPhoneNumber();
                    String name = ContactPicker.getInstance(activity).getContactNameByPhoneNum(number);
                    String txtName;
                    if (name != null) {
                        txtName = name + ".txt";
                    } else {
                        txtName = number + ".txt";
                    }
                    // 获取指定文件名的文件，不存在则自动创建
                    File fold = fileUtil.createFile(dir + File.separator
                            + fileName, txtName);
                    // Append mode lets each later message for the same contact add to the file
                    // instead of replacing it.
                    FileWriter fw = new FileWriter(fold, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    if (info.getType().equals("2")) {
                        bw.write("本机号码： " + info.getSmsbody());
                    } else {
                        if (name != null) {
                            bw.write(name + "： " + info.getSmsbody());
                        } else {
                            bw.write(number + "： " + info.getSmsbody());
                        }
                    }
                    bw.newLine();
                    // The date field is read as epoch milliseconds. A non-numeric date throws
                    // here, which ends the export as failed.
                    String time = simpleDateFormat.format(new Date(Long
                            .parseLong(info.getDate())));
                    bw.write("时间：" + time);
                    bw.newLine();
                    bw.write("----------------------------------------------");
                    bw.newLine();

                    // Writers are opened and closed once per message, so each block is on disk
                    // before the progress update is sent.
                    bw.flush();
                    fw.flush();
                    bw.close();
                    fw.close();
                    cunt++;
                    // Each progress message carries the running count and the contact name, which
                    // may be null; pbHandler replaces null with an empty string.
                    Message msg = pbHandler.obtainMessage();
                    msg.arg1 = cunt;
                    msg.obj = name;
                    msg.what = MSG_WHAT_PROGRESSING;
                    pbHandler.sendMessage(msg);
                }
            }
            // 添加导出记录
            ExptRecService service = new ExptRecService(this);
            service.addRec(new ExptRec(1, curTime, dir + File.separator
                    + fileName));
        } catch (Exception e) {
            e.printStackTrace();
            exptFailed = true;
        }
        // Sent whether or not the export succeeded; arg1 of 1 means failure and 0 means success.
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        msg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(msg);
    }

    // 导出查询到的短信联系人到CSV表格中（csv文件使用电子表格直接打开）
    private void exportSmsCsv(String curTime) {

        fileUtil.createFile(dir, fileName);
        boolean exptFailed = false;
        try {
            // 设置输出文件格式并指定文件路径
            CsvWriter wr = new CsvWriter(dir + File.separator + fileName, ',',
                    Charset.forName("UTF-8"));
            int cunt = 0;
            for (SmsInfo info : infos) {
                if (isSelect(info)) {
                    info.getName();
                    String number = info.getPhoneNumber();
                    String smsbody = info.getSmsbody();
                    String date = info.getDate();
                    String type = info.getType();
                    String read = info.getRead();
                    String center = info.getServiceCenter();
                    // 如果短信内容中含有英文逗号
                    smsbody = smsbody.replaceAll(",", "c-o-m-m-a");
                    // 如果短信内容中含有中文输入法下的逗号
                    smsbody = smsbody.replaceAll("，", "C-O-M-M-A");
                    // 如果短信内容中含有换行符，替换掉
                    smsbody = smsbody.replaceAll("\n", "u-0-0-0-a");
                    // 如果短信内容中含有制表符，替换掉
                    smsbody = smsbody.replaceAll("\t", "u-0-0-0-9");
                    // 如果短信内容中含有回车符，替换掉
                    smsbody = smsbody.replaceAll("\r", "u-0-0-0-d");
                    // 根据号码获取联系人姓名
                    String tempNum = ContactPicker.getInstance(this).getContactNameByPhoneNum(number);

                    String[] content = {tempNum, number, smsbody, date, type, read, center};
                    try {
                        wr.writeRecord(content);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The rethrow sends a write failure to the outer catch, which marks the
                        // export as failed and skips the export record.
                        throw e;
                    }
                    cunt++;
                    Message msg = pbHandler.obtainMessage();
                    msg.arg1 = cunt;
                    msg.obj = tempNum;
                    msg.what = MSG_WHAT_PROGRESSING;
                    pbHandler.sendMessage(msg);
                }
            }
            // The writer is flushed and closed only on the success path, before the export record
            // is stored.
            wr.flush();
            wr.close();
            // 添加导出记录
            ExptRecService service = new ExptRecService(this);
            service.addRec(new ExptRec(1, curTime, dir + File.separator
                    + fileName));
        } catch (Exception e) {
            e.printStackTrace();
            exptFailed = true;
        }
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        msg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(msg);
    }

    // 显示导出进度
    private void showDlg() {
        dlg = OperaProgDlg.getInstance(this);
        String tip = dir + File.separator + fileName;
        dlg.buildProDlg(maxValue, tip, 0, null);
        dlg.show();
    }

    /**
     * Created on the main thread, so messages sent by the export workers are handled there, where
     * it is allowed to touch dlg and show toasts. A progress message updates the bar; the finish
     * message shows a success or failure toast and closes the dialog.
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_PROGRESSING) {
                String name = (String) msg.obj;
                if (name == null) {
                    name = "";
                }
                dlg.setProgress(msg.arg1, name);
            } else if (msg.what == MSG_WHAT_FINISH) {
                if (msg.arg1 != 0) {
                    Toaster.show(activity, "导出失败");
                } else {
                    Toaster.show(activity,
                            "导出至:" + fileName);
                }
                dlg.dismiss();
            }
        }
    };

    // 禁止长按menu键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getRepeatCount() > 0
                && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_UPLOAD_SUC) {
            if (resultCode == RESULT_OK) {
                String tip = getResources().getString(R.string.asynced_to_cloud_server);
                CustomSnackbar.show(activity, ibBack, tip);
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            // On return from settings, the screen reloads if the permission is now held and closes
            // otherwise.
            if (PermissionUtil.hasSmsPermission(this)) {
                initData();
            } else {
                finish();
            }
        } else if (requestCode == REQ_CODE_IMPT_SMS) {
            if (resultCode == RESULT_OK) {
                refreshSms();
            }
        }
    }

    /**
     * 导入短信后刷新
     */
    private void refreshSms() {
        resetOperaBtn();
        hideEmpt();
        if (list != null) {
            list.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                infos = SmsPicker.getInstance(activity).getSmsInfo();
                loadSMSHandler.sendEmptyMessage(WHAT_LOAD_SMS);
            }
        }).start();
    }

    private void back() {
        // While selection mode shows, back only leaves that mode. Otherwise pending pbHandler
        // messages are removed before finishing, so no progress update reaches a closing screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            hideBatchView();
        } else {
            pbHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    private final int WHAT_LOAD_SMS = 1001;
    /**
     * Ignores message.what and rebuilds the rows from infos. Formatted numbers are collected with
     * duplicates and de-duplicated through a HashSet, and each row's count comes from
     * Collections.frequency. Example: numbers A, B, A give rows A with count 2 and B with count 1.
     * Every new row starts selected with its checkbox hidden, and selCount matches the list size.
     * Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler loadSMSHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
                if (infos.size() == 0) {
                    rlSel.setVisibility(View.GONE);
                    showEmpt();
                } else {
                    // 获取所有的号码
                    ArrayList<String> numList = new ArrayList<String>();
                    for (SmsInfo info : infos) {
                        String num = info.getPhoneNumber();
                        if (num != null) {
                            // 转化手机号码格式
                            num = PhoneNumFormatTool.format(num);
                            numList.add(num);
                        }
                    }
                    // 去重号码
                    HashSet<String> numHashSet = new HashSet<String>(numList);

                    Iterator<String> it = numHashSet.iterator();
                    while (it.hasNext()) {
                        // 转化手机号码格式
                        String num = PhoneNumFormatTool.format(it.next());
                        // 号码对应的短信总数
                        int count = Collections.frequency(numList, num);
                        SmsInfo sms = getLastestSms(num);
                        if (sms != null) {
                            String msgContent = sms.getSmsbody(); //消息内容
                            String msgTime = sms.getDate(); //消息发送时间
                            String msgType = sms.getType(); //消息类型
                            // A row with a latest message shows its body, time and type; a row
                            // with no dated message gets nulls for those three fields.
                            list.add(new Sms(num, count, true, false,
                                    msgContent, msgTime, msgType));
                        } else {
                            list.add(new Sms(num, count, true, false,
                                    null, null, null));
                        }
                    }
                    // Sorting is needed because HashSet iteration gives the rows no stable order.
                    ObjSortTool.sortSmsList(list);
                    adapter = new SmsListAdapter(LocalSmsActivity.this, list);
                    lvSms.setAdapter(adapter);
                    btnBatch.setEnabled(true);
                    btnExport.setEnabled(true);
                    selCount = list.size();
                    if (list.size() > 0) {
                        // The tip shows only while the cached flag says it has not been dismissed;
                        // the long press and the dismiss button clear that flag.
                        if (CacheInfoTool.pickIsShowExptSmsTip()) {
                            llTip.setVisibility(View.VISIBLE);
                        } else {
                            llTip.setVisibility(View.GONE);
                        }
                    }
                }
            return false;
        }
    });
}
