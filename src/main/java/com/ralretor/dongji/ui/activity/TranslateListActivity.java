/*
 * Hosts a two-page ViewPager, download then upload, with a tab strip, and a batch mode in which
 * the user selects tasks and deletes them. The fragments enter batch mode and report counts
 * through showBatchLayout and setCount, which update the title, the select-all button label and
 * selSize. The select-all button and the delete dialog act on whichever fragment matches the
 * current page. Leaving batch mode through the close button, a page change or the back key calls
 * resetDefStatus on both fragments. The adapter keeps frgDownload and frgUpload pointing at the
 * instances the pager actually shows.
 */
package com.ralretor.dongji.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.longsh.longshlibrary.PagerSlidingTabStrip;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.activity.base.BaseFragmentActivity;
import com.ralretor.dongji.ui.frgmt.load.DownloadFragment;
import com.ralretor.dongji.ui.frgmt.load.UploadFragment;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;

/**
 * 下载与上传
 */
public class TranslateListActivity extends BaseFragmentActivity {
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context.
     */
    private TranslateListActivity activity;

    private ImageButton ibBack; // 返回
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private LinearLayout llBatch;
    private RelativeLayout rlSel; // 批量管理
    private ImageButton ibSelClose; // 关闭批量管理
    private TextView tvSelTitle; // 批量管理-标题
    private Button btnSel, btnDel; // 批量管理-全选、删除

    private DownloadFragment frgDownload;
    private UploadFragment frgUpload;

    /**
     * The selected count last passed to setCount; the delete button reads it to decide whether to
     * open the dialog.
     */
    private int selSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_list);

        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // The adapter must be set before the tab strip is bound, because the strip reads its page
        // count and titles from it.
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();

        // Ripple drawables need API 21, so the ripple background is applied only when the reported
        // system version is at least 21.
        if (CustomApp.getInstance().getSysVerCode() >= 21)
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        llBatch = (LinearLayout) findViewById(R.id.ll_batch);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        btnDel = (Button) findViewById(R.id.btn_del);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefStatus();
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected a toast is shown instead of the confirmation dialog.
                if (selSize == 0) {
                    Toaster.show(activity, "没有任务被选中");
                } else {
                    int curItem = pager.getCurrentItem();
                    showDelTaskDlg(curItem);
                }
            }
        });
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int index) {
                // Any page change while in batch mode clears the selection, so selections never
                // carry from one tab to the other.
                if (rlSel.getVisibility() == View.VISIBLE)
                    resetDefStatus();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealSel();
            }
        });
    }

    // 2、处理全选与取消全选
    private void dealSel() {
        // The button's own label serves as the select-all state, and setCount writes it; a label
        // other than these two strings does nothing.
        String text = btnSel.getText().toString();
        int curItem = pager.getCurrentItem();
        if (text.equals("全选")) {
            if (curItem == 0) {
                // selAll's result is passed as both total and selected, so setCount sees them
                // equal and switches the label to 取消.
                int count = frgDownload.selAll();
                setCount(count, count);
            } else if (curItem == 1) {
                int count = frgUpload.selAll();
                setCount(count, count);
            }
        } else if (text.equals("取消")) {
            if (curItem == 0) {
                // Example: with 5 tasks, cancelSelAll returning 5 gives setCount(5, 0), which
                // shows 选中 0 and switches the label back to 全选.
                int count = frgDownload.cancelSelAll();
                setCount(count, 0);
            } else if (curItem == 1) {
                int count = frgUpload.cancelSelAll();
                setCount(count, 0);
            }
        }
    }

    // 3、显示删除任务对话框
    private void showDelTaskDlg(final int curItem) {
        // This default remains for a page index other than 0 or 1.
        String msg = "确认删除选中的下载任务？";
        if (curItem == 0) {
            msg = "确认删除选中的下载任务？";
        } else if (curItem == 1) {
            msg = "确认删除选中的上传任务？";
        }
        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog is dismissed before the deletion runs; curItem is captured when the
                // dialog opens, not when it is confirmed.
                dialog.dismiss();
                deleteTask(curItem);
            }
        });
        dlg.setTitle("提示").setPositiveButton("删除").show();
    }

    // 3、删除任务
    private void deleteTask(int curItem) {
        // A page index other than 0 or 1 deletes nothing.
        if (curItem == 0) {
            frgDownload.delTask();
        } else if (curItem == 1) {
            frgUpload.delTask();
        }
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        tabs.setTabBackground(0);

        // The display metrics convert dp and sp to pixels; at density 2 the underline is 2px and
        // the indicator 2.4px, and the text size is cast to int, which truncates.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2f, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.blue);
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColorResource(R.color.blue);
        tabs.setIndicatorinFollowerTv(false);
        tabs.setMsgToastPager(true);
    }

    /**
     * Hides both batch bars and resets the selection mode of each fragment; the null checks cover
     * a fragment the pager has not created yet.
     */
    public void resetDefStatus() {
        rlSel.setVisibility(View.GONE);
        llBatch.setVisibility(View.GONE);

        if (frgDownload != null)
            frgDownload.resetDefSelModel();
        if (frgUpload != null)
            frgUpload.resetDefSelModel();
    }

    /**
     * Shows the batch bars first and then fills in the title and button label from the given
     * counts.
     */
    public void showBatchLayout(int count, int selSize) {
        rlSel.setVisibility(View.VISIBLE);
        llBatch.setVisibility(View.VISIBLE);

        setCount(count, selSize);
    }

    /**
     * Batch mode has no flag of its own; it is read from the visibility of the selection bar.
     */
    public boolean isBatchMode() {
        return rlSel.getVisibility() == View.VISIBLE;
    }

    /**
     * Equal totals mean everything is selected, so the button offers 取消; note that 0 of 0 also
     * counts as equal.
     */
    public void setCount(int count, int selSize) {
        tvSelTitle.setText("选中 " + selSize); // 设置选中数量
        this.selSize = selSize;
        if (count == selSize) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so back() decides whether to leave batch mode or
        // finish.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            // Only 0 or 1 select a tab; any other value leaves the pager on its first page.
            if (index >= 0 && index <= 1)
                pager.setCurrentItem(index); // 跳转到指定的tab
        }
    }

    // 返回处理
    private void back() {
        // The first back press only leaves batch mode; the activity finishes on a back press
        // outside it.
        if (rlSel.getVisibility() == View.VISIBLE)
            resetDefStatus();
        else
            finish();
    }

    // 适配器
    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * The length of this array sets getCount to 2, and positions 0 and 1 match the switch in
         * getItem.
         */
        private final String[] titles = {"下载", "上传"};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (frgDownload == null)
                        frgDownload = new DownloadFragment();
                    return frgDownload;
                case 1:
                    if (frgUpload == null)
                        frgUpload = new UploadFragment();
                    return frgUpload;
            }
            // Never reached while getCount stays at 2.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment the FragmentManager already holds
            // without calling getItem, so the fields are reassigned here to the instance actually
            // on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                frgDownload = (DownloadFragment) item;
            } else if (position == 1) {
                frgUpload = (UploadFragment) item;
            }
            return item;
        }
    }
}
