/*
 * Shows the user's call-log backup fetched from the server and lets them select entries, restore
 * them into the phone's call log, export them to xls, txt or csv files, or delete them from the
 * backup. refreshData posts the load request, and its callback hands usable replies to
 * dealRespData. That method parses plain data marked with the "start_with_" prefix directly, or
 * stores encrypted data on the CustomApp singleton and waits in onActivityResult for
 * InputCloudCalllogPwdActivity to return the decoded list. Selection lives in each CloudCalllog's
 * select/showChk flags plus selCount; long press enters a checkbox mode, and leaving it marks
 * every entry selected again. Exports run on worker threads that report through pbHandler, and
 * deletion re-uploads only the unselected entries, encrypted with dataPwd when a password was
 * entered.
 */
package com.ralretor.dongji.ui.activity.cloud.calllog;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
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
import com.ralretor.dongji.model.bean.po.Calllog;
import com.ralretor.dongji.model.bean.to.respon.bkData.QueryCalllogDataResp;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadCalllogRespon;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.model.module.BackupDataMgr;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.calllog.CalllogImptMgr;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.model.tool.PhoneNumFormatTool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.CloudCalllogListAdapter;
import com.ralretor.dongji.ui.view.ExptItemDlg;
import com.ralretor.dongji.ui.view.OperaProgDlg;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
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
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 通话记录列表界面。
 */
