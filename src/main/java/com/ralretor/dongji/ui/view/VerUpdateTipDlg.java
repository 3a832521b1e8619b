/*
 * Shows a new-version dialog with a title, release notes, an update button and, when the update is
 * optional, an ignore button. One shared instance keeps the latest dialog and a listener that is
 * set separately and outlives each show. The update button only calls that listener and leaves the
 * dialog open. The caller closes it with dismiss, which acts on the dialog from the latest show.
 */
package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.cache.CacheInfoTool;

/**
 * 检测新版本对话框
 */

public class VerUpdateTipDlg {
    private static VerUpdateTipDlg instance = new VerUpdateTipDlg();
    private Dialog dlg;
    private UpdateBtnClickListener clickListener;

    private VerUpdateTipDlg() {
    }

    public static VerUpdateTipDlg getInstance(){
        return instance;
    }

    /**
     * show
     *
     * @param activity  上下文
     * @param isForced 强制更新
     * @param title      标题
     * @param updateCont 更新内容
     * @param verCode    忽略时记录的版本号
     */
    public void show(final Activity activity, boolean isForced, String title, String updateCont,final int verCode) {
        // A finishing activity gets no dialog, and dlg keeps its earlier value.
        if (activity.isFinishing())
            return;

        View vUpTip = activity.getLayoutInflater().inflate(R.layout.dlg_version_update_tip, null);
        TextView tvTitle = (TextView) vUpTip.findViewById(R.id.tv_title);
        TextView tvUpdateCont = (TextView) vUpTip.findViewById(R.id.tv_update_cont);
        Button btnOk = (Button) vUpTip.findViewById(R.id.btn_ok); // 确定按钮
        ImageButton ibtnIgnore = (ImageButton) vUpTip.findViewById(R.id.ib_ignore); // 忽略按钮

        tvTitle.setText(title);

        if(updateCont != null){
            // The notes may hold the escape text backslash-n and backslash-u3000; these become a
            // real line break and a full-width space.
            updateCont = updateCont.replace("\\n","\n");
            updateCont = updateCont.replace("\\u3000", "　");
        }

        tvUpdateCont.setText(updateCont);

        ibtnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                CacheInfoTool.saveIgnoreVerCode(verCode);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick();
                }
            }
        });

        dlg = new Dialog(activity, R.style.DialogStyle);

        // Forced updates hide the ignore button and make the dialog non-cancelable, so the update
        // button is the only way forward.
        if(isForced){ // 需要强制更新
            btnOk.setVisibility(View.VISIBLE);
            ibtnIgnore.setVisibility(View.GONE);
            dlg.setCancelable(false);
        }else{ // 非强制检测更新
            btnOk.setVisibility(View.VISIBLE);
            ibtnIgnore.setVisibility(View.VISIBLE);
            dlg.setCancelable(true);
        }

        // 强制更新时点击返回键直接关闭当前界面
        if(isForced){
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the whole screen instead of the dialog; returning false leaves
                    // the key event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK){ // 点击返回键关闭当前界面
                        activity.finish();
                    }
                    return false;
                }
            });
        }

        dlg.setContentView(vUpTip);
        dlg.show();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // Width is the screen width less 80 pixels, applied after show on the live window
        // attributes.
        params.width = dm.widthPixels - 80;
        params.gravity = Gravity.CENTER_VERTICAL;
        dlg.getWindow().setAttributes(params);
    }

    public void dismiss() {
        // Throws a NullPointerException if called before any show, since dlg is only created
        // there.
        dlg.dismiss();
    }

    public interface UpdateBtnClickListener{
        void onClick();
    }

    /**
     * May be called before or after show, because the button reads the field at click time.
     */
    public void setUpdateBtnClickListener(UpdateBtnClickListener clickListener){
        this.clickListener = clickListener;
    }
}
