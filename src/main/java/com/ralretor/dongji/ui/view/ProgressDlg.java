package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ralretor.dongji.R;

/**
 * 默认的进度对话框
 */

public class ProgressDlg {
    private Dialog dlg;
    private TextView tvTip;

    /**
     * Each show first dismisses a dialog still showing from an earlier call, then builds a new one,
     * so only the latest dialog stays on screen.
     */
    private static ProgressDlg instance = new ProgressDlg();
    private ProgressDlg(){}

    public static ProgressDlg getInstance(){
        return instance;
    }

    public void show(Activity activity, int msgId, boolean isCancelable) {
        String msg  = activity.getResources().getString(msgId);
        // msgId must be a string resource id.
        show(activity,msg,isCancelable);
    }

    public void show(Activity activity, String msg, boolean isCancelable) {
        // A dialog whose screen has closed is no longer attached, and dismissing it would throw.
        if (dlg != null && dlg.getWindow().getDecorView().isAttachedToWindow()) {
            dismiss();
        }
        View vProgbar = activity.getLayoutInflater().inflate(R.layout.dlg_progbar, null);
        tvTip = (TextView) vProgbar.findViewById(R.id.tv_tip);
        tvTip.setText(msg);

        dlg = new Dialog(activity, R.style.DialogStyle);
        dlg.setContentView(vProgbar);
        dlg.setCancelable(isCancelable);
        dlg.show();
    }

    public void setText(String msg){
        if(tvTip != null){
            tvTip.setText(msg);
        }
    }

    /**
     * Throws if called before any show, because dlg is still null then.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dlg.setOnCancelListener(onCancelListener);
    }

    public void dismiss() {
        // Safe to call repeatedly or before any show.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
}
