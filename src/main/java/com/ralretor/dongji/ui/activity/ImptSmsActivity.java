/*
 * Lets the user pick a .csv message file, preview it and import it into the phone through
 * SmsImptMgr. On Android 4.4 and later the import only runs while this app is the default SMS app.
 * Otherwise tapping import sends the user to the system change-default screen, optionally after a
 * tip dialog, and onResume detects whether the switch happened. When leaving, the screen asks the
 * system to give the role back to the package stored by initData. A success reported through
 * importListener disables the import button and makes back() return RESULT_OK to the caller.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.SmsInfoCache;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.model.module.sms.SmsImptMgr;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.view.dialog.SetDefSmsAppDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

/**
 * <pre>
 * Note  : 导入短信
 * Action: 导入手机
 * </pre>
 */

public class ImptSmsActivity extends BaseGestureActivity {

    /**
     * Request code for FileChooseActivity, checked in onActivityResult before the returned path is
     * read.
     */
    public static final int REQUSET = 1;

    private ImageButton ibBack;
    private Button btnChoose;
    private TextView tvFileName;
    private Button btnImport;
    private Button btnPre;
    private ImageView ivFlag;
    private LinearLayout llFileName;

    /**
     * Set only in onActivityResult when the chosen path ends with ".csv". The import and preview
     * handlers call methods on it directly.
     */
    private String curFilePath;
    /**
     * Second store for the package that held the default SMS role before this app took it; read as
     * a fallback when CacheInfoTool has none.
     */
    private SmsInfoCache fileCache;

