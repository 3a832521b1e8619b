/*
 * Shows a bottom-anchored, full-width dialog that asks for a password before cloud data is deleted
 * and hands the typed text to a listener. One shared instance serves all callers: getInstance
 * rebinds it to the given activity, buildDlg then creates a fresh dialog, and show or dismiss act
 * on the latest one. buildDlg must run before show or dismiss, and the listener must be set before
 * the delete button is pressed.
 */
package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.tool.InputCheckFilter;

/**
 * 删除云盘数据时的确认对话框
 */
public class DelCloudDataCfmDlg {
    private Activity activity;

    private Dialog dlg;

    private DelBtnClickListener delBtnClickListener;

    private DelCloudDataCfmDlg(){

    }

    /**
     * Created eagerly and shared; its activity, dialog and listener fields are overwritten by each
     * use.
     */
    private static DelCloudDataCfmDlg instance = new DelCloudDataCfmDlg();

    public static DelCloudDataCfmDlg getInstance(Activity activity){
        instance.activity = activity;
        return instance;
    }

    public void buildDlg(String title){
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_del_cloud_data,null);
        TextView tvDlgTitle = view.findViewById(R.id.tv_dlg_title);
        final EditText etPwd = view.findViewById(R.id.et_pwd);
        Button btnDel = view.findViewById(R.id.btn_del);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        InputCheckFilter.setPwdEditTextInhibitInputSpace(etPwd);
        tvDlgTitle.setText(title);

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after delete; closing it is left to the listener's owner
                // through dismiss.
                delBtnClickListener.onClick(etPwd.getText().toString());
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dlg = new Dialog(activity, R.style.DialogStyle);
        dlg.setContentView(view);
    }

    public void show(){
        dlg.show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is set to the screen's full pixel width and gravity to bottom, applied to the
        // dialog's window after show().
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        //设置宽度
        params.width = dm.widthPixels;
        //设置位置
        params.gravity = Gravity.BOTTOM;
        dlg.getWindow().setAttributes(params);
    }

    public void dismiss(){
        dlg.dismiss();
    }

    public void setDelBtnClickListener(DelBtnClickListener delBtnClickListener){
        this.delBtnClickListener = delBtnClickListener;
    }

    public interface DelBtnClickListener{
        void onClick(String pwd);
    }
}
