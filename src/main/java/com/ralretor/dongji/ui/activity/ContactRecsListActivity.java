/*
 * Shows the local contact backup records, newest first, and lets the user preview a backup file
 * from a swipe menu or clear every record. initData loads the type-0 records from ExptRecService,
 * builds the adapter and installs the swipe menu. It then starts a background check of whether
 * each backup file still exists, refreshing the list as results arrive. Clearing, as called,
 * removes the records from the database but keeps the files on disk. back() returns RESULT_OK once
 * importListener has reported a successful import, and otherwise just finishes.
 */
package com.ralretor.dongji.ui.activity;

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
import com.ralretor.dongji.model.bean.vo.ContactExportRec;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.ContactRecsListAdapter;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.swipe.SwipeMenu;
import com.ralretor.dongji.ui.view.swipe.SwipeMenuCreator;
import com.ralretor.dongji.ui.view.swipe.SwipeMenuItem;
import com.ralretor.dongji.ui.view.swipe.SwipeMenuListView;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileHelper;

import java.util.ArrayList;

// 联系人本地备份记录列表
public class ContactRecsListActivity extends BaseGestureActivity {
    private ContactRecsListActivity activity;
    private ImageButton ibBack;
    private Button btnClear;
    private SwipeMenuListView lvRecs;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private ContactRecsListAdapter adapter;
    /**
     * Backs the adapter; the file-check thread and the swipe menu listener also read it, the
     * latter by position.
     */
    private ArrayList<ContactExportRec> recs;

    /**
     * Set only through importListener; back() turns it into the activity result.
     */
    private boolean isImptSuc = false; // 是否导入成功

    // 导入联系人监听器
    public ImportListener importListener = new ImportListener() {
        @Override
        public void onSuccess() {
            isImptSuc = true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_recs_list);
        activity = this;

        initView();
        initData();
    }


    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();

        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvRecs.setSelector(R.drawable.ripple_bg_white);
        }
    }


    private void clear() {
        // This also covers the case where initData returned before any adapter was created.
        if (recs.size() == 0) {
            Toaster.show(activity, R.string.nothing_bk_local_rec);
            return;
        }

        new CommonDialog(activity, R.style.dialog, "清除本地所有联系人备份记录？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();

                // Passing false keeps the backup files and removes only the database records.
                clearRecs(false);
            }
        }).setTitle("提示").setPositiveButton("清空").show();
    }


    private void clearRecs(boolean emptyFiles) {
        // With true, each record's file is deleted before the database rows are removed.
        if (emptyFiles) { // 是否同时删除备份文件
            FileHelper fileHelper = new FileHelper();
            for (ContactExportRec rec : recs) {
                fileHelper.deleteFile(rec.getExptPath());
            }
        }

        // 清除数据库数据
        ExptRecService exptRecService = new ExptRecService(activity);
        for (ContactExportRec rec : recs) {
            // Rows are removed one by one, keyed by type 0 and export time, so only contact
            // records are touched.
            exptRecService.deleteRec(0, rec.getExptTime());
        }
        recs.clear();
        // The list is emptied in place so the existing adapter shows the change.
        adapter.notifyDataSetChanged();
        Toaster.show(activity, "已删除");
    }


    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        btnClear = findViewById(R.id.btn_clear);
        lvRecs = findViewById(R.id.lv_recs_contact);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
    }


    private void setListener() {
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

    private void initData() {
        this.isImptSuc = false;

        recs = new ArrayList<>();
        ExptRecService exptRecService = new ExptRecService(activity);
        ArrayList<ExptRec> exptRecs = exptRecService.findExptRec(0); // 取得联系人备份记录
        // On an empty result the empty-state image and text are shown, and no adapter, swipe menu
        // or file check is set up.
        if (exptRecs.size() == 0) {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);
            return;
        }

        for (ExptRec rec : exptRecs) { // 0:联系人
            // Inserting at index 0 reverses the query order, so records returned as A, B, C are
            // shown as C, B, A. Each record starts marked as existing until checkFileExist tests
            // it.
            recs.add(0, new ContactExportRec(rec.getExptTime(), rec.getExptDir(), true));
        }
        adapter = new ContactRecsListAdapter(this, recs);
        lvRecs.setAdapter(adapter);


        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));

                // 90 dp is converted to pixels for the current screen density because setWidth
                // takes pixels.
                int w = DeviceUtil.dp2px(activity, 90);
                openItem.setWidth(w);
                openItem.setTitle("文件预览");
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.rgb(255, 255, 255));
                menu.addMenuItem(openItem);
            }
        };
        // set creator  
        lvRecs.setMenuCreator(creator);

        // step 2. listener item click event;
        lvRecs.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes recs directly because the adapter was built from this same
                // list.
                ContactExportRec rec = recs.get(position);
                // This depends on the background check; until the check reaches this record, the
                // flag still holds its initial true.
                if (!rec.isLocalExist()) { // 本地已不存在，则不支持预览
                    Toaster.show(activity, R.string.file_not_exist);
                } else {
                    preview(rec.getExptPath());
                }
                return false;
            }
        });

        // Runs after the adapter is set, because the thread calls notifyDataSetChanged on it.
        checkFileExist();
    }

    private void checkFileExist() {
        // 检测记录对应文件存在性
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileExistChecker checker = new FileExistChecker();
                for (ContactExportRec rec : recs) {
                    // The flag is written on the worker thread, and one adapter refresh per record
                    // is posted to the UI thread.
                    rec.setLocalExist(checker.isCheck(rec.getExptPath()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            back();
        }
        // Every key-down is reported as handled, so only the back key causes an action here.
        return true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 禁用menu键
        // Only repeats of the menu key from holding it are swallowed; a single press still reaches
        // super.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) { // 如果重复按键，且按下的键为Menu键  
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onBackPreviousGesture() { // 重写右滑手势回调
        back();
    }


    /**
     * Shared by the back button, the hardware back key and the swipe gesture, so all three report
     * the same result.
     */
    private void back() {
        if (isImptSuc) { // 导入过联系人则返回成功结果
            setResult(RESULT_OK);
        }
        finish();
    }


    private void preview(String filename) {
        // The path is lowercased so the extension match ignores case, and the original path is
        // what gets opened. An unknown extension does nothing.
        String lower = filename.toLowerCase();

        FileBrowser fileBrowser = FileBrowser.getInstance(this);
        // Both spreadsheet extensions open in the same viewer.
        if (lower.endsWith(".xls") || lower.endsWith(".xlsx")) {
            fileBrowser.browseXls(filename);
        } else if (lower.endsWith(".vcf")) {
            fileBrowser.browseVcf(filename);
        } else if (lower.endsWith(".csv")) {
            fileBrowser.browseCsv(filename);
        } else if (lower.endsWith(".txt")) {
            fileBrowser.browseTxt(filename);
        }
    }
}
