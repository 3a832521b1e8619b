/*
 * Lists every local backup record, newest first, and lets the user wipe them all. initData loads
 * all records from ExptRecService, of every type, and reverses them into recs for the adapter.
 * clear() asks for confirmation, and clearRecs then deletes each record's file before emptying the
 * whole table. Leaving by the back button, the back key or the swipe gesture finishes without
 * setting a result.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ExportRec;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.RecsListAdapter;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileHelper;

import java.util.ArrayList;

// 备份记录列表
public class ExptRecActivity extends BaseGestureActivity {
    private Activity activity;
    private ImageButton ibBack;
    private Button btnClear;
    private ListView lvRecs;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private RecsListAdapter adapter;
    private ArrayList<ExportRec> recs; // 备份记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expt_rec);
        activity = this;

        initView();
        initData();
    }

    
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
    }


    private void clear() {
        // When initData found no records it returned before creating the adapter, so this early
        // return keeps clearRecs from touching it.
        if (recs.size() == 0) {
            Toaster.show(this, R.string.nothing_bk_local_rec);
            return;
        }

        new CommonDialog(activity, R.style.dialog, "清除本地所有备份记录？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                clearRecs();
            }
        }).setTitle("提示").setPositiveButton("清空").show();
    }


    private void clearRecs() {
        // Unlike the contact records screen, this deletes the backup files themselves, for records
        // of every type.
        FileHelper fileHelper = new FileHelper();
        for (ExportRec rec : recs) {
            fileHelper.deleteFile(rec.getExptPath());
        }

        // 清除数据库数据
        ExptRecService exptRecService = new ExptRecService(activity);
        // Removes every row of the table in one call rather than one record at a time.
        exptRecService.clearTable();
        recs.clear();
        // The list is emptied in place so the existing adapter shows the empty state.
        adapter.notifyDataSetChanged();
        Toaster.show(activity, "已清空");
    }


    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        btnClear = findViewById(R.id.btn_clear);
        lvRecs = findViewById(R.id.lv_recs);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
    }


    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }


    private void initData() {
        recs = new ArrayList<>();
        ExptRecService exptRecService = new ExptRecService(this);
        ArrayList<ExptRec> exptRecs = exptRecService.findAllExptRec(); // 取得所有备份记录
        if (exptRecs.size() == 0) {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);
            return;
        }

        for (ExptRec rec : exptRecs) {
            // Inserting at index 0 reverses the order, so A, B, C from the query is shown as C, B,
            // A.
            recs.add(0, new ExportRec(rec.getType(), rec.getExptTime(), rec.getExptDir()));
        }

        adapter = new RecsListAdapter(this, recs);
        lvRecs.setAdapter(adapter);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event){ // 禁用menu键
        // Only repeats of the menu key from holding it are swallowed; a single press still reaches
        // super.
        if (event.getRepeatCount() > 0){
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) { // 如果重复按键，且按下的键为Menu键  
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            back();
        }
        // Every key-down is reported as handled, so only the back key causes an action here.
        return true;
    }


    @Override
    protected void onBackPreviousGesture() { // 重写右滑手势回调
        back();
    }


    /**
     * No result is set, so the caller always receives the default result.
     */
    private void back() {
        finish();
    }

}
