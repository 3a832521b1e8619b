/*
 * Shows the local SMS export records stored under type 1, newest first, in a swipe list whose
 * single swipe action previews the exported file, and lets the user clear those records. It also
 * manages the default SMS app. chooseApp asks for this app to become the default, and onResume
 * recomputes isSysDefSmsApp. While the flag is set, back() asks to restore the package cached in
 * initData instead of finishing. isImptSuc is set through importListener and returned as RESULT_OK
 * when the screen finishes.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Telephony;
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
import com.ralretor.dongji.model.bean.vo.SmsExportRec;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.SmsInfoCache;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.SmsRecsListAdapter;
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
 * 短信备份记录列表
 */
public class SmsRecsListActivity extends BaseGestureActivity {
    private SmsRecsListActivity activity;
    private ImageButton ibBack;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private SwipeMenuListView lvRecs;
    private SmsRecsListAdapter adapter;
    /**
     * Backs the adapter and is read by the background existence checker. It holds records newest
     * first and is filled only in initData.
     */
    private ArrayList<SmsExportRec> recs;
    private Button btnClear;

    /**
     * Recomputed on every onResume on API 19+. While true, back() asks for the previous default
     * app instead of finishing.
     */
    public boolean isSysDefSmsApp = false;
    /**
     * Set by chooseApp so the next onResume shows the confirmation toast once, and only if the
     * switch took effect.
     */
    private boolean isSetTip = false;
    private boolean isImptSuc = false;
    private SmsInfoCache fileCache;

