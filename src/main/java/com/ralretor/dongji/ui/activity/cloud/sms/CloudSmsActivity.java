/*
 * Shows the user's SMS backup fetched from the server as one row per formatted phone number, and
 * lets the user download it into the phone, export it to text files or CSV, or delete part of it.
 * refreshData posts the load request and checkServerResponseCallback passes the reply to
 * dealRespData. Unencrypted data is parsed there directly; otherwise a password screen parses it
 * and returns through onActivityResult. Both paths end in setSmsData, which builds the rows. The
 * flat message list cloudSmses and the row list list are shared state: a message counts as
 * selected when the row with its formatted number is selected, and every download, export and
 * delete filters cloudSmses that way.
 */
package com.ralretor.dongji.ui.activity.cloud.sms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.csvreader.CsvWriter;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.to.respon.bkData.QuerySmsDataResp;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadSmsRespon;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.model.bean.vo.Sms;
import com.ralretor.dongji.model.bean.vo.cloud.CloudSms;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.SmsInfoCache;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.sms.SmsImptMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.model.tool.PhoneNumFormatTool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.SmsDetailActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.CloudSmsRecsListAdapter;
import com.ralretor.dongji.ui.view.ExptItemDlg;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.dialog.SetDefSmsAppDialog;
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
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能：云端短信页面
 */
