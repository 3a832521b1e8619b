/*
 * Lists three message import sources: a local file, cloud sync and local backup records. Each
 * opens ImptSmsActivity, CloudSmsActivity or SmsRecsListActivity for a result. Any of them
 * returning RESULT_OK sets isImptSmsSuc, and back() then returns RESULT_OK to this screen's own
 * caller, so a success moves up one screen at a time. The positions handled in the click listener
 * rely on the order in which initData adds the items.
 */
package com.ralretor.dongji.ui.activity;

import android.content.Intent;
import android.os.Build;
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
import com.ralretor.dongji.ui.activity.cloud.sms.CloudSmsActivity;
import com.ralretor.dongji.ui.adapter.ImptWayListAdapter;

import java.util.ArrayList;

/**
 * <pre>
 * Note  : 短信导入方式列表
 * Action: 本地文件导入 ，云端同步 ，本地备份记录
 * </pre>
 */

public class SmsImptWayListActivity extends BaseGestureActivity {

    private SmsImptWayListActivity activity;
    private ImptWayListAdapter adapter;

    private ImageButton ibBack;
    private ListView lvWays;

    private ArrayList<ImptWay> imptWays;

    /**
     * All three sources share this request code, so a result cannot tell which source did the
     * import.
     */
    private final int REQ_CODE_IMPT_SMS = 10002;

    /**
     * Once set, it stays true until the screen finishes. A later cancelled source does not clear
     * an earlier success.
     */
    private boolean isImptSmsSuc = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impt_sms_way);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            // The ripple selector is used only on Lollipop and later; earlier versions keep the
            // default list selector.
            lvWays.setSelector(R.drawable.ripple_bg);
        }
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvWays = (ListView) findViewById(R.id.lv_ways);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        lvWays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position follows initData's add order: 0 is the local file, 1 is cloud and 2 is
                // backup records. Reordering either place without the other opens the wrong
                // screen.
                switch (position) {
                    case 0:// 本地导入
                        Intent localIntent = new Intent(activity, ImptSmsActivity.class);
                        startActivityForResult(localIntent, REQ_CODE_IMPT_SMS);
                        break;
                    case 1:// 云端同步
                        Intent cloudIntent = new Intent(activity, CloudSmsActivity.class);
                        startActivityForResult(cloudIntent, REQ_CODE_IMPT_SMS);

                        break;
                    case 2:// 本地备份记录
                        Intent bkIntent = new Intent(activity, SmsRecsListActivity.class);
                        startActivityForResult(bkIntent, REQ_CODE_IMPT_SMS);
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
        // Any other result code, such as a cancel, leaves the flag as it was.
        if (requestCode == REQ_CODE_IMPT_SMS && resultCode == RESULT_OK) {
            isImptSmsSuc = true;
        }

    }

    /**
     * Adds the items in the order the click positions expect: local file, cloud, backup records.
     */
    private void initData() {
        isImptSmsSuc = false;
        imptWays = new ArrayList<ImptWay>();
        ImptWay localWay = new ImptWay();
        localWay.setIcId(R.drawable.file_csv);
        localWay.setTitleId(R.string.local_file);
        imptWays.add(localWay);

        ImptWay cloudWay = new ImptWay();
        cloudWay.setIcId(R.drawable.cloud_download);
        cloudWay.setTitleId(R.string.cloud_sms);
        imptWays.add(cloudWay);

        ImptWay bkRecWay = new ImptWay();
        bkRecWay.setIcId(R.drawable.ic_history);
        bkRecWay.setTitleId(R.string.local_bk_rec);
        imptWays.add(bkRecWay);

        adapter = new ImptWayListAdapter(activity, imptWays);
        lvWays.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                back();
            }
            default:
                break;
        }
        return true;
    }

    private void back() {
        // setResult must come before finish() for the caller to receive RESULT_OK.
        if (isImptSmsSuc) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeated MENU events from a held key; single presses still reach the base
        // class.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture follows the same path as the back button and key, so the import result
        // is still passed on.
        back();
    }

}
