/*
 * Non-cancelable dialog shown before a permission request. Its confirm view closes the dialog and
 * then calls the optional listener, where the caller carries on.
 */
package com.ralretor.dongji.ui.view.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ralretor.dongji.R;

/**
 * 申请权限前的说明对话框，点击确定后再向系统申请
 */
public class PermissionDialog extends Dialog {

    private OnCertainButtonClickListener onCertainButtonClickListener;

    public PermissionDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dlg_permission);
        // The back key and outside touches cannot close the dialog, so the confirm view is the
        // only way out.
        setCancelable(false);
        findViewById(R.id.tv_certain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dismiss();
                if (onCertainButtonClickListener != null) {
                    onCertainButtonClickListener.onCertainButtonClick();
                }
            }
        });
    }

    public void setOnCertainButtonClickListener(OnCertainButtonClickListener listener) {
        this.onCertainButtonClickListener = listener;
    }

    /**
     * Callback for the confirm view.
     */
    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }
}
