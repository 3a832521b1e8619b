/*
 * Builds the About screen: a list of setting items, an underlined number that copies to the
 * clipboard, a policy line with two tappable spans that open WebActivity, a feedback link and a
 * fixed version label. onCreate runs initView before initData because both use the views that
 * findView looks up. The back button, back key and back gesture all call back(), which finishes
 * the activity.
 */
package com.ralretor.dongji.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.ui.activity.FeedbackActivity;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.adapter.setting.SettingListAdapter;
import com.ralretor.dongji.ui.view.clickspan.LinkClickSpan;
import com.ralretor.dongji.ui.view.clickspan.UrlSpanClickListener;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;

import java.util.ArrayList;

public class AboutActivity extends BaseGestureActivity {

    private Activity activity;

    private ImageButton ibBack;
    private ListView lvItems;
    private TextView tvQQ;
    private TextView tvProtocolAndPrivacy;
    private TextView tvFeedback;
    private TextView tvVersion;

    /**
     * Backs the list and is read by position in the item click handler; initData creates it empty.
     */
    private ArrayList<SettingItem> items;

    private SettingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar
                .titleBar(R.id.toolbar)
                .init();

        findView();
        setListener();
        // The ripple selector is applied only when the system version code is at least Lollipop;
        // older versions keep the list's default selector.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvItems.setSelector(R.drawable.ripple_bg_white);
        }
        // QQ.
        tvQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        // setFlags replaced every paint flag, anti-aliasing included, with the underline flag
        // alone, so anti-aliasing is switched back on here.
        tvQQ.getPaint().setAntiAlias(true);// 抗锯齿
        // Protocol and Privacy.
        SpannableString ssProtocolAndPrivacy = new SpannableString(activity.getResources().getString(R.string.privacy_policy_title));
        // The two spans cover indexes 0 to 3 and 5 to 8 of the title string, since the end index
        // is exclusive. Each link is four characters long, and index 4 stays plain between them. A
        // change to that string resource means changing these ranges.
        ssProtocolAndPrivacy.setSpan(new LinkClickSpan(activity, "服务协议", new UrlSpanClickListener() {
            @Override
            public void onClick(View widget, String url) {
                // Each span opens WebActivity with its own fixed address in the "url" extra rather
                // than using the url argument.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "http://www.app-service.example/user_protocol_android.html");
                activity.startActivity(intent);
            }
        }), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssProtocolAndPrivacy.setSpan(new LinkClickSpan(activity, "隐私政策", new UrlSpanClickListener() {
            @Override
            public void onClick(View widget, String url) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", "http://www.app-service.example/privacy_policy_android.html");
                activity.startActivity(intent);
            }
        }), 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvProtocolAndPrivacy.setText(ssProtocolAndPrivacy);
        // LinkMovementMethod routes taps to the clickable spans; without it the spans never
        // receive clicks.
        tvProtocolAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored background that would otherwise mark a tapped
        // span.
        tvProtocolAndPrivacy.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        // Feedback.
        tvFeedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        // Same underline-then-anti-alias order as for tvQQ above, for the same reason.
        tvFeedback.getPaint().setAntiAlias(true);// 抗锯齿
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        lvItems = findViewById(R.id.lv_items);
        tvQQ = findViewById(R.id.tv_qq);
        tvProtocolAndPrivacy = findViewById(R.id.tv_protocol_and_privacy);
        tvFeedback = findViewById(R.id.tv_feedback);
        tvVersion = findViewById(R.id.tv_version);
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
                SettingItem item = items.get(position);
                String title = item.getTitle();
            }
        });

        tvQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyQQ();
            }
        });

        tvQQ.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyQQ();
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, FeedbackActivity.class));
            }
        });
    }

    /**
     * Copies the fixed number through DeviceUtil.copy and confirms with a toast that repeats the
     * same number.
     */
    private void copyQQ() {
        DeviceUtil.copy("123456789", activity);
        Toaster.show(activity, "123456789" + " 已复制至系统粘贴板");
    }

    /**
     * Every key-down returns true, and only the back key does anything, finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {

        // items starts empty and the adapter holds this same list, so the height reset below is
        // measured with no rows.
        items = new ArrayList<>();
        adapter = new SettingListAdapter(this, items);
        lvItems.setAdapter(adapter);
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvItems);
        // The version label is a fixed string written here, not read from the package.
        tvVersion.setText("V1.0.7");
    }

    private void back() {
        finish();
    }

    /**
     * The back gesture from BaseGestureActivity leaves the screen the same way as the back button
     * and back key.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
