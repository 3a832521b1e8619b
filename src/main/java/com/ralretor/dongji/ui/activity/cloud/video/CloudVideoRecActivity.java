/*
 * Shows the user's cloud videos in a paged list, optionally limited to one date passed in the
 * launching intent, and lets the user select, download or delete them in a batch mode. refreshData
 * and loadMore both go through loadCloudData, which posts to the file server and hands a good
 * reply to dealSuc; dealSuc builds CloudVideoVo items into the shared cloudVideoVos list that the
 * adapter displays. Selection lives in each item's showChk and sel flags, and batch mode counts as
 * on whenever rlBatch is visible. Download progress arrives through statusUpdater, which is
 * registered after the first successful load and removed in onDestroy, and which finds list rows
 * by video URL. Deletion posts to the server, then removes the items from the list and the local
 * caches and records their names in Common.deletedVideoFileEncodeNames.
 */
package com.ralretor.dongji.ui.activity.cloud.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.video.DelVideoRespon;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataRespon;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.local.video.CloudVideoCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.ui.adapter.cloud.video.CloudVideoRecRvAdapter;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The gesture hook at the bottom of the class sends the base class's back gesture through the same
 * back() logic as the back key and toolbar button.
 */
public class CloudVideoRecActivity extends BaseGestureActivity {
    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it as a Context, since
     * inside them this refers to the listener object.
     */
    private CloudVideoRecActivity activity;

    private Button btnReload;
    private Button btnDown;
    private Button btnDel;
    private ImageView ivEmpt;

    /* 批量操作 */
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;
    private RelativeLayout rlBatch;

    /**
     * Backing list shared with the adapter; stays null until a first page with items arrives, and
     * is replaced by a fresh list on every refresh, while a next-page load appends to it in place.
     */
    private ArrayList<CloudVideoVo> cloudVideoVos;
    private TextView tvEmpt;
    private SwipeRefreshLayout srlLoading;
    private LinearLayoutManager llMgr;
    /**
     * True while a next-page request is in flight, so the scroll listener does not start a second
     * one; cleared in that request's onFinish.
     */
    private boolean isLoadMore = false;
    /**
     * Set once the server returns an empty or short page, which stops further next-page loads;
     * refreshData clears it.
     */
    private boolean isLoadCompleted = false;
    private CloudVideoRecRvAdapter adapter;
    /**
     * Request code for the summary screen; onActivityResult only acts on results carrying this
     * code.
     */
    private final int REQ_VIDEO_SUMMARY = 10001;
    private RecyclerView rvVideos;
    private TextView tvTitle;
    private ImageButton ibAdd;
    private ImageButton ibBack;