public class CloudSmsActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Serves only as a loading spinner. initView and onFinish keep the pull gesture disabled, so
     * refreshData is the only thing that switches the spinner on.
     */
    private SwipeRefreshLayout srlLoading;          // 加载
    private ImageButton ibBack;
    private TextView tvTitle;      // 标题
    private ListView lvSms;        // 内容列表
    /**
     * btnDel is visible only in selection mode; btnDown is enabled or disabled after each load,
     * depending on whether the login is within its active time.
     */
    private Button btnDown,
            btnDel;               // 下载,删除
    /**
     * Shown by setSmsData only when at least one row was built.
     */
    private RelativeLayout rlSmsBakBatch;         // 短信备份与删除
    private ImageView ivEmpty;     // 空内容提示图标
    private TextView tvEmpty;      // 空内容提示
    /**
     * Its visibility is the selection-mode flag that the click handlers, delData and back() all
     * test.
     */
    private RelativeLayout rlSel;         // 选择栏
    private ImageButton ibSelClose; // 关闭选择栏
    private TextView tvSelTitle;    // 选中显示
    /**
     * Its label doubles as state: the select-all label means the next tap selects every row, and
     * the cancel label means it clears them all.
     */
    private Button btnSel;          // 全选

    private CloudSmsRecsListAdapter adapter;
    /**
     * One row per distinct formatted number, holding the message count, the latest message preview
     * and the selection flag. Outside selection mode every row is kept selected, so download and
     * export act on all rows.
     */
    private ArrayList<Sms> list;    // 内容数据
    private CloudSmsActivity activity;

    /**
     * Number of selected rows. It equals list.size() whenever selection mode is left, and is shown
     * by setSelCount while the mode is on.
     */
    private int selCount = 0;                    // 选中联系人个数

    /**
     * Made visible only by onFailure of the load request; tapping it hides it again and repeats
     * refreshData.
     */
    private Button btnReload;

    /**
     * Flat list of every backed-up message. The rows in list are derived from it, and delete
     * replaces it with the surviving messages.
     */
    private ArrayList<CloudSms> cloudSmses;  // 云数据
    /**
     * Stays null when the server data carried the unencrypted prefix. When set, delSmsData
     * re-encrypts the remaining backup with it before uploading.
     */
    private String dataPwd;                             // 数据密码
    /**
     * Shares its value with MSG_WHAT_PROGRESSING. The two never meet, because one is an activity
     * request code and the other a Handler message code.
     */
    private final int REQ_PARSE_DATA = 10001;       // 数据解析处理码

    /**
     * Null unless the page was opened for one upload record. When present, setSmsData keeps only
     * messages whose numbers appear in it.
     */
    private ArrayList<String> contactUploadRecPhoneNumList;   // 联系人上传记录号码
    private final int REQ_CODE_SET_PERMISSION = 10002;

    /**
     * Refreshed in onResume on API 19 and above; it decides whether importing can start at once
     * and whether back() must hand the default SMS app back first.
     */
    private boolean isSysDefSmsApp = false;                     // 是否已设置为系统默认短信应用
    /**
     * Set by chooseApp so that onResume shows the "set as default" toast only once, after
     * returning from the system prompt.
     */
    private boolean isSetTip = false;
    /**
     * File-backed copy of the original default SMS package, so it survives even when the memory
     * cache in CacheInfoTool is empty.
     */
    private SmsInfoCache fileCache;
    /**
     * Set by importListener. back() reports RESULT_OK to the caller only when it is true.
     */
    private boolean isImptSuc = false;                  // 是否导入成功

    private FileHelper fileUtil;                    // 文件助手
    /**
     * Name of the current export: a folder name for the text export, a .csv file name for the CSV
     * export. It is also shown in the finish toast.
     */
    private String fileName;                        // 文件名称

    private OperaProgDlg dlg;                       // 操作进度弹出框
    /**
     * Total message count of the selected rows, set when an export option is picked and used as
     * the progress dialog maximum.
     */
    private int maxValue;                           // 最大值
    private String dir;
    /**
     * Handler message codes sent from the export threads. For MSG_WHAT_FINISH, arg1 is 0 on
     * success and 1 on failure.
     */
    private final int MSG_WHAT_PROGRESSING = 10001;
    private final int MSG_WHAT_FINISH = 10002;
    /**
     * 获取服务器上的最新云短信备份请求响应回调
     */
    private HttpResponseCallback checkServerResponseCallback = new HttpResponseCallback() {
        // The early isFinishing() checks stop this network callback from touching views after the
        // page has been closed.
        @Override
        public void onSuccess(String response) {
            if (isFinishing()) return;
            if (response == null) {
                showEmpty();
                return;
            }
            // Spaces are removed before the emptiness test, so a reply made only of spaces also
            // shows the empty view.
            response = response.replace(" ", "");
            if (response.length() == 0) {
                showEmpty();
                return;
            }
            btnReload.setVisibility(View.GONE);
            // Both code 0 and code 117 go to dealRespData, so whatever payload a 117 reply carries
            // is still handled, and a missing one ends in the empty view.
            QuerySmsDataResp respBean = ResponseParser.parseQuerySmsDataResp(response);
            int code = respBean.getRetCode();
            switch (code) {
                case 0:             // 操作成功
                    dealRespData(respBean);
                    break;
                case 116:       //用户尚未购买私有云服务，现在去购买？
                    PayTipDlg payTipDlg = PayTipDlg.getInstance(activity);
                    payTipDlg.show("用户尚未购买私有云服务，现在去购买？");
                    break;
                case 117:       //获取短信数据失败
                    dealRespData(respBean);
                    break;
                default:
                    Toaster.show(activity, respBean.getRetMsg());
            }
            // Re-evaluated after every successful reply, whatever the code, so the download button
            // follows the current active-time state.
            if (LoginStatusMgr.getInstance().isInActiveTime()) {
                btnDown.setEnabled(true);
            } else {
                btnDown.setEnabled(false);
            }
        }

        @Override
        public void onFailure(String respMsg) {
            if (isFinishing()) return;
            Toaster.show(activity, respMsg);
            // The reload button is the only retry path, because the pull-to-refresh gesture stays
            // disabled.
            btnReload.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) return;
            // Stops the spinner and turns the pull gesture back off after success or failure
            // alike.
            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };
    /**
     * Created on the main thread during activity construction, so its messages run on the UI
     * thread. This lets the export threads update the dialog safely through it.
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_PROGRESSING) {
                String name = (String) msg.obj;
                // obj carries the contact name found for the exported message, which is null when
                // the number has no contact, so an empty label is shown instead.
                if (name == null) name = "";
                dlg.setProgress(msg.arg1, name);
            } else if (msg.what == MSG_WHAT_FINISH) {
                // A nonzero arg1 means the export loop caught an exception. Files written before
                // the failure stay on disk.
                if (msg.arg1 != 0) {
                    Toaster.show(activity, "导出失败");
                } else {
                    Toaster.show(activity, "导出至:" + fileName);
                }
                dlg.dismiss();
            }
        }
    };
    /**
     * Only the success callback is handled; it marks the import so that back() can report
     * RESULT_OK.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onSuccess() {
            isImptSuc = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cloud_sms);
        // Both helpers are created before initView and initData, because initData reads fileCache
        // and the export methods use fileUtil.
        this.fileUtil = new FileHelper();
        this.fileCache = new SmsInfoCache();

        this.activity = CloudSmsActivity.this;

        initView();
        initData();
    }

    /**
     * 功能：初始化View
     */
    private void initView() {
        // Applies the immersive status bar settings to the toolbar. This is done before findView,
        // which binds the remaining views.
        immersionBar.titleBar(R.id.toolbar).init();
        this.findView();
        this.setListener();

        tvTitle.setText("云端短信");
        btnDel.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
        rlSmsBakBatch.setVisibility(View.GONE);
        //设置水波纹效果
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvSms.setSelector(R.drawable.ripple_bg_white);
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }
        this.hideEmpty();
        // Pull-to-refresh stays off; the spinner is driven only by refreshData and onFinish.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        this.btnReload.setVisibility(View.GONE);
    }

    /**
     * 功能：初始化数据
     */
    private void initData() {
        Intent it = this.getIntent();
        // Both extras are required. Together they switch the page into upload-record mode, which
        // filters messages by the given numbers and puts the formatted date in the title.
        if (it.hasExtra("phone_num_list") && it.hasExtra("date")) {
            contactUploadRecPhoneNumList = it.getStringArrayListExtra("phone_num_list");
            String date = it.getStringExtra("date");
            date = TimeUtil.formatDateAutoRemoveCurYear(date);
            tvTitle.setText("上传记录 ( " + date + " )");
        }

        isImptSuc = false;
        // Records the default SMS package before this app can become the default, so that resetApp
        // can hand it back later. The file cache is preferred over asking the system, because by
        // then the system answer may already be this app; the result is then written to both
        // caches.
        if (null == CacheInfoTool.pickDefaultSmsAppPkg()) {
            String defaultSmsAppPkg = fileCache.getDefaultSmsAppPkg();
            if (null == defaultSmsAppPkg) {
                defaultSmsAppPkg = Telephony.Sms.getDefaultSmsPackage(this);
            }
            CacheInfoTool.saveDefaultSmsAppPkg(defaultSmsAppPkg);
            fileCache.saveDefaultSmsAppPkg(defaultSmsAppPkg);
        }

        list = new ArrayList<>();
        adapter = new CloudSmsRecsListAdapter(this, list);
        // The list is still empty here, so selCount starts at 0 until setSmsData fills the rows.
        selCount = list.size();

        lvSms.setAdapter(adapter);

        // Starts the first load; every later reload comes only from the reload button.
        this.refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        srlLoading.setRefreshing(true);
        String url = NetInterface.LOAD_SMS_DATA;
        // The reply arrives asynchronously in checkServerResponseCallback, which both shows the
        // data and stops the spinner.
        RequestHttpClient.post(this, url, RequestParamBuilder.buildDownloadSmsDataParams(), checkServerResponseCallback);
    }

    /**
     * 功能：处理服务器返回的短信数据
     *
     * @param respBean
     */
    private void dealRespData(QuerySmsDataResp respBean) {
        // userId, code and msg are read but not used further; only data decides the path.
        String data = respBean.getSmsData();
        String userId = respBean.getUserId();
        int code = respBean.getRetCode();
        String msg = respBean.getRetMsg();
        if (data == null) {
            // When the server has no backup, an opened upload record can't show anything, so every
            // upload record is deleted: a null number list together with the all flag set to true.
            if (contactUploadRecPhoneNumList != null &&
                    contactUploadRecPhoneNumList.size() > 0) {
                delSmsUploadRec(null, true);
            }
            showEmpty();
            return;
        }

        // 判断有无数据
        data = data.replace(" ", "");       // 去空格
        if (data.length() == 0) {
            if (contactUploadRecPhoneNumList != null
                    && contactUploadRecPhoneNumList.size() > 0) {
                delSmsUploadRec(null, true);
            }
            showEmpty();
            return;
        }

        // 判断是否需要密码
        if (data.startsWith("start_with_")) {
            // Strips the 11-character prefix that marks unencrypted data, the same prefix that
            // delSmsData adds before uploading.
            data = data.substring(11);
            cloudSmses = new BackupDataMgr().parseSmsData(data);
            setSmsData();
        } else {
            // Data without the prefix is treated as encrypted. The password screen gets it through
            // CustomApp.setServerData rather than an Intent extra, and its result comes back in
            // onActivityResult.
            Intent it = new Intent(activity, InputCloudSmsPwdActivity.class);
            CustomApp.getInstance().setServerData(data);
            this.startActivityForResult(it, REQ_PARSE_DATA);
        }
    }

    /**
     * 功能：绑定控件
     */
    private void findView() {
        srlLoading = (SwipeRefreshLayout) this.findViewById(R.id.srl_loading);
        ibBack = (ImageButton) this.findViewById(R.id.ib_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        lvSms = (ListView) this.findViewById(R.id.lv_sms);
        btnDown = (Button) this.findViewById(R.id.btn_down);
        btnDel = (Button) this.findViewById(R.id.btn_del);
        rlSmsBakBatch = (RelativeLayout) this.findViewById(R.id.rl_sms_bak_batch);
        ivEmpty = (ImageView) this.findViewById(R.id.iv_empty);
        tvEmpty = (TextView) this.findViewById(R.id.tv_empty);
        rlSel = (RelativeLayout) this.findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) this.findViewById(R.id.ib_close);
        tvSelTitle = (TextView) this.findViewById(R.id.tv_sel_title);
        btnSel = (Button) this.findViewById(R.id.btn_sel);

        btnReload = (Button) this.findViewById(R.id.btn_reload);
    }

    /**
     * 功能：隐藏空数据提示
     */
    private void hideEmpty() {
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * 功能：显示空数据提示
     */
    private void showEmpty() {
        ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * 功能：设置组件监听器
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        lvSms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles selection mode. Leaving it re-selects every row and hides
                // the checkboxes, so download once again covers everything.
                if (rlSel.getVisibility() == View.VISIBLE) {
                    for (Sms s : list) {
                        s.setSelect(true);
                        s.setShowChk(false);
                    }
                    adapter.notifyDataSetChanged();
                    rlSel.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                } else {
                    // Entering the mode clears all selections and then selects only the pressed
                    // row, which is why selCount is set to 1 directly.
                    for (Sms s : list) {
                        s.setSelect(false);
                        s.setShowChk(true);
                    }
                    list.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    rlSel.setVisibility(View.VISIBLE);
                    selCount = 1;
                    setSelCount();
                    btnSel.setText("全选");
                    btnDel.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });
        lvSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the row; otherwise it opens the conversation for
                // that number.
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                } else {
                    gotoSmsDetailPage(position);
                }
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && adapter != null) {
                    // The button label is compared as text to decide whether this tap selects or
                    // clears every row; either way selCount is set to match, either the full row
                    // count or 0.
                    if (btnSel.getText().toString().equals("全选")) {
                        for (Sms sms : list) {
                            sms.setSelect(true);
                        }
                        selCount = list.size();
                        btnSel.setText("取消");
                    } else if (btnSel.getText().toString().equals("取消")) {
                        for (Sms sms : list) {
                            sms.setSelect(false);
                        }
                        selCount = 0;
                        btnSel.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    setSelCount();
                }
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperaDlg();
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delData();
            }
        });
        // Closes selection mode through resetOperaBtn, which restores the all-selected state.
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSel.setVisibility(View.GONE);
                resetOperaBtn();
            }
        });
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button first prevents a second tap while the new request is in
                // flight.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });
    }

    /**
     * 功能：跳转到短信详细页面
     *
     * @param position
     */
    private void gotoSmsDetailPage(int position) {
        // Opening a conversation requires the login to be within its active time; otherwise the
        // payment tip is shown and nothing opens.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg payTipDlg = PayTipDlg.getInstance(activity);
            payTipDlg.show(getResources().getString(R.string.out_time_tip));
            return;
        }
        Intent it = new Intent(activity, SmsDetailActivity.class);
        String chatPhoneNum = list.get(position).getChatPhoneNum();
        ArrayList<SmsInfo> smsList = new ArrayList<>();
        SmsInfo smsInfo;
        // Gathers every message whose formatted number equals the row's number. Rows exist only
        // after setSmsData, so cloudSmses is non-null whenever a row can be tapped.
        for (CloudSms cs : cloudSmses) {
            String phoneNum = PhoneNumFormatTool.format(cs.getPhoneNumber());
            if (chatPhoneNum.equals(phoneNum)) {
                smsInfo = new SmsInfo();
                smsInfo.setServiceCenter(cs.getServiceCenter());
                smsInfo.setRead(cs.getRead());
                smsInfo.setType(cs.getType());
                smsInfo.setDate(cs.getDate());
                smsInfo.setName(cs.getName());
                smsInfo.setPhoneNumber(cs.getPhoneNumber());
                smsInfo.setSmsbody(cs.getSmsbody());
                smsList.add(smsInfo);
            }
        }
        // The message list is passed through the application object instead of the Intent; only
        // the number goes in as the phone_num extra.
        CustomApp.getInstance().setLocalSmsList(smsList);
        it.putExtra("phone_num", chatPhoneNum);
        startActivity(it);
    }

    /**
     * Toggles one row and keeps selCount in step. Example: with 3 rows and 2 selected, tapping the
     * third makes selCount 3, which equals list.size(), so btnSel switches to its cancel label.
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

    /**
     * 功能：设置选中联系人个数文字
     */
    private void setSelCount() {
        // The count shown is the number of selected rows, one per phone number, not the number of
        // messages.
        tvSelTitle.setText("选中 " + selCount + " 人");
    }

    /**
     * 功能：选择模式下还原操作栏
     */
    private void resetOperaBtn() {
        // 重置选中联系人
        for (Sms s : list) {
            // Outside selection mode every row is selected and its checkbox hidden; the same reset
            // appears in the long-press handler and in back().
            s.setSelect(true);
            s.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
        rlSel.setVisibility(View.GONE);
        btnDel.setVisibility(View.GONE);

        // Keeps selCount equal to the row count, matching the all-selected state just restored.
        selCount = list.size();
    }

    /**
     * 功能：显示操作按钮
     */
    private void showOperaDlg() {
        // A null list means no load has completed yet, and an empty one means nothing remains, so
        // there is nothing to download.
        if (cloudSmses == null) {
            Toaster.show(activity, R.string.none_sms_selected);
            return;
        }
        if (cloudSmses.size() == 0) {
            Toaster.show(activity, R.string.none_sms_selected);
            return;
        }

        // Sums message counts, not rows. Example: selected rows with 2 and 1 messages give 3,
        // which downloadSms puts in the dialog title and later stores as maxValue.
        int total = 0;
        for (Sms _s : list) {
            if (_s.isSelect()) {
                total += _s.getTotalNum();
            }
        }
        if (total == 0) {
            Toaster.show(activity, R.string.none_sms_selected);
            return;
        }

        // Only the count is passed on; each action later finds the messages again through
        // isSelect.
        downloadSms(total);
    }

    /**
     * 功能：下载短信
     */
    private void downloadSms(final int totalCount) {
        // Offers three actions whose positions matter: 0 imports into the phone's SMS store, 1
        // writes text files into a folder, 2 writes a CSV file.
        ExptItemDlg exptUtil = ExptItemDlg.getInstance(this);
        String title = getResources().getString(R.string.download_sms)
                + "("
                + getResources().getString(R.string.total) + " "
                + totalCount + " "
                + getResources().getString(R.string.num_call_record)
                + " )";
        // This local list of dialog items shadows the row field list inside this method.
        ArrayList<ExportOpera> list = new ArrayList<>();
        list.add(new ExportOpera(R.drawable.ic_local_sms, getResources().getString(R.string.download_phone_sms)));
        list.add(new ExportOpera(R.drawable.folder, getResources().getString(R.string.export_folder)));
        list.add(new ExportOpera(R.drawable.file_csv, getResources().getString(R.string.export_csv)));
        exptUtil.buildDlg(R.drawable.item_import, title, list);
        exptUtil.setItemClickListener(new ExptItemDlg.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Stored for every choice so that showDlg can size the progress bar before either
                // export thread starts.
                maxValue = totalCount;
                switch (pos) {
                    case 0:     // 保存至本机
                        downloadToLocal();
                        break;
                    case 1:     // 导出到文件夹
                        // Both file exports write under the SD card root, so they stop with a tip
                        // when no card is present.
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            return;
                        }
                        startExportFolder();
                        break;
                    case 2:     // 导出到csv
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            return;
                        }
                        startExportCsv();
                        break;
                }
            }
        });
        exptUtil.show();
    }

    /**
     * 功能：下载到本地
     */
    private void downloadToLocal() {
        // Runtime permission checks exist only from API 23; older versions hold the SMS permission
        // from install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {        // ver >= 6.0
            if (EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_SMS)) {
                imptDataToLocal();
            } else {
                permissionCheck();
            }
        } else {
            imptDataToLocal();
        }
    }

    /**
     * 功能：检查权限
     */
    private void permissionCheck() {
        // Request code 10005 is not checked later; onPermissionsGranted looks only at which
        // permissions were granted.
        EasyPermissions.requestPermissions(this,
                "该功能正常运行需要获取手机短信读写权限", 10005,
                PermissionUtil.PERMISSION_SMS);
    }

    /*
     * 功能：由系统调用获取了权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms == null) return;
        // The import proceeds only when READ_SMS is among the granted permissions; other grants
        // are ignored.
        if (perms.contains("android.permission.READ_SMS")) {
            imptDataToLocal();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings screen returns with REQ_CODE_SET_PERMISSION. onActivityResult then checks
        // the permission again and either imports or closes the page.
        new AppSettingsDialog.Builder(this)
                .setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build().show();
    }

    ///////////////////////////////////导出到文件夹/////////////////////////////////////////////////


    /**
     * 开始导出到文件夹
     */
    private void startExportFolder() {
        // A timestamp makes the folder name unique for each export, so repeated exports don't mix
        // files.
        this.fileName = "云端短信备份" + TimeUtil.getCurrentTime();
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "短信";
        showDlg();
        // Writing runs on a worker thread, and all progress and the final result are sent back
        // through pbHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportSmsFolder();
            }
        }).start();
    }

    /**
     * 功能：显示备份对话框
     */
    private void showDlg() {
        // The maximum is maxValue, the message total of the selected rows, so the bar reaches its
        // end when every selected message is written.
        dlg = OperaProgDlg.getInstance(this);
        dlg.buildProDlg(maxValue, dir + File.separator + fileName, 0, null);
        dlg.show();
    }

    /**
     * 功能：导出到文件夹
     */
    private void exportSmsFolder() {
        // Creates one folder for this export and appends each selected message to a text file
        // named after its contact, or after its number when there is no contact. Any exception
        // stops the whole loop and reports failure.
        fileUtil.createFolder(dir + File.separator + fileName);
        boolean exptFailed = false;
        int progValue = 0;
        String phoneNum;
        String outputStr;
        String smsDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            for (CloudSms sms : cloudSmses) {
                if (isSelect(sms)) {
                    phoneNum = sms.getPhoneNumber();
                    String contactName = ContactPicker.getInstance(activity)
                            .getContactNameByPhoneNum(phoneNum);
                    // This local fileName is the per-conversation text file; the folder name stays
                    // in this.fileName.
                    String fileName;
                    if (contactName != null)
                        fileName = contactName + ".txt";
                    else fileName = phoneNum + ".txt";
                    String exportDir = dir + File.separator + this.fileName;
                    // Messages whose file would resolve outside the export folder are skipped
                    // without advancing progress. For example, a name containing ".." plus a
                    // separator can climb out of the folder.
                    if (!isInsideFolder(new File(exportDir), new File(exportDir, fileName))) {
                        continue;
                    }
                    File file = fileUtil.createFile(exportDir, fileName);
                    // Append mode lets every message of the same conversation accumulate in one
                    // file.
                    FileWriter fw = new FileWriter(file, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    String type = sms.getType();
                    // Type "2" is written with the own-number label; all other types use the
                    // contact name, or the number when there is no contact.
                    if (type.equals("2")) {      // 本机发出
                        outputStr = "本机号码： " + sms.getSmsbody();
                        bw.write(outputStr);
                    } else {
                        if (contactName != null) {
                            outputStr = contactName + "： " + sms.getSmsbody();
                            bw.write(outputStr);
                        } else {
                            outputStr = phoneNum + "： " + sms.getSmsbody();
                            bw.write(outputStr);
                        }
                    }
                    bw.newLine();
                    try {
                        // The date is parsed as epoch milliseconds. An unparsable value leaves the
                        // time line empty instead of failing the export.
                        smsDate = format.format(new Date(Long.parseLong(sms.getDate())));
                    } catch (NumberFormatException e) {
                        smsDate = "";
                    }
                    outputStr = "时间：" + smsDate;
                    bw.write(outputStr);
                    bw.newLine();
                    bw.write("----------------------------------------------");
                    bw.newLine();
                    // The writers are closed for every message because each message reopens its
                    // file in append mode.
                    bw.flush();
                    fw.flush();
                    bw.close();
                    fw.close();
                    // Counts only messages actually written, and the count goes to the dialog as
                    // arg1.
                    progValue++;
                    Message msg = pbHandler.obtainMessage();
                    msg.arg1 = progValue;
                    msg.obj = contactName;
                    msg.what = MSG_WHAT_PROGRESSING;
                    pbHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exptFailed = true;
        }
        // Always sent, even after a failure, so the dialog is dismissed in both cases.
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        msg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(msg);
    }

    /**
     * 功能：判断文件是否位于指定文件夹内
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        // Compares canonical paths with a trailing separator so a sibling folder sharing the
        // prefix is rejected. For example, with base "/a/b/", "/a/b/x.txt" passes while
        // "/a/bc/x.txt" does not.
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 开始导出到CSV
     */
    private void startExportCsv() {
        // One CSV file per export, named after the cloud-SMS label plus the current time.
        String currentTime = TimeUtil.getCurrentTime();
        this.fileName = this.getResources().getString(R.string.cloud_sms)
                + currentTime + ".csv";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "短信";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportSmsCsv();
            }
        }).start();
    }

    /**
     * 功能：导出到CSV文件
     */
    private void exportSmsCsv() {
        // Creates the file first and then writes one CSV record per selected message. Any failure,
        // including a rethrown write error, ends up in the outer catch and is reported as a failed
        // export.
        fileUtil.createFile(dir, this.fileName);
        boolean exptFailed = false;
        int progValue = 0;
        try {
            // Comma-delimited and written as UTF-8.
            CsvWriter wr = new CsvWriter(dir + File.separator + this.fileName
                    , ',', Charset.forName("UTF-8"));
            String name, phoneNum, body, date, type, read, serviceCenter;
            for (CloudSms sms : cloudSmses) {
                if (isSelect(sms)) {
                    name = sms.getName();
                    phoneNum = sms.getPhoneNumber();
                    body = sms.getSmsbody();
                    date = sms.getDate();
                    type = sms.getType();
                    read = sms.getRead();
                    serviceCenter = sms.getServiceCenter();

                    // 将逗号、换行、制表等特殊字符替换为占位文本
                    body = body.replaceAll(",", "c-o-m-m-a");
                    // Commas (ASCII and full-width), newlines, tabs and carriage returns in the
                    // body become fixed placeholder words, so every record stays on one line with
                    // a stable field count.
                    body = body.replaceAll("，", "C-O-M-M-A");
                    body = body.replaceAll("\n", "u-0-0-0-a");
                    body = body.replaceAll("\t", "u-0-0-0-9");
                    body = body.replaceAll("\r", "u-0-0-0-d");

                    // The stored name is replaced by a lookup in the phone's contacts, so the name
                    // column shows the current contact name or null.
                    name = ContactPicker.getInstance(activity).getContactNameByPhoneNum(phoneNum);
                    // Column order: name, number, body, date, type, read flag, service center.
                    String[] smsRecord = {name, phoneNum, body, date, type, read, serviceCenter};
                    try {
                        wr.writeRecord(smsRecord);
                        progValue++;
                        Message msg = pbHandler.obtainMessage();
                        msg.arg1 = progValue;
                        msg.obj = name;
                        msg.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The write error is rethrown so that the outer catch marks the export as
                        // failed, rather than only being logged here.
                        throw e;
                    }
                }
            }
            // Reached only when every record was written; flushing and closing make the file
            // complete on disk.
            wr.flush();
            wr.close();
        } catch (Exception e) {
            e.printStackTrace();
            exptFailed = true;
        }
        Message msg = pbHandler.obtainMessage();
        msg.what = MSG_WHAT_FINISH;
        msg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(msg);
    }

    /**
     * Imports only messages whose rows are selected. On API 19 and above this requires the app to
     * be the default SMS app.
     */
    private void imptDataToLocal() {
        ArrayList<CloudSms> selSmsList = new ArrayList<>();
        for (CloudSms sms : cloudSmses) {
            if (isSelect(sms)) {
                selSmsList.add(sms);
            }
        }
        if (selSmsList.size() == 0) {
            Toaster.show(activity, R.string.none_sms_selected);
            return;
        }

        // Before API 19 any app with the permission can write SMS, so the import starts at once.
        if (CustomApp.getInstance().getSysVerCode() < 19) {     // ver <= 4.3
            SmsImptMgr.getInstance(activity)
                    .setImportListener(importListener)
                    .startImptCloudSmsList(selSmsList);
            return;
        }
        // Already the default SMS app, as checked in onResume, so the import can start.
        if (isSysDefSmsApp) {       // 已设置为默认短信应用
            SmsImptMgr.getInstance(activity)
                    .setImportListener(importListener)
                    .startImptCloudSmsList(selSmsList);
            return;
        }
        // 系统版本在4.4以上
        boolean isNeedTip = CacheInfoTool.pickIsNeedSmsAppTip();
        // The explanatory dialog appears until the user ticks its do-not-show-again option; either
        // way chooseApp asks the system to switch. The import is not started here; the user starts
        // it again once onResume has set isSysDefSmsApp.
        if (isNeedTip) {
            new SetDefSmsAppDialog(activity, R.style.dialog, new SetDefSmsAppDialog.OnSetBtnClickListener() {
                @Override
                public void onClick(Dialog dlg, boolean isTipAgain) {
                    dlg.dismiss();
                    chooseApp();
                    if (isTipAgain == true) {   // 如果勾选不在提示
                        CacheInfoTool.saveIsNeedSmsAppTip(false);
                    }
                }
            }).show();
        } else {
            chooseApp();
        }
    }

    /**
     * 功能：删除数据
     */
    private void delData() {
        // Counts selected rows; with none selected nothing is deleted.
        int totalCount = 0;
        for (Sms _s : list) {
            if (_s.isSelect()) {
                ++totalCount;
            }
        }
        if (totalCount == 0) {
            Toaster.show(activity, R.string.none_sms_selected);
            return;
        }

        String msg;
        // Only the wording differs between selection mode and full mode; both paths delete the
        // selected rows.
        if (rlSel.getVisibility() == View.VISIBLE) {  // 选择栏显示,则是删除选中的短信备份数据
            msg = "确认删除选中的短信备份数据？";
        } else {
            msg = "确认删除短信备份数据？";
        }
        // Deletion starts only from the dialog's positive button.
        CommonDialog cd = new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delSmsData();
            }
        });
        cd.setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 功能：判断是否选择了
     */
    private boolean isSelect(CloudSms sms) {
        // Maps a message to its row by formatted number. A null message, or one whose formatted
        // number is null or empty, is never selected. Example: a message from a number whose row
        // is selected returns true, so all its messages share that row's selection.
        String cloudSmsNum;
        if (sms != null) {
            cloudSmsNum = PhoneNumFormatTool.format(sms.getPhoneNumber());
            if (cloudSmsNum != null && cloudSmsNum.length() > 0) {
                for (Sms s : list) {
                    boolean isSel = s.isSelect();
                    String infoNum = PhoneNumFormatTool.format(s.getChatPhoneNum());
                    if (isSel == true && infoNum.equals(cloudSmsNum)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Deletes by uploading a replacement backup built from the unselected messages only, so the
     * server copy becomes whatever remains.
     */
    private void delSmsData() {
        ProgressDlg.getInstance().show(activity, "正在删除短信...", false);

        ArrayList<SmsInfo> smsList = new ArrayList<>();
        ArrayList<String> phoneList = new ArrayList<>();
        SmsInfo smsInfo;
        for (CloudSms sms : cloudSmses) {
            if (!isSelect(sms)) {
                smsInfo = new SmsInfo();
                smsInfo.setSmsbody(sms.getSmsbody());
                smsInfo.setPhoneNumber(sms.getPhoneNumber());
                smsInfo.setName(sms.getName());
                smsInfo.setDate(sms.getDate());
                smsInfo.setRead(sms.getRead());
                smsInfo.setServiceCenter(sms.getServiceCenter());
                smsInfo.setType(sms.getType());
                smsList.add(smsInfo);
            } else {
                // One entry is added per deleted message, so a number repeats once for each of its
                // messages. The list is later sent to delete the matching upload records.
                phoneList.add(PhoneNumFormatTool.format(sms.getPhoneNumber()));

            }
        }
        BackupDataMgr mgr = new BackupDataMgr();
        String backupDataStr = mgr.packageSmsInfoData(smsList);
        // The prefix marks the packed data as unencrypted; dealRespData strips it on the next
        // load. When a password exists the prefix is encrypted together with the data, so the
        // loaded data then lacks the visible prefix and goes through the password screen.
        backupDataStr = "start_with_" + backupDataStr;

        String data;
        try {
            // Nothing left means an empty payload, which dealRespData shows as the empty view on
            // the next load.
            if (smsList.size() == 0) {
                data = "";
            } else {
                if (dataPwd == null) {
                    data = backupDataStr;
                } else {
                    data = Des3Tool.des3EncodeCBC(dataPwd, backupDataStr);
                    // Slashes in the encrypted text are replaced with a fixed token before upload.
                    data = data.replaceAll("/", "u005C");
                }
            }
            String param = RequestParamBuilder.buildUploadSmsDataParams(data);
            postData(param, phoneList);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, "加密失败");
            ProgressDlg.getInstance().dismiss();
        }
    }

    /**
     * On success the rows are rebuilt from the surviving messages in the same way as setSmsData,
     * and then the upload records of the deleted numbers are removed.
     */
    private void postData(String param, final ArrayList<String> delPhoneNumList) {
        RequestHttpClient.post(CloudSmsActivity.this, NetInterface.UPLOAD_SMS_DATA,
                param, new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isFinishing()) return;
                        if (response == null) {
                            return;
                        }
                        UploadSmsRespon respBean = ResponseParser.parseUploadSmsRespon(response);
                        int code = respBean.getRetCode();
                        if (code == 0) {    // 操作成功
                            // Must be computed before list is cleared and rebuilt, because
                            // afterwards every new row is selected and the answer would always be
                            // true.
                            boolean isDelAll = isAllSelected();     // 重建列表前判断是否全部删除
                            Toaster.show(activity, "已删除");
                            ArrayList<CloudSms> cloudSmsList = new ArrayList<>();
                            // Keeps the messages whose rows were not selected. Selection is per
                            // number, so each remaining number keeps all of its messages.
                            for (CloudSms bakSms : cloudSmses) {
                                if (!isSelect(bakSms)) {      // 过滤选中联系人
                                    cloudSmsList.add(bakSms);
                                }
                            }
                            rlSel.setVisibility(View.GONE);
                            btnDel.setVisibility(View.GONE);

                            ArrayList<String> numList = new ArrayList<>();
                            String phoneNum;
                            for (CloudSms bakSms : cloudSmsList) {
                                phoneNum = bakSms.getPhoneNumber();
                                if (phoneNum != null) {
                                    numList.add(PhoneNumFormatTool.format(phoneNum));
                                }
                            }
                            // The set gives the distinct numbers, and Collections.frequency then
                            // counts each one's messages in numList.
                            Set<String> numSet = new HashSet<>(numList);    // 统计个数
                            list.clear();
                            String latestSmbody;
                            String latestSmsDate;
                            String latestSmsType;
                            for (String num : numSet) {
                                int totalSmsCount = Collections.frequency(numList, num);
                                // Still reads the old cloudSmses, which gives the same result,
                                // because every message of a remaining number survived the filter.
                                CloudSms latestCloud = getLastestSms(num);
                                if (latestCloud != null) {
                                    latestSmbody = latestCloud.getSmsbody();
                                    latestSmsDate = latestCloud.getDate();
                                    latestSmsType = latestCloud.getType();
                                    list.add(new Sms(num, totalSmsCount, true, false, latestSmbody, latestSmsDate, latestSmsType));
                                } else {
                                    list.add(new Sms(num, totalSmsCount, true, false, null, null, null));
                                }
                            }
                            // Sorts the rebuilt rows before they are shown; a new adapter is then
                            // attached instead of notifying the old one.
                            ObjSortTool.sortSmsList(list);

                            // The flat list is replaced only after the rows are built, keeping it
                            // consistent with them for later downloads.
                            cloudSmses = cloudSmsList;
                            adapter = new CloudSmsRecsListAdapter(activity, list);
                            lvSms.setAdapter(adapter);
                            // 删除短信的上传记录
                            delSmsUploadRec(delPhoneNumList, isDelAll);
                        } else {
                            Toaster.show(activity, respBean.getRetMsg());
                        }
                    }

                    @Override
                    public void onFailure(String respMsg) {
                        if (isFinishing()) return;
                        Toaster.show(activity, respMsg);
                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing()) return;
                        ProgressDlg.getInstance().dismiss();
                    }
                });
    }

    /**
     * 功能：判断是否全部选中
     */
    private boolean isAllSelected() {
        // Returns true for an empty row list as well.
        for (Sms s : list) {
            if (s.isSelect() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * 功能：删除短信的上传记录
     *
     * @param phoneNumList
     * @param isAllSelected
     */
    private void delSmsUploadRec(ArrayList<String> phoneNumList, boolean isAllSelected) {
        // Sends the delete without waiting for it: all three callbacks are empty, so the outcome
        // never reaches the page. A null list combined with true is the form used to delete
        // everything.
        String param = FileSvrRequestParamBuilder.buildDelSmsUploadRecParams(phoneNumList, isAllSelected);

        RequestHttpClient.post(CloudSmsActivity.this, FileServerInterface.getDelSmsRecAddr(),
                param, new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure(String respMsg) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back(), which can leave selection mode or hand the default SMS app
        // back instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Returns true for every key, so no key event reaches the default handling.
        return true;
    }

    /**
     * 功能：选择默认短信应用
     */
    private void chooseApp() {
        // The change-default request exists only from API 19; on older versions nothing is needed.
        if (CustomApp.getInstance().getSysVerCode() < 19) {
            return;
        }
        // Asks the system to make this package the default SMS app. The answer is seen only when
        // onResume runs again.
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        intent.putExtra("package", getPackageName());
        this.startActivity(intent);
        isSetTip = true;
    }

    @Override
    protected void onResume() {
        // Runs after returning from the change-default prompt as well. It re-reads the system
        // default every time, so isSysDefSmsApp tracks the user's actual choice.
        super.onResume();
        if (CustomApp.getInstance().getSysVerCode() < 19) {
            return;
        }
        String appName = getPackageName();
        String defApp = Telephony.Sms.getDefaultSmsPackage(this);
        if (appName.equals(defApp) == false) {
            isSysDefSmsApp = false;
        } else {
            // The confirmation appears only once after chooseApp; a later resume while still
            // default stays silent.
            if (isSetTip) {
                Toaster.show(this, "已设置为系统短信应用");
                isSetTip = false;
            }
            isSysDefSmsApp = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PARSE_DATA) {            // 输数据密码处理码
            switch (resultCode) {
                case RESULT_OK:         // 解析成功,缓存密码
                    // The password screen leaves the parsed messages in the application object and
                    // returns the password, which is kept for re-encrypting after a delete.
                    cloudSmses = CustomApp.getInstance().getCloudSmsList();
                    dataPwd = data.getStringExtra("data_pwd");

                    setSmsData();
                    break;
                default:
                    // Any other result, such as the user backing out, closes the page, since
                    // encrypted data can't be shown without the password.
                    finish();
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {    // 权限管理器处理码
            // Returning from the settings screen: the import runs if the SMS permission is now
            // granted; otherwise the page closes.
            if (PermissionUtil.hasSmsPermission(this)) {
                imptDataToLocal();
            } else {
                finish();
            }
        }
    }

    /**
     * 功能：判断号码在上传记录中
     *
     * @param phoneNum
     * @return
     */
    private boolean isContain(String phoneNum) {
        // Expects an already formatted number. Null and empty numbers are never contained, and the
        // caller guarantees that contactUploadRecPhoneNumList is non-null.
        if (phoneNum == null) {
            return false;
        }
        if (phoneNum.length() == 0) {
            return false;
        }
        // Server numbers are formatted the same way before comparing, so differently written forms
        // of one number still match.
        for (String phoneNumFromServer : contactUploadRecPhoneNumList) {
            phoneNumFromServer = PhoneNumFormatTool.format(phoneNumFromServer);
            if (phoneNumFromServer.equals(phoneNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 功能：设置短信数据
     */
    private void setSmsData() {
        // In upload-record mode, messages whose numbers are not in the record are dropped from
        // cloudSmses and their numbers are sent for record deletion with the all flag false.
        if (contactUploadRecPhoneNumList != null &&
                contactUploadRecPhoneNumList.size() > 0) {
            ArrayList<String> unknowPhoneNumList = new ArrayList<>();
            ArrayList<CloudSms> retainList = new ArrayList<>();
            String phoneNumFormat;
            for (CloudSms cloudSms : cloudSmses) {
                phoneNumFormat = PhoneNumFormatTool.format(cloudSms.getPhoneNumber());
                if (isContain(phoneNumFormat)) {
                    retainList.add(cloudSms);
                } else {
                    unknowPhoneNumList.add(phoneNumFormat);
                }
            }
            cloudSmses = retainList;
            if (unknowPhoneNumList.size() > 0) {
                delSmsUploadRec(unknowPhoneNumList, false);
            }
        }

        // Messages with a null number are left out of the counts and get no row, though they
        // remain in cloudSmses.
        ArrayList<String> numList = new ArrayList<>();
        String phoneNum;
        for (CloudSms bakSms : cloudSmses) {
            phoneNum = bakSms.getPhoneNumber();
            if (phoneNum != null) {
                numList.add(PhoneNumFormatTool.format(phoneNum));
            }
        }
        Set<String> numSet = new HashSet<>(numList);    // 统计个数
        String latestSmbody;
        String latestSmsDate;
        String latestSmsType;
        for (String num : numSet) {
            // Counts messages per number. Example: formatted numbers A, B, A give two rows, A with
            // 2 and B with 1.
            int totalSmsCount = Collections.frequency(numList, num);
            CloudSms latestCloud = getLastestSms(num);
            if (latestCloud != null) {
                latestSmbody = latestCloud.getSmsbody();
                latestSmsDate = latestCloud.getDate();
                latestSmsType = latestCloud.getType();
                // Rows are built with the same flags as after a delete, and selCount below is set
                // to the row count to match the all-selected state.
                list.add(new Sms(num, totalSmsCount, true, false, latestSmbody, latestSmsDate, latestSmsType));
            } else {
                list.add(new Sms(num, totalSmsCount, true, false, null, null, null));
            }
        }
        ObjSortTool.sortSmsList(list);
        adapter = new CloudSmsRecsListAdapter(activity, list);
        lvSms.setAdapter(adapter);
        // Rows are appended to list, which starts empty after initData; the batch bar appears only
        // if at least one row was built.
        selCount = list.size();
        if (selCount > 0) {
            rlSmsBakBatch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取号码最新的一条短信
     *
     * @param phoneNum
     * @return
     */
    private CloudSms getLastestSms(String phoneNum) {
        // Finds the message with the largest numeric date for the number, in two passes. The first
        // pass collects every message whose date is at least the running maximum; the second
        // returns the first collected message whose date string equals that maximum.
        CloudSms ret = null;
        if (phoneNum != null && phoneNum.length() > 0) {
            ArrayList<CloudSms> smsList = new ArrayList<>();
            long maxSmsDate = 0;
            for (CloudSms bakSms : cloudSmses) {
                if (phoneNum.equals(PhoneNumFormatTool.format(bakSms.getPhoneNumber()))) {
                    String smsDateStr = bakSms.getDate();
                    if (null != smsDateStr && smsDateStr.length() > 0) {
                        long temp;
                        try {
                            temp = Long.parseLong(smsDateStr);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // Example: dates "5", "3", "9" collect 5 and 9 and leave the maximum at 9,
                        // so the message dated "9" is returned. Messages with negative or
                        // unparsable dates are never picked, and null results in a row without
                        // preview fields.
                        if (temp >= maxSmsDate) {
                            maxSmsDate = temp;
                            smsList.add(bakSms);
                        }
                    }
                }
            }
            String dateStr;
            for (CloudSms sms : smsList) {
                dateStr = sms.getDate();
                // Matching is by string, against the decimal form of the maximum.
                if (dateStr.equals(maxSmsDate + "")) {
                    ret = sms;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Each step handles one state. The first back press leaves selection mode. While the app is
     * still the default SMS app, it asks to restore the previous default and stays open. Only
     * otherwise does the page close.
     */
    private void back() {
        if (rlSel.getVisibility() == View.VISIBLE) {    // 处于批量操作下
            for (Sms s : list) {
                s.setSelect(true);
                s.setShowChk(false);
            }
            adapter.notifyDataSetChanged();
            rlSel.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);

            selCount = list.size();
            return;
        }
        // Closing is postponed until onResume sees that the app is no longer the default, so a
        // later back press can finish.
        if (isSysDefSmsApp) {
            resetSysDefApp();
        } else {
            if (isImptSuc) {
                this.setResult(RESULT_OK);
            }
            // Pending export messages are dropped before finishing, so pbHandler doesn't update
            // the dialog of a closed page.
            pbHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * 功能：重置默认应用
     */
    private void resetSysDefApp() {
        // Acts only on API 19 and above, and only while this app is the default SMS app.
        if (CustomApp.getInstance().getSysVerCode() < 19) {
            return;
        }
        if (isSysDefSmsApp) {
            resetApp();
        }
    }

    /**
     * Picks the package to restore in this order: the memory cache, then the file cache saved in
     * initData, then a fixed fallback package name.
     */
    public void resetApp() {
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        String defaultPkg = CacheInfoTool.pickDefaultSmsAppPkg();
        if (null == defaultPkg) {
            defaultPkg = fileCache.getDefaultSmsAppPkg();
        }
        if (defaultPkg == null) {
            defaultPkg = "com.android.mms";
        }
        intent.putExtra("package", defaultPkg);
        this.startActivity(intent);
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture from the gesture base class behaves exactly like the back key.
        back();
    }
}
