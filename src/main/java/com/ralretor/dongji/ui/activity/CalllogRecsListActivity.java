/*
 * Lists the call-log export records that ExptRecService stores under type code 2, lets the user
 * preview an export file from a swipe menu, and can wipe the stored records. initData builds the
 * list and adapter, then starts a background thread that checks whether each export file still
 * exists and refreshes the list after each check. The preview action reads that existence flag.
 * clear() asks for confirmation, then removes the database rows and empties the list while leaving
 * the files on disk. When importListener reports success, back() returns RESULT_OK to the caller.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.FileExistChecker;
import com.ralretor.dongji.model.bean.vo.CalllogExportRec;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.CalllogRecsListAdapter;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.swipe.SwipeMenu;
import com.ralretor.dongji.ui.view.swipe.SwipeMenuCreator;
import com.ralretor.dongji.ui.view.swipe.SwipeMenuItem;
import com.ralretor.dongji.ui.view.swipe.SwipeMenuListView;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileHelper;

import java.util.ArrayList;

/**
 * 通话记录备份列表
 */
public class CalllogRecsListActivity extends BaseGestureActivity {

    private CalllogRecsListAdapter adapter;

    /**
     * Shared by the adapter, the menu click handler, clearRecs and the background check thread.
     * Each record starts with its exist flag set to true until the check updates it.
     */
    private ArrayList<CalllogExportRec> recs;

    private CalllogRecsListActivity activity;

    private ImageButton ibBack;
    private Button btnClear;
    private SwipeMenuListView lvRecs;
    private ImageView ivEmpt;
    private TextView tvEmpt;

    /**
     * Raised only by importListener; back() turns it into RESULT_OK.
     */
    private boolean isImptSuc = false;

    /**
     * Its onSuccess only raises isImptSuc; nothing is refreshed and no result is set until back()
     * runs.
     */
    public ImportListener importListener = new ImportListener() {

        @Override
        public void onSuccess() {
            isImptSuc = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calllog_recs_list);
        activity = CalllogRecsListActivity.this;
        initView();
        initData();
    }

    private void initView(){
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvRecs.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void clear(){
        // This early return also guards clearRecs, which calls notifyDataSetChanged on adapter;
        // adapter stays null when initData found no records.
        if (recs.size() == 0) {
            Toaster.show(this, R.string.nothing_bk_local_rec);
            return;
        }
        new CommonDialog(activity, R.style.dialog,"清除本地所有通话记录备份数据？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // Passing false keeps the export files and removes only the database rows and the
                // list entries.
                clearRecs(false);
            }
        }).setTitle("提示").setPositiveButton("清空").show();
    }

    private void clearRecs(boolean isClearFile) {
        if (isClearFile) {
            FileHelper fu = new FileHelper();
            // Files are deleted first, while recs still holds their paths; the list is cleared
            // only after both loops finish.
            for (CalllogExportRec rec : recs) {
                fu.deleteFile(rec.getExptPath());
            }
        }
        ExptRecService wrapper = new ExptRecService(this);
        for (CalllogExportRec rec : recs) {
            // Each row is matched by type code 2 and the record's export time, the same type code
            // initData queries with.
            wrapper.deleteRec(2, rec.getExptTime());
        }
        recs.clear();
        adapter.notifyDataSetChanged();
        Toaster.show(this, "已删除");
    }

    private void findView(){
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnClear = (Button) findViewById(R.id.btn_clear);
        lvRecs = (SwipeMenuListView) findViewById(R.id.lv_recs_calllog);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    private void initData(){
        isImptSuc = false;
        recs = new ArrayList<>();
        ExptRecService wrapper = new ExptRecService(this);
        ArrayList<ExptRec> exptRecs = wrapper.findExptRec(2);
        // With no records the method returns before creating the adapter, the swipe menu or the
        // check thread, so adapter stays null.
        if (exptRecs.size() == 0) {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);
            return;
        }
        // newest first
        for (ExptRec exptRec : exptRecs) {
            // Inserting at index 0 reverses the query order, so rows returned as A, B, C appear as
            // C, B, A. Each record starts with exist set to true.
            recs.add(0, new CalllogExportRec(exptRec.getExptTime(), exptRec.getExptDir(), true));
        }
        adapter = new CalllogRecsListAdapter(this, recs);
        lvRecs.setAdapter(adapter);
        // Each row gets a single grey 90 dp preview item, which is why the click handler below
        // ignores index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                item.setWidth(DeviceUtil.dp2px(activity, 90));
                item.setTitle("文件预览");
                item.setTitleSize(16);
                item.setTitleColor(Color.rgb(0xFF, 0xFF, 0xFF));
                menu.addMenuItem(item);
            }
        };
        lvRecs.setMenuCreator(creator);
        lvRecs.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                CalllogExportRec rec = recs.get(position);
                // isExist stays true until the background check reaches this record, so a tap
                // before then still attempts a preview.
                if (!rec.isExist()) {
                    Toaster.show(CalllogRecsListActivity.this, R.string.file_not_exist);
                    return false;
                }
                preview(rec.getExptPath());
                return false;
            }
        });
        // Started last, after adapter is set, because the thread posts notifyDataSetChanged on
        // adapter.
        checkFileExist();
    }

    private void checkFileExist() {
        // Runs file checks off the main thread. The list is refreshed on the UI thread after each
        // record.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileExistChecker checker = new FileExistChecker();
                // Records are checked in list order, newest first. Each result is written straight
                // into the shared record object that the adapter renders.
                for (CalllogExportRec rec : recs) {
                    rec.setExist(checker.isCheck(rec.getExptPath()));
                    // Adapter refreshes must run on the UI thread, and one is posted per record,
                    // so five records post five refreshes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeats of a held menu key are consumed, while single presses and other keys pass
        // through.
        if (event.getRepeatCount() > 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                break;
        }
        // Every key-down is consumed; BACK goes through back() so that the import flag is
        // reported.
        return true;
    }

    private void back(){
        if (isImptSuc){
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * The path is lowercased so the extension test ignores case, and the original path is what
     * gets passed to the browser. Extensions not listed here open nothing.
     */
    private void preview(String filePath) {
        // Example: /sdcard/Log.CSV lowercases to /sdcard/log.csv, which matches .csv, and
        // browseCsv receives /sdcard/Log.CSV unchanged.
        String strFile = filePath.toLowerCase();
        FileBrowser browser = FileBrowser.getInstance(activity);
        if (strFile.endsWith(".xls") || strFile.endsWith(".xlsx")) {
            browser.browseXls(filePath);
        } else if (strFile.endsWith(".vcf")) {
            browser.browseVcf(filePath);
        } else if (strFile.endsWith(".csv")) {
            browser.browseCsv(filePath);
        } else if (strFile.endsWith(".txt")) {
            browser.browseTxt(filePath);
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
