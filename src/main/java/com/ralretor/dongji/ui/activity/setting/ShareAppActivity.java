/*
 * Shows a single share row and a QR code for the app download URL cached by CacheInfoTool.
 * initData reads the URL once into apkDownUrl, and both the share action and the QR bitmap use
 * that value. Tapping the row sends the URL, prefixed by a string resource, through the system
 * share chooser.
 */
package com.ralretor.dongji.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.setting.NoneSubItem;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.setting.SettingListAdapter;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;
import com.ralretor.libzxing.zxing.utils.QrCreateUtil;

import java.util.ArrayList;

public class ShareAppActivity extends BaseGestureActivity {

    private Activity activity;
    private ImageButton ibBack;
    private ListView lvItems;
    private ArrayList<SettingItem> items;
    private SettingListAdapter adapter;
    /**
     * Cached share URL read once in initData; share() and the QR code both use it.
     */
    private String apkDownUrl;
    private ImageView ivQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // As on the settings screen, ripple selectors apply only from system version code 21
        // upward.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvItems.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvItems = (ListView) findViewById(R.id.lv_items);
        ivQr = (ImageView) findViewById(R.id.iv_qr);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has one row, so position 0 is the only case handled.
                if(position == 0){
                    share();
                }
            }
        });
    }

    private void share(){
        // The shared text is the apk_down_info string resource followed directly by the download
        // URL.
        String info = getResources().getString(R.string.apk_down_info) + apkDownUrl;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, info);
        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享给好友"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Back is routed through back(); true is returned for every key code, so no key reaches
        // the default handling.
        return true;
    }

    private void initData() {
        apkDownUrl = CacheInfoTool.pickShareApkDownUrl();

        items = new ArrayList<>();
        NoneSubItem share = new NoneSubItem();
        share.setTitle("分享给好友");
        share.setSettingItemType(2);
        items.add(share);
        adapter = new SettingListAdapter(this, items);
        lvItems.setAdapter(adapter);
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvItems);

        // The QR side is two thirds of the screen width in integer arithmetic: a width of 1080
        // gives 2160 / 3 = 720, and 1081 also gives 720 after truncation.
        int w = DeviceUtil.getWidth(activity) * 2/3;
        // No QR is drawn for a null or empty URL, so the image view keeps whatever the layout set.
        if(apkDownUrl != null && apkDownUrl.length() > 0){
            QrCreateUtil util = new QrCreateUtil();
            Bitmap bm = util.encodeAsBitmap(apkDownUrl, w);
            // A null bitmap from the encoder leaves the image view unchanged.
            if (bm != null) {
                ivQr.setImageBitmap(bm);
            }
        }

    }

    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
