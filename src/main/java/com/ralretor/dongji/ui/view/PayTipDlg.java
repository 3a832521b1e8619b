/*
 * Shows a payment prompt whose button leads to the user center screen. The shared instance uses
 * the activity from the latest getInstance call, read when the button is clicked.
 */
package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;

/**
 * 付费提示弹框
 */
public class PayTipDlg {

    private static PayTipDlg instance = new PayTipDlg();
    private Activity activity;

    private PayTipDlg() {
    }

    public static PayTipDlg getInstance(Activity activity) {
        instance.activity = activity;
        return instance;
    }

    /**
     * @param tip 弹框提示内容
     */
    public void show(String tip) {
        // The button label comes from a string resource, while the title is fixed text.
        String positiveTxt = activity.getResources().getString(R.string.go_to_buy);
        new CommonDialog(activity, R.style.dialog, tip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // The dialog is closed before the new screen starts.
                Intent intent = new Intent(activity, UserCenterActivity.class);
                activity.startActivity(intent);
            }
        }).setTitle("提示").setPositiveButton(positiveTxt).show();
    }

}
