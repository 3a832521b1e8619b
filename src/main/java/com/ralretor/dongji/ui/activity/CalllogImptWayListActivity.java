/*
 * Shows a fixed three-row list of ways to import call logs and opens the screen for the tapped row
 * using one shared request code. initData fills the rows in the order the click switch expects, so
 * rows 0, 1 and 2 open ImptCalllogActivity, CloudCalllogActivity and CalllogRecsListActivity. When
 * any of those screens returns RESULT_OK, onActivityResult raises a flag. On leaving, back() then
 * hands RESULT_OK to this screen's own caller before finishing.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ImptWay;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.CloudCalllogActivity;
import com.ralretor.dongji.ui.adapter.ImptWayListAdapter;

import java.util.ArrayList;

/**
 * 选择导入通话记录方式
 */
public class CalllogImptWayListActivity extends BaseGestureActivity {

    private ImptWayListAdapter adapter;

    /**
     * One request code serves all three target screens, so onActivityResult cannot tell which
     * screen reported success; a success from any of them counts.
     */
    private final int REQ_CODE_IMPT_CALLLOG = 10002;

    private ArrayList<ImptWay> imptWays;

    private ImageButton ibBack;
    private ListView lvWays;

    private CalllogImptWayListActivity activity;

    /**
     * Set when any child screen returns RESULT_OK and cleared only in initData; back() reads it to
     * decide whether to set a result.
     */
    private boolean isImptSuc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impt_calllog_way);
        // initView must run before initData, because initData sets the adapter on lvWays, which
        // findView assigns.
        activity = CalllogImptWayListActivity.this;
        initView();
        initData();
    }

    private void initView(){
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        // Ripple drawables need API 21 or later, so older systems keep the ListView's default
        // selector.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvWays.setSelector(R.drawable.ripple_bg);
        }
    }

    private void findView(){
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvWays = (ListView) findViewById(R.id.lv_ways);
    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        lvWays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions follow the insertion order in initData, so adding, removing or
                // reordering a row there must be mirrored here. A position outside 0 to 2 does
                // nothing.
                switch (position) {
                    case 0:
                        intent = new Intent(activity, ImptCalllogActivity.class);
                        startActivityForResult(intent, REQ_CODE_IMPT_CALLLOG);
                        break;
                    case 1:
                        intent = new Intent(activity, CloudCalllogActivity.class);
                        startActivityForResult(intent, REQ_CODE_IMPT_CALLLOG);
                        break;
                    case 2:
                        intent = new Intent(activity, CalllogRecsListActivity.class);
                        startActivityForResult(intent, REQ_CODE_IMPT_CALLLOG);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_IMPT_CALLLOG
                && resultCode == Activity.RESULT_OK) {
            isImptSuc = true;
        }
    }

    private void initData(){
        isImptSuc = false;
        imptWays = new ArrayList<>();
        ImptWay way = new ImptWay();
        way.setIcId(R.drawable.file_csv);
        way.setTitleId(R.string.local_file);
        imptWays.add(way);

        way = new ImptWay();
        way.setIcId(R.drawable.cloud_download);
        way.setTitleId(R.string.cloud_calllog);
        imptWays.add(way);

        way = new ImptWay();
        way.setIcId(R.drawable.ic_history);
        way.setTitleId(R.string.local_bk_rec);
        imptWays.add(way);

        adapter = new ImptWayListAdapter(activity, imptWays);
        lvWays.setAdapter(adapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeats of a held-down menu key are swallowed, while the first press and all other keys
        // go through normal dispatch.
        if (event.getRepeatCount() > 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                break;
        }
        // Returns true for every key, so no key-down reaches the superclass handler; only BACK
        // does anything here.
        return true;
    }

    private void back(){
        // Without a success no result is set, so the caller gets RESULT_CANCELED, the Activity
        // default.
        if (isImptSuc) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
