/*
 * Shows the phone's call log as a list and lets the user pick entries and export them to an Excel,
 * text or CSV file on external storage, or hand them to a cloud upload screen. Loading starts only
 * once call-log permission is held: a worker thread fills calllogs, and loadCallLogsHandler turns
 * them into CallRec rows on the main thread, all selected and with checkboxes hidden. The select
 * flag of each CallRec in list, together with selCount and the btnSel text, carries the selection
 * that batch mode edits and every export reads. Each file export runs on its own thread and
 * reports progress and completion through pbHandler to the OperaProgDlg, using the dir, fileName
 * and maxValue fields set before that thread starts. Cloud upload first posts to the server and,
 * on return code 0, passes the selected rows and the server's data through CustomApp to the next
 * activity.
 */
package com.ralretor.dongji.ui.activity.local.calllog;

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
import com.ralretor.dongji.model.CalllogPicker;
import com.ralretor.dongji.model.bean.po.Calllog;
import com.ralretor.dongji.model.bean.to.respon.bkData.QueryCalllogDataResp;
import com.ralretor.dongji.model.bean.vo.CallRec;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.CalllogImptWayListActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.ExptToCloudCalllogActivity;
import com.ralretor.dongji.ui.adapter.CalllogListAdapter;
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
 * 本地通话记录
 */