public class CloudCalllogActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {
    private ImageButton ibBack;
    private TextView tvTitle;
    private ListView lvCalllogs;
    private Button btnDown;
    private Button btnDel;
    private RelativeLayout rlCalllogBakBatch;
    private ArrayList<CloudCalllog> calllogs;
    private CloudCalllogActivity activity;
    private CloudCalllogListAdapter adapter;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;
    /**
     * Number shown in the selection title; long press, onIvChkClick and the select-all button keep
     * it in step with the select flags.
     */
    private int selCount = 0;
    private Button btnReload;
    /**
     * Request code for the password screen; the same value as MSG_WHAT_PROGRESSING is harmless
     * because one goes through onActivityResult and the other through pbHandler.
     */
    private final int REQ_PARSE_DATA = 10001;
    /**
     * Request code used by the settings dialog shown on permission denial, so the return from
     * system settings can be recognised in onActivityResult.
     */
    private final int REQ_CODE_SET_PERMISSION = 10002;
    /**
     * Set by importListener when a restore to the phone succeeds; back() turns it into RESULT_OK
     * for the caller.
     */
    private boolean isImptSuc = false;
    /**
     * Non-null only when the intent carried both "phone_num_list" and "date"; it then filters the
     * list to these numbers and drives the upload-record cleanup.
     */
    private ArrayList<String> contactUploadRecPhoneNumList;
    private SwipeRefreshLayout srlLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_calllog);
        // Created before initData so the export methods always have a helper to build the target
        // directory and file.
        fileUtil = new FileHelper();
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        btnDel.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
        rlCalllogBakBatch.setVisibility(View.GONE);
        // Ripple drawables exist only from API 21, so older systems keep the layout's default
        // backgrounds.
        int sysVerCode = CustomApp.getInstance().getSysVerCode();
        if (sysVerCode >= 21) {
            lvCalllogs.setSelector(R.drawable.ripple_bg_white);
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }
        hideEmpty();
        // The swipe gesture stays off; the layout is used only as a loading spinner, and onFinish
        // disables it again after each request.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        btnReload.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        // Both extras must be present; with only one of them the screen behaves as a plain backup
        // view with no number filter.
        if (intent.hasExtra("phone_num_list") && intent.hasExtra("date")) {
            contactUploadRecPhoneNumList = intent.getStringArrayListExtra("phone_num_list");
            String date = intent.getStringExtra("date");
            date = TimeUtil.formatDateAutoRemoveCurYear(date);
            tvTitle.setText("上传记录 ( " + date + " )");
        }
        // An empty list and adapter are bound first so the ListView has an adapter while the
        // request runs; setCalllogData replaces both when data arrives.
        isImptSuc = false;
        calllogs = new ArrayList<>();
        adapter = new CloudCalllogListAdapter(this, calllogs);
        selCount = calllogs.size();
        lvCalllogs.setAdapter(adapter);
        refreshData();
    }

    private void refreshData() {
        // The spinner is cleared in the callback's onFinish, which runs after both success and
        // failure.
        srlLoading.setRefreshing(true);
        String param = RequestParamBuilder.buildDownloadCalllogDataParams();
        RequestHttpClient.post(this, NetInterface.LOAD_CALLLOG_DATA, param, refreshDataResponseCallback);
    }

    /**
     * 刷新数据回调。
     */
    private HttpResponseCallback refreshDataResponseCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String data) {
            // Every callback bails out once the activity is finishing, so no view or dialog is
            // touched after the screen closes.
            if (isFinishing()) return;
            if (data == null) {
                showEmpty();
                return;
            }
            // All spaces are stripped before the emptiness test, so a body made only of spaces
            // counts as empty and shows the empty view.
            data = data.replace(" ", "");
            if (data.length() == 0) {
                showEmpty();
                return;
            }
            btnReload.setVisibility(View.GONE);
            QueryCalllogDataResp resp = ResponseParser.parseQueryCalllogDataResp(data);
            int retCode = resp.getRetCode();
            // Codes 0 and 117 are both treated as usable data, 116 offers the purchase dialog, and
            // any other code shows the server's message.
            switch (retCode) {
                case 0:
                    dealRespData(resp);
                    break;
                case 116:
                    PayTipDlg.getInstance(activity).show("用户尚未购买私有云服务，现在去购买？");
                    break;
                case 117:
                    dealRespData(resp);
                    break;
                default:
                    Toaster.show(activity, resp.getRetMsg());
                    break;
            }
            // The download button follows the login manager's active-time state whatever the
            // return code was.
            if (LoginStatusMgr.getInstance().isInActiveTime()) {
                btnDown.setEnabled(true);
            } else {
                btnDown.setEnabled(false);
            }
        }

        @Override
        public void onFailure(String error) {
            if (isFinishing()) return;
            Toaster.show(activity, error);
            // The reload button appears only after a network failure; its click hides it again and
            // repeats refreshData.
            btnReload.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) return;
            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };

    /**
     * 处理服务器返回的数据。
     */
    private void dealRespData(QueryCalllogDataResp resp) {
        // When no backup data remains and the screen was opened for an upload record,
        // delCalllogUploadRec(null, true) asks the file server to drop the whole record. It then
        // shows the empty view. Spaces are removed before the data is parsed.
        String calllogData = resp.getCalllogData();
        String userId = resp.getUserId();
        int retCode = resp.getRetCode();
        String retMsg = resp.getRetMsg();
        if (calllogData == null) {
            if (contactUploadRecPhoneNumList != null && contactUploadRecPhoneNumList.size() > 0) {
                delCalllogUploadRec(null, true);
            }
            showEmpty();
            return;
        }
        String delSpaceData = calllogData.replace(" ", "");
        if (delSpaceData.length() == 0) {
            if (contactUploadRecPhoneNumList != null && contactUploadRecPhoneNumList.size() > 0) {
                delCalllogUploadRec(null, true);
            }
            showEmpty();
            return;
        }
        // The prefix marks unencrypted data; "start_with_" is 11 characters, so "start_with_abc"
        // becomes "abc" before parsing.
        if (delSpaceData.startsWith("start_with_")) {
            delSpaceData = delSpaceData.substring(11);
            calllogs = new BackupDataMgr().parseCalllogData(delSpaceData);
            setCalllogData();
        } else {
            // Anything without the prefix is treated as encrypted. The raw text travels on the
            // CustomApp singleton rather than in the intent, and the decoded list comes back in
            // onActivityResult under REQ_PARSE_DATA.
            Intent intent = new Intent(activity, InputCloudCalllogPwdActivity.class);
            CustomApp.getInstance().setServerData(delSpaceData);
            startActivityForResult(intent, REQ_PARSE_DATA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful password screen leaves the decoded list on CustomApp and returns the
        // password as "data_pwd". The password is kept in dataPwd so that delCalllogData can
        // re-encrypt the remaining data. Any other result closes this screen, because encrypted
        // data cannot be shown.
        if (requestCode == REQ_PARSE_DATA) {
            if (resultCode == RESULT_OK) {
                calllogs = CustomApp.getInstance().getCloudCalllogs();
                dataPwd = data.getStringExtra("data_pwd");
                setCalllogData();
            } else {
                finish();
            }
        } else if (requestCode == REQ_CODE_SET_PERMISSION) {
            // After returning from system settings the permission is checked again; the restore
            // starts if it is now granted, otherwise the screen closes.
            if (PermissionUtil.hasCalllogPermission(this)) {
                imptData();
            } else {
                finish();
            }
        }
    }

    /**
     * 判断某一号码是否在已上传手机上传记录号码列表中。
     */
    private boolean isContain(String phoneNum) {
        // Expects phoneNum already formatted and contactUploadRecPhoneNumList non-null, which
        // setCalllogData checks before calling. Each list entry is formatted before comparing, so
        // a null or empty number never matches.
        if (phoneNum == null) return false;
        if (phoneNum.length() == 0) return false;
        for (String s : contactUploadRecPhoneNumList) {
            if (PhoneNumFormatTool.format(s).equals(phoneNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置通话记录数据。
     */
    private void setCalllogData() {
        // With an upload record, only entries whose formatted number appears in it are kept. For
        // example, record {A, B} and entries A, C, B keep A and B. C's number goes to
        // delCalllogUploadRec with isDelAll false, and a number is collected once per dropped
        // entry, so repeats are possible.
        if (contactUploadRecPhoneNumList != null && contactUploadRecPhoneNumList.size() > 0) {
            ArrayList<String> delPhoneNums = new ArrayList<>();
            ArrayList<CloudCalllog> tempCloudCalllogs = new ArrayList<>();
            for (CloudCalllog c : calllogs) {
                String phoneNum = PhoneNumFormatTool.format(c.getPhoneNumber());
                if (isContain(phoneNum)) {
                    tempCloudCalllogs.add(c);
                } else {
                    delPhoneNums.add(phoneNum);
                }
            }
            calllogs = tempCloudCalllogs;
            if (delPhoneNums.size() > 0) {
                delCalllogUploadRec(delPhoneNums, false);
            }
        }
        // calllogs now refers to a new list, so a fresh adapter is built over it. selCount starts
        // at the full size, matching the all-selected default outside checkbox mode.
        adapter = new CloudCalllogListAdapter(this, calllogs);
        selCount = calllogs.size();
        lvCalllogs.setAdapter(adapter);
        // The batch bar starts hidden in initView and is shown only when at least one entry
        // survives.
        if (selCount > 0) {
            rlCalllogBakBatch.setVisibility(View.VISIBLE);
        }
    }

    private void findView() {
        srlLoading = findViewById(R.id.srl_loading);
        ibBack = findViewById(R.id.ib_back);
        tvTitle = findViewById(R.id.tv_title);
        lvCalllogs = findViewById(R.id.lv_calllog);
        btnDown = findViewById(R.id.btn_down);
        btnDel = findViewById(R.id.btn_del);
        rlCalllogBakBatch = findViewById(R.id.rl_calllog_bak_batch);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        rlSel = findViewById(R.id.rl_sel);
        ibSelClose = findViewById(R.id.ib_close);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        btnReload = findViewById(R.id.btn_reload);
    }

    /**
     * Empty view helpers; the empty state is shown only by the load paths and is not hidden again
     * on this screen.
     */
    private void hideEmpty() {
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        // Long press toggles checkbox mode. Leaving the mode re-selects everything and hides the
        // boxes. Entering it clears all selections except the pressed row and sets the count to 1.
        // Returning true consumes the press, so onItemClick does not also fire.
        lvCalllogs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (rlSel.getVisibility() == View.VISIBLE) {
                    for (CloudCalllog c : calllogs) {
                        c.setSelect(true);
                        c.setShowChk(false);
                    }
                    adapter.notifyDataSetChanged();
                    rlSel.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                } else {
                    for (CloudCalllog c : calllogs) {
                        c.setSelect(false);
                        c.setShowChk(true);
                    }
                    calllogs.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    rlSel.setVisibility(View.VISIBLE);
                    selCount = 1;
                    setSelCount();
                    btnSel.setText("全选");
                    btnDel.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // Plain taps only matter in checkbox mode; outside it they do nothing.
        lvCalllogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                }
            }
        });
        // The button's label doubles as its state: "全选" selects every entry and switches to "取消",
        // and "取消" clears every entry and switches back. Other text changes nothing but still
        // refreshes the list and count.
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calllogs == null || adapter == null) return;
                if (btnSel.getText().toString().equals("全选")) {
                    for (CloudCalllog c : calllogs) {
                        c.setSelect(true);
                    }
                    selCount = calllogs.size();
                    btnSel.setText("取消");
                } else if (btnSel.getText().toString().equals("取消")) {
                    for (CloudCalllog c : calllogs) {
                        c.setSelect(false);
                    }
                    selCount = 0;
                    btnSel.setText("全选");
                }
                adapter.notifyDataSetChanged();
                setSelCount();
            }
        });
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOperaDlg();
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delData();
            }
        });
        // Closing the selection bar restores the all-selected default through resetOperaBtn.
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlSel.setVisibility(View.GONE);
                resetOperaBtn();
            }
        });
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });
    }

    /**
     * 选择通话记录。
     */
    private void onIvChkClick(int position) {
        // Toggles one row and adjusts selCount by one. With 3 entries and 2 selected, tapping the
        // third gives selCount 3, equal to the size, so the button offers "取消"; any smaller count
        // offers "全选".
        if (calllogs.get(position).isSelect()) {
            calllogs.get(position).setSelect(false);
            selCount--;
        } else {
            calllogs.get(position).setSelect(true);
            selCount++;
        }
        adapter.notifyDataSetChanged();
        if (selCount == calllogs.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        setSelCount();
    }

    /**
     * Restores the default outside checkbox mode: every entry selected with its box hidden, and
     * the label set to "取消" to match. The adapter check covers calls made before any adapter
     * exists.
     */
    private void resetOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnDel.setVisibility(View.GONE);
        btnSel.setText("取消");
        for (CloudCalllog c : calllogs) {
            c.setSelect(true);
            c.setShowChk(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setSelCount() {
        tvSelTitle.setText("选中 " + selCount + " 条");
    }

    /**
     * 显示导出框。
     */
    private void showOperaDlg() {
        // A null list, an empty list and a list with nothing selected all give the same toast, so
        // the export dialog only opens with at least one selected entry.
        if (calllogs == null) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        if (calllogs.size() == 0) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        int selCalllogCount = 0;
        for (CloudCalllog c : calllogs) {
            if (c.isSelect()) selCalllogCount += 1;
        }
        if (selCalllogCount == 0) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        downloadCalllog(selCalllogCount);
    }

    /**
     * maxValue, the number of selected entries, becomes both the progress dialog's maximum and the
     * CSV writer's close point. Dialog item indexes follow the order the options are added: 0
     * restore to the phone, 1 Excel, 2 text, 3 CSV. The three file options each refuse to start
     * without external storage.
     */
    private void downloadCalllog(int maxValue) {
        this.maxValue = maxValue;
        final ExptItemDlg dlg = ExptItemDlg.getInstance(this);
        String title = getResources().getString(R.string.download_calllog) + "(" + getResources().getString(R.string.total) + " " + maxValue +
                " " + getResources().getString(R.string.num_call_record) + " )";
        ArrayList<ExportOpera> operas = new ArrayList<>();
        operas.add(new ExportOpera(R.drawable.ic_local_calllog, getResources().getString(R.string.download_phone_calllog)));
        operas.add(new ExportOpera(R.drawable.file_xls, getResources().getString(R.string.export_excel)));
        operas.add(new ExportOpera(R.drawable.file_txt, getResources().getString(R.string.export_txt)));
        operas.add(new ExportOpera(R.drawable.file_csv, getResources().getString(R.string.export_csv)));
        dlg.buildDlg(R.drawable.item_import, title, operas);
        dlg.setItemClickListener(new ExptItemDlg.ItemClickListener() {
            @Override
            public void onItemClick(int item) {
                switch (item) {
                    case 0:
                        downloadToLocal();
                        break;
                    case 1:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            break;
                        }
                        startExportExcel();
                        break;
                    case 2:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            break;
                        }
                        startExportTxt();
                        break;
                    case 3:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(activity, R.string.check_sd_tip);
                            break;
                        }
                        startExportCsv();
                        break;
                }
            }
        });
        dlg.show();
    }

    /**
     * 下载到本机通话记录。
     */
    private void downloadToLocal() {
        // Call-log access is a runtime permission from API 23; older systems grant it at install,
        // so the restore starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CALLLOG);
            if (hasPermission) {
                imptData();
            } else {
                permissionCheck();
            }
        } else {
            imptData();
        }
    }

    /**
     * 权限申请
     */
    private void permissionCheck() {
        // Request code 10006 is not checked later; onPermissionsGranted only looks for
        // READ_CALL_LOG among the granted permissions.
        EasyPermissions.requestPermissions(this, "该功能正常运行需要获取手机通话记录读写权限", 10006, PermissionUtil.PERMISSION_CALLLOG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The restore starts only when READ_CALL_LOG was granted; a grant of only the other
        // permissions in the group starts nothing.
        if (perms == null) return;
        if (perms.contains(Manifest.permission.READ_CALL_LOG)) {
            imptData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial sends the user to system settings with REQ_CODE_SET_PERMISSION, and
        // onActivityResult either restores or closes the screen when they return.
        new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION).build().show();
    }

    /**
     * Records a successful restore so leaving the screen can report RESULT_OK to the caller.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onSuccess() {
            isImptSuc = true;
        }
    };

    /**
     * Only selected entries are handed to CalllogImptMgr. Outside checkbox mode that means the
     * whole list after any reset, and an empty selection stops with a toast.
     */
    private void imptData() {
        ArrayList<CloudCalllog> selectCloudCalllogs = new ArrayList<>();
        for (CloudCalllog c : calllogs) {
            if (c.isSelect()) {
                selectCloudCalllogs.add(c);
            }
        }
        if (selectCloudCalllogs.size() == 0) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        CalllogImptMgr.getInstance(activity).setImportListener(importListener).startImportCloudCalllogs(selectCloudCalllogs);
    }

    /**
     * Export target set on the main thread by each start method before its worker thread begins.
     * The worker writes to it and the finish toast in pbHandler reads it.
     */
    private String fileName;
    private FileHelper fileUtil;
    private String dir;

    /**
     * The file name is the localized prefix plus the current time and the extension, placed under
     * the app folder on external storage. showDlg runs before the thread starts so the dialog
     * already shows that path and maxValue.
     */
    private void startExportExcel() {
        String currentTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.cloud_calllog) + currentTime + ".xls";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "通话记录";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCallExcel();
            }
        }).start();
    }

    /**
     * Same flow as the Excel export, writing a .txt file through exportCallTxt on a worker thread.
     */
    private void startExportTxt() {
        String currentTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.cloud_calllog) + currentTime + ".txt";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "通话记录";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCallTxt();
            }
        }).start();
    }

    /**
     * Same flow as the Excel export, writing a .csv file through exportCallCsv on a worker thread.
     */
    private void startExportCsv() {
        String currentTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.cloud_calllog) + currentTime + ".csv";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "通话记录";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCallCsv();
            }
        }).start();
    }

    // 导出的通话记录条数
    private int maxValue;

    /**
     * Writes one UTF-8 record per selected entry with columns name, number, raw date, duration and
     * type, with no header row. The writer is flushed and closed only when the running count
     * reaches maxValue, the selected count taken when the dialog opened. The finish message is
     * posted after the try block, so the dialog closes even after an exception.
     */
    private void exportCallCsv() {
        fileUtil.createFile(dir, fileName);
        String filePath = dir + File.separator + fileName;
        CsvWriter cw = new CsvWriter(filePath, ',', Charset.forName("UTF-8"));
        try {
            int i = 0;
            for (CloudCalllog c : calllogs) {
                if (c.isSelect()) {
                    //通话人姓名
                    String name = c.getName();
                    // 通话号码
                    String phoneNumber = c.getPhoneNumber();
                    // 通话时间
                    String callTime = c.getDate();
                    // 通话时长
                    String duration = c.getDuration();
                    String type = c.getType();
                    String[] values = {name, phoneNumber, callTime, duration, type};
                    try {
                        cw.writeRecord(values);
                        Message message = pbHandler.obtainMessage();
                        i++;
                        message.arg1 = i;
                        // Progress shows the name, or the number when the name is null or empty.
                        if (name != null && name.length() > 0) {
                            message.obj = name;
                        } else {
                            message.obj = phoneNumber;
                        }
                        message.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(message);
                        if (i == maxValue) {
                            cw.flush();
                            cw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Message message = pbHandler.obtainMessage();
        message.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(message);
    }

    /**
     * 写入文件
     */
    private void exportCallTxt() {
        // Writes a readable block per selected entry. The selected entries are first copied into
        // their own list, so the loop index gives the progress count (i + 1).
        File file = fileUtil.createFile(dir, fileName);
        try {
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //建立选中通话记录的临时列表
            ArrayList<CloudCalllog> anotherCalllogs = new ArrayList<>();
            for (CloudCalllog c : calllogs) {
                if (c.isSelect()) {
                    anotherCalllogs.add(c);
                }
            }
            int length = anotherCalllogs.size();
            for (int i = 0; i < length; i++) {
                CloudCalllog d = anotherCalllogs.get(i);
                //通话人姓名
                String name = d.getName();
                // 通话号码
                String phoneNumber = d.getPhoneNumber();
                // 通话类型
                String type = d.getType();
                String dateStr = null;
                String dStr = null;
                String typeStr = null;
                // 通话时间
                String callTime = d.getDate();
                // The stored date is parsed as epoch milliseconds and formatted in the device's
                // default time zone.
                dateStr = "时间：" + sdf.format(new Date(Long.parseLong(callTime)));

                // 通话时长
                String duration = d.getDuration();
                // Duration is written as seconds, so "65" becomes "时长：65秒".
                dStr = "时长：" + duration + "秒";

                // Type codes "1", "2" and "3" map to incoming, outgoing and missed; any other
                // value is written as hung up.
                if (type.equals("1")) {// 呼入
                    typeStr = "接入";
                } else if (type.equals("2")) {// 呼出
                    typeStr = "拨出";
                } else if (type.equals("3")) {// 未接
                    typeStr = "未接";
                } else {// 挂断
                    typeStr = "挂断";
                }
                // An entry with an empty number prints the name alone; otherwise it prints
                // "name(number)". Either way the same date, duration and type lines follow.
                if (d.getPhoneNumber().length() == 0) {
                    bw.write("联系人：" + name);
                    bw.newLine();
                    bw.write(dateStr + "");
                    bw.newLine();
                    bw.write(dStr);
                    bw.newLine();
                    bw.write("类型：" + typeStr);
                } else {
                    bw.write("联系人：" + name + "(" + phoneNumber + ")");
                    bw.newLine();
                    bw.write(dateStr + "");
                    bw.newLine();
                    bw.write(dStr);
                    bw.newLine();
                    bw.write("类型：" + typeStr + "");
                }

                bw.newLine();
                bw.write("----------------------------------------------");
                bw.newLine();

                // The progress label is the raw name, which may be null; pbHandler turns null into
                // an empty label.
                Message message = pbHandler.obtainMessage();
                message.arg1 = i + 1;
                message.obj = d.getName();
                message.what = MSG_WHAT_PROGRESSING;
                pbHandler.sendMessage(message);
            }
            // Closing the buffered writer is what pushes the written text into the file.
            bw.flush();
            fw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Message message = pbHandler.obtainMessage();
        message.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(message);
    }

    /**
     * 生成Excel
     */
    private void exportCallExcel() {
        // Builds one sheet with a header row in row 0 and the selected entries from row 1 down,
        // one column each for name, time, duration and type.
        File file = fileUtil.createFile(dir, fileName);
        WritableWorkbook writeWb;
        try {
            writeWb = Workbook.createWorkbook(file);
            // 创建可写入的Excel工作表名,并且指定 ("页面名称"，"创建的位置")
            WritableSheet ws = writeWb.createSheet(getResources().getString(R.string.call_bak), 0);
            Label label = new Label(0, 0, "联系人");
            Label label1 = new Label(1, 0, "通话时间");
            Label label2 = new Label(2, 0, "通话时长");
            Label label3 = new Label(3, 0, "类型");
            ws.addCell(label);
            ws.addCell(label1);
            ws.addCell(label2);
            ws.addCell(label3);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //建立选中通话记录的临时列表
            ArrayList<CloudCalllog> anotherCalllogs = new ArrayList<>();
            for (CloudCalllog c : calllogs) {
                if (c.isSelect()) {
                    anotherCalllogs.add(c);
                }
            }
            int length = anotherCalllogs.size();
            for (int i = 0, k = 0; i < length; i++) {
                // 人名
                String name = anotherCalllogs.get(i).getName();
                // A null or empty name falls back to the phone number, so the first column is
                // never blank for an entry that has a number.
                if (name == null) { // 如果没有储存名字,则只显示电话号码
                    name = anotherCalllogs.get(i).getPhoneNumber();
                } else if (name.length() == 0) {
                    name = anotherCalllogs.get(i).getPhoneNumber();
                }
                // 通话时间
                String callTime = anotherCalllogs.get(i).getDate();
                String dateTime = sdf.format(new Date(Long.parseLong(callTime)));
                // 通话时长
                String duration = anotherCalllogs.get(i).getDuration();
                String dur = duration + "秒";
                // 电话类型  1 拨入 2 拨出 3 未接 其他 挂断
                String typeStr = anotherCalllogs.get(i).getType();
                // The stored type string is parsed to an int and matched against the platform's
                // CallLog.Calls incoming, outgoing and missed constants; any other value counts as
                // hung up.
                int callType = Integer.parseInt(typeStr);
                String type;
                switch (callType) {
                    case CallLog.Calls.INCOMING_TYPE:
                        type = "拨入";
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        type = "拨出";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        type = "未接";
                        break;
                    default:
                        type = "挂断";
                        break;
                }
                // 数据写入
                Label labelName = new Label(0, i + 1, name);
                Label labelTime = new Label(1, i + 1, dateTime);
                Label labelDur = new Label(2, i + 1, dur);
                Label labelType = new Label(3, i + 1, type);
                ws.addCell(labelName);
                ws.addCell(labelTime);
                ws.addCell(labelDur);
                ws.addCell(labelType);

                Message message = pbHandler.obtainMessage();
                message.arg1 = k + 1;
                message.obj = name;
                message.what = MSG_WHAT_PROGRESSING;
                pbHandler.sendMessage(message);

                k++;
            }
            // The workbook content is written to the file only by write(), before close releases
            // it.
            writeWb.write();
            writeWb.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }

        // Posted after the catches, so the progress dialog is dismissed whether or not the
        // workbook was written.
        Message message = pbHandler.obtainMessage();
        message.what = MSG_WHAT_FINISH;
        pbHandler.sendMessage(message);
    }

    /**
     * Message codes the export threads send to pbHandler: one per written entry, and one at the
     * end.
     */
    private final int MSG_WHAT_PROGRESSING = 10001;
    private final int MSG_WHAT_FINISH = 10002;
    /**
     * The progress dialog is shared between showDlg and pbHandler, and it is replaced for each
     * export.
     */
    private OperaProgDlg dlg;

    private void showDlg() {
        dlg = OperaProgDlg.getInstance(this);
        // The dialog's maximum is maxValue and it shows the full target path, so dir and fileName
        // must be set before this call.
        dlg.buildProDlg(maxValue, dir + File.separator + fileName, 0, null);
        dlg.show();
    }

    /**
     * Created while the activity is constructed, so the handler runs on the main thread.
     * Worker-thread progress therefore reaches the dialog on the UI thread. arg1 carries the count
     * and obj the label.
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_WHAT_PROGRESSING) {
                String value = (String) message.obj;
                if (value == null) value = "";
                dlg.setProgress(message.arg1, value);
            } else if (message.what == MSG_WHAT_FINISH) {
                Toaster.show(activity, "导出至" + ":" + fileName);
                dlg.dismiss();
            }
        }
    };

    /**
     * 删除数据。
     */
    private void delData() {
        // The local count is rebuilt from the select flags rather than taken from the selCount
        // field, so it is correct in both modes.
        int selCount = 0;
        for (CloudCalllog c : calllogs) {
            if (c.isSelect()) selCount++;
        }
        if (selCount == 0) {
            Toaster.show(activity, R.string.none_calllog_selected);
            return;
        }
        String content;
        // In checkbox mode the prompt speaks of the selected records; outside it, it speaks of the
        // backup data in general.
        if (rlSel.getVisibility() == View.VISIBLE) {
            content = "确认删除选中的通话记录备份数据？";
        } else {
            content = "确认删除通话记录备份数据？";
        }
        new CommonDialog(activity, R.style.dialog, content, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delCalllogData();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * Password returned by the password screen; it stays null for unencrypted backups, and the
     * remaining data is then uploaded unencrypted.
     */
    private String dataPwd;

    /**
     * 删除通话记录数据，是以上传本地数据的方式来删除的。
     */
    private void delCalllogData() {
        // The backup is rewritten from the unselected entries, copied into Calllog objects and
        // packaged with the "start_with_" prefix. The formatted numbers of the selected entries
        // are kept for the upload-record cleanup.
        ProgressDlg.getInstance().show(activity, "正在删除通话记录...", false);
        ArrayList<Calllog> remainCalllogs = new ArrayList<>();
        ArrayList<String> delPhoneNums = new ArrayList<>();
        for (CloudCalllog c : calllogs) {
            if (!c.isSelect()) {
                Calllog remainCalllog = new Calllog();
                remainCalllog.setPhoneNumber(c.getPhoneNumber());
                remainCalllog.setDuration(c.getDuration());
                remainCalllog.setDate(c.getDate());
                remainCalllog.setType(c.getType());
                remainCalllog.setName(c.getName());
                remainCalllogs.add(remainCalllog);
            } else {
                delPhoneNums.add(PhoneNumFormatTool.format(c.getPhoneNumber()));
            }
        }
        String calllogData = new BackupDataMgr().packageCalllogInfoData(remainCalllogs);
        calllogData = "start_with_" + calllogData;
        String param;
        try {
            // When nothing remains, an empty string is uploaded, which the next load shows as the
            // empty view. Otherwise the prefixed data is DES3-CBC encrypted when a password is
            // known, with every "/" replaced by "u005C". An encryption exception shows a toast and
            // closes the progress dialog without sending any request.
            if (remainCalllogs.size() == 0) {
                calllogData = "";
            } else if (dataPwd != null) {
                calllogData = Des3Tool.des3EncodeCBC(dataPwd, calllogData).replaceAll("/", "u005C");
            }
            param = RequestParamBuilder.buildUploadCalllogDataParams(calllogData);
            postDelReq(param, delPhoneNums);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(activity, "加密失败");
            ProgressDlg.getInstance().dismiss();
        }
    }

    /**
     * Only a zero return code changes local state. A null reply does nothing, but onFinish still
     * dismisses the progress dialog.
     */
    private void postDelReq(String param, final ArrayList<String> delPhoneNumList) {
        RequestHttpClient.post(this, NetInterface.UPLOAD_CALLLOG_DATA, param, new HttpResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (isFinishing()) return;
                if (data == null) return;
                UploadCalllogRespon resp = ResponseParser.parseUploadCalllogRespon(data);
                if (resp.getRetCode() == 0) {
                    // Checked before the rebuild, because the rebuild marks every kept entry
                    // selected and would make isAllSelected always true.
                    boolean isDelAll = isAllSelected();     // 重建列表前判断是否全部删除
                    Toaster.show(activity, "已删除");
                    //去除选中的，保留没选中的。
                    ArrayList<CloudCalllog> newCalllogs = new ArrayList<>();
                    // Kept entries go back to the default state, selected with hidden boxes.
                    // Checkbox mode is closed and a new adapter is bound over the shorter list.
                    for (CloudCalllog c : calllogs) {
                        if (!c.isSelect()) {
                            c.setSelect(true);
                            c.setShowChk(false);
                            newCalllogs.add(c);
                        }
                    }
                    calllogs = newCalllogs;
                    rlSel.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                    adapter = new CloudCalllogListAdapter(activity, calllogs);
                    lvCalllogs.setAdapter(adapter);
                    // The upload record is told which numbers were removed, or to drop everything
                    // when all entries were deleted.
                    delCalllogUploadRec(delPhoneNumList, isDelAll);
                } else {
                    Toaster.show(activity, resp.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) return;
                Toaster.show(activity, error);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * 判断是全选的。
     */
    private boolean isAllSelected() {
        // Also true for an empty list.
        for (CloudCalllog c : calllogs) {
            if (!c.isSelect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除通话记录上传记录。
     */
    private void delCalllogUploadRec(ArrayList<String> delCalllogNumList, boolean isDelAll) {
        // With a null list and isDelAll true the whole record is targeted, and with a list only
        // those numbers are targeted. The reply is ignored; onFinish only closes a progress dialog
        // that may still be open.
        String param = FileSvrRequestParamBuilder.buildDelCalllogUploadRecParams(delCalllogNumList, isDelAll);
        RequestHttpClient.post(this, FileServerInterface.getDelCalllogRecAddr(), param, new HttpResponseCallback() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is reported as handled, and only back does anything: it goes through
        // back().
        if (keyCode == KeyEvent.KEYCODE_BACK) back();
        return true;
    }

    private void back() {
        // In checkbox mode, back only leaves the mode and restores the all-selected default.
        // Otherwise it reports a successful restore to the caller, drops pending handler messages
        // so no export update arrives after finish, and closes the screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            for (CloudCalllog c : calllogs) {
                c.setSelect(true);
                c.setShowChk(false);
            }
            adapter.notifyDataSetChanged();
            rlSel.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
        } else {
            if (isImptSuc) setResult(RESULT_OK);
            pbHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture takes the same path as the back key and the toolbar button.
        back();
    }
}
