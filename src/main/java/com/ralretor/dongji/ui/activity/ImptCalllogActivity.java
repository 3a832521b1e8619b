/*
 * Lets the user pick a .csv call log file, preview it and import it, then reports whether an
 * import succeeded when the screen closes. The choose button opens FileChooseActivity with request
 * code REQUSET. onActivityResult stores the chosen path in curFilePath and enables the import and
 * preview buttons. Import hands the path to the CalllogImptMgr singleton together with
 * importListener. When the listener's onSuccess runs, it sets isImptSuc, which back() later turns
 * into RESULT_OK for the caller.
 */
package com.ralretor.dongji.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.model.module.calllog.CalllogImptMgr;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

public class ImptCalllogActivity extends BaseGestureActivity {
    /**
     * Request code for the file chooser, checked again in onActivityResult.
     */
    public static final int REQUSET = 1;
    private Button btnChoose;
    private Button btnImport;
    private Button btnPre;
    private String curFilePath;
    private ImageButton ibBack;
    private ImageView ivFlag;
    private LinearLayout llFileName;
    private TextView tvFileName;
    private boolean isImptSuc = false;
    /**
     * On success the button shows its imported label and is disabled, so another import cannot be
     * started from it. isImptSuc decides the result that back() sets.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onSuccess() {
            isImptSuc = true;
            btnImport.setText("已导入");
            btnImport.setEnabled(false);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_call);
        initView();
        // The flag is cleared after the views are set up, so each new instance starts out
        // reporting no import.
        isImptSuc = false;
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        btnChoose = findViewById(R.id.btn_choose);
        tvFileName = findViewById(R.id.tv_name);
        btnImport = findViewById(R.id.btn_import);
        btnPre = findViewById(R.id.btn_pre_view);
        ivFlag = findViewById(R.id.iv_flag);
        llFileName = findViewById(R.id.ll_name);
    }

    private void setListener() {
        this.ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImptCalllogActivity.this.back();
            }
        });
        this.btnChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without external storage the chooser is not opened and only a toast is shown.
                if (!DeviceUtil.isSDCardExist()) {
                    Toaster.show(ImptCalllogActivity.this, R.string.check_sd_tip);
                    return;
                }
                Intent intent = new Intent(ImptCalllogActivity.this, FileChooseActivity.class);
                // The chooser receives .csv as the only entry in its file_type array.
                intent.putExtra("file_type", new String[]{".csv"});
                ImptCalllogActivity imptCalllogActivity = ImptCalllogActivity.this;
                imptCalllogActivity.startActivityForResult(intent, REQUSET);
            }
        });
        this.btnImport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is registered on the shared manager before the import starts, so
                // its success callback reaches this screen.
                if (ImptCalllogActivity.this.curFilePath.endsWith(".csv")) {
                    CalllogImptMgr.getInstance(ImptCalllogActivity.this).setImportListener(ImptCalllogActivity.this.importListener).startImportCsv(ImptCalllogActivity.this.curFilePath);
                }
            }
        });
        this.btnPre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FileBrowser browser = FileBrowser.getInstance(ImptCalllogActivity.this);
                ImptCalllogActivity imptCalllogActivity = ImptCalllogActivity.this;
                // A lowercased copy is used for the extension checks, so they are
                // case-insensitive while the stored path keeps its case for later uses.
                String lowerPath = imptCalllogActivity.curFilePath.toLowerCase();
                if (lowerPath.endsWith(".xls") || lowerPath.endsWith(".xlsx")) {
                    browser.browseXls(ImptCalllogActivity.this.curFilePath);
                } else if (lowerPath.endsWith(".vcf")) {
                    browser.browseVcf(ImptCalllogActivity.this.curFilePath);
                } else if (lowerPath.endsWith(".csv")) {
                    browser.browseCsv(ImptCalllogActivity.this.curFilePath);
                }
            }
        });
        this.llFileName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ImptCalllogActivity.this.curFilePath == null) {
                }
            }
        });
    }

    private void initView() {
        this.immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUSET is the file chooser; a cancelled choice leaves the previous state untouched.
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            this.ivFlag.setVisibility(View.VISIBLE);
            this.btnImport.setEnabled(true);
            if (path.endsWith(".csv")) {
                this.curFilePath = path;
                this.tvFileName.setText(path);
                this.btnPre.setEnabled(true);
                this.ivFlag.setImageResource(R.drawable.file_csv);
            }
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // A MENU event with a repeat count above zero is swallowed. A first press with repeat
        // count 0, and every other key, goes to the default dispatch.
        if (event.getRepeatCount() <= 0 || event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK goes through back() so the success result is set, and every key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * With no successful import, no result is set and the caller gets the default cancelled
     * result.
     */
    private void back() {
        if (this.isImptSuc) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The base class's back gesture takes the same exit path as the back button and key, so it
     * reports the same result.
     */
    protected void onBackPreviousGesture() {
        back();
    }
}