public class LocalCalllogActivity extends BaseGestureActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Kept for the anonymous listeners and handlers, which need the activity as a Context for
     * toasts and dialogs.
     */
    private Activity activity;

    private TextView tvEmpt;//为空
    private ImageView ivEmpt;//为空
    private ImageButton ibBack;
    private Button btnExport;//导出
    /**
     * Raw records written by a loader thread and read afterwards by loadCallLogsHandler on the
     * main thread; null or empty leads to the empty view.
     */
    private ArrayList<Calllog> calllogs;
    private ListView lvCalllog;
    private CalllogListAdapter adapter;
    /**
     * Adapter data built from calllogs; each row's select flag decides whether it is exported, and
     * its showChk flag whether its checkbox is drawn.
     */
    private ArrayList<CallRec> list;
    private LinearLayout llTip;
    private ImageButton ibIknow;
    private RelativeLayout rlSel;
    private TextView tvSelTitle;//选中条数
    private Button btnSel;//选中
    private ImageButton ibSelClose;//关闭
    /**
     * Number of selected rows shown in the batch bar; it starts at list.size() because freshly
     * loaded rows are all selected.
     */
    private int selCount = 0;
    private Button btnBatch;
    private Button btnImpt;

    /**
     * Request codes for activities started for a result; onActivityResult branches on them.
     */
    private final int REQ_CODE_UPLOAD_SUC = 10002;//上传服务器成功
    private final int REQ_CODE_SET_PERMISSION = 10003;//申请权限
    private final int REQ_CODE_IMPT_CALLLOG = 10004;

    /**
     * Message kinds sent by the export threads to pbHandler: one per written row, then one at the
     * end.
     */
    private final int MSG_WHAT_PROGRESSING = 10001;
    private final int MSG_WHAT_FINISH = 10002;

    private FileHelper fileUtil;
    /**
     * Target folder and file name of the current export; set before the worker thread starts and
     * read again by pbHandler for the final toast.
     */
    private String dir;
    private String fileName;
    /**
     * Selected-row count captured when the export dialog opens; used as the progress maximum and,
     * in the CSV export, as the row count at which the writer is closed.
     */
    private int maxValue;
    /**
     * Progress dialog of the running export; showDlg creates it before the thread starts, so it
     * exists when pbHandler updates it.
     */
    private OperaProgDlg dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 6.0 and later the call log is loaded only when the permission is already
        // held, otherwise the EasyPermissions request runs and loading waits for its callbacks;
        // older versions load at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_calllog);
        activity = this;
        initView();
        int verCode=Build.VERSION.SDK_INT;
        if(verCode>=23){//android 6.0
            boolean hasPermission=EasyPermissions.hasPermissions(this, PermissionUtil.PERMISSION_CALLLOG);
            if(hasPermission){
                initData();
            }else{
                permissionCheck();
            }
        }else{
            initData();
        }
    }


    //权限检测
    private void permissionCheck(){
        // The request code is handed back to onPermissionsGranted and onPermissionsDenied, neither
        // of which branches on it.
        EasyPermissions.requestPermissions(this,"该功能正常运行需要获取手机通话记录读写权限",10006, PermissionUtil.PERMISSION_CALLLOG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Loading starts only when READ_CALL_LOG is among the granted permissions; a grant of
        // other permissions alone does nothing.
        if(perms!=null&&perms.contains("android.permission.READ_CALL_LOG")){
            initData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Sends the user to the app's settings; when they return, onActivityResult receives
        // REQ_CODE_SET_PERMISSION, checks again and either loads the data or closes the screen.
        new AppSettingsDialog.Builder(this)
                .setTitle("权限已经被您拒绝")
                .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                .setRequestCode(REQ_CODE_SET_PERMISSION)
                .build()
                .show();
    }

    /**
     * Handles the server check started by chkServer; the isFinishing guards stop toasts and
     * dialogs from being shown on a closing activity.
     */
    private HttpResponseCallback checkServerResponseCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String content) {
            if (isFinishing()) return;
            // A null body ends here without a message; onFinish still dismisses the connecting
            // dialog.
            if (content == null) return;//请求服务器失败
            QueryCalllogDataResp resp = ResponseParser.parseQueryCalllogDataResp(content);
            int retCode = resp.getRetCode();
            // Only return code 0 continues to the upload screen; 116 shows a purchase prompt and
            // 117 the out_time_tip text, each in the pay tip dialog, and other codes change
            // nothing.
            switch (retCode) {
                case 0:
                    String calllogDataRet = resp.getCalllogData();
                    resp.getUserId();
                    int ret = resp.getRetCode();
                    String msg = resp.getRetMsg();
                    if(ret==0){
                        startExpt2Cloud(calllogDataRet);
                    }else{
                        Toaster.show(activity,msg);
                    }
                    break;
                case 116:
                    PayTipDlg.getInstance(activity).show("用户尚未购买私有云服务，现在去购买？");
                    break;
                case 117:
                    PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                    break;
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

            // Closes the connecting dialog that chkServer showed, whether the request succeeded or
            // failed.
            ProgressDlg.getInstance().dismiss();
        }
    };

    /**
     * Sets up the screen before any data exists: the batch bar and empty view are hidden and the
     * batch button stays disabled until loadCallLogsHandler finds rows.
     */
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        rlSel.setVisibility(View.GONE);
        // Ripple drawables are applied only on Lollipop and later.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvCalllog.setSelector(R.drawable.ripple_bg_white);
            btnExport.setBackgroundResource(R.drawable.ripple_bg);
        }
        hideEmpt();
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

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnExport = (Button) findViewById(R.id.btn_export_calllog);
        lvCalllog = (ListView) findViewById(R.id.lv_calllog_bak);
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        ibIknow = (ImageButton) findViewById(R.id.ib_i_know);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        btnBatch = (Button) findViewById(R.id.btn_batch);
        btnImpt = (Button) findViewById(R.id.btn_impt);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        // Counts the selected rows rather than using selCount, then opens the format dialog with
        // that count; an empty list or no selection only shows a toast.
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list == null || list.size() == 0) {
                    Toaster.show(LocalCalllogActivity.this, R.string.call_record_not_exist);
                    return;
                }
                int count = 0;
                if (list != null) {
                    for (CallRec item : list) {
                        if (item.isSelect()) {
                            count++;
                        }
                    }
                }
                if (count == 0) {
                    Toaster.show(LocalCalllogActivity.this, R.string.none_calllog_selected);
                    return;
                }
                showExptDlg(count);
            }
        });


        // A long press toggles batch mode: leaving it marks every row selected again, while
        // entering it clears all selections, shows checkboxes and selects only the pressed row, so
        // selCount is 1.
        lvCalllog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Any long press also dismisses the export tip and saves that it should not show
                // again.
                CacheInfoTool.saveIsShowExptCalllogTip(false);
                llTip.setVisibility(View.GONE);
                if (rlSel.getVisibility() == View.VISIBLE) {
                    hideBatchView();
                } else {
                    for (CallRec item : list) {
                        item.setSelect(false);
                        item.setShowChk(true);
                    }
                    list.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    btnSel.setText("全选");
                    selCount = 1;
                    showBatchView();
                }
                return true;
            }
        });

        // A plain tap changes selection only while the batch bar is visible.
        lvCalllog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                }
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == null || adapter == null) return;
                // The button text doubles as its state: "全选" selects every row and switches to
                // "取消", and "取消" clears every row and switches back.
                if (btnSel.getText().toString().equals("全选")) {
                    for (CallRec item : list) {
                        item.setSelect(true);
                    }
                    selCount = list.size();
                    btnSel.setText("取消");
                } else if (btnSel.getText().toString().equals("取消")) {
                    for (CallRec item : list) {
                        item.setSelect(false);
                    }
                    selCount = 0;
                    btnSel.setText("全选");
                }
                adapter.notifyDataSetChanged();
                setSelCount();
            }
        });

        ibIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheInfoTool.saveIsShowExptCalllogTip(false);
                llTip.setVisibility(View.GONE);
            }
        });


        // Closing the bar restores the default state in which every row is selected and checkboxes
        // are hidden.
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSel.setVisibility(View.GONE);
                resetOperaBtn();
            }
        });

        // Enters batch mode with checkboxes shown and nothing selected, unlike the long press,
        // which starts with the pressed row selected.
        btnBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CallRec item : list) {
                    item.setSelect(false);
                    item.setShowChk(true);
                }
                adapter.notifyDataSetChanged();
                btnSel.setText("取消");
                selCount = 0;
                showBatchView();
            }
        });

        // The import screen's RESULT_OK reloads the list through refreshCalllog.
        btnImpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,CalllogImptWayListActivity.class);
                startActivityForResult(intent,REQ_CODE_IMPT_CALLLOG);
            }
        });
    }

    private void showBatchView() {
        rlSel.setVisibility(View.VISIBLE);
        setSelCount();
    }

    /**
     * Leaves batch mode by marking every row selected and hiding checkboxes, so a later export
     * covers the whole list again.
     */
    private void hideBatchView() {
        for (CallRec item : list) {
            item.setSelect(true);
            item.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
        rlSel.setVisibility(View.GONE);
    }

    /**
     * Returns to the default state: bar hidden, all rows selected, checkboxes hidden, and selCount
     * equal to the list size, which matches the "取消" label.
     */
    private void resetOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnSel.setText("取消");
        if (list == null) return;
        for (CallRec item : list) {
            item.setSelect(true);
            item.setShowChk(false);
        }
        selCount = list.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles one row and keeps selCount and the button label in step; with 5 rows and 4 selected,
     * tapping the unselected row gives selCount 5, equal to the list size, so the label becomes
     * "取消".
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

    private void setSelCount() {
        tvSelTitle.setText("选中 " + selCount + " 条");
    }

    /**
     * Lists four choices whose order sets the position numbers handled below: 0 Excel, 1 text, 2
     * CSV, 3 cloud upload.
     */
    private void showExptDlg(int selCount) {
        // Stored here because the progress dialog and the CSV close check read it later from the
        // worker thread.
        maxValue = selCount;
        ExptItemDlg dlg = ExptItemDlg.getInstance(this);
        String title = getResources().getString(R.string.export_call) + "(" + getResources().getString(R.string.total) + " " + selCount + " " + getResources().getString(R.string.num_call_record) + " )";
        ArrayList<ExportOpera> datas = new ArrayList<ExportOpera>();
        datas.add(new ExportOpera(R.drawable.file_xls, getResources().getString(R.string.export_excel)));
        datas.add(new ExportOpera(R.drawable.file_txt, getResources().getString(R.string.export_txt)));
        datas.add(new ExportOpera(R.drawable.file_csv, getResources().getString(R.string.export_csv)));
        datas.add(new ExportOpera(R.drawable.cloud_upload, getResources().getString(R.string.upload_to_cloud)));
        dlg.buildDlg(R.drawable.item_export, title, datas);
        dlg.setItemClickListener(new ExptItemDlg.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The list may have been cleared by a reload while the dialog was open, so its
                // size is checked again.
                if( list.size() == 0){
                    Toaster.show(LocalCalllogActivity.this, R.string.call_record_not_exist);
                    return;
                }
                switch (position) {
                    case 0:
                        // The three file formats each need external storage and show a toast
                        // without it.
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalCalllogActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        startExportExcel();
                        break;
                    case 1:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalCalllogActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        startExportTxt();
                        break;
                    case 2:
                        if (!DeviceUtil.isSDCardExist()) {
                            Toaster.show(LocalCalllogActivity.this, R.string.check_sd_tip);
                            return;
                        }
                        startExportCsv();

                        break;
                    case 3:
                        // Cloud upload is offered only inside the active login time; otherwise the
                        // pay tip dialog opens instead of contacting the server.
                        if (LoginStatusMgr.getInstance().isInActiveTime()) {
                            chkServer();
                        } else {
                            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                        }
                        break;
                }
            }
        });
        dlg.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code gets its own handling; results from the settings screen are read by
        // checking the permission again, whatever resultCode is.
        if (requestCode == REQ_CODE_UPLOAD_SUC) {//上传服务器成功
            if (resultCode == RESULT_OK) {
                String tip = getResources().getString(R.string.asynced_to_cloud_server);
                CustomSnackbar.show(activity, ibBack, tip);
            }
        }else if(requestCode==REQ_CODE_SET_PERMISSION){
            boolean hasPermission=PermissionUtil.hasCalllogPermission(this);
            if(hasPermission){
                initData();
            }else{
                // Without the permission the screen cannot work, so it closes.
                finish();
            }
        } else if (requestCode == REQ_CODE_IMPT_CALLLOG) {//引入后的通话记录
            if (resultCode == RESULT_OK) {
                refreshCalllog();
            }
        }
    }

    /**
     * Reloads after an import: the selection is reset and the current rows cleared before a new
     * load fills list again.
     */
    private void refreshCalllog() {
        resetOperaBtn();
        hideEmpt();
        if(list!=null){
            list.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                calllogs = CalllogPicker.getInstance(LocalCalllogActivity.this).getCalllogs();
                loadCallLogsHandler.sendEmptyMessage(WHAT_LOAD_CALL_LOGS);
            }
        }).start();
    }


    private final int WHAT_LOAD_CALL_LOGS = 1001;
    /**
     * Created while the activity is constructed, so it runs on the main thread and may touch
     * views; the loader threads only post WHAT_LOAD_CALL_LOGS to it.
     */
    private Handler loadCallLogsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both a null result and an empty one show the empty view and keep the previous
            // adapter.
            if (calllogs != null) {
                if (calllogs != null&& calllogs.size() == 0) {
                    showEmpt();
                } else {
                    // Each record becomes a CallRec that starts selected with its checkbox hidden,
                    // so exporting without batch mode covers every row.
                    list = new ArrayList<CallRec>();
                    for (Calllog item : calllogs) {
                        CallRec callRec = new CallRec();
                        callRec.setSelect(true);
                        callRec.setShowChk(false);
                        callRec.setDate(item.getDate());
                        callRec.setName(item.getName());
                        callRec.setType(item.getType());
                        callRec.setDuration(item.getDuration());
                        callRec.setPhoneNumber(item.getPhoneNumber());
                        list.add(callRec);
                    }
                    adapter = new CalllogListAdapter(LocalCalllogActivity.this, list);
                    // Matches the all-selected start, so the batch bar count is right when it
                    // opens.
                    selCount = list.size();
                    lvCalllog.setAdapter(adapter);
                    btnExport.setEnabled(true);
                    if (list.size() > 0) {
                        // The tip shows until the user dismisses it or long-presses a row, which
                        // saves the flag as false.
                        boolean b = CacheInfoTool.pickIsShowExptCalllogTip();
                        if (b) {
                            llTip.setVisibility(View.VISIBLE);
                        } else {
                            llTip.setVisibility(View.GONE);
                        }
                        btnBatch.setEnabled(true);
                    }
                }
            } else {
                showEmpt();
            }
            return false;
        }
    });

    /**
     * The connecting dialog stays up until checkServerResponseCallback.onFinish dismisses it.
     */
    private void chkServer() {
        ProgressDlg.getInstance().show(activity, getResources().getString(R.string.connecting), true);
        String paramApi = NetInterface.LOAD_CALLLOG_DATA;
        RequestHttpClient.post(this, paramApi, RequestParamBuilder.buildDownloadCalllogDataParams(), checkServerResponseCallback);
    }

    /**
     * Copies only selected rows and passes them, with the server's call-log data, through the
     * CustomApp instance rather than the intent; the result returns under REQ_CODE_UPLOAD_SUC.
     */
    private void startExpt2Cloud(String rsp) {
        Intent intent = new Intent(activity, ExptToCloudCalllogActivity.class);
        ArrayList<CallRec> datas = new ArrayList<CallRec>();
        for (CallRec item : list) {
            if (item.isSelect()) {
                datas.add(item);
            }
        }
        CustomApp.getInstance().setLocalCalllogs(datas);
        CustomApp.getInstance().setServerData(rsp);
        startActivityForResult(intent, REQ_CODE_UPLOAD_SUC);
    }

    /**
     * Runs only once permission is held; the export button stays disabled until the background
     * load builds the list.
     */
    private void initData() {
        fileUtil = new FileHelper();
        btnExport.setEnabled(false);
        initCalllogs();
    }

    /**
     * Reads the call log on a worker thread and hands the result to loadCallLogsHandler for the UI
     * work.
     */
    private void initCalllogs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                calllogs = CalllogPicker.getInstance(LocalCalllogActivity.this).getCalllogs();
                loadCallLogsHandler.sendEmptyMessage(WHAT_LOAD_CALL_LOGS);
            }
        }).start();
    }

    /**
     * The same timestamp names the file and is stored in the export record, so both refer to this
     * run.
     */
    private void startExportTxt() {
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.call_record) + curTime + ".txt";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "通话记录";
        // The dialog is built and shown before the thread starts, so the first progress message
        // has a dialog to update.
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCallTxt(curTime);
            }
        }).start();
    }

    /**
     * Same flow as the text export, writing a .csv file.
     */
    private void startExportCsv() {
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.call_record) + curTime + ".csv";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "通话记录";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCalllogCsv(curTime);
            }
        }).start();

    }


    /**
     * Same flow as the text export, writing an .xls file.
     */
    private void startExportExcel() {
        final String curTime = TimeUtil.getCurrentTime();
        fileName = getResources().getString(R.string.call_record) + curTime + ".xls";
        dir = fileUtil.getSdCardRoot() + "东极云盘" + File.separator + "通话记录";
        showDlg();
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportCallExcel(curTime);
            }
        }).start();
    }

    /**
     * Builds a four-column sheet with the header in row 0 and one selected record per row from row
     * 1; after each row it posts the running count and contact name to pbHandler, and on success
     * it saves an export record with type 2 and the file's path.
     */
    private void exportCallExcel(String curTime) {
        File file = fileUtil.createFile(dir, fileName);
        boolean exptFailed = false;
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet(getResources().getString(R.string.call_bak), 0);
            Label name = new Label(0, 0, "联系人");
            Label time = new Label(1, 0, "通话时间");
            Label times = new Label(2, 0, "通话时长");
            Label type = new Label(3, 0, "类型");
            sheet.addCell(name);
            sheet.addCell(time);
            sheet.addCell(times);
            sheet.addCell(type);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int n = 0;
            // Selected rows are copied first, so len is the number of rows to write and matches
            // maxValue for a selection made in this screen.
            List<CallRec> data = new ArrayList<CallRec>();
            for (CallRec item : list) {
                if (item.isSelect()) {
                    data.add(item);
                }
            }
            int len = data.size();
            for (int i = 0; i < len; i++) {
                if (data.get(i).isSelect()) {
                    String name1 = data.get(i).getName();
                    // A null or empty name falls back to the phone number, both in the sheet and
                    // in the progress text.
                    if (name1 == null) {
                        name1 = data.get(i).getPhoneNumber();
                    } else {
                        if (name1.length() == 0) {
                            name1 = data.get(i).getPhoneNumber();
                        }
                    }
                    String date1 = data.get(i).getDate();
                    // The stored date is a millisecond count parsed as long and shown as
                    // yyyy-MM-dd HH:mm:ss in the device's time zone.
                    String time1 = format.format(new Date(Long.parseLong(date1)));
                    String duration1 = data.get(i).getDuration() + "秒";
                    // Type 1 becomes "拨入", 2 "拨出", 3 "未接", and any other value keeps the default
                    // "挂断".
                    int typeValue = Integer.parseInt(data.get(i).getType());
                    String type1 = "挂断";
                    switch (typeValue) {
                        case 1:
                            type1 = "拨入";
                            break;
                        case 2:
                            type1 = "拨出";
                            break;
                        case 3:
                            type1 = "未接";
                            break;
                    }
                    // Rows are offset by one below the header; the third written record goes to
                    // row 3.
                    Label name2 = new Label(0, n + 1, name1);
                    Label time2 = new Label(1, n + 1, time1);
                    Label times2 = new Label(2, n + 1, duration1);
                    Label type2 = new Label(3, n + 1, type1);

                    sheet.addCell(name2);
                    sheet.addCell(time2);
                    sheet.addCell(times2);
                    sheet.addCell(type2);
                    //给progressdialog传值
                    Message pbMsg = pbHandler.obtainMessage();
                    // The count is raised before sending, so the first row reports 1 and the last
                    // reports len.
                    pbMsg.arg1 = ++n;
                    pbMsg.obj = name1;
                    pbMsg.what = MSG_WHAT_PROGRESSING;
                    pbHandler.sendMessage(pbMsg);
                }

            }
            // The export record is added only after the workbook has been written and closed; an
            // IOException or WriteException skips it and marks the export failed.
            book.write();
            book.close();
            ExptRecService recService = new ExptRecService(LocalCalllogActivity.this);
            ExptRec exptRec = new ExptRec(2, curTime, dir + File.separator + fileName);
            recService.addRec(exptRec);
        } catch (IOException e) {
            e.printStackTrace();
            exptFailed = true;
        } catch (WriteException e) {
            e.printStackTrace();
            exptFailed = true;
        }
        // Sent in both outcomes so the progress dialog is always dismissed; arg1 is 1 for failure
        // and 0 for success.
        final Message pbMsg = pbHandler.obtainMessage();
        pbMsg.what = MSG_WHAT_FINISH;
        pbMsg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(pbMsg);
    }

    /**
     * Writes four labelled lines for each selected record followed by a dashed separator, posts
     * progress after each, and saves an export record with type 2 once the writers are closed; any
     * exception marks the export failed.
     */
    private void exportCallTxt(String curTime) {
        File file = fileUtil.createFile(dir, fileName);
        boolean exptFailed = false;
        try {
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<CallRec> data = new ArrayList<CallRec>();
            for (CallRec item : list) {
                if (item.isSelect()) {
                    data.add(item);
                }
            }
            int len = data.size();
            for (int i = 0; i < len; i++) {
                CallRec item = data.get(i);
                String name = item.getName();
                String phoneNumber = item.getPhoneNumber();
                String type = item.getType();
                String date = item.getDate();
                String duration = item.getDuration();
                // The date is parsed as milliseconds, as in the Excel export.
                String time = "时间：" + format.format(new Date(Long.parseLong(date)));
                String status;
                // Text labels: "1" becomes "接入", "2" "拨出", "3" "未接", anything else "挂断".
                if (type.equals("1")) {
                    status = "接入";
                } else if (type.equals("2")) {
                    status = "拨出";
                } else if (type.equals("3")) {
                    status = "未接";
                } else {
                    status = "挂断";
                }
                String times = "时长：" + duration + "秒";
                // With no phone number the contact line shows the name alone; otherwise the name
                // has spaces removed and, for a name "A B" and number "123", the line reads
                // "联系人：AB(123)", while an empty or null name leaves only the number.
                if (item.getPhoneNumber().length() == 0) {
                    bw.write("联系人：" + name);
                    bw.newLine();
                    bw.write(time);
                    bw.newLine();
                    bw.write(times);
                    bw.newLine();
                    bw.write("类型：" + status);
                } else {
                    if (name != null) {
                        name = name.replace(" ", "");
                        if (name.length() == 0) {
                            bw.write("联系人：" + phoneNumber);
                        } else {
                            bw.write("联系人：" + name + "(" + phoneNumber + ")");
                        }
                    } else {
                        bw.write("联系人：" + phoneNumber);
                    }
                    bw.newLine();
                    bw.write(time);
                    bw.newLine();
                    bw.write(times);
                    bw.newLine();
                    bw.write("类型：" + status);
                }
                bw.newLine();
                bw.write("----------------------------------------------");
                bw.newLine();
                //给progressdialog传值
                Message pbMsg = pbHandler.obtainMessage();
                // Progress sends the raw name, which may be null; pbHandler shows it as an empty
                // string.
                pbMsg.arg1 = i + 1;
                pbMsg.obj = item.getName();
                pbMsg.what = MSG_WHAT_PROGRESSING;
                pbHandler.sendMessage(pbMsg);
            }
            // The buffered writer is flushed and closed before the export record is saved, so the
            // record is added only after the content is written.
            bw.flush();
            fileWriter.flush();
            bw.close();
            fileWriter.close();
            ExptRecService recService = new ExptRecService(LocalCalllogActivity.this);
            ExptRec exptRec = new ExptRec(2, curTime, dir + File.separator + fileName);
            recService.addRec(exptRec);
        } catch (Exception e) {
            e.printStackTrace();
            exptFailed = true;
        }
        final Message pbMsg = pbHandler.obtainMessage();
        pbMsg.what = MSG_WHAT_FINISH;
        pbMsg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(pbMsg);
    }

    /**
     * Writes one CSV row per selected record with no header: name, phone, the raw date value,
     * duration and the raw type code, unformatted, in UTF-8 with comma separators.
     */
    private void exportCalllogCsv(String curTime) {
        // The file is created through FileHelper first, and then CsvWriter opens the same path.
        fileUtil.createFile(dir, fileName);
        CsvWriter csvWriter = new CsvWriter(dir + File.separator + fileName, ',', Charset.forName("UTF-8"));
        boolean exptFailed = false;
        try {
            int i = 0;
            for (CallRec callLog : list) {
                if (callLog.isSelect()) {
                    String name = callLog.getName();
                    String phone = callLog.getPhoneNumber();
                    String date = callLog.getDate();
                    String duration = callLog.getDuration();
                    String type = callLog.getType();
                    // A null name or phone is passed straight into the row.
                    String[] contents = new String[]{name, phone, date, duration, type};
                    try {
                        csvWriter.writeRecord(contents);

                        Message pbMsg = pbHandler.obtainMessage();
                        pbMsg.arg1 = ++i;
                        // The progress text is the name when it is non-empty, otherwise the phone
                        // number.
                        if(name!=null&&name.length()>0) {
                            pbMsg.obj = name;
                        }else{
                            pbMsg.obj=phone;
                        }
                        pbMsg.what = MSG_WHAT_PROGRESSING;
                        pbHandler.sendMessage(pbMsg);
                        // The writer is flushed and closed when the count of written rows reaches
                        // maxValue, the selection count taken when the dialog opened.
                        if (i == maxValue) {
                            csvWriter.flush();
                            csvWriter.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so the outer catch marks the export failed and skips the export
                        // record.
                        throw e;
                    }
                }
            }
            ExptRecService recService = new ExptRecService(LocalCalllogActivity.this);
            ExptRec exptRec = new ExptRec(2, curTime, dir + File.separator + fileName);
            recService.addRec(exptRec);
        } catch (Exception e) {
            e.printStackTrace();
            exptFailed = true;
        }
        final Message pbMsg = pbHandler.obtainMessage();
        pbMsg.what = MSG_WHAT_FINISH;
        pbMsg.arg1 = exptFailed ? 1 : 0;
        pbHandler.sendMessage(pbMsg);
    }

    /**
     * Uses the main looper, so the export threads may update the dialog only through these
     * messages; a progress message carries the row number in arg1 and the label in obj, and a
     * finish message carries a failure flag in arg1.
     */
    private Handler pbHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_WHAT_PROGRESSING) {
                String name = (String) msg.obj;
                if (name == null) {
                    name = "";
                }
                dlg.setProgress(msg.arg1, name);
            } else if (msg.what == MSG_WHAT_FINISH) {
                // Any non-zero arg1 means failure; on success the toast shows the file name kept
                // in the fileName field.
                if (msg.arg1 != 0) {
                    Toaster.show(activity, "导出失败");
                } else {
                    Toaster.show(activity,"导出至:"+fileName);
                }
                dlg.dismiss();
            }
        }
    };

    /**
     * The dialog is sized from maxValue and shows the full target path.
     */
    private void showDlg() {
        dlg = OperaProgDlg.getInstance(this);
        dlg.buildProDlg(maxValue, dir + File.separator + fileName, 0, null);
        dlg.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Held-down repeats of the menu key are consumed; everything else goes through normally.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every key press is reported as handled, and the back key is routed to back() so batch mode
     * can be left without closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * In batch mode back only leaves batch mode; otherwise pending progress and finish messages
     * are removed before finishing, so they do not reach a dismissed dialog.
     */
    private void back() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            hideBatchView();
        } else {
            pbHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * The back gesture from the base activity follows the same path as the back button.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
