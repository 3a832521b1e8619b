/*
 * Hosts a two-page pager of download and upload task lists under a tab strip, plus a
 * batch-selection mode. In batch mode the header bar (rlSel) and the bottom bar (llBatch) are
 * visible; showBatchLayout turns it on and resetDefStatus turns it off. Counts arrive through
 * setCount, which stores the selected count and switches the select button between "全选" and "取消".
 * That button text then decides whether dealSel selects or clears every task on the current page.
 * The close button, switching pages and back all leave batch mode, and back finishes the activity
 * only when batch mode is already off.
 */
package com.ralretor.dongji.ui.activity.load;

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
 * 上传下载列表管理
 */
public class LoadListActivity extends BaseFragmentActivity {
    private ImageButton ibBack;
    private LoadListActivity activity;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private LinearLayout llBatch;
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel, btnDel;

    /**
     * The last selected count passed to setCount. It starts at 0, so the delete button only shows
     * a toast until a selection has been reported.
     */
    private int selSize = 0;

    /**
     * Filled lazily by PagerAdapter.instantiateItem, so they stay null until the pager has asked for that
     * page; resetDefStatus checks for null for this reason.
     */
    private DownloadFragment frgDownload;
    private UploadFragment frgUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_list);
        // Kept so the anonymous listeners can pass the activity as the Context for Toaster and
        // CommonDialog.
        activity = this;
        initView();
        initData();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 沉浸式栏
        immersionBar
                .titleBar(R.id.toolbar)
                .init();

        findView();
        setListener();

        // The adapter is set before tabs.setViewPager so the strip can read the two page titles
        // when it builds its tabs.
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();

        // The ripple background is applied only when the reported system version code is 21 or
        // higher; below that, btnDel keeps its layout background.
        if(CustomApp.getInstance().getSysVerCode() >= 21){
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    /**
     * 查找控件
     */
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

    /**
     * 监听事件
     */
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
                // With nothing selected the confirmation dialog is never shown.
                if (selSize == 0) {
                    Toaster.show(activity, "没有任务被选中");
                    return;
                }

                // The page is captured when the button is tapped and carried through the dialog to
                // deleteTask, so the delete acts on that page even if the pager moves meanwhile.
                final int curItem = pager.getCurrentItem();
                showDelTaskDlg(curItem);
            }
        });

        /**监听页面切换*/
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                //滑动过程中
            }

            @Override
            public void onPageSelected(int arg0) {
                //页面选中
                if (rlSel.getVisibility() == View.VISIBLE) {
                    // Selection is cleared on both fragments and both bars are hidden, so a
                    // selection never carries over to the other tab.
                    resetDefStatus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                //滑动状态改变
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealSel();
            }
        });
    }

    /**
     * 处理内容区域选中事件
     */
    private void dealSel() {
        // The action depends on the button text that setCount last set: "取消" when total equals the
        // selected count, "全选" otherwise. For example, with 5 tasks all selected the text is "取消";
        // tapping runs cancelSelAll and setCount(n, 0), which shows "全选" again unless n is 0. With
        // an empty list, setCount(0, 0) also shows "取消".
        String sel = btnSel.getText().toString();
        int curItem = pager.getCurrentItem();

        if (sel.equals("全选")) {//执行全选
            if (curItem == 0) {
                // The value returned by selAll serves as both the total and the selected count, so
                // the button flips to "取消".
                int size = frgDownload.selAll();
                setCount(size, size);
            } else if (curItem == 1) {
                int size = frgUpload.selAll();
                setCount(size, size);
            }
        } else if (sel.equals("取消")) {//执行全消
            if (curItem == 0) {
                setCount(frgDownload.cancelSelAll(), 0);
            } else if (curItem == 1) {
                setCount(frgUpload.cancelSelAll(), 0);
            }
        }
    }

    /**显示确认删除任务框*/
    private void showDelTaskDlg(final int curItem) {
        // The download message is the default, so any page index other than 1 asks about download
        // tasks.
        String msg = "确认删除选中的下载任务？";
        if (curItem == 0) {
            msg = "确认删除选中的下载任务？";
        } else if (curItem == 1) {
            msg = "确认删除选中的上传任务？";
        }

        CommonDialog cmDlg = new CommonDialog(activity, R.style.dialog,
                msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog is dismissed before the delete runs.
                dialog.dismiss();
                deleteTask(curItem);
            }
        });
        cmDlg.setTitle("提示").setPositiveButton("删除").show();
    }

    /**删除任务*/
    private void deleteTask(int curItem) {
        if (curItem == 0) {
            frgDownload.delTask();
        } else if (curItem == 1) {
            frgUpload.delTask();
        }
    }

    /**
     * 设置导航单元格样式
     */
    private void setTabsValue() {
        // The display metrics turn dip and sp values into pixels. For example, 1.2dip at density 2
        // gives an indicator 2.4px high. 15sp at scaled density 3 gives 45, and the int cast
        // truncates any fraction.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.2f, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.blue);
        // 是否IndicatorinFollowerTv
        tabs.setIndicatorinFollowerTv(false);
        // 设置是否消息吐司绑定ViewPager
        tabs.setMsgToastPager(true);

        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColorResource(R.color.blue);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));

        tabs.setTabBackground(0);
        tabs.setShouldExpand(true);
    }

    /**
     * 上传下载适配器
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * The order of the titles fixes the page indices: 0 is download and 1 is upload. Every
         * curItem check in the activity relies on this order.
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
            // Any position other than 0 or 1 returns null, but getCount limits the pager to those
            // two positions.
            switch (position) {
                case 0:
                    if (frgDownload == null) {
                        frgDownload = new DownloadFragment();
                    }
                    return frgDownload;
                case 1:
                    if (frgUpload == null) {
                        frgUpload = new UploadFragment();
                    }
                    return frgUpload;
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns a fragment that the FragmentManager already holds when
            // one exists, for example after the activity is recreated, and calls getItem only
            // otherwise. The fields are therefore reassigned from the returned item so they always
            // point to the attached fragments.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                frgDownload = (DownloadFragment) item;
            } else if (position == 1) {
                frgUpload = (UploadFragment) item;
            }
            return item;
        }

    }

    /**
     * 初始化状态
     */
    public void resetDefStatus() {
        // Only fragments the pager has already created are reset.
        rlSel.setVisibility(View.GONE);
        llBatch.setVisibility(View.GONE);

        if (frgDownload != null) {
            frgDownload.resetDefSelModel();
        }

        if (frgUpload != null) {
            frgUpload.resetDefSelModel();
        }
    }

    /**
     * 显示底部样式布局
     *
     * @param total 全部条目数
     * @param selSize 选中条目数
     */
    public void showBatchLayout(int total, int selSize) {
        rlSel.setVisibility(View.VISIBLE);
        llBatch.setVisibility(View.VISIBLE);
        setCount(total, selSize);
    }

    /**是否是批量模式*/
    public boolean isBatchMode() {
        // Batch mode has no separate flag; the visibility of rlSel is the state.
        return rlSel.getVisibility() == View.VISIBLE;
    }

    public void setCount(int total, int selsize) {
        // The title shows the selected count, for example "选中 3".
        tvSelTitle.setText("选中 " + selsize);
        this.selSize = selsize;

        // Equal counts mean everything is selected, so the button offers to cancel.
        if (total == selsize)
            btnSel.setText("取消");
        else
            btnSel.setText("全选");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(). The method returns true for every key, so the
        // superclass never receives any key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            // A missing extra, or an index outside 0 to 1, leaves the pager on its first page.
            if (index >= 0 && index <= 1)// 有0和1两张页面
                pager.setCurrentItem(index);
        }
    }

    /**
     * 返回事件处理
     */
    private void back() {
        // The first back press only leaves batch mode; a second one finishes the activity.
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetDefStatus();
        } else {
            finish();
        }
    }
}
