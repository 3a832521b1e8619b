/*
 * Shows a bottom-anchored, full-width dialog with an icon, a title and a list of export
 * operations, and reports the tapped row's position to a listener. A single shared instance is
 * rebound to an activity by getInstance, buildDlg replaces its dialog, and show or dismiss act on
 * the latest one. buildDlg must run first, and the listener must be set before a row is tapped.
 */
package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ExportOpera;
import com.ralretor.dongji.ui.adapter.BakOperaAdapter;

import java.util.ArrayList;

/**
 * 点击项目的弹出对话框
 */
public class ExptItemDlg {
    private Activity activity;

    private Dialog dlg;

    private ItemClickListener itemClickListener;

    private ExptItemDlg(){

    }

    private static ExptItemDlg instance = new ExptItemDlg();

    public static ExptItemDlg getInstance(Activity activity){
        instance.activity = activity;
        return instance;
    }

    /**
     * rid is a drawable resource for the flag icon, txt is the title text, and operas are the rows
     * handed to BakOperaAdapter.
     */
    public void buildDlg(int rid, String txt, ArrayList<ExportOpera> operas){
        View layout = activity.getLayoutInflater().inflate(R.layout.dlg_bak_opera, null);
        ImageView ivFlag = layout.findViewById(R.id.iv_flag);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        Button btnClose = layout.findViewById(R.id.btn_cancel);
        ivFlag.setImageResource(rid);
        tvTitle.setText(txt);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        ListView lvOpera = layout.findViewById(R.id.lv_dlg_bak_opera);
        // The ripple selector is only set on API 21 and up; below that the list keeps its default
        // selector.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP){
            lvOpera.setSelector(R.drawable.ripple_bg_white);
        }
        BakOperaAdapter adapter = new BakOperaAdapter(activity,operas);
        lvOpera.setAdapter(adapter);
        lvOpera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order matters because dlg is read from the shared field: dismissing after
                // the listener would close a dialog the listener had just built and shown.
                dlg.dismiss();
                itemClickListener.onItemClick(position);
            }
        });
        dlg = new Dialog(activity, R.style.DialogStyle);
        dlg.setContentView(layout);
    }

    public void show(){
        // Unlike the delete confirmation dialog, this one closes on a tap outside it.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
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

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