    /**
     * Null unless the intent carried a "date" extra; it goes into every list request body, so
     * paging stays within that date.
     */
    private String dateStr;
    /**
     * Server prefix that dealSuc puts in front of each relative video and thumbnail path to build
     * full URLs.
     */
    private String fileServerDownloadAddr;
    /**
     * Local folder where downloads land; used both to decide the download status of each row and
     * to build target files in downVideo.
     */
    private String videoFileDir;
    /**
     * Makes sure statusUpdater is added to DownloadMgr only once, however many loads succeed.
     */
    private boolean isDownloadMgrInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes the title and refreshData
        // turns on the spinner, and both need the views that findView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_list);
        activity = this;
        initView();
        initData();
    }

    /**
     * Looks up every view reference. It must run before setListener and before anything else
     * touches these fields, or they are still null.
     */
    private void findView() {
        srlLoading = findViewById(R.id.srl_loading);
        tvTitle = findViewById(R.id.tv_title);
        ibBack = findViewById(R.id.ib_back);
        ibAdd = findViewById(R.id.ib_add);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
        rvVideos = findViewById(R.id.rv_videos);

        // 批量操作
        rlSel = findViewById(R.id.rl_sel);
        ibSelClose = findViewById(R.id.ib_close);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        rlBatch = findViewById(R.id.rl_batch);
        btnDel = findViewById(R.id.btn_del);
        btnDown = findViewById(R.id.btn_down);
        btnReload = findViewById(R.id.btn_reload);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // The add button first checks the user's active period, then refuses to open the menu
        // while a refresh is running.
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 过期提示
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    PayTipDlg.getInstance(activity).show(CloudVideoRecActivity.this.getResources().getString(R.string.out_time_tip));
                    return;
                }

                // While a refresh is running, the list may be replaced at any moment, so the menu
                // is held back and a wait message is shown.
                if (srlLoading.isRefreshing()) {
                    Toaster.show(activity, "数据加载中，请稍后");
                } else {
                    showPopMenu();
                }
            }
        });

        // Closing batch mode hides the bars and puts every item back to the default flags.
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBatchLayout();
                resetDefStatus();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label also serves as its state: the select-all label checks every
                // item, and the cancel label unchecks them all. setSelCount switches the label to
                // match the count.
                if (btnSel.getText().toString().equals("全选")) {
                    int count = selAllVideos();
                    setSelCount(count);
                } else if (btnSel.getText().toString().equals("取消")) {
                    unSelAllPics();
                    setSelCount(0);
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count uses only the sel flags, so it is zero only when batch mode has
                // unchecked everything.
                int count = countSelVideo();
                if (count == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }

                // 列表中有下载中的视频时不允许删除
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    String videoUrl = cloudVideoVo.getVideoUrl();
                    if (DownloadMgr.getImpl().isDownloading(videoUrl)) {
                        Toaster.show(activity, R.string.file_can_not_delete);
                        return;
                    }
                }

                showDelVideoDlg();
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Wi-Fi the download starts at once. On a mobile network it starts only if the
                // user already agreed earlier in the session; otherwise a confirm dialog is shown.
                if (NetworkUtil.hasWifiConnection(activity)) {
                    downVideo();
                } else {
                    if (Common.isAutoDownloadInMobileNet) {
                        downVideo();
                    } else {
                        showNetTip();
                    }
                }
            }
        });

        rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated by onScrolled and read when scrolling stops, because onScrollStateChanged
            // alone gives no position.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }
                // 判断是否滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    if (!isLoadCompleted) {
                        if (!isLoadMore) {
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = llMgr.findLastVisibleItemPosition();
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button is hidden before the request so it can't be pressed twice;
                // loadCloudData shows it again if this refresh fails.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });

        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Asks for the page after the last row, using that row's encode name as the cursor. An empty
     * or missing list gives no cursor, so nothing is requested.
     */
    private void loadMore() {
        if (cloudVideoVos == null) {
            return;
        }

        int size = cloudVideoVos.size();
        if (size == 0) {
            return;
        }

        // Set before the request goes out; loadCloudData's onFinish clears it for non-null
        // cursors, whether the request succeeded or failed.
        isLoadMore = true;
        CloudVideoVo cloudVideoVo = cloudVideoVos.get(size - 1);
        String encodeName = cloudVideoVo.getEncodeName();
        loadCloudData(encodeName);
    }

    private void showNetTip() {
        String msg = getResources().getString(R.string.mobile_net_download_tip);
        // Confirm dialog for downloading on a mobile network. The positive button starts the
        // download and sets the process-wide flag, so later downloads in this session skip the
        // dialog.
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                downVideo();
                Common.isAutoDownloadInMobileNet = true;
            }
        })
                .setTitle("网络提醒")
                .setPositiveButton("下载")
                .show();
    }

    /**
     * Collects the names of items that are both showing a checkbox and checked, that is, the real
     * batch selection. dealSuc uses it to restore selections when a new page is appended.
     */
    private ArrayList<String> parseSelVideoEncodeNames() {
        ArrayList<String> fileEncodeNames = new ArrayList<>();
        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
            boolean isShowChk = cloudVideoVo.isShowChk();
            boolean sel = cloudVideoVo.isSel();
            if (isShowChk && sel) {
                String encodeName = cloudVideoVo.getEncodeName();
                fileEncodeNames.add(encodeName);
            }
        }
        return fileEncodeNames;
    }

    /**
     * Builds one download task for each selected item whose target file is not yet on disk. It
     * then always leaves batch mode, even when nothing was queued.
     */
    private void downVideo() {
        ArrayList<DownloadTaskBean> tasks = new ArrayList<>();
        if (cloudVideoVos != null) {
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                boolean isShowChk = cloudVideoVo.isShowChk();
                boolean sel = cloudVideoVo.isSel();
                if (isShowChk && sel) {
                    String fileOriginalName = cloudVideoVo.getOriginalName();
                    String videoUrl = cloudVideoVo.getVideoUrl();

                    // The target path is the download folder plus the server-supplied original
                    // name, so that name decides where the file would be written.
                    File file = new File(videoFileDir, fileOriginalName);
                    // Items whose name would resolve outside the download folder are dropped
                    // without a task.
                    if (!isInVideoFileDir(file)) {
                        continue;
                    }
                    // Files that already exist are skipped, so pressing download again only queues
                    // missing videos.
                    if (!file.exists()) {
                        DownloadTaskBean taskBean = new DownloadTaskBean();
                        taskBean.setFileType(2);
                        taskBean.setOutputFileName(fileOriginalName);
                        taskBean.setUrl(videoUrl);
                        tasks.add(taskBean);
                    }
                }
            }
        }

        resetDefStatus();
        hideBatchLayout();

        // Shown when no task was built, whether because every file existed or because every name
        // was rejected by the folder check.
        if (tasks.size() == 0) {
            Toaster.show(activity, "视频已下载");
            return;
        }

        DownloadMgr.getImpl().downloadFiles(activity, tasks);
    }

    /**
     * Resolves both paths canonically, so ".." parts and links are followed before comparing. The
     * separator is added so a sibling folder sharing the prefix, such as /x/videos2/a.mp4 against
     * base /x/videos, does not match. Any IOException counts as outside the folder.
     */
    private boolean isInVideoFileDir(File file) {
        try {
            String basePath = new File(videoFileDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Popup menu with a single entry, so position 0 is the only choice handled.
     */
    private void showPopMenu() {
        ArrayList<String> popMenuItems = new ArrayList<>();
        popMenuItems.add("添加视频");
        final MenuPop menuPop = new MenuPop(activity, popMenuItems);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();
                if (position == 0) {
                    selVideo();
                }
            }
        });
    }

    /**
     * Opens the local video list for picking files; no result is expected back here.
     */
    private void selVideo() {
        Intent intent = new Intent(activity, LocalVideoListActivity.class);
        startActivity(intent);
    }

    /**
     * Sets up the toolbar insets, the views, the listeners and the list layout. It starts with
     * batch mode, the reload button and pull-to-refresh all off.
     */
    private void initView() {
        immersionBar
                .titleBar(R.id.toolbar)
                .init();

        findView();
        setListener();
        // Ripple backgrounds are only set on Lollipop and later, compared against the system
        // version reported by the app object.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        llMgr = new LinearLayoutManager(activity);
        rvVideos.setLayoutManager(llMgr);
        int spanCount = 1; //列数
        int spacing = 6; //间隔
        // One column with 6 spacing, so the grid decoration acts as spacing between the rows of a
        // vertical list.
        rvVideos.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        // Pull-to-refresh stays off until the first load finishes; loadCloudData's onFinish
        // enables it.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        hideBatchLayout();

        btnReload.setVisibility(View.GONE);
    }

    /**
     * Default state outside batch mode: every item checked with its checkbox hidden. This is the
     * same state setSelModel restores on leaving batch mode. It needs cloudVideoVos and adapter to
     * be set.
     */
    private void resetDefStatus() {
        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
            cloudVideoVo.setSel(true);
            cloudVideoVo.setShowChk(false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows and checks every item and returns how many there are, which equals the list size or
     * zero when the list is null.
     */
    private int selAllVideos() {
        int count = 0;
        if (cloudVideoVos != null) {
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                count++;
                cloudVideoVo.setShowChk(true);
                cloudVideoVo.setSel(true);
            }
        }

        adapter.notifyDataSetChanged();

        return count;
    }

    /**
     * Keeps the checkboxes visible but unchecks every item, so batch mode stays on with nothing
     * selected.
     */
    private void unSelAllPics() {
        if (cloudVideoVos != null) {
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                cloudVideoVo.setShowChk(true);
                cloudVideoVo.setSel(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void hideBatchLayout() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }

    /**
     * Shows the selection bar and the action bar. When the user's active period has ended, delete
     * stays enabled but download is disabled.
     */
    private void showBatchLayout() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);

        boolean inActiveTime = LoginStatusMgr.getInstance().isInActiveTime();
        if (inActiveTime) {
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
        } else {
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
        }
    }

    /**
     * Opens the summary screen for the row at position, passing its fields as extras, unless the
     * active period has ended, in which case the pay tip is shown instead. A result comes back
     * through onActivityResult with REQ_VIDEO_SUMMARY.
     */
    public void gotoVideoSummary(int position) {
        // 过期提示
        boolean inActiveTime = LoginStatusMgr.getInstance().isInActiveTime();
        if (!inActiveTime) {
            PayTipDlg.getInstance(activity).show(this.getResources().getString(R.string.out_time_tip));
            return;
        }

        CloudVideoVo cloudVideoVo = cloudVideoVos.get(position);
        String videoUrl = cloudVideoVo.getVideoUrl();
        String thumPicUrl = cloudVideoVo.getThumbPicUrl();
        String fileEncodeName = cloudVideoVo.getEncodeName();
        String fileOriginalName = cloudVideoVo.getOriginalName();
        String uploadTime = cloudVideoVo.getUploadTime();
        String modifiedTime = cloudVideoVo.getModifiedTime();
        long fileLen = cloudVideoVo.getFileLen();
        long duration = cloudVideoVo.getDuration();

        Intent intent = new Intent(activity, CloudVideoSummaryActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("thumb_url", thumPicUrl);
        intent.putExtra("file_encode_name", fileEncodeName);
        intent.putExtra("file_original_name", fileOriginalName);
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("file_last_modified", modifiedTime);
        intent.putExtra("file_len", fileLen);
        intent.putExtra("duration", duration);
        startActivityForResult(intent, REQ_VIDEO_SUMMARY);
    }

    /**
     * Updates one item's checked flag, then recounts the whole list so the title and the
     * select-all label stay right.
     */
    public void setSelStatus(int position, boolean sel) {
        CloudVideoVo cloudVideoVo = cloudVideoVos.get(position);
        cloudVideoVo.setSel(sel);

        int count = countSelVideo();
        setSelCount(count);
    }

    /**
     * Counts the sel flags alone, without looking at showChk; returns 0 when the list is null.
     */
    private int countSelVideo() {
        int count = 0;
        if (cloudVideoVos != null) {
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                if (cloudVideoVo.isSel()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Switches batch mode for the row at position; ignored while a refresh runs. For example,
     * entering with 10 rows and position 3 shows all checkboxes, unchecks all rows, checks row 3
     * and sets the count to 1. Leaving restores the default flags and sets the count to the list
     * size.
     */
    public void setSelModel(int position) {
        if (srlLoading.isRefreshing()) {
            return;
        }

        int selCount = 0;
        boolean isBatchMode = (rlBatch.getVisibility() == View.VISIBLE);
        if (isBatchMode) {
            hideBatchLayout();

            /* 批量操作完成设置默认状态 */
            selCount = 0;
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                selCount++;
                cloudVideoVo.setSel(true);
                cloudVideoVo.setShowChk(false);
            }
        } else {
            showBatchLayout();
            selCount = 1;
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                cloudVideoVo.setShowChk(true);
                cloudVideoVo.setSel(false);
            }
            cloudVideoVos.get(position).setSel(true);
        }
        setSelCount(selCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * The label reads cancel only when every row is selected. For example, 5 of 5 shows cancel and
     * 4 of 5 shows select-all. The title shows the count.
     */
    private void setSelCount(int count) {
        if (count == cloudVideoVos.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + count + " 个");
    }

    /**
     * Reads the optional date filter, fixes the download folder and server address, then starts
     * the first load.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("date")) {
            dateStr = intent.getStringExtra("date");
            String showDate = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            tvTitle.setText("视频" + " ( " + showDate + " )");

            // In the filtered-by-date view the add button is hidden, so only the unfiltered list
            // offers uploads.
            ibAdd.setVisibility(View.GONE);
        }

        // 视频本地存储位置
        videoFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "东极云盘" + File.separator + "视频";


        // Read once here, so every URL built later by dealSuc uses the address cached at this
        // moment.
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

        refreshData();
    }

    private void showDelVideoDlg() {
        String msg = "确认删除选中的视频？";
        // Deletion runs only from the dialog's positive button, after the user confirms.
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delVideo();
            }
        })
                .setTitle("提示")
                .setPositiveButton("删除")
                .show();
    }

    /**
     * Sends the names of all checked items to the server for deletion, showing a progress dialog
     * until the request finishes. Nothing is sent when no item is checked.
     */
    private void delVideo() {
        final ArrayList<String> fileEncodeNames = new ArrayList<>();
        if (cloudVideoVos != null) {
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                boolean sel = cloudVideoVo.isSel();
                if (sel) {
                    String encodeName = cloudVideoVo.getEncodeName();
                    fileEncodeNames.add(encodeName);
                }
            }
        }

        if (fileEncodeNames.size() == 0) {
            return;
        }

        String hintText = "正在删除视频...";
        // Dismissed in onFinish, which runs whether the request succeeded or failed, unless the
        // activity is finishing.
        ProgressDlg.getInstance().show(activity, hintText, true);
        String body = FileSvrRequestParamBuilder.buildDelVideoParams(fileEncodeNames);
        String url = FileServerInterface.getDelVideoAddr();
        RequestHttpClient.post(activity, url, body, new HttpResponseCallback() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }

                // A null body returns without a toast, and the list stays as it was.
                if (content == null) {
                    return;
                }

                DelVideoRespon respon = ResponseParser.parseDelVideoRespon(content);
                int retCode = respon.getRetCode();
                if (retCode == 0) {
                    // 删除成功，先判断是否删除了全部视频，再从列表移除
                    boolean isAllDeleted = fileEncodeNames.size() == cloudVideoVos.size();
                    notifyVideoDelSuc(fileEncodeNames);
                    hideBatchLayout();
                    resetDefStatus();

                    // The server's reply carries the new used capacity, which is stored on the app
                    // object for other screens.
                    CustomApp.getInstance().setVideoUsedCapacity(respon.getUsedCapacity());

                    Toaster.show(activity, "已删除");

                    // When everything was deleted, the whole cached list is dropped; otherwise
                    // only the deleted names are removed from the cache.
                    if (isAllDeleted) {
                        CacheInfoTool.removeCloudVideoListCacheData();
                    } else {
                        CloudVideoCacheDataTool.removeCloudVideoListCacheData(fileEncodeNames);
                    }

                    // The process-wide list is created lazily and keeps growing with each
                    // successful deletion; it is never cleared here.
                    if (Common.deletedVideoFileEncodeNames == null) {
                        Common.deletedVideoFileEncodeNames = new ArrayList<>();
                    }
                    Common.deletedVideoFileEncodeNames.addAll(fileEncodeNames);
                } else {
                    Toaster.show(activity, "" + respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error_msg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error_msg);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Removes each named item from the list, then refreshes the adapter once. Names not in the
     * list are skipped, and a null or empty argument changes nothing.
     */
    public void notifyVideoDelSuc(ArrayList<String> fileEncodeNames) {
        if (fileEncodeNames == null) {
            return;
        }

        int nameSize = fileEncodeNames.size();
        if (nameSize == 0) {
            return;
        }

        for (String fileEncodeName : fileEncodeNames) {
            delVideoItem(fileEncodeName);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first row with that encode name; an unknown name leaves the list as it is.
     */
    private void delVideoItem(String fileEncodeName) {
        int index = findVideoItemIndex(fileEncodeName);
        if (index >= 0) {
            cloudVideoVos.remove(index);
        }
    }

    /**
     * Linear search returning the first index whose encode name equals the argument, or -1 for a
     * null list, an empty list or no match.
     */
    private int findVideoItemIndex(String fileEncodeName) {
        if (cloudVideoVos == null) {
            return -1;
        }

        int size = cloudVideoVos.size();
        if (size == 0) {
            return -1;
        }

        int index = -1;
        for (int i = 0; i < cloudVideoVos.size(); i++) {
            if (cloudVideoVos.get(i).getEncodeName().equals(fileEncodeName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Clears the completed flag and turns on the spinner, then asks for the first page by passing
     * a null cursor.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);
        loadCloudData(null);
    }

    /**
     * A null cursor means a full refresh and a non-null one means the next page; every callback
     * branches on this. A failed refresh shows the reload button, but a failed page load only
     * shows a toast. onFinish either ends the spinner and enables pull-to-refresh, or clears
     * isLoadMore.
     */
    private void loadCloudData(final String oldestFileEncodeName) {
        String body = FileSvrRequestParamBuilder.buildVideoUploadRecParams(dateStr, oldestFileEncodeName);
        String url = FileServerInterface.getVideoUploadRecAddr();
        RequestHttpClient.post(activity, url, body, new HttpResponseCallback() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }

                if (content == null) {
                    return;
                }

                // Any non-null reply hides the reload button, even one with an error code.
                btnReload.setVisibility(View.GONE);
                VideoDetailDataRespon respon = ResponseParser.parseVideoDetailDataRespon(content);
                int retCode = respon.getRetCode();
                if (retCode == 0) {
                    dealSuc(respon, oldestFileEncodeName);
                    // The download listener is only hooked up after a load succeeds, so its
                    // callbacks can find rows in cloudVideoVos.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(statusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else {
                    Toaster.show(activity, respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error_msg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error_msg);
                if (oldestFileEncodeName == null) {
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                if (oldestFileEncodeName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);
                } else {
                    isLoadMore = false;
                }
            }
        });
    }

    /**
     * Turns one reply page into list rows. An empty first page shows the empty view, while an
     * empty later page only marks the list complete. Both paths return before any list state
     * changes.
     */
    private void dealSuc(VideoDetailDataRespon respon, String oldestEncodeName) {
        ArrayList<VideoDetailDataItem> videoList = respon.getVideoList();
        int pageSizeLimit = respon.getPageSizeLimit();

        if (oldestEncodeName == null) {
            if (videoList == null) {
                showEmpty();
                return;
            }

            if (videoList.size() == 0) {
                showEmpty();
                return;
            }
        } else {
            if (videoList == null) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }

            if (videoList.size() == 0) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }
        }

        hideEmpty();

        // A refresh builds a new list and always leaves batch mode. An append keeps batch mode and
        // saves the current selection first, so it can be applied to the new rows.
        boolean isBatchMode = (rlBatch.getVisibility() == View.VISIBLE);
        ArrayList<String> earlierSelEncodeNames = null;
        if (oldestEncodeName == null) {
            cloudVideoVos = new ArrayList<>();
            hideBatchLayout();
            isBatchMode = false;
        } else {
            if (isBatchMode) {
                earlierSelEncodeNames = parseSelVideoEncodeNames();
            }
        }

        for (VideoDetailDataItem item : videoList) {
            // Full URLs are the cached server address joined to each item's relative paths;
            // findPosi later matches download tasks by this exact video URL.
            String videoUrl = fileServerDownloadAddr + item.getVideoRelativePath();
            String thumPicUrl = fileServerDownloadAddr + item.getThumbRelativePath();
            String fileEncodeName = item.getFileEncodeName();
            String fileOriginalName = item.getFileOriginalName();
            String uploadTime = item.getUploadTime();
            String modifiedTime = item.getModifiedTime();
            CloudVideoVo newVo = new CloudVideoVo();
            newVo.setEncodeName(fileEncodeName);
            newVo.setOriginalName(fileOriginalName);
            newVo.setUploadTime(uploadTime);
            newVo.setModifiedTime(modifiedTime);
            newVo.setVideoUrl(videoUrl);
            newVo.setThumbPicUrl(thumPicUrl);
            newVo.setDuration(item.getDuration());

            // 下载状态：0 未下载，1 已下载，3 等待中
            File file = new File(videoFileDir, fileOriginalName);
            // A file already on disk wins over a queued task, so a downloaded video shows as done
            // even if a task for its URL is still waiting.
            if (file.exists()) {
                newVo.setDownloadStatus(1);
            } else if (DownloadMgr.getImpl().isTaskWaiting(videoUrl)) {
                newVo.setDownloadStatus(3);
            } else {
                newVo.setDownloadStatus(0);
            }

            newVo.setFileLen(item.getFileLen());
            // In batch mode, new rows show a checkbox and are checked only if their encode name is
            // in the saved selection; otherwise they start unchecked.
            if (isBatchMode) {
                newVo.setShowChk(true);
                if (earlierSelEncodeNames != null && earlierSelEncodeNames.size() > 0) {
                    if (earlierSelEncodeNames.contains(fileEncodeName)) {
                        newVo.setSel(true);
                    } else {
                        newVo.setSel(false);
                    }
                } else {
                    newVo.setSel(false);
                }
            }
            cloudVideoVos.add(newVo);
        }

        // A refresh always builds a new adapter over the new list, while an append only notifies
        // the existing one.
        if (oldestEncodeName == null) {
            adapter = new CloudVideoRecRvAdapter(this, cloudVideoVos);
            // A short page means there is no more data. For example, with a page limit of 20 and
            // 12 rows returned, the list is marked complete and the scroll listener stops asking
            // for more.
            if (videoList.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            rvVideos.setAdapter(adapter);
            // The item animator is removed so the frequent full-list notifications from download
            // callbacks don't animate every row.
            rvVideos.setItemAnimator(null);
            if (isBatchMode) {
                hideBatchLayout();
            }
        } else {
            if (videoList.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            adapter.notifyDataSetChanged();
            int selCount = 0;
            // The count shown after an append is the size of the saved selection, because new rows
            // are only checked if their name was in it.
            if (earlierSelEncodeNames != null && earlierSelEncodeNames.size() > 0) {
                selCount = earlierSelEncodeNames.size();
            }
            if (isBatchMode) {
                setSelCount(selCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the download listener so its callbacks no longer touch this activity's list
        // and adapter after it is destroyed.
        DownloadMgr.getImpl().removeUpdater(statusUpdater);
    }

    // 下载状态：0 未下载，1 已完成，2 下载中，3 等待中，4 失败
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void onPre(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                int status = cloudVideoVo.getDownloadStatus();
                // Progress ticks arrive often, so the adapter is only refreshed when the status
                // actually changes to downloading.
                if (status != 2) {
                    cloudVideoVo.setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            if (task == null) {
                return;
            }
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosi(url);
            if (posi >= 0) {
                CloudVideoVo cloudVideoVo = cloudVideoVos.get(posi);
                cloudVideoVo.setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Finds the first row whose video URL equals the task URL, or returns -1 for a null URL, a
     * null or empty list, or no match.
     */
    private int findPosi(String url) {
        if (url == null) {
            return -1;
        }

        if (cloudVideoVos == null) {
            return -1;
        }

        int posi = -1;
        if (cloudVideoVos != null && cloudVideoVos.size() > 0) {
            for (int i = 0; i < cloudVideoVos.size(); i++) {
                if (url.equals(cloudVideoVos.get(i).getVideoUrl())) {
                    posi = i;
                    break;
                }
            }
        }

        return posi;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated events from a held menu key are swallowed; the first press still goes through.
        if ((event.getRepeatCount() > 0) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back() so it can leave batch mode first. The method returns true for
        // every key, so no key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The summary screen returns OK with the deleted video's encode name, so only that row is
        // removed locally, with no reload.
        if (requestCode == REQ_VIDEO_SUMMARY && resultCode == RESULT_OK) {
            String fileEncodeName = data.getStringExtra("file_encode_name");
            delVideoItem(fileEncodeName);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty state: hides the list and shows the empty image and text. hideEmpty reverses it.
     */
    private void showEmpty() {
        rvVideos.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rvVideos.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.GONE);
    }

    /**
     * Back first leaves batch mode and restores the default flags; only when batch mode is already
     * off does it close the screen.
     */
    private void back() {
        int visibility = rlBatch.getVisibility();
        if (visibility == View.VISIBLE) {
            hideBatchLayout();
            resetDefStatus();
        } else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