    /**
     * Whoever holds this listener calls onSuccess. The flag it sets makes back() finish with
     * RESULT_OK.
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
        setContentView(R.layout.activity_sms_recs_list);

        activity = SmsRecsListActivity.this;
        // Created before initData, which reads and writes this cache.
        fileCache = new SmsInfoCache();

        // initView must run first, because initData uses the views bound in findView.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // The ripple selector is applied only on API 21+, since ripple drawables need Lollipop.
        if (CustomApp.getInstance().getSysVerCode() >= 21)
            lvRecs.setSelector(R.drawable.ripple_bg_white);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default SMS app concept and getDefaultSmsPackage exist only from API 19. Below that
        // the flag keeps its last value, which is false unless it was changed earlier.
        if (CustomApp.getInstance().getSysVerCode() < 19) return;//4.4以下
        String currPkg = this.getPackageName();
        String defPkg = Telephony.Sms.getDefaultSmsPackage(this);

        // Calling equals on our own package name also covers a null default package, which counts
        // as not being the default.
        if (!currPkg.equals(defPkg)) {
            isSysDefSmsApp = false;
            return;
        } else {
            if (isSetTip) {
                Toaster.show(this, "\u5df2\u8bbe\u7f6e\u4e3a\u7cfb\u7edf\u77ed\u4fe1\u5e94\u7528");
                isSetTip = false;
            }
        }
        isSysDefSmsApp = true;
    }

    public void chooseApp() {
        if (CustomApp.getInstance().getSysVerCode() < 19) return;//4.4以下

        // Shows the system prompt asking the user to make this package the default. The outcome is
        // only observed in the next onResume.
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, this.getPackageName());
        startActivity(intent);
        isSetTip = true;
    }

    /**
     * With no records it only toasts. Otherwise it confirms and calls clearRecs(false), so
     * exported files stay on disk. The size check also keeps clearRecs away from the adapter,
     * which initData leaves null when nothing was loaded.
     */
    private void clear() {
        if (recs.size() == 0) {
            Toaster.show(this, R.string.nothing_bk_local_rec);
            return;
        }

        new CommonDialog(activity, R.style.dialog, "\u6e05\u9664\u672c\u5730\u6240\u6709\u77ed\u4fe1\u5907\u4efd\u8bb0\u5f55\uff1f", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                clearRecs(false);
            }
        }).setTitle("\u63d0\u793a").setPositiveButton("\u6e05\u7a7a").show();
    }

    private void clearRecs(boolean deleteFiles) {

        // Only when deleteFiles is true are the exported files removed, before their db rows.
        if (deleteFiles) {
            FileHelper helper = new FileHelper();
            for (SmsExportRec rec : recs) {
                helper.deleteFile(rec.getExptPath());
            }
        }

        //清除db记录
        ExptRecService service = new ExptRecService(this);
        for (SmsExportRec rec : recs) {
            // Each row is deleted by type 1 and its export time, matching the findExptRec(1) query
            // that loaded it.
            service.deleteRec(1, rec.getExptTime());
        }

        // Clears the same list object the adapter holds, so the notify call empties the view.
        recs.clear();
        adapter.notifyDataSetChanged();
        Toaster.show(this, "\u5df2\u5220\u9664");
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvRecs = (SwipeMenuListView) findViewById(R.id.lv_recs_sms);
        btnClear = (Button) findViewById(R.id.btn_clear);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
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
        isImptSuc = false;
        recs = new ArrayList<>();

        ArrayList<ExptRec> list = new ExptRecService(this).findExptRec(1);

        // With no rows, the empty views are shown and the method returns before the adapter, swipe
        // menu, existence checks and default-package caching are set up.
        if (list.size() == 0) {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);
            return;
        }

        for (ExptRec rec : list) {
            // Inserting at index 0 reverses the query order: rows [A, B, C] become [C, B, A].
            // Every record starts with exist set to true.
            recs.add(0, new SmsExportRec(rec.getExptTime(), rec.getExptDir(), true));
        }

        adapter = new SmsRecsListAdapter(this, recs);
        lvRecs.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only view type 0 gets a swipe menu; any other type gets an empty one.
                switch (menu.getViewType()) {
                    case 0:
                        createFileMenu(menu);
                        break;
                }
            }

            private void createFileMenu(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // Converts a fixed 90 dp width to pixels for this device.
                item2.setWidth(DeviceUtil.dp2px(SmsRecsListActivity.this, 90));
                item2.setTitle("\u6587\u4ef6\u9884\u89c8");
                item2.setTitleSize(16);
                item2.setTitleColor(Color.rgb(255, 255, 255));
                menu.addMenuItem(item2);
            }

        };
        lvRecs.setMenuCreator(creator);
        lvRecs.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes recs directly because it is the adapter's list. index is
                // ignored since the menu has one item.
                SmsExportRec temp = recs.get(position);
                boolean isExist = temp.isExist();
                // This can still read the initial true if the background check for this record has
                // not finished.
                if (!isExist) {
                    Toaster.show(SmsRecsListActivity.this, R.string.file_not_exist);
                } else {
                    preview(temp.getExptPath());
                }
                return false;
            }
        });

        checkFileExist();

        if (CustomApp.getInstance().getSysVerCode() < 19) return;//4.4以下

        // Caches the previous default only when memory holds nothing. The file cache wins, with
        // the current system default as the fallback, and the result is written to both caches.
        // This runs before chooseApp can switch the default, so it records the other app.
        if (CacheInfoTool.pickDefaultSmsAppPkg() == null) {
            String cachePkg = fileCache.getDefaultSmsAppPkg();
            if (cachePkg == null) cachePkg = Telephony.Sms.getDefaultSmsPackage(this);
            CacheInfoTool.saveDefaultSmsAppPkg(cachePkg);
            fileCache.saveDefaultSmsAppPkg(cachePkg);
        }
    }

    /**
     * 检查文件是否存在
     */
    private void checkFileExist() {
        // Existence checks run off the main thread. Records stay with their constructor value true
        // until their check completes; the list is refreshed on the UI thread after each one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileExistChecker checker = new FileExistChecker();

                // Walks recs on the worker thread while the UI thread reads the same list through
                // the adapter.
                for (SmsExportRec rec : recs) {
                    boolean isExist = checker.isCheck(rec.getExptPath());
                    rec.setExist(isExist);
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeats of a held menu key and passes every other event on.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so keys other than back are consumed without handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true; //是否拦截按键事件
    }

    private void back() {
        // While this app is the default, back only requests the restore and the screen stays open.
        // A later back after onResume clears the flag finishes it.
        if (isSysDefSmsApp) {
            resetSysDefApp();
        } else {
            if (isImptSuc)
                setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 恢复系统短信应用
     */
    private void resetSysDefApp() {
        if (CustomApp.getInstance().getSysVerCode() < 19) return;//4.4以下
        if (isSysDefSmsApp) {
            resetApp();
        }
    }

    public void resetApp() {
        if (CustomApp.getInstance().getSysVerCode() < 19) return;//4.4以下

        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // The lookup order is the memory cache, then the file cache, then the fixed fallback
        // package name below.
        String pkg = CacheInfoTool.pickDefaultSmsAppPkg();// 优先内存缓存
        if (pkg == null) {
            pkg = fileCache.getDefaultSmsAppPkg();
        }
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, pkg != null ? pkg : "com.android.mms");
        startActivity(intent);
    }

    /**
     * 按扩展名选择预览方式
     *
     * @param rawPath
     */
    private void preview(String rawPath) {
        // The path is lower-cased only for the extension match; the browse calls get the original
        // path. Files with any other extension are ignored.
        String path = rawPath.toLowerCase();
        FileBrowser browser = FileBrowser.getInstance(this);
        if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            browser.browseXls(rawPath);
        } else if (path.endsWith(".vcf")) {
            browser.browseVcf(rawPath);
        } else if (path.endsWith(".csv")) {
            browser.browseCsv(rawPath);
        } else if (path.endsWith(".txt")) {
            browser.browseTxt(rawPath);
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture follows the same path as the back key and button.
        back();
    }
}
