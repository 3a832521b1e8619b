/*
 * Runs the app's home screen: a FragmentTabHost with cloud disk, album and "mine" tabs, plus a
 * bottom batch bar whose buttons act on the album fragment. Other code finds each fragment by its
 * tab title, because the tab host uses that title as the fragment tag. About 1.5 s after creation,
 * a launch-config request runs (logoff flag, version check), and when it finishes it starts a
 * used-capacity request that stores quotas in CustomApp. The back key goes through several steps:
 * close batch mode, close the upload panel, confirm before leaving with transfers running, or
 * press twice to exit. EventBus transfer events turn red dots on or off in every attached tab
 * fragment. onDestroy clears the caches and cancels every transfer.
 */
package com.ralretor.dongji.ui.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.arialyy.aria.core.download.DownloadEntity;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.ShowTransferRedDot;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.bean.to.respon.LaunchRespon;
import com.ralretor.dongji.model.bean.to.respon.VersionChkRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.UsedCapacityResp;
import com.ralretor.dongji.model.bean.to.respon.pic.CreatePicAlbumRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicAlbumItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.VersionUpdateService;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.thumb.VideoThumbMgr;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.SplashActivity;
import com.ralretor.dongji.ui.activity.TranslateListActivity;
import com.ralretor.dongji.ui.activity.base.BaseFragmentActivity;
import com.ralretor.dongji.ui.frgmt.album.AlbumFrgmt;
import com.ralretor.dongji.ui.frgmt.clouddisk.CloudDiskFrgmt;
import com.ralretor.dongji.ui.frgmt.mine.MineFrgmt;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.VerUpdateTipDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * app 首页
 */
public class HomeActivity extends BaseFragmentActivity {
    /**
     * Holds this activity so anonymous listeners and callbacks can pass it as a Context, where a
     * bare this would be the inner class.
     */
    private HomeActivity activity;
    private FragmentTabHost tabHost;
    private LayoutInflater layoutInflater;

    /**
     * fragment集合
     */
    private Class<?>[] fragmentArray = {CloudDiskFrgmt.class, AlbumFrgmt.class, MineFrgmt.class};

    /**
     * tab选项文字
     */
    private String[] titleArr;

    /**
     * tab背景图片集合
     */
    private int[] ivArr = {
            R.drawable.selector_ic_home_clouddisk,
            R.drawable.selector_ic_home_album,
            R.drawable.selector_ic_home_mine
    };

    /**
     * 批量操作按钮布局
     */
    private LinearLayout llBottomBatch;
    /**
     * Batch-bar buttons; each only forwards to the album fragment, looked up when clicked.
     */
    private Button btnDel, btnDown, btnAddToAlbum;

    /**
     * Set by onKeyUp on the first back key release and never reset; the second back press only
     * finishes the activity once a release has been seen.
     */
    private boolean isUped;

