/*
 * A single progress dialog shared across the process. show builds a new Dialog on the given
 * activity, setTip changes its text while work runs, and dismiss closes it. Each show replaces the
 * held dialog and text view, so setTip and dismiss act on the most recent one.
 */
package com.ralretor.dongji.ui.view.localcontact;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ralretor.dongji.R;

/**
 * 合并重复联系人、删除空白联系人时的进度对话框
 */
public class RmvDuplProgressDlg {
    private Dialog dlg;
    private TextView tvTip;

    /**
     * Created eagerly; its fields carry over from one use to the next.
     */
    private static RmvDuplProgressDlg instance = new RmvDuplProgressDlg();

    private RmvDuplProgressDlg() {
    }

    public static RmvDuplProgressDlg getInstance() {
        return instance;
    }

    public void show(Activity activity, String msg, boolean isCancelable) {
        View vProgbar = activity.getLayoutInflater().inflate(R.layout.dlg_progbar, null);
        tvTip = (TextView) vProgbar.findViewById(R.id.tv_tip);
        tvTip.setText(msg);

        dlg = new Dialog(activity, R.style.DialogStyle);
        dlg.setContentView(vProgbar);
        dlg.setCancelable(isCancelable);
        dlg.show();
    }

    /** 更新正在处理的联系人 */
    public void setTip(String tip) {
        // Does nothing before the first show.
        if (tvTip != null) {
            tvTip.setText(tip);
        }
    }

    public void dismiss() {
        // Does nothing if show was never called or the dialog is already closed.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
}
