/*
 * Shows a two-row security menu and opens a screen based on which row is tapped. initData builds
 * the rows into items and hands that same list to SettingListAdapter, so a list position is also
 * an index into items. The click listener reads the row's title and compares it with the two
 * literal titles set in initData. Back is reached through the back button, the back key or the
 * back gesture, and each simply finishes the activity.
 */
package com.ralretor.dongji.ui.activity.cloud.acc.safecent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.setting.ImgSubItem;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.ui.activity.FeedbackActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.logoff.LogoffAccExplainActivity;
import com.ralretor.dongji.ui.adapter.setting.SettingListAdapter;

import java.util.ArrayList;

public class SafeCenterActivity extends BaseGestureActivity {
    /**
     * Kept so the anonymous listeners can pass this activity as the Context when they build
     * Intents.
     */
    private SafeCenterActivity activity;
    private ImageButton ibBack;
    private ListView lvItems;

    /**
     * Built once in initData; the adapter shows this same list, so items.get(position) in the
     * click listener returns the row that was tapped.
     */
    private ArrayList<SettingItem> items;

    private SettingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_center);

        this.activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // 安卓版本大于等于21
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvItems.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void findView() {
        this.ibBack = findViewById(R.id.ib_back);
        this.lvItems = findViewById(R.id.lv_items);
    }

    private void setListener() {
        this.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        this.lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by title text rather than by position, so a row whose title
                // matches neither literal does nothing when tapped.
                SettingItem item = items.get(position);
                String title = item.getTitle();
                if (title.equals("意见反馈")) {
                    Intent intent = new Intent(activity, FeedbackActivity.class);
                    startActivity(intent);
                } else if (title.equals("注销账号")) {
                    logoffAcc();
                }

            }
        });
    }

    /**
     * 注销账号
     */
    private void logoffAcc() {
        startActivity(new Intent(activity, LogoffAccExplainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so each key is reported as handled; only the back key goes
        // on to finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }


    /**
     * 初始化数据
     */
    private void initData() {
        this.items = new ArrayList<>();

        // Both rows use the arrow drawable and setting item type 1, and each title must equal the
        // literal checked in onItemClick.
        ImgSubItem item2 = new ImgSubItem(R.drawable.arrow, true);
        item2.setSettingItemType(1);
        item2.setTitle("意见反馈");
        items.add(item2);

        ImgSubItem item3 = new ImgSubItem(R.drawable.arrow, true);
        item3.setTitle("注销账号");
        item3.setSettingItemType(1);
        items.add(item3);

        this.adapter = new SettingListAdapter(this, items);
        this.lvItems.setAdapter(this.adapter);
    }

    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