    /**
     * Tag under which initView saves the immersion bar's starting setup, so hideBatchLayout can
     * restore it after showBatchLayout turns the status bar blue.
     */
    private final String TOP_BAR_TAG = "top_bar_tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and titleArr must be loaded
        // before initView because tab tags and labels come from it.
        setContentView(R.layout.activity_home);
        activity = this;
        titleArr = getResources().getStringArray(R.array.home_tab_name);
        initView();
        initData();
    }

    private void initView() {
        //设置顶部栏
        immersionBar.titleBar(R.id.toolbar)
                .statusBarDarkFont(false)
                .addTag(TOP_BAR_TAG)
                .init();
        findView();
        layoutInflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; tab fragments are placed in the realtabcontent
        // container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        //去掉分隔线
        tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);

        // Each index pairs fragmentArray[i] with titleArr[i] and ivArr[i], so the string array
        // needs at least three entries. The title becomes the tab tag, and the literal tags used
        // elsewhere only resolve if they match these titles.
        int size = fragmentArray.length;
        for (int i = 0; i < size; i++) {
            TabHost.TabSpec tabSpec = tabHost
                    .newTabSpec(titleArr[i])
                    .setIndicator(getTabItemView(i));
            //将Tab按钮添加进Tab选项卡中
            tabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        // Listener body is empty; reselect-to-refresh is handled by the per-tab click listeners in
        // setListener.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
            }
        });
        tabHost.setCurrentTab(0);

        // Ripple backgrounds are applied only when getSysVerCode reports 21 or more; otherwise the
        // layout's own button backgrounds stay.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
            btnAddToAlbum.setBackgroundResource(R.drawable.ripple_bg);
        }

        setListener();
        // Starts with the batch bar hidden; this works because the titleBar call above has already
        // stored the TOP_BAR_TAG setup.
        hideBatchLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Passes focus changes on to the cloud disk fragment if one is attached under its tag.
        super.onWindowFocusChanged(hasFocus);

        CloudDiskFrgmt cloudDiskFrgmt = (CloudDiskFrgmt) getSupportFragmentManager()
                .findFragmentByTag("云盘");
        if (null != cloudDiskFrgmt) {
            cloudDiskFrgmt.onWindowFocusChanged();
        }
    }

    private void findView() {
        llBottomBatch = (LinearLayout) findViewById(R.id.ll_bottom_batch);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDown = (Button) findViewById(R.id.btn_down);
        btnAddToAlbum = (Button) findViewById(R.id.btn_add_to_album);
    }

    /**
     * Wires the batch buttons and replaces the click handling of the first two tab views. Clicking
     * an unselected tab switches to it; clicking the already-selected tab refreshes that tab's
     * fragment.
     */
    private void setListener() {
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFrgmt frgmt = (AlbumFrgmt) getSupportFragmentManager().findFragmentByTag("相册");
                frgmt.downPics();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFrgmt frgmt = (AlbumFrgmt) getSupportFragmentManager().findFragmentByTag("相册");
                frgmt.delPics();
            }
        });

        btnAddToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFrgmt frgmt = (AlbumFrgmt) getSupportFragmentManager().findFragmentByTag("相册");
                frgmt.addToAlbum();
            }
        });

        // Setting our own click listener on the tab view takes over the tab host's normal
        // switching, so setCurrentTab must be called here explicitly.
        tabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabHost.getCurrentTab() != 0) {
                    tabHost.setCurrentTab(0);
                } else {
                    String CurrentTabTag = tabHost.getCurrentTabTag();
                    if (CurrentTabTag.equals("云盘")) {
                        CloudDiskFrgmt privateDiskFragment = (CloudDiskFrgmt) getSupportFragmentManager()
                                .findFragmentByTag(CurrentTabTag);
                        if (privateDiskFragment != null) {
                            privateDiskFragment.refreshData();
                        }
                    }
                }
            }
        });

        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabHost.getCurrentTab() != 1) {
                    tabHost.setCurrentTab(1);
                }else {
                    String currentTabTag = tabHost.getCurrentTabTag();
                    if (currentTabTag.equals("相册")){
                        AlbumFrgmt albumFrgmt = (AlbumFrgmt) getSupportFragmentManager()
                                .findFragmentByTag(currentTabTag);
                        if (null != albumFrgmt){
                            albumFrgmt.refreshData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Enters batch mode: blue status bar and visible bottom bar. Delete and add-to-album are
     * always enabled; download is enabled only while LoginStatusMgr reports isInActiveTime.
     */
    public void showBatchLayout() {
        immersionBar.statusBarColor(R.color.blue).init();
        llBottomBatch.setVisibility(View.VISIBLE);
        if (LoginStatusMgr.getInstance().isInActiveTime()) {
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
            btnAddToAlbum.setEnabled(true);
        } else {
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
            btnAddToAlbum.setEnabled(true);
        }
    }

    public void hideBatchLayout() {
        // Restores the immersion bar setup saved under TOP_BAR_TAG in initView.
        immersionBar.getTag(TOP_BAR_TAG).init();
        llBottomBatch.setVisibility(View.GONE);
    }

    /**
     * Cancels any download and upload tasks left from earlier, then schedules the launch request
     * 1500 ms later. It registers with EventBus so onEvent gets ShowTransferRedDot posts;
     * onDestroy unregisters.
     */
    private void initData() {
        clearDownloadingTask();
        clearUploadingTask();
        isShowTransferRedDot = false;

        Message msg = requestHandler.obtainMessage();
        msg.what = MSG_WHAT_REQUEST;
        // The launch request is sent through requestHandler after a 1500 ms delay, not straight
        // away, and onDestroy removes it if the screen closes first.
        requestHandler.sendMessageDelayed(msg, 1500);
        initSystemPicAndVideoChangeListener();

        EventBus.getDefault().register(this);
    }

    private final int MSG_WHAT_REQUEST = 100001;

    /**
     * A no-argument Handler binds to the Looper of the thread creating the activity, so
     * reqLaunchData runs on that thread.
     */
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_REQUEST) {
                reqLaunchData();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Checks first whether the user is logged in with no known disk limit outside maintenance; if
     * so, it returns to the splash screen. Otherwise it posts the launch-config request, and its
     * onFinish chains reqUsedCapacityData.
     */
    private void reqLaunchData() {
        final long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
        // Read once here; the same value decides both the early return and whether onFinish
        // requests capacity.
        final boolean isMaintenance = CacheInfoTool.pickIsMaintenance();

        //已登录但容量为0且不在维护期间时，回到启动页
        if (LoginStatusMgr.getInstance().isLoginStatus() &&
                cloudDiskLimitCapacity == 0 &&
                !isMaintenance) {
            // exitApp only calls finish, which takes effect later, so starting SplashActivity
            // right after it still works.
            exitApp();
            startActivity(new Intent(activity, SplashActivity.class));
            return;
        }

        String url = NetInterface.LAUNCH_CONFIG;
        String params = RequestParamBuilder.buildLaunchConfigParams();
        RequestHttpClient.post(HomeActivity.this, url, params, new HttpResponseCallback() {
            @Override
            public void onFailure(String e) {
            }

            @Override
            public void onSuccess(String result) {
                // Callbacks can arrive after the user has left; isFinishing stops them from
                // touching state or showing dialogs.
                if (isFinishing()) {
                    return;
                }

                if (result == null) {
                    return;
                }

                LaunchRespon launchRespon = ResponseParser.parseLaunchResp(result);
                if (launchRespon == null) {
                    return;
                }

                // 0 hides the logoff-account item and 1 shows it; any other value leaves
                // Common.isShowLogoffAccItem as it was.
                int isLogoffAccItemShow = launchRespon.getLogoffAccItemShowStatus();
                if (isLogoffAccItemShow == 0) {
                    Common.isShowLogoffAccItem = false;
                } else if (isLogoffAccItemShow == 1) {
                    Common.isShowLogoffAccItem = true;
                }

                VersionChkRespon versionChkRespon = launchRespon.getVersionChkRespon();
                if (versionChkRespon != null) {
                    dealVersionInfo(versionChkRespon);
                }
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }

                // Capacity is skipped during maintenance, so the stored quotas stay at whatever
                // they were before.
                if (!isMaintenance) {
                    reqUsedCapacityData();
                }
            }
        });
    }

    /**
     * Fetches used and limit capacity from the file server and copies them into CustomApp, which
     * other screens read.
     */
    private void reqUsedCapacityData() {
        String url = FileServerInterface.getQueryCapacityAddr();
        String params = FileSvrRequestParamBuilder.buildUsedCapacityParams();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onFailure(String errorInfo) {
                if (isFinishing()) {
                    return;
                }

                // On failure, if no limit has ever been stored (0) and the service is not in
                // maintenance, this screen is replaced by the splash screen.
                long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
                //请求失败且本地没有容量数据、又不在维护期间时，回到启动页
                if (cloudDiskLimitCapacity == 0 && !CacheInfoTool.pickIsMaintenance()) {
                    finish();
                    startActivity(new Intent(activity, SplashActivity.class));
                }
            }

            @Override
            public void onSuccess(String result) {
                if (isFinishing()) {
                    return;
                }

                if (result == null) {
                    return;
                }

                UsedCapacityResp usedCapacityResp = ResponseParser.parseUsedCapacityResp(result);
                if (usedCapacityResp == null) {
                    return;
                }

                // A nonzero retCode drops the response, so every stored capacity keeps its
                // previous value.
                if (usedCapacityResp.getRetCode() != 0) {
                    return;
                }

                long picCapacity = usedCapacityResp.getPicLen();
                long videoCapacity = usedCapacityResp.getVideoLen();
                long docCapacity = usedCapacityResp.getDocLen();
                long audioCapacity = usedCapacityResp.getAudioLen();
                int wallpaperPicSize = usedCapacityResp.getWallpaperPicSize();
                // The limit arrives in GB and is stored in bytes. The long literal keeps the
                // product in long arithmetic, so 5 GB becomes 5 × 1073741824 = 5368709120 with no
                // int wraparound.
                long limitCapacity = usedCapacityResp.getLimitCapacityGB() * (1024L * 1024 * 1024);
                CustomApp.getInstance().setCloudDiskLimitCapacity(limitCapacity);

                CustomApp.getInstance().setPicUsedCapacity(picCapacity);
                CustomApp.getInstance().setVideoUsedCapacity(videoCapacity);
                CustomApp.getInstance().setDocUsedCapacity(docCapacity);
                CustomApp.getInstance().setAudioUsedCapacity(audioCapacity);
                CustomApp.getInstance().setWallpaperPicSize(wallpaperPicSize);

                //如果容量为0，将本地的数据删除
                if (picCapacity == 0) {
                    CacheInfoTool.removeCloudPicListCacheData();
                }

                if (videoCapacity == 0) {
                    CacheInfoTool.removeCloudVideoListCacheData();
                }

                if (audioCapacity == 0) {
                    CacheInfoTool.removeCloudAudioListCacheData();
                }

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Saves the package URL for sharing in every case. A forced update always shows the dialog. A
     * non-forced one sets the hasNewestPkg flag and shows the dialog unless the user ignored that
     * version code. With no new package, the flag is cleared.
     */
    private void dealVersionInfo(VersionChkRespon versionChkRespon) {
        final boolean isForceUpdate = versionChkRespon.getIsForceUpdate();
        boolean hasNewestPkg = versionChkRespon.getIsHasNewestPkg();
        String newestPkgUrl = versionChkRespon.getNewestPkgUrl();
        Integer newestPkgVerCode = versionChkRespon.getNewestPkgVerCode();
        String newestPkgVerName = versionChkRespon.getNewestPkgVerName();
        versionChkRespon.getRetCode();
        versionChkRespon.getRetMsg();
        String updateInfo = versionChkRespon.getUpdateInfo();
        CacheInfoTool.saveShareApkDownUrl(newestPkgUrl);
        if (hasNewestPkg) {
            //强制更新
            if (isForceUpdate) {
                showUpdataInfoDlg(true, "新版本（" + newestPkgVerName + "）", updateInfo, newestPkgUrl, newestPkgVerCode);
            } else { //非强制更新
                CustomApp.getInstance().setHasNewestPkg(true);
                int ignoreVerCode = CacheInfoTool.pickIgnoreVerCode();
                //如果是非强制更新并且 这个版本已经忽略了，就不弹出来提示更新了
                if (!isForceUpdate && ignoreVerCode == newestPkgVerCode) {
                    return;
                }
                showUpdataInfoDlg(false, "新版本（" + newestPkgVerName + "）", updateInfo, newestPkgUrl, newestPkgVerCode);
            }
        } else {
            CustomApp.getInstance().setHasNewestPkg(false);
        }
    }

    //显示版本信息对话框
    private void showUpdataInfoDlg(final boolean isForceUpdate, final String versionName,
                                   String updateInfo, final String newestPkgUrl, final int verCode) {
        // VerUpdateTipDlg comes from getInstance, and the listener is attached after show.
        final VerUpdateTipDlg verUpdateTipDlg = VerUpdateTipDlg.getInstance();
        verUpdateTipDlg.show(activity, isForceUpdate, versionName, updateInfo, verCode);
        verUpdateTipDlg.setUpdateBtnClickListener(new VerUpdateTipDlg.UpdateBtnClickListener() {
            @Override
            public void onClick() {
                // With no URL the dialog is dismissed even for a forced update, and nothing is
                // downloaded.
                if (null == newestPkgUrl) {
                    Toaster.show(activity, "下载失败，" + "链接为空");
                    verUpdateTipDlg.dismiss();
                    return;
                }

                // Only a non-forced dialog is dismissed here; a forced one is left showing while
                // the download service starts.
                if (!isForceUpdate) {
                    verUpdateTipDlg.dismiss();
                }

                // The download is handed to VersionUpdateService, which reads the package URL from
                // the "url" extra.
                Intent intent = new Intent(activity, VersionUpdateService.class);
                intent.putExtra("url", newestPkgUrl);
                startService(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.RequestCode.EXIT_ACC) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, SplashActivity.class));
                // Passing 0, 0 removes the transition animation before this screen finishes.
                overridePendingTransition(0, 0);
                finish();
            }
        } else if (requestCode == Const.RequestCode.REQ_CODE_CHOOSE_PIC) {
            if (resultCode == RESULT_OK) {
                AlbumFrgmt frgmt = (AlbumFrgmt) getSupportFragmentManager().findFragmentByTag("相册");
                if (null != frgmt){
                    frgmt.refreshPicData();
                }
            }
        } else if (requestCode == Const.RequestCode.REQ_CREATE_NEW_ALBUM) {
            if (resultCode == RESULT_OK) {
                // The name must be non-null, non-empty and free of ASCII spaces: "my album" is
                // rejected, while "myalbum" goes on to createAlbum. Other whitespace is not
                // checked.
                if (null == data) return;

                String albumName = data.getStringExtra("file_original_name");
                if (null == albumName) {
                    Toaster.show(activity, "相册名称不能为空");
                    return;
                } else if (albumName.length() == 0) {
                    Toaster.show(activity, "相册名称不能为空");
                    return;
                } else if (albumName.contains(" ")) {
                    Toaster.show(activity, "相册名称不能包含空格");
                    return;
                }
                createAlbum(albumName);
            }
        }
    }

    private void createAlbum(String albumName) {
        // The progress dialog opened here is closed in createAlbumRespCallback.onFinish.
        ProgressDlg.getInstance().show(activity, "正在创建...", true);

        String url = FileServerInterface.getCreateNewPicAlbumAddr();
        String params = FileSvrRequestParamBuilder.buildCreatePicAlbumParams(albumName);
        RequestHttpClient.post(activity, url, params, createAlbumRespCallback);
    }

    /**
     * One shared callback for album creation. On retCode 0 it caches the raw response as the album
     * list and hands the parsed items to the album fragment. Otherwise it shows the server's
     * message.
     */
    private HttpResponseCallback createAlbumRespCallback = new HttpResponseCallback() {
        @Override
        public void onFailure(String errorInfo) {
            if (isFinishing()) {
                return;
            }

            Toaster.show(activity, errorInfo);
        }

        @Override
        public void onSuccess(String result) {
            if (isFinishing()) {
                return;
            }

            if (result == null) {
                return;
            }

            CreatePicAlbumRespon createPicAlbumRespon = ResponseParser.parseCreatePicAlbumRespon(result);
            createPicAlbumRespon.getAlbumName();
            createPicAlbumRespon.getModified();
            int retCode = createPicAlbumRespon.getRetCode();
            if (retCode == 0) {
                ArrayList<PicAlbumItem> items = createPicAlbumRespon.getAlbumList();
                AlbumFrgmt frgmt = (AlbumFrgmt) getSupportFragmentManager().findFragmentByTag("相册");
                CacheInfoTool.saveAlbumListCacheData(result);
                frgmt.refreshAlbumData(items);
            } else {
                String retMsg = createPicAlbumRespon.getRetMsg();
                // Concatenating with "" turns a null retMsg into the text "null" rather than
                // throwing.
                Toaster.show(activity, "" + retMsg);
            }
        }

        @Override
        public void onFinish() {
            // When the activity is finishing, the progress dialog is left to be removed with the
            // window instead of being dismissed here.
            if (isFinishing()) {
                return;
            }

            ProgressDlg.getInstance().dismiss();
        }
    };

    /**
     * 获取底部菜单项视图
     *
     * @param position position
     * @return 底部菜单项
     */
    private View getTabItemView(int position) {
        // Builds one bottom tab from the shared item layout, filling it with the title and icon at
        // the same index as its fragment.
        View view = layoutInflater.inflate(R.layout.view_bottom_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_bottom_tab);
        textView.setText(titleArr[position]);

        ImageView iv = (ImageView) view.findViewById(R.id.iv_tab);
        iv.setImageResource(ivArr[position]);
        return view;
    }

    /**
     * Time of the last "press again to exit" toast. It starts at 0, so the first qualifying back
     * press always shows the toast.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, and steps are tried in order: leave batch mode, close the cloud
        // disk upload panel, confirm if transfers are running, and otherwise require a second
        // press within 2000 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (llBottomBatch.getVisibility() == View.VISIBLE) {
                AlbumFrgmt albumFrgmt = (AlbumFrgmt) getSupportFragmentManager().findFragmentByTag("相册");
                albumFrgmt.resetDefStatus();
                return true;
            }

            if (tabHost.getCurrentTab() == 0) {
                String CurrentTabTag = tabHost.getCurrentTabTag();
                if (CurrentTabTag.equals("云盘")) { //处于云盘，拦截
                    CloudDiskFrgmt privateDiskFragment = (CloudDiskFrgmt) getSupportFragmentManager()
                            .findFragmentByTag(CurrentTabTag);
                    if (privateDiskFragment.isUploadLayoutShow()) {
                        privateDiskFragment.hideFileUploadLayou();
                        return true;
                    }
                }
            }

            int downloadSize = 0;
            boolean isUploading = false;

            List<DownloadEntity> downloadingList = DownloadMgr.getImpl().getDownloadingList(true);
            if (null != downloadingList) {
                downloadSize = downloadingList.size();
            }
            isUploading = UploadMgr.getInstance(activity).isHasUploadingTask();

            if (downloadSize != 0 || isUploading) {//说明后台还有正在传输的任务。
                showExitDlg(downloadSize, isUploading);
            } else { //没有正在传输的任务
                // Example: a press at 10000 ms shows the toast; a press at 11500 ms (1500 ≤ 2000)
                // exits; a press at 13000 ms (3000 > 2000) shows the toast again and restarts the
                // window.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toaster.show(activity, "再按一次退出");
                    mExitTime = System.currentTimeMillis();
                } else { //在这里来判断是否是第二次点击的返回键。
                    // Needs a back key release to have been seen, so a press that began before
                    // this screen can't close it.
                    if (isUped) {
                        exitApp();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDlg(int downloadSize, boolean isUploading) {
        // The download wording is the default, so it is used when only downloads are running. Both
        // kinds running picks the transfer wording, and uploads alone pick the upload wording.
        String msg = "文件正在下载中，依然退出？";
        if (downloadSize > 0 && isUploading) {
            msg = "文件正在传输中，依然退出？";
        } else if (downloadSize <= 0 && isUploading) {
            msg = "文件正在上传中，依然退出？";
        }

        new CommonDialog(this, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // Leaving here runs onDestroy, which cancels the running downloads and uploads the
                // dialog warned about.
                exitApp();
            }
        }).setTitle("提示").setPositiveButton("退出").show();
    }

    /**
     * 直接退出应用
     */
    private void exitApp() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closing home deletes the wallpaper cache folder and video thumbnails, cancels all
        // downloads and uploads, drops a pending launch request, and unregisters from EventBus.
        super.onDestroy();
        clearCacheData();
        clearDownloadingTask();
        clearUploadingTask();
        requestHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void clearUploadingTask() {
        UploadMgr.getInstance(activity).cancelAllUploadTask();
    }

    private void clearDownloadingTask() {
        DownloadMgr.getImpl().clearAllTask();
    }

    /**
     * 清除壁纸等缓存的文件夹
     */
    private void clearCacheData() {
        FileHelper fileHelper = new FileHelper();
        // The wallpaper cache folder sits under the root returned by FileHelper.getSdCardRoot.
        String path = fileHelper.getSdCardRoot() + "/dj/tmp/cache/wallpaper/";
        fileHelper.deleteFolder(path);

        //清除掉视频中的截图文件
        VideoThumbMgr videoThumbMgr = new VideoThumbMgr();
        videoThumbMgr.delThumbFile();
    }

    //屏蔽menu键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a repeated menu event, where the key is held down, is consumed; a single menu press
        // still reaches the default dispatch.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Lets onKeyDown know that a back key release has happened, so a later second press
            // may exit.
            isUped = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Opens the transfer list on tab 0 by default and on tab 1 only when there are no downloads
     * but an upload is running. For example, two downloads give 0, while no downloads plus an
     * active upload give 1.
     */
    public void gotoLoadListPage() {
        int index = 0;
        Intent intent = new Intent(activity, TranslateListActivity.class);
        List<DownloadEntity> downloadingList = DownloadMgr.getImpl().getDownloadingList(true);
        int size = 0;
        if (null != downloadingList) size = downloadingList.size();

        if (size <= 0) {
            if (UploadMgr.getInstance(activity).isHasUploadingTask()) {
                index = 1;
            }
        }

        intent.putExtra("index", index);
        startActivity(intent);
    }

    //传输红点显示隐藏
    private boolean isShowTransferRedDot;

    @Subscribe
    public void onEvent(ShowTransferRedDot showTransferRedDot) {
        if (showTransferRedDot.isShowRedDot()) {
            showLoadingFlag();
            isShowTransferRedDot = true;
        } else {
            int downloadSize = 0;
            boolean isUploading = false;

            List<DownloadEntity> downloadingList = DownloadMgr.getImpl().getDownloadingList(true);
            if (null != downloadingList) {
                downloadSize = downloadingList.size();
            }
            isUploading = UploadMgr.getInstance(activity).isHasUploadingTask();

            if (downloadSize == 0 && !isUploading) {
                hideLoadingFlag();
                isShowTransferRedDot = false;
            }
        }
    }

    public boolean isShowTransferRedDot() {
        // Lets fragments read the current red-dot state, for example when they are created after
        // the last event was posted.
        return isShowTransferRedDot;
    }

    /**
     * 在各个fragment显示红点提示
     */
    private void showLoadingFlag() {
        CloudDiskFrgmt cloudDiskFrgmt = (CloudDiskFrgmt) getSupportFragmentManager()
                .findFragmentByTag("云盘");
        AlbumFrgmt albumFrgmt = (AlbumFrgmt) getSupportFragmentManager()
                .findFragmentByTag("相册");
        MineFrgmt mineFrgmt = (MineFrgmt) getSupportFragmentManager()
                .findFragmentByTag("我的");
        if (null != cloudDiskFrgmt) {
            cloudDiskFrgmt.showLoadingFlag();
        }
        if (null != albumFrgmt) {
            albumFrgmt.showLoadingFlag();
        }
        if (null != mineFrgmt) {
            mineFrgmt.showLoadingFlag();
        }
    }

    /**
     * 在各个fragment隐藏红点提示
     */
    private void hideLoadingFlag() {
        CloudDiskFrgmt cloudDiskFrgmt = (CloudDiskFrgmt) getSupportFragmentManager()
                .findFragmentByTag("云盘");
        AlbumFrgmt albumFrgmt = (AlbumFrgmt) getSupportFragmentManager()
                .findFragmentByTag("相册");
        MineFrgmt mineFrgmt = (MineFrgmt) getSupportFragmentManager()
                .findFragmentByTag("我的");
        if (null != cloudDiskFrgmt) {
            cloudDiskFrgmt.hideLoadingFlag();
        }
        if (null != albumFrgmt) {
            albumFrgmt.hideLoadingFlag();
        }
        if (null != mineFrgmt) {
            mineFrgmt.hideLoadingFlag();
        }
    }

    private void initSystemPicAndVideoChangeListener(){
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
    }

    /**
     * A FileObserver whose onEvent reports only file or directory creation, printing the affected
     * path.
     */
    class SDCardFileObserver extends FileObserver{

        public SDCardFileObserver(String path, int mask) {
            super(path, mask);
        }

        public SDCardFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int i, String s) {
            // Masking with ALL_EVENTS keeps only the event-type bits, so CREATE still matches when
            // extra flag bits come with the event.
            int event = i & FileObserver.ALL_EVENTS;
            switch (event){
                case FileObserver.CREATE:
                    System.out.println("--->event: 文件或目录被创建, path: " + s);
                    break;
            }
        }
    }

}