    // Android4.4之后短信数据库被锁,导入之前需要设置为系统短信应用，操作完成之后再设置回来
    private boolean isSysDefSmsApp = false;
    /**
     * Raised by chooseApp so that onResume shows the "set as default" toast once, and only after a
     * switch this screen asked for.
     */
    private boolean isSetTip = false;
    /**
     * Raised by importListener and read by back() to decide whether the caller gets RESULT_OK.
     */
    private boolean isImptSuc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_sms);
        fileCache = new SmsInfoCache();
        initView();
        isImptSuc = false;

    }

    /**
     * Remembers the current default SMS app before this app takes the role. If CacheInfoTool
     * already holds a package, nothing is overwritten, so the stored name stays the one from
     * before any switch. Otherwise it tries fileCache, then asks the system, and saves the result
     * to both stores. Below KitKat there is no such role, so it returns at once.
     */
    private void initData() {
        if (CustomApp.getInstance().getSysVerCode() < Build.VERSION_CODES.KITKAT) {
            return;
        }
        String pkg = CacheInfoTool.pickDefaultSmsAppPkg();
        if (pkg == null) {
            pkg = fileCache.getDefaultSmsAppPkg();
            if (pkg == null) {
                pkg = Telephony.Sms.getDefaultSmsPackage(this);
            }
            CacheInfoTool.saveDefaultSmsAppPkg(pkg);
            fileCache.saveDefaultSmsAppPkg(pkg);
        }
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        btnChoose = (Button) findViewById(R.id.btn_choose);
        tvFileName = (TextView) findViewById(R.id.tv_name);
        btnImport = (Button) findViewById(R.id.btn_import);
        btnPre = (Button) findViewById(R.id.btn_pre_view);
        ivFlag = (ImageView) findViewById(R.id.iv_flag);
        llFileName = (LinearLayout) findViewById(R.id.ll_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CustomApp.getInstance().getSysVerCode() < Build.VERSION_CODES.KITKAT) {
            return;
        }
        String pkgName = getPackageName();
        String defSmsAppPkg = Telephony.Sms.getDefaultSmsPackage(this);
        // If another app holds the role, the flag is cleared and no toast is shown, even when
        // isSetTip is pending.
        if (!pkgName.equals(defSmsAppPkg)) {
            isSysDefSmsApp = false;
            return;
        }
        if (isSetTip) {
            Toaster.show(this, "已设置为系统短信应用");
            isSetTip = false;
        }
        isSysDefSmsApp = true;
    }

    private void setListener() {

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtil.isSDCardExist()) {
                    Toaster.show(ImptSmsActivity.this, R.string.check_sd_tip);
                    return;
                }
                Intent intent = new Intent(ImptSmsActivity.this, FileChooseActivity.class);
                String[] types = new String[]{".csv"};
                intent.putExtra("file_type", types);
                startActivityForResult(intent, REQUSET);
            }
        });
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android 4.4以下无权限限制
                if (CustomApp.getInstance().getSysVerCode() < Build.VERSION_CODES.KITKAT) {
                    // Below KitKat no role is needed, so a .csv file is imported directly. Any
                    // other extension does nothing.
                    if (curFilePath.endsWith(".csv"))
                        SmsImptMgr.getInstance(ImptSmsActivity.this)
                                .setImportListener(importListener)
                                .startImportCsv(curFilePath);
                    return;
                }
                // Imports only while this app holds the role. Otherwise the user is sent to obtain
                // it and must tap import again after returning.
                if (isSysDefSmsApp) {
                    if (curFilePath.endsWith(".csv"))
                        SmsImptMgr.getInstance(ImptSmsActivity.this)
                                .setImportListener(importListener)
                                .startImportCsv(curFilePath);

                }
                else {
                    // The tip dialog appears while the stored preference allows it. Either button
                    // path dismisses it and opens the system screen; ticking the box also stops
                    // future tips.
                    if (CacheInfoTool.pickIsNeedSmsAppTip()) {
                        SetDefSmsAppDialog dlg =
                                new SetDefSmsAppDialog(ImptSmsActivity.this, R.style.dialog,
                                        new SetDefSmsAppDialog.OnSetBtnClickListener() {

                                            @Override
                                            public void onClick(Dialog dialog, boolean hasChecked) {
                                                dialog.dismiss();
                                                chooseApp();
                                                if (hasChecked) {
                                                    CacheInfoTool.saveIsNeedSmsAppTip(false);
                                                }
                                            }
                                        });
                        dlg.show();
                        return;
                    }
                    chooseApp();
                }
            }
        });

        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBrowser fileBrowser = FileBrowser.getInstance(ImptSmsActivity.this);
                // Lower-casing lets ".CSV" and similar names match the extension checks. The stored
                // path keeps its case, so later imports open the chosen file.
                String lowerPath = curFilePath.toLowerCase();
                if (lowerPath.endsWith(".xls") || lowerPath.endsWith(".xlsx")) {
                    fileBrowser.browseXls(curFilePath);
                }
                else if (lowerPath.endsWith(".vcf")) {
                    fileBrowser.browseVcf(curFilePath);
                }
                else if (lowerPath.endsWith(".csv")) {
                    fileBrowser.browseCsv(curFilePath);
                }
            }
        });

        llFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curFilePath == null) return;
            }
        });
    }

    /**
     * Called by SmsImptMgr on success; the button is disabled so the same file is not imported
     * twice from this screen.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onSuccess() {
            isImptSuc = true;
            btnImport.setText("已导入");
            btnImport.setEnabled(false);
        }
    };

    private void initView() {
        // immersionBar comes from the base activity and must be set before the views are wired.
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FileChooseActivity returns the chosen path in the "path" extra; a cancelled choice
        // leaves the previous state untouched.
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            // The flag icon and import button are shown for any returned path, but the stored
            // path, name and preview only change for ".csv".
            ivFlag.setVisibility(View.VISIBLE);
            btnImport.setEnabled(true);
            if (path.endsWith(".csv")) {
                curFilePath = path;
                tvFileName.setText(path);
                btnPre.setEnabled(true);
                ivFlag.setImageResource(R.drawable.file_csv);
                // Captures the current default SMS app here, before the user can switch roles
                // through import.
                initData();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeated MENU events from a held key; single presses still reach the base
        // class.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK falls through to the default branch, and true is returned for every key, so no key
        // reaches the base onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                back();
            }
            default:
                break;
        }
        return true;
    }

    private void back() {
        // While this app holds the role, back only asks for the role to be handed back and the
        // screen stays open. After onResume sees the role gone, the next back finishes.
        if (isSysDefSmsApp) {
            resetSysDefApp();
        }
        else {
            if (isImptSuc) {
                setResult(RESULT_OK);
            }
            finish();
        }

    }

    /**
     * The outcome of the system screen is not delivered here; onResume reads it by querying the
     * default package.
     */
    private void chooseApp() {
        if (CustomApp.getInstance().getSysVerCode() < Build.VERSION_CODES.KITKAT) {
            return;
        }

        final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivity(intent);
        isSetTip = true;
    }

    private void resetSysDefApp() {
        if (CustomApp.getInstance().getSysVerCode() < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (isSysDefSmsApp) {
            resetApp();
        }
    }

    /**
     * Package lookup order is CacheInfoTool, then fileCache, then "com.android.mms" when neither
     * has one. The system screen then asks the user to confirm.
     */
    public void resetApp() {
        final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        String pkg = CacheInfoTool.pickDefaultSmsAppPkg();

        if (pkg == null) {
            pkg = fileCache.getDefaultSmsAppPkg();
        }
        if (pkg == null) {
            pkg = "com.android.mms";
        }
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, pkg);
        startActivity(intent);
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
