/*
 * Lets the user pick a contact file (.vcf, .xls, .xlsx or .csv), preview it and import it, then
 * reports on exit whether any import succeeded. The choose button opens FileChooseActivity with
 * request code REQUSET. onActivityResult stores the path in curFilePath and picks an icon by
 * extension. The import button sends the path to the ContactImptMgr singleton method that matches
 * the extension, passing importListener. A successful import sets isImptSuc, which back() turns
 * into RESULT_OK. The demo image opens PicBrowseActivity.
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
import com.ralretor.dongji.model.module.contact.ContactImptMgr;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.activity.picbrowse.PicBrowseActivity;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

public class ImptContactActivity extends BaseGestureActivity {
    /**
     * Request code for the file chooser; onActivityResult accepts only this code.
     */
    public static final int REQUSET = 1;
    private ImptContactActivity activity;
    private Button btnChoose;
    private Button btnImport;
    private Button btnPre;
    private String curFilePath;
    private ImageButton ibBack;
    private ImageView ivDemo;
    private ImageView ivFlag;
    private LinearLayout llFileName;
    private TextView tvFileName;
    private boolean isImptSuc = false;
    /**
     * On success the button shows its imported label and is disabled. isImptSuc stays true for the
     * rest of this instance and decides the result that back() sets.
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
        setContentView(R.layout.activity_import_contact);
        activity = this;
        initView();
        initData();
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        btnChoose = findViewById(R.id.btn_choose);
        tvFileName = findViewById(R.id.tv_name);
        btnImport = findViewById(R.id.btn_import);
        btnPre = findViewById(R.id.btn_pre_view);
        ivFlag = findViewById(R.id.iv_flag);
        llFileName = findViewById(R.id.ll_name);
        this.ivDemo = findViewById(R.id.iv_demo);
    }

    private void setListener() {
        this.ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImptContactActivity.this.back();
            }
        });
        this.btnChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without external storage the chooser is not opened and only a toast is shown.
                if (!DeviceUtil.isSDCardExist()) {
                    Toaster.show(ImptContactActivity.this, R.string.check_sd_tip);
                    return;
                }
                Intent intent = new Intent(ImptContactActivity.this, FileChooseActivity.class);
                // The chooser receives all four extensions that the import and preview handlers
                // have branches for.
                intent.putExtra("file_type", new String[]{".vcf", ".xls", ".xlsx", ".csv"});
                ImptContactActivity imptContactActivity = ImptContactActivity.this;
                imptContactActivity.startActivityForResult(intent, REQUSET);
            }
        });
        this.btnImport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks do not overlap: "a.xlsx".endsWith(".xls") is false, so an .xlsx file
                // reaches the xlsx branch even though .xls is tested first. Each branch registers
                // the listener on the shared manager before starting, so the success callback
                // reaches this screen.
                if (ImptContactActivity.this.curFilePath.endsWith(".xls")) {
                    ContactImptMgr.getInstance(ImptContactActivity.this).setImportListener(ImptContactActivity.this.importListener).startImportXls(ImptContactActivity.this.curFilePath);
                } else if (ImptContactActivity.this.curFilePath.endsWith(".xlsx")) {
                    ContactImptMgr.getInstance(ImptContactActivity.this).setImportListener(ImptContactActivity.this.importListener).startImportXlsx(ImptContactActivity.this.curFilePath);
                } else if (ImptContactActivity.this.curFilePath.endsWith(".vcf")) {
                    ContactImptMgr.getInstance(ImptContactActivity.this).setImportListener(ImptContactActivity.this.importListener).startImportVcf(ImptContactActivity.this.curFilePath);
                } else if (ImptContactActivity.this.curFilePath.endsWith(".csv")) {
                    ContactImptMgr.getInstance(ImptContactActivity.this).setImportListener(ImptContactActivity.this.importListener).startImportCsv(ImptContactActivity.this.curFilePath);
                }
            }
        });
        this.btnPre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FileBrowser browser = FileBrowser.getInstance(ImptContactActivity.this);
                ImptContactActivity imptContactActivity = ImptContactActivity.this;
                // Only a lowercased copy is checked; curFilePath keeps its case, so the preview
                // and a later import open the chosen file.
                String lowerPath = imptContactActivity.curFilePath.toLowerCase();
                if (lowerPath.endsWith(".xls") || lowerPath.endsWith(".xlsx")) {
                    browser.browseXls(ImptContactActivity.this.curFilePath);
                } else if (lowerPath.endsWith(".vcf")) {
                    browser.browseVcf(ImptContactActivity.this.curFilePath);
                } else if (lowerPath.endsWith(".csv")) {
                    browser.browseCsv(ImptContactActivity.this.curFilePath);
                }
            }
        });
        this.llFileName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ImptContactActivity.this.curFilePath == null) {
                }
            }
        });
        // The demo image opens PicBrowseActivity with no extras.
        this.ivDemo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ImptContactActivity.this, PicBrowseActivity.class));
            }
        });
    }

    /**
     * Clears the success flag at creation, so a new instance reports no import until onSuccess
     * runs.
     */
    private void initData() {
        isImptSuc = false;
    }

    private void initView() {
        this.immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            this.ivFlag.setVisibility(View.VISIBLE);
            // Picking a new file enables the button again and restores its import label, even
            // after an earlier import was shown as done. isImptSuc is not cleared here, so back()
            // still reports the earlier success.
            this.btnImport.setEnabled(true);
            this.btnImport.setText("导入");
            // Extensions are matched with their case intact, so curFilePath is only set to a path
            // ending in lowercase .xls, .xlsx, .vcf or .csv. Each branch sets the name, preview
            // button and icon, and returns early.
            if (path.endsWith(".xls")) {
                this.curFilePath = path;
                this.tvFileName.setText(path);
                this.btnPre.setEnabled(true);
                this.ivFlag.setImageResource(R.drawable.file_xls);
                return;
            } else if (path.endsWith(".xlsx")) {
                this.curFilePath = path;
                this.tvFileName.setText(path);
                this.btnPre.setEnabled(true);
                this.ivFlag.setImageResource(R.drawable.file_xlsx);
                return;
            } else if (path.endsWith(".vcf")) {
                this.curFilePath = path;
                this.tvFileName.setText(path);
                this.btnPre.setEnabled(true);
                this.ivFlag.setImageResource(R.drawable.file_vcf);
                return;
            } else if (path.endsWith(".csv")) {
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
        // BACK is routed through back() to report the import result, and all keys are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * RESULT_OK is set only after at least one successful import. Otherwise the caller gets the
     * default cancelled result.
     */
    private void back() {
        if (this.isImptSuc) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The back gesture from the base class follows the same exit as the back button and key.
     */
    protected void onBackPreviousGesture() {
        back();
    }
}
