/*
 * Runs a two-tab photo screen whose pager holds a time-ordered photo page (TimeFrgmt) and an album
 * page (MyAlbumFrgmt), both kept in fields by the pager adapter. HomeActivity and the child pages
 * call its public methods to forward batch actions, update the select-all bar, and fade the top
 * bar in or out. The root view is inflated once and reused across onCreateView calls, so initView
 * and initData run once, and initData registers with EventBus. EventBus events either clear both
 * pages or reload the cached album list and hand it to both pages.
 */
package com.ralretor.dongji.ui.frgmt.album;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.longsh.longshlibrary.PagerSlidingTabStrip;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.ClearPic;
import com.ralretor.dongji.eventbus.RefreshAlbum;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.bean.to.respon.pic.AlbumDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicAlbumItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.activity.home.HomeActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.view.CustomScrollViewPager;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumFrgmt extends Fragment
{
    private HomeActivity activity;
    private View rootView;

    private ImageView ivAdd;
    private PagerSlidingTabStrip tabs;
    private CustomScrollViewPager pager;
    /**
     * Stays null until the pager adapter builds page 0; most methods below call it without a null
     * check, so they rely on the pager having already created the page.
     */
    private TimeFrgmt frgTime;
    private MyAlbumFrgmt frgMyAlbum;

    // 顶部选择按钮区域
    private RelativeLayout rlTopSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;

    // 顶部切换布局及动画
    private RelativeLayout rlTopBar;
    private AlphaAnimation showAnim;
    private AlphaAnimation hiddenAnim;

    // 传输列表图标及红圆点
    private ImageView ivTransList;
    private ImageView ivRedDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Reassigned on every onCreateView; the cast assumes the host is a HomeActivity and throws
        // ClassCastException otherwise.
        activity = (HomeActivity) getActivity();
        // Reusing the cached view keeps the existing page state, so views, listeners and the
        // EventBus registration are set up only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frgmt_album, null);
            initView();
            initData();
        }
        // A View can have only one parent, so a reused root still attached to its old container is
        // detached first; otherwise adding it to the new container would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void findView(){
        ivAdd = rootView.findViewById(R.id.iv_add);
        tabs = rootView.findViewById(R.id.tabs);
        pager = rootView.findViewById(R.id.pager);

        rlTopSel = rootView.findViewById(R.id.rl_sel);
        ibSelClose = rootView.findViewById(R.id.ib_close);
        tvSelTitle = rootView.findViewById(R.id.tv_sel_title);
        btnSel = rootView.findViewById(R.id.btn_sel);

        rlTopBar = rootView.findViewById(R.id.rl_top_bar);

        ivTransList = rootView.findViewById(R.id.iv_trans);
        ivRedDot = rootView.findViewById(R.id.iv_dot_red);
    }

    private void setListener(){
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: an expired active period shows the pay tip, then server
                // maintenance shows a toast, and only otherwise does the add menu open.
                if (!LoginStatusMgr.getInstance().isInActiveTime()){
                    PayTipDlg.getInstance(activity)
                            .show(getResources().getString(R.string.out_time_tip));
                }
                else{
                    if (CacheInfoTool.pickIsMaintenance()) {
                        Toaster.show(activity, R.string.file_server_is_maintenance);
                    } else {
                        showPopMenu();
                    }
                }
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefStatus();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selAllPics runs before the label is read, so both branches start from all
                // selected. With 12 photos and label "全选" this gives setSelCount(12, 12), which
                // switches the label to "取消". With label "取消" the photos are then unselected and
                // setSelCount(0, 12) switches it back. Any other label only selects all.
                int picCount = frgTime.selAllPics();
                if (btnSel.getText().toString().equals("全选")){
                    setSelCount(picCount, picCount);
                }
                else if (btnSel.getText().toString().equals("取消")){
                    frgTime.unSelAllPics();
                    setSelCount(0, picCount);
                }
            }
        });

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Any tab switch brings back a top bar that was faded out.
                showTopBarLayout();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        ivTransList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoLoadListPage();
            }
        });
    }

    public void resetDefStatus(){
        // Clears the time page's selection state and then leaves batch mode.
        frgTime.resetDefStatus();
        frgTime.hideBatchLayout();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returning to this screen always restores the top bar if it was hidden.
        showTopBarLayout();
    }

    public void downPics(){
        frgTime.downPics();
    }

    public void delPics(){
        frgTime.delPics();
    }

    public void addToAlbum(){
        frgTime.addToAlbum();
    }

    public void setSelCount(int selCount, int picCount){
        // The label becomes "取消" only when every photo is selected. For 3 of 10 it reads "全选" and
        // the title reads "选中 3 张". With 0 of 0 the counts are equal, so it reads "取消".
        if (selCount == picCount){
            btnSel.setText("取消");
        }
        else{
            btnSel.setText("全选");
        }

        tvSelTitle.setText("选中 " + selCount + " 张");
    }

    public void refreshPicData(){
        frgTime.refreshData();
    }

    public void refreshAlbumData(){
        frgMyAlbum.refreshData();
    }

    public void refreshData(){
        // Unlike showTopBarLayout, this shows the bar at once with no fade.
        if (rlTopBar.getVisibility() == View.INVISIBLE){
            rlTopBar.setVisibility(View.VISIBLE);
        }

        // Only the visible tab reloads: index 0 is the time page, which also scrolls to the top,
        // and index 1 is the album page.
        int position = pager.getCurrentItem();
        if (position == 0){
            if (frgTime != null){
                frgTime.refreshDataAutoMoveToTop();
            }
        }
        else if (position == 1){
            if (frgMyAlbum != null){
                frgMyAlbum.refreshData();
            }
        }
    }

    public void delAlbum(String albumName){
        frgTime.delAlbum(albumName);
    }

    public void refreshAlbumData(ArrayList<PicAlbumItem> albumItemArrayList){
        // A non-empty list goes to the album page, and the time page gets only the non-empty
        // names. Items named "A", "" and null give ["A"]. A null or empty list clears the time
        // page's names with null and leaves the album page as it was.
        if (albumItemArrayList != null && albumItemArrayList.size() > 0){
            frgMyAlbum.refreshAlbumList(albumItemArrayList);

            ArrayList<String> albumNameList = new ArrayList<>();
            for (PicAlbumItem item: albumItemArrayList){
                String albumName = item.getAlbumName();
                if (albumName != null && albumName.length() > 0){
                    albumNameList.add(albumName);
                }
            }

            frgTime.refreshAlbumNameList(albumNameList);
        }
        else{
            frgTime.refreshAlbumNameList(null);
        }
    }

    private void initView(){
        findView();

        setListener();

        // The child fragment manager nests the two pages inside this fragment, so they are
        // restored with it.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        tabs.setViewPager(pager);
        pager.setScrollable(true);
        setTabsValue();

        // The same two 400 ms fades are shared by every show and hide call.
        showAnim = new AlphaAnimation(0f, 1.0f);
        showAnim.setDuration(400);
        hiddenAnim = new AlphaAnimation(1.0f, 0f);
        hiddenAnim.setDuration(400);
    }

    public void showTopBarLayout(){
        // The visibility check keeps repeated calls from restarting the fade; visibility changes
        // right away while the animation plays.
        if (rlTopBar.getVisibility() == View.INVISIBLE){
            rlTopBar.startAnimation(showAnim);
            rlTopBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTopBarLayout(){
        if (rlTopBar.getVisibility() == View.VISIBLE){
            rlTopBar.startAnimation(hiddenAnim);
            rlTopBar.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isBatchLayoutVisible(){
        // Batch mode is read from the select bar's visibility, which only showBatchLayout and
        // hideBatchLayout change.
        return (rlTopSel.getVisibility() == View.VISIBLE);
    }

    private void setTabsValue() {
        // Sizes are converted with the display metrics. At density 3, the 1.2 dp indicator is 3.6
        // px; at scaled density 3, 15 sp text is 45 px, truncated to int.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.2f, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.blue);
        tabs.setIndicatorinFollowerTv(false);
        tabs.setMsgToastPager(true);
        // 设置Tab文字的颜色
        tabs.setTextColor(activity.getResources().getColor(
                R.color.txt_black_gray));
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, dm));
        tabs.setSelectedTextColorResource(R.color.blue);
        // 设置下划线的高度和颜色
        tabs.setUnderlineHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
        tabs.setUnderlineColorResource(R.color.white);
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
    }

    private void initData(){
        FileHelper fileHelper = new FileHelper();
        // Makes sure the picture cache folder under the SD card root exists before the pages load
        // anything.
        fileHelper.createFolder(fileHelper.getSdCardRoot() + "/dj/tmp/cache/pic/");


        // The red dot starts in whatever state the activity reports for pending transfers.
        if (activity.isShowTransferRedDot()) {
            showLoadingFlag();
        } else {
            hideLoadingFlag();
        }

        // Registration happens once, because initData runs only on the first inflation; onDestroy
        // removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ClearPic event)
    {
        // 事件通知，清空图片
        frgTime.clearData();
        frgMyAlbum.clearData();
    }

    @Subscribe
    public void onEvent(RefreshAlbum event)
    {
        // The cached album list is parsed and forwarded only when the string, the parsed response
        // and its list are all non-empty. Unlike refreshAlbumData, an empty result here leaves
        // both pages untouched.
        String result = CacheInfoTool.pickAlbumListCacheData();
        if (result != null && result.length() > 0) {
            AlbumDataRespon albumDataRespon = ResponseParser.parseAlbumDataRespon(result);

            if (albumDataRespon != null) {
                ArrayList<PicAlbumItem> albumItemArrayList = albumDataRespon.getAlbumList();
                if (albumItemArrayList != null && albumItemArrayList.size() > 0) {
                    refreshAlbumData(albumItemArrayList);
                }
            }
        }
    }

    private void showPopMenu(){
        ArrayList<String> menuList = new ArrayList<>();
        menuList.add("添加照片");
        menuList.add("新建相册");

        final MenuPop menuPop = new MenuPop(activity, menuList);
        menuPop.showMenu(ivAdd);

        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is dismissed before acting. Positions 0 and 1 match the order of the
                // two entries added above.
                menuPop.dismiss();

                if (position == 0){
                    selPic();
                }
                else if (position == 1){
                    createNewAlbum();
                }
            }
        });
    }

    private void selPic()
    {
        Intent intent = new Intent(activity, LocalPicListActivity.class);
        // Started through the activity, so the result is delivered to HomeActivity's
        // onActivityResult rather than to this fragment.
        activity.startActivityForResult(intent, Const.RequestCode.REQ_CODE_CHOOSE_PIC);
    }

    public void createNewAlbum(){
        Intent intent = new Intent(activity, InputFileNameActivity.class);
        intent.putExtra("title", "新建相册");
        intent.putExtra("hint", "请输入相册名称");
        intent.putExtra("file_original_name", "");

        // The existing names are sent only when the list is non-null and non-empty; otherwise the
        // extra is left out.
        ArrayList<String> existedAlbumNameList = frgTime.getAlbumNameList();
        if (existedAlbumNameList != null && existedAlbumNameList.size() > 0){
            intent.putStringArrayListExtra("album_name_list", existedAlbumNameList);
        }
        activity.startActivityForResult(intent, Const.RequestCode.REQ_CREATE_NEW_ALBUM);
    }

    public void showBatchLayout(){
        activity.showBatchLayout();
        rlTopSel.setVisibility(View.VISIBLE);
        // Swiping between tabs is locked while photos are being selected; hideBatchLayout unlocks
        // it.
        pager.setScrollable(false);
    }

    public void hideBatchLayout()
    {
        activity.hideBatchLayout();
        // GONE rather than INVISIBLE, so the select bar also gives up its layout space.
        rlTopSel.setVisibility(View.GONE);
        pager.setScrollable(true);
    }

    private class PagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The title array sets both the tab labels and the page count, so positions 0 and 1 must
         * stay in step with getItem.
         */
        private String[] titles = new String[] { "时刻", "我的相册"};

        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    // A page is built only once and cached in its field; the back reference lets
                    // the page call this fragment.
                    if (frgTime == null){
                        frgTime = new TimeFrgmt();
                        frgTime.setParentFrgmt(AlbumFrgmt.this);
                    }
                    return frgTime;

                case 1:
                    if (frgMyAlbum == null){
                        frgMyAlbum = new MyAlbumFrgmt();
                        frgMyAlbum.setParentFrgmt(AlbumFrgmt.this);
                    }
                    return frgMyAlbum;
            }

            // Reached only for positions past the two titles, which getCount never allows.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Pages restored by the fragment manager skip getItem, so the fields and the back
            // reference are taken from whatever instance the pager actually shows.
            Object item = super.instantiateItem(container, position);
            if (item instanceof TimeFrgmt){
                frgTime = (TimeFrgmt) item;
                frgTime.setParentFrgmt(AlbumFrgmt.this);
            }
            else if (item instanceof MyAlbumFrgmt){
                frgMyAlbum = (MyAlbumFrgmt) item;
                frgMyAlbum.setParentFrgmt(AlbumFrgmt.this);
            }
            return item;
        }
    }

    public void showLoadingFlag() {
        // The null check covers calls made before the views are found, while ivRedDot is still
        // unset.
        if (ivRedDot != null) {
            ivRedDot.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingFlag() {
        if (ivRedDot != null) {
            ivRedDot.setVisibility(View.GONE);
        }
    }

}
