/*
 * Asks the user to confirm importing one file, then starts the import or opens a preview of the
 * file instead. The shared instance keeps the activity from the latest getInstance call. Both
 * button callbacks read that field when they are clicked, not when show ran. The import button
 * picks a manager by type and, for contacts, by extension. The preview button picks a browser view
 * by extension.
 */
package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.module.ImportListener;
import com.ralretor.dongji.model.module.calllog.CalllogImptMgr;
import com.ralretor.dongji.model.module.contact.ContactImptMgr;
import com.ralretor.dongji.model.module.sms.SmsImptMgr;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;

/**
 * 导入确认弹框，用于联系人、短信、通话记录的导入
 */
public class ImptCfmDlg {

    private static ImptCfmDlg instance = new ImptCfmDlg();
    private Activity activity;

    private ImptCfmDlg() {
    }

    public static ImptCfmDlg getInstance(Activity activity) {
        instance.activity = activity;
        return instance;
    }

    /**
     * @param exptType        导入的类型
     * @param title           标题
     * @param strPath         文件路径
     * @param importListener  导入监听
     */
    public void show(final int exptType, String title, final String strPath, final ImportListener importListener) {

        String msg = "文件：" + strPath;

        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                int type = exptType;

                // Type 0 is contacts, 1 is messages and 2 is call logs; any other value closes the
                // dialog and starts nothing.
                if (type == 0) {// 联系人导入时的操作
                    // Contact files are matched on the path exactly as given, without the
                    // lower-casing used for preview, and a path with none of these extensions
                    // starts no import. Checking .xls before .xlsx does no harm, since "a.xlsx"
                    // does not end with ".xls".
                    if (strPath.endsWith(".xls")) {
                        ContactImptMgr.getInstance(activity).setImportListener(importListener).startImportXls(strPath);
                    } else if (strPath.endsWith(".xlsx")) {
                        ContactImptMgr.getInstance(activity).setImportListener(importListener).startImportXlsx(strPath);
                    } else if (strPath.endsWith(".vcf")) {
                        ContactImptMgr.getInstance(activity).setImportListener(importListener).startImportVcf(strPath);
                    } else if (strPath.endsWith(".csv")) {
                        ContactImptMgr.getInstance(activity).setImportListener(importListener).startImportCsv(strPath);
                    }
                } else if (type == 2) {// 通话记录导入
                    // Call logs and messages always go through the CSV importer, whatever the
                    // file's extension.
                    CalllogImptMgr.getInstance(activity).setImportListener(importListener).startImportCsv(strPath);
                } else if (type == 1) {// 信息导入
                    SmsImptMgr.getInstance(activity).setImportListener(importListener).startImportCsv(strPath);
                }
            }
        }).setOnNeutralListener(new CommonDialog.OnNeutralListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                String name = strPath;
                FileBrowser fb = FileBrowser.getInstance(activity);
                // The lower-cased path is only compared; the browser is given the original path,
                // so the file is opened under its real name.
                name = name.toLowerCase();
                // Both spreadsheet extensions share one viewer; other extensions open nothing.
                if (name.endsWith(".xls") || name.endsWith(".xlsx")) { // 支持打开xls
                    fb.browseXls(strPath);
                } else if (name.endsWith(".vcf")) {
                    fb.browseVcf(strPath);
                } else if (name.endsWith(".csv")) {
                    fb.browseCsv(strPath);
                }
            }
        }).setNeutralButton("文件预览").setTitle(title).setPositiveButton("导入").show();
    }
}
