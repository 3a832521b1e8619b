/*
 * Shows the user's cloud videos as day groups in a RecyclerView, pages them in from the file
 * server, and lets the user select, delete, download or upload videos. Server or cached JSON is
 * parsed into a flat item list (srcDataList). dealSuc rebuilds that list into CloudVideosVo groups
 * holding CloudVideoVo rows, and CloudVideosRvAdapter renders the groups. Selection state lives in
 * flags on groups and rows, and the visibility of rlBatch marks whether selection mode is on.
 * Download-manager callbacks find a row by its URL and rewrite its download status, and a finished
 * upload batch triggers a reload. Listeners are registered in initData and on the first successful
 * load, and removed in onDestroy.
 */
package com.ralretor.dongji.ui.activity.cloud.video;

import static androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE;

import android.app.Dialog;
import android.content.Intent;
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
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.FileComparisonBean;
import com.ralretor.dongji.model.bean.Posi;
import com.ralretor.dongji.model.bean.to.respon.video.DelVideoRespon;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataRespon;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideosVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.local.video.CloudVideoCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.adapter.cloud.video.CloudVideosRvAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity behind the cloud video list. It overrides the gesture hook of BaseGestureActivity so a
 * back gesture behaves like the back key. Its public methods take a group index and a child index
 * into cloudVideosVos.
 */
public class CloudVideoActivity extends BaseGestureActivity {

    /**
     * Self-reference used as the Context for dialogs, toasts, intents and requests made from
     * inside anonymous listener classes.
     */
    private CloudVideoActivity activity;

    private SwipeRefreshLayout srlLoading;
    private TextView tvTitle;
    private ImageButton ibBack;
    private ImageButton ibAdd;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private RecyclerView rvVideos;
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;
    private RelativeLayout rlBatch;
    private Button btnDel;
    private Button btnDown;
    private Button btnReload;

    /**
     * Request codes that let onActivityResult tell the summary screen's result apart from the file
     * chooser's result.
     */
    private final int REQ_VIDEO_SUMMARY = 10001;
    private final int REQ_CODE_CHOOSE_VIDEO = 10002;

    /**
     * Flat list of every item loaded so far, across all pages. dealSuc rebuilds the grouped list
     * from it each time, and deletions remove entries from it.
     */
    private ArrayList<VideoDetailDataItem> srcDataList;
    /**
     * Day groups shown by the adapter. Each group holds the rows whose modified time shares the
     * same first 8 characters. Stays null until dealSuc handles a non-empty first page.
     */
    private ArrayList<CloudVideosVo> cloudVideosVos;
    private CloudVideosRvAdapter adapter;
    private LinearLayoutManager llMgr;

    /**
     * Server prefix that dealSuc joins with each item's relative video and thumbnail path to build
     * full URLs.
     */
    private String fileServerDownloadAddr;
    /**
     * Local folder where a video counts as downloaded if a file with its original name exists.
     * downVideo and dealSuc both check it.
     */
    private String videoFileDir;

    /**
     * True while a next-page request is in flight, so the scroll listener does not send a second
     * one. Cleared in that request's onFinish.
     */
    private boolean isLoadMore = false;
    /**
     * Set once a page comes back empty or shorter than the server's page size limit, which stops
     * paging. refreshData clears it again.
     */
    private boolean isLoadCompleted = false;
    /**
     * Makes sure the download status updater is added to DownloadMgr only once, on the first
     * successful load.
     */
    private boolean isDownloadMgrInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_list);
        // Must be assigned before initView and initData, because the listeners and requests they
        // create use it.
        activity = this;
        // initView must run before initData. initData may call dealSuc on cached data right away,
        // and dealSuc reads rlBatch and sets the adapter on rvVideos.
        initView();
        initData();
    }

    /**
     * Binds every view field. setListener dereferences these fields, so this must run first.
     */
    private void findView() {
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        rvVideos = (RecyclerView) findViewById(R.id.rv_videos);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        rlBatch = (RelativeLayout) findViewById(R.id.rl_batch);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDown = (Button) findViewById(R.id.btn_down);
        btnReload = (Button) findViewById(R.id.btn_reload);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Adding videos is refused while the account is outside its active time. While a refresh
        // is running, a wait toast is shown instead of the menu.
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    PayTipDlg.getInstance(activity).show(
                            getResources().getString(R.string.out_time_tip));
                    return;
                }
                if (srlLoading.isRefreshing()) {
                    Toaster.show(activity, "数据加载中，请稍后");
                } else {
                    showPopMenu();
                }
            }
        });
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
                // The button's label doubles as its state. "全选" selects every row and "取消" clears
                // every row, and setSelCount flips the label back to match the resulting count.
                if (btnSel.getText().toString().equals("全选")) {
                    int selCount = selAllVideos();
                    setSelCount(selCount);
                } else if (btnSel.getText().toString().equals("取消")) {
                    unSelAllPics();
                    setSelCount(0);
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted when no row is selected. countSelVideo counts rows whose sel
                // flag is set.
                if (countSelVideo() == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }

                // This scan covers every loaded row, not only the selected ones. If any row's URL
                // is still downloading, the whole delete is refused before the confirmation dialog
                // opens.
                for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
                    ArrayList<CloudVideoVo> cloudVideoVos =
                            cloudVideosVo.getCloudVideoVos();
                    if (cloudVideoVos != null) {
                        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                            String videoDownloadUrl =
                                    cloudVideoVo.getVideoUrl();
                            if (DownloadMgr.getImpl()
                                    .isDownloading(videoDownloadUrl)) {
                                Toaster.show(activity,
                                        R.string.file_can_not_delete);
                                return;
                            }
                        }
                    }
                }
                showDelVideoDlg();
            }
        });
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Wi-Fi, downloads start at once. On other networks they start only if
                // Common.isAutoDownloadInMobileNet is already set; otherwise showNetTip asks
                // first.
                if (NetworkUtil.hasWifiConnection(activity)) {// 开启wifi
                    downVideo();
                } else {// 未开启wifi
                    if (Common.isAutoDownloadInMobileNet) {
                        downVideo();
                    } else {
                        showNetTip();
                    }
                }
            }
        });
        // Infinite paging. onScrolled records the last visible position, and onScrollStateChanged
        // decides whether to load the next page once scrolling stops.
        rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step, so it holds the final position when the state turns
            // idle.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can arrive before the first page has created an adapter.
                if (adapter == null) {
                    return;
                }
                // Loads the next page only when scrolling has stopped, the last adapter position
                // is visible, paging is not finished and no page request is pending. For example,
                // with 12 adapter items the trigger fires when position 11 is the last visible
                // one.
                if (newState == SCROLL_STATE_IDLE
                        && lastVisibleItemPosition + 1 == adapter
                        .getItemCount() && !isLoadCompleted
                        && !isLoadMore) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                                   int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition =
                        llMgr.findLastVisibleItemPosition();
            }
        });
        // Only a failed first-page load makes this button visible. Pressing it hides the button
        // and retries that load.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });
        // Pull-to-refresh reloads from the first page. initView disables the layout, and the first
        // load's onFinish enables it.
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Builds the paging cursor from the encode name of the last row in the last group. It returns
     * quietly, with isLoadMore still false, when nothing has been loaded yet or the last group is
     * empty.
     */
    private void loadMore() {
        if (cloudVideosVos == null) {
            return;
        }

        int bkVideoDetailDataSize = cloudVideosVos.size();

        if (bkVideoDetailDataSize == 0) {
            return;
        }

        ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos
                .get(bkVideoDetailDataSize - 1).getCloudVideoVos();
        if (cloudVideoVos == null) {
            return;
        }

        int videoDetailDataItemSize = cloudVideoVos.size();
        if (videoDetailDataItemSize == 0) {
            return;
        }
        // Set before the request so later idle scroll events skip loadMore until onFinish clears
        // it.
        isLoadMore = true;
        String oldestVideoEncodeName = cloudVideoVos
                .get(videoDetailDataItemSize - 1).getEncodeName();
        loadCloudData(oldestVideoEncodeName);
    }

    /**
     * True when every row in the list both shows a checkbox and is selected. An empty list gives 0
     * == 0 and returns true; a null list returns false.
     */
    private boolean isSelAll(ArrayList<CloudVideoVo> cloudVideoVos) {
        if (cloudVideoVos == null) {
            return false;
        }
        int selItemCount = 0;
        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
            if (cloudVideoVo.isShowChk() && cloudVideoVo.isSel()) {
                selItemCount++;
            }
        }
        return selItemCount == cloudVideoVos.size();
    }

    /**
     * Confirmation dialog for downloading off Wi-Fi. Accepting starts the download and sets the
     * static Common.isAutoDownloadInMobileNet flag, so later downloads in this process skip the
     * dialog.
     */
    private void showNetTip() {
        String message = getResources()
                .getString(R.string.mobile_net_download_tip);
        new CommonDialog(activity, R.style.dialog, message,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        downVideo();
                        Common.isAutoDownloadInMobileNet = true;
                    }
                }).setTitle("网络提醒").setPositiveButton("下载").show();
    }

    /**
     * Snapshot of the encode names of rows that show a checkbox and are selected. dealSuc uses it
     * to restore selection after it rebuilds the groups for a new page.
     */
    private ArrayList<String> parseSelVideoEncodeNames() {
        ArrayList<String> selVideoEncodeNames = new ArrayList<>();
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                    .getCloudVideoVos();
            if (cloudVideoVos != null) {
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    if (cloudVideoVo.isShowChk() && cloudVideoVo.isSel()) {
                        selVideoEncodeNames
                                .add(cloudVideoVo.getEncodeName());
                    }
                }
            }
        }
        return selVideoEncodeNames;
    }

    /**
     * Builds one download task for each selected row whose status is not 2, 3 or 5 and whose
     * original name is not already a file in videoFileDir. For example, with 3 rows selected, one
     * at status 2 and one already on disk, exactly one task is queued. Selection mode ends before
     * the tasks are handed to DownloadMgr, and a toast appears instead when nothing is left to
     * download.
     */
    private void downVideo() {
        ArrayList<DownloadTaskBean> downloadTaskBeans =
                new ArrayList<>();
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                    .getCloudVideoVos();
            if (cloudVideoVos != null) {
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    int downloadStatus =
                            cloudVideoVo.getDownloadStatus();
                    if (cloudVideoVo.isShowChk()
                            && cloudVideoVo.isSel()
                            && downloadStatus != 2
                            && downloadStatus != 3
                            && downloadStatus != 5) {
                        String fileOriginalName =
                                cloudVideoVo.getOriginalName();
                        String downloadVideoUrl =
                                cloudVideoVo.getVideoUrl();
                        if (!new File(videoFileDir, fileOriginalName)
                                .exists()) {
                            DownloadTaskBean downloadTaskBean =
                                    new DownloadTaskBean();
                            downloadTaskBean.setFileType(2);
                            downloadTaskBean
                                    .setOutputFileName(fileOriginalName);
                            downloadTaskBean
                                    .setUrl(downloadVideoUrl);
                            downloadTaskBeans
                                    .add(downloadTaskBean);
                        }
                    }
                }
            }
        }
        // Runs before the download starts, so the list returns to normal mode even when nothing is
        // queued.
        resetDefStatus();
        hideBatchLayout();
        if (downloadTaskBeans.size() == 0) {
            Toaster.show(activity, "视频已下载");
        } else {
            DownloadMgr.getImpl()
                    .downloadFiles(activity, downloadTaskBeans);
        }
    }

    /**
     * Pop-up menu anchored to the add button. Its only entry, at index 0, leads to addVideoFile.
     */
    private void showPopMenu() {
        ArrayList<String> items = new ArrayList<>();
        items.add("添加视频");
        final MenuPop menuPop = new MenuPop(activity, items);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                menuPop.dismiss();
                if (i == 0) {
                    addVideoFile();
                }
            }
        });
    }

    /**
     * Opens the file chooser for video formats with multi-select on. It first stores the original
     * name and length of every loaded cloud video in app-wide state through CustomApp.
     */
    private void addVideoFile() {
        Intent intent2 = new Intent(activity, FileChooseActivity.class);
        intent2.putExtra("file_type", FileTypeUtil.VIDEO_FMTS);
        intent2.putExtra("is_mul_choose", true);

        // When no videos are loaded, setFileComparisonBeanList is not called, so whatever list
        // CustomApp held before stays in place.
        if (cloudVideosVos != null) {
            if (cloudVideosVos.size() > 0) {
                ArrayList<FileComparisonBean> fileComparisonBeanList = new ArrayList<>();
                for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
                    ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo.getCloudVideoVos();
                    if (cloudVideoVos != null) {
                        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                            String fileOriginalName = cloudVideoVo.getOriginalName();
                            long fileLen = cloudVideoVo.getFileLen();

                            FileComparisonBean fileComparisonBean = new FileComparisonBean();
                            fileComparisonBean.setFileOriginalName(fileOriginalName);
                            fileComparisonBean.setFileLen(fileLen);
                            fileComparisonBeanList.add(fileComparisonBean);
                        }
                    }
                }
                CustomApp.getInstance().setFileComparisonBeanList(fileComparisonBeanList);
            }
        }
        startActivityForResult(intent2, REQ_CODE_CHOOSE_VIDEO);
    }

    /**
     * Sets up the toolbar inset, views and listeners. The layout manager set here is the one the
     * scroll listener queries for the last visible position.
     */
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Ripple backgrounds for the batch buttons are applied only when the system version code
        // is 21 or higher.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        llMgr = new LinearLayoutManager(activity);
        rvVideos.setLayoutManager(llMgr);
        // Pull-to-refresh stays off until the first load finishes, so the user cannot start a
        // second first-page load alongside it.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        hideBatchLayout();
        btnReload.setVisibility(View.GONE);
    }

    /**
     * Leaves selection mode. Every group is marked not in selection mode and fully selected, and
     * every row is set selected with its checkbox hidden. It has no null checks, so
     * cloudVideosVos, each group's list and the adapter must all exist.
     */
    private void resetDefStatus() {
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            cloudVideosVo.setSelModel(false);
            cloudVideosVo.setSelAll(true);
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                    .getCloudVideoVos();
            for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                cloudVideoVo.setSel(true);
                cloudVideoVo.setShowChk(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns on selection mode for every group and selects every row. It returns the number of rows
     * touched, which equals countAllVideos, so setSelCount then shows "取消".
     */
    private int selAllVideos() {
        int cnt = 0;
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            cloudVideosVo.setSelAll(true);
            cloudVideosVo.setSelModel(true);
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                    .getCloudVideoVos();
            if (cloudVideoVos != null) {
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    cnt++;
                    cloudVideoVo.setShowChk(true);
                    cloudVideoVo.setSel(true);
                }
            }
        }

        adapter.notifyDataSetChanged();
        return cnt;
    }

    /**
     * Keeps selection mode on with every checkbox visible, but clears every row and every group's
     * select-all flag.
     */
    private void unSelAllPics() {
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            cloudVideosVo.setSelAll(false);
            cloudVideosVo.setSelModel(true);
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                    .getCloudVideoVos();
            if (cloudVideoVos != null) {
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    cloudVideoVo.setShowChk(true);
                    cloudVideoVo.setSel(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the selection title bar and the batch action bar. Elsewhere, rlBatch's visibility is
     * read as the selection-mode flag, by dealSuc and back().
     */
    private void hideBatchLayout() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }

    private void showBatchLayout() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
        // When the account is outside its active time, delete stays enabled but download is
        // disabled.
        if (LoginStatusMgr.getInstance().isInActiveTime()) {
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
        } else {// 账号过期
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
        }
    }

    /**
     * Opens the summary screen for one row and passes its URLs, names, times, length and duration
     * as extras. A RESULT_OK reply carrying the encode name removes the row in onActivityResult.
     * It is blocked, like adding, while the account is outside its active time.
     */
    public void gotoVideoSummary(int grpPosi, int childPosi) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(
                    getResources().getString(R.string.out_time_tip));
            return;
        }

        ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos.get(grpPosi)
                .getCloudVideoVos();
        CloudVideoVo cloudVideoVo = cloudVideoVos.get(childPosi);
        String downloadVideoUrl = cloudVideoVo.getVideoUrl();
        String thumbPicUrl = cloudVideoVo.getThumbPicUrl();
        String videoFileName = cloudVideoVo.getOriginalName();
        String videoFileEncodeName = cloudVideoVo.getEncodeName();
        String uploadTime = cloudVideoVo.getUploadTime();
        String fileLastModifiedTime = cloudVideoVo.getModifiedTime();
        long videoFileLen = cloudVideoVo.getFileLen();
        long duration = cloudVideoVo.getDuration();

        Intent intent = new Intent(activity, CloudVideoSummaryActivity.class);
        intent.putExtra("url", downloadVideoUrl);
        intent.putExtra("thumb_url", thumbPicUrl);
        intent.putExtra("file_encode_name", videoFileEncodeName);
        intent.putExtra("file_original_name", videoFileName);
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("file_last_modified", fileLastModifiedTime);
        intent.putExtra("file_len", videoFileLen);
        intent.putExtra("duration", duration);
        startActivityForResult(intent, REQ_VIDEO_SUMMARY);
    }

    /**
     * Sets one row's selection, then recomputes its group's select-all flag from the group's rows.
     * For example, 2 of 3 selected turns the flag off. The adapter is refreshed whenever the group
     * is fully selected, or when the flag had been on and is now cleared. The title count is then
     * recomputed over all groups.
     */
    public void setSelStatus(int grpPosi, int childPosi, boolean checked) {
        cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi)
                .setSel(checked);
        ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos.get(grpPosi)
                .getCloudVideoVos();
        int videoSelCount = 0;
        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
            if (cloudVideoVo.isSel()) {
                videoSelCount++;
            }
        }
        if (videoSelCount == cloudVideoVos.size()) {
            cloudVideosVos.get(grpPosi).setSelAll(true);
            adapter.notifyDataSetChanged();
        } else {
            if (cloudVideosVos.get(grpPosi).isSelAll()) {
                cloudVideosVos.get(grpPosi).setSelAll(false);
                adapter.notifyDataSetChanged();
            }
        }
        int selCount = countSelVideo();
        setSelCount(selCount);
    }

    /**
     * Counts rows with sel set, whether or not their checkbox shows. In selection mode every
     * checkbox shows, so this is the selected count there.
     */
    private int countSelVideo() {
        int cnt = 0;
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                    .getCloudVideoVos();
            if (cloudVideoVos != null) {
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    if (cloudVideoVo.isSel()) {
                        cnt++;
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * Toggles selection mode from one row's position and does nothing while a refresh is running.
     * Leaving the mode resets every row, and selCount ends as the total row count. Entering it
     * shows every checkbox and selects only the given row. A group's select-all flag is on only if
     * it is that row's group and has exactly one row. For example, grpPosi 1 and childPosi 0 with
     * a one-row group 1 give group 1 selAll true and a count of 1.
     */
    public void setSelModel(int grpPosi, int childPosi) {
        int selCount = 0;
        if (srlLoading.isRefreshing()) {
            return;
        }
        // The group's own mode flag decides the direction. Every group receives the same flag
        // value in both branches, so any group would give the same answer.
        if (cloudVideosVos.get(grpPosi).isSelModel()) {// 退出选择模式
            hideBatchLayout();
            for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
                cloudVideosVo.setSelModel(false);
                cloudVideosVo.setSelAll(true);
                ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo
                        .getCloudVideoVos();
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    selCount++;
                    cloudVideoVo.setSel(true);
                    cloudVideoVo.setShowChk(false);
                }
            }
        } else {
            showBatchLayout();
            int grpCount = cloudVideosVos.size();
            for (int i = 0; i < grpCount; i++) {
                cloudVideosVos.get(i).setSelModel(true);
                ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos
                        .get(i).getCloudVideoVos();
                if (cloudVideoVos.size() == 1) {// 只有一项
                    if (i == grpPosi) {
                        cloudVideosVos.get(i).setSelAll(true);
                    } else {
                        cloudVideosVos.get(i).setSelAll(false);
                    }
                } else {
                    cloudVideosVos.get(i).setSelAll(false);
                }
                if (i == grpPosi) {
                    int childCount = cloudVideoVos.size();
                    for (int j = 0; j < childCount; j++) {
                        cloudVideoVos.get(j).setShowChk(true);
                        if (j == childPosi) {
                            cloudVideoVos.get(j).setSel(true);
                            selCount++;
                        } else {
                            cloudVideoVos.get(j).setSel(false);
                        }
                    }
                } else {
                    for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                        cloudVideoVo.setShowChk(true);
                        cloudVideoVo.setSel(false);
                    }
                }
            }
        }
        setSelCount(selCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Total rows across all groups, skipping groups whose list is null. setSelCount compares
     * against it.
     */
    private int countAllVideos() {
        int videoCount = 0;
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            ArrayList<CloudVideoVo> cloudVideoVos =
                    cloudVideosVo.getCloudVideoVos();
            if (cloudVideoVos != null) {
                videoCount += cloudVideoVos.size();
            }
        }
        return videoCount;
    }

    /**
     * Shows "取消" when every row is selected and "全选" otherwise; for example, 5 of 5 gives "取消" and
     * 4 of 5 gives "全选". With no rows, 0 equals 0, so the label also reads "取消". The title shows
     * the count.
     */
    private void setSelCount(int selCount) {
        if (selCount == countAllVideos()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + selCount + " 个");
    }

    /**
     * Works out the local video folder and the server download prefix. It shows the cached
     * first-page JSON at once through dealSuc as a first page, then starts a network refresh, so
     * cached rows show while the request runs.
     */
    private void initData() {
        videoFileDir =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "东极云盘" + File.separator + "视频";
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();
        String cloudVideoDetailCacheData =
                CacheInfoTool.pickCloudVideoDetailCacheData();
        if (cloudVideoDetailCacheData != null
                && cloudVideoDetailCacheData.length() > 0) {
            VideoDetailDataRespon videoDetailDataRespon =
                    ResponseParser
                            .parseVideoDetailDataRespon(cloudVideoDetailCacheData);
            dealSuc(videoDetailDataRespon, null);
        }
        refreshData();

        // Registers the upload listener so a finished upload batch reloads the list. onDestroy
        // removes it.
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    /**
     * Group-level select-all, used with checkboxes showing. It selects every row in the group,
     * then recounts over all groups for the title and button label.
     */
    public void selAll(int grpPosi) {
        cloudVideosVos.get(grpPosi).setSelAll(true);
        ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos.get(grpPosi).getCloudVideoVos();
        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
            cloudVideoVo.setSel(true);
            cloudVideoVo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
        setSelCount(countSelVideo());
    }

    /**
     * Group-level counterpart that clears every row in one group while keeping the checkboxes
     * visible, then recounts the totals.
     */
    public void cancelSelAll(int grpPosi) {
        cloudVideosVos.get(grpPosi).setSelAll(false);
        ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos.get(grpPosi).getCloudVideoVos();
        for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
            cloudVideoVo.setSel(false);
            cloudVideoVo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
        setSelCount(countSelVideo());
    }

    /**
     * Confirmation dialog. delVideo runs only after the positive button is pressed.
     */
    private void showDelVideoDlg() {
        String message = "确认删除选中的视频？";
        new CommonDialog(activity, R.style.dialog, message,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        delVideo();
                    }
                }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * Collects the encode names of rows with sel set and posts them in one delete request. On
     * retCode 0 it removes those rows, leaves selection mode, updates the stored used video
     * capacity and trims the cached list.
     */
    private void delVideo() {
        final ArrayList<String> selVideoEncodeNames = new ArrayList<>();
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVo.getCloudVideoVos();
            if (cloudVideoVos != null) {
                for (CloudVideoVo cloudVideoVo : cloudVideoVos) {
                    if (cloudVideoVo.isSel()) {
                        selVideoEncodeNames.add(cloudVideoVo.getEncodeName());
                    }
                }
            }
        }

        // Returns without a request or progress dialog when nothing is selected.
        if (selVideoEncodeNames.size() == 0) {
            return;
        }

        // The progress dialog stays up until onFinish dismisses it, on success or failure alike.
        ProgressDlg.getInstance().show(activity, "正在删除视频...", true);
        String delVideoReqParams = FileSvrRequestParamBuilder.buildDelVideoParams(selVideoEncodeNames);
        String delVideoFileUrl = FileServerInterface.getDelVideoAddr();
        RequestHttpClient.post(activity, delVideoFileUrl, delVideoReqParams, new HttpResponseCallback() {
            @Override
            public void onSuccess(String retStr) {
                // Each callback returns early once the activity is finishing, so no views or
                // dialogs are touched after it closes.
                if (isFinishing()) {
                    return;
                }

                if (retStr == null) {
                    return;
                }

                DelVideoRespon delVideoRespon = ResponseParser.parseDelVideoRespon(retStr);
                if (delVideoRespon.getRetCode() == 0) {
                    // Rows are removed before srcDataList.size() is checked below, so that check
                    // sees the list after deletion. resetDefStatus runs after the removal, so it
                    // walks only the remaining groups.
                    notifyVideoDelSuc(selVideoEncodeNames);
                    hideBatchLayout();
                    resetDefStatus();
                    CustomApp.getInstance().setVideoUsedCapacity(delVideoRespon.getUsedCapacity());
                    Toaster.show(activity, "已删除");

                    // 删除已删除部分缓存数据
                    if (srcDataList.size() == 0) {
                        // When no items remain, the whole cached list is dropped. Otherwise only
                        // the deleted encode names are removed from the cache.
                        CacheInfoTool.removeCloudVideoListCacheData();
                    } else {
                        CloudVideoCacheDataTool.removeCloudVideoListCacheData(selVideoEncodeNames);
                    }
                    // Deleted names are added to a static list in Common that is created on first
                    // use and shared process-wide.
                    if (Common.deletedVideoFileEncodeNames == null) {
                        Common.deletedVideoFileEncodeNames = new ArrayList<>();
                    }
                    Common.deletedVideoFileEncodeNames.addAll(selVideoEncodeNames);
                } else {
                    Toaster.show(activity, "" + delVideoRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (isFinishing()) {
                    return;
                }

                Toaster.show(activity, errMsg);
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
     * Removes each named video from both the grouped rows and srcDataList, then refreshes the
     * adapter once. Null or empty input changes nothing.
     */
    public void notifyVideoDelSuc(ArrayList<String> selVideoEncodeNames) {
        if (selVideoEncodeNames == null) {
            return;
        }
        if (selVideoEncodeNames.size() == 0) {
            return;
        }
        for (String selVideoEncodeName : selVideoEncodeNames) {
            delVideoItem(selVideoEncodeName);
            removeSrcDataItem(selVideoEncodeName);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks backwards, so removing index i never shifts an index not yet visited. Every entry with
     * the name is removed, duplicates included.
     */
    private void removeSrcDataItem(String encodeName) {
        for (int i = srcDataList.size() - 1; i >= 0; i--) {
            if (encodeName.equals(srcDataList.get(i).getFileEncodeName())) {
                srcDataList.remove(i);
            }
        }
    }

    /**
     * Removes the first matching row from every group that has one. It remembers the last group
     * index whose list is null or now empty, and removes only that group. For example, groups [A
     * with 1 row, B with 2 rows] with A's row deleted leave A empty, so index 0 is removed.
     */
    private void delVideoItem(String deletedVideoEncodeName) {
        int grpIndex;
        int grpCount = cloudVideosVos.size();
        int needDelGroupIndex = -1;
        for (grpIndex = 0; grpIndex < grpCount; grpIndex++) {
            CloudVideosVo cloudVideosVo = cloudVideosVos.get(grpIndex);
            ArrayList<CloudVideoVo> cloudVideoVos =
                    cloudVideosVo.getCloudVideoVos();
            if (cloudVideoVos != null) {
                int childIndex =
                        findVideoItemIndex(cloudVideoVos,
                                deletedVideoEncodeName);
                if (childIndex >= 0) {
                    cloudVideosVo.getCloudVideoVos().remove(
                            childIndex);
                }
            }

            if (cloudVideoVos == null) {// 删除视频日期组
                needDelGroupIndex = grpIndex;
            } else {
                if (cloudVideoVos != null
                        && cloudVideoVos.size() == 0) {// 删除视频日期组
                    needDelGroupIndex = grpIndex;
                }
            }
        }

        if (needDelGroupIndex >= 0) {
            cloudVideosVos.remove(needDelGroupIndex);
        }
    }

    /**
     * Returns the index of the first row whose encode name equals the given name, or -1 for a null
     * list, an empty list or no match.
     */
    private int findVideoItemIndex(ArrayList<CloudVideoVo> cloudVideoVos,
                                   String deletedVideoEncodeName) {
        if (cloudVideoVos == null) {
            return -1;
        }

        int len = cloudVideoVos.size();
        if (len == 0) {
            return -1;
        }

        for (int i = 0; i < len; i++) {
            CloudVideoVo cloudVideoVo = cloudVideoVos.get(i);
            if (cloudVideoVo.getEncodeName()
                    .equals(deletedVideoEncodeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts over from the first page. It clears the paging-finished flag, shows the spinner and
     * sends a null cursor.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);
        loadCloudData(null);
    }

    /**
     * A null cursor means the first page; any other value asks for the page after that encode
     * name. Only a first-page response is cached raw. The download status updater is added once,
     * on the first success.
     */
    private void loadCloudData(final String oldestVideoEncodeName) {
        String loadBackupVideoDetailDataReqParams = FileSvrRequestParamBuilder.buildLoadVideoDetailBkDataParams(oldestVideoEncodeName);
        String loadBackUpVideoDetailDataUrl = FileServerInterface.getDownloadVideoDetailDataAddr();
        RequestHttpClient.post(activity, loadBackUpVideoDetailDataUrl,
                loadBackupVideoDetailDataReqParams, new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String retStr) {
                        if (isFinishing()) {
                            return;
                        }

                        if (retStr == null) {
                            return;
                        }

                        VideoDetailDataRespon bkVideoDetailDataRespon =
                                ResponseParser.parseVideoDetailDataRespon(retStr);
                        if (bkVideoDetailDataRespon.getRetCode() == 0) {
                            // Only the first page is saved, so the cache always holds a full
                            // first-page response that initData can replay.
                            if (oldestVideoEncodeName == null) {
                                CacheInfoTool.saveCloudVideoDetailCacheData(retStr);
                            }
                            dealSuc(bkVideoDetailDataRespon, oldestVideoEncodeName);
                            if (!isDownloadMgrInit) {
                                DownloadMgr.getImpl().addUpdater(fileDownloadStatusUpdater);
                                isDownloadMgrInit = true;
                            }
                        } else {
                            Toaster.show(activity, bkVideoDetailDataRespon.getRetMsg());
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        if (isFinishing()) {
                            return;
                        }
                        Toaster.show(activity, errMsg);
                        // Only a failed first-page load shows the reload button. A failed later
                        // page just lets the next idle scroll try again.
                        if (oldestVideoEncodeName == null) {
                            btnReload.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing()) {
                            return;
                        }

                        // The first page stops the spinner and enables pull-to-refresh. A later
                        // page clears isLoadMore so paging can continue.
                        if (oldestVideoEncodeName == null) {
                            srlLoading.setRefreshing(false);
                            srlLoading.setEnabled(true);
                        } else {
                            isLoadMore = false;
                        }
                    }
                });
    }

    /**
     * Turns one parsed page into rows. An empty first page shows the empty view. An empty later
     * page marks paging complete. Otherwise the new page is sorted, merged into srcDataList, and
     * every group is rebuilt from the whole list.
     */
    private void dealSuc(
            VideoDetailDataRespon bkVideoDetailDataRespon,
            String oldestVideoEncodeName) {
        final ArrayList<VideoDetailDataItem> videoDetailDataItems =
                bkVideoDetailDataRespon.getVideoList();
        int pageSizeLimit = bkVideoDetailDataRespon.getPageSizeLimit();
        if (oldestVideoEncodeName == null) {
            if (videoDetailDataItems == null) {
                showEmpty();
                return;
            } else {
                if (videoDetailDataItems.size() == 0) {
                    showEmpty();
                    return;
                }
            }
        } else {
            if (videoDetailDataItems == null) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            } else {
                if (videoDetailDataItems.size() == 0) {
                    adapter.setLoadCompleted(true);
                    isLoadCompleted = true;
                    return;
                }
            }
        }

        // Only the newly received page is sorted. Rows from earlier pages keep the order they
        // already have in srcDataList.
        ObjSortTool.sortCloudVideoList(videoDetailDataItems);
        hideEmpty();
        boolean isSelModel = false;
        ArrayList<String> selVideoEncodeNames = null;
        // Selection mode is read from the batch bar's visibility before the rows are rebuilt.
        if (rlBatch.getVisibility() == View.VISIBLE) {
            isSelModel = true;
        }
        // A first page replaces all state and forces selection mode off. A later page appends to
        // srcDataList, snapshots the selected names if selection mode is on, and clears the groups
        // so they are rebuilt from every loaded item.
        if (oldestVideoEncodeName == null) {
            srcDataList = videoDetailDataItems;
            cloudVideosVos = new ArrayList<>();
            hideBatchLayout();
            isSelModel = false;
            selVideoEncodeNames = null;
        } else {
            srcDataList.addAll(videoDetailDataItems);
            if (isSelModel) {
                selVideoEncodeNames = parseSelVideoEncodeNames();
            }
            cloudVideosVos.clear();
        }

        // Each row's URLs are the server prefix plus the item's relative video and thumbnail
        // paths.
        for (VideoDetailDataItem videoDetailDataItem : srcDataList) {
            String downloadVideoUrl =
                    fileServerDownloadAddr
                            + videoDetailDataItem.getVideoRelativePath();
            String thumbPicUrl =
                    fileServerDownloadAddr
                            + videoDetailDataItem.getThumbRelativePath();
            String modifiedTime = videoDetailDataItem.getModifiedTime();
            String uploadTime = videoDetailDataItem.getUploadTime();
            String fileOriginalName = videoDetailDataItem.getFileOriginalName();
            String fileEncodeName = videoDetailDataItem.getFileEncodeName();
            String weekDay = TimeUtil.ssDateToWeek(modifiedTime);

            CloudVideoVo cloudVideoVo = new CloudVideoVo();
            cloudVideoVo.setModifiedTime(modifiedTime);
            cloudVideoVo.setUploadTime(uploadTime);
            cloudVideoVo.setOriginalName(fileOriginalName);
            cloudVideoVo.setEncodeName(fileEncodeName);
            cloudVideoVo.setVideoUrl(downloadVideoUrl);
            cloudVideoVo.setThumbPicUrl(thumbPicUrl);
            cloudVideoVo.setDuration(videoDetailDataItem.getDuration());

            // Initial download status: 1 if a file with the original name already exists in
            // videoFileDir, 3 if DownloadMgr reports a waiting task for the URL, otherwise 0.
            if (new File(videoFileDir, fileOriginalName).exists()) {
                cloudVideoVo.setDownloadStatus(1);
            } else {
                if (DownloadMgr.getImpl().isTaskWaiting(downloadVideoUrl)) {
                    cloudVideoVo.setDownloadStatus(3);
                } else {
                    cloudVideoVo.setDownloadStatus(0);
                }
            }

            cloudVideoVo.setFileLen(videoDetailDataItem.getFileLen());

            // In selection mode the checkbox shows, and the row is selected only if its encode
            // name is in the snapshot taken before the rebuild.
            if (isSelModel) {
                cloudVideoVo.setShowChk(true);
                if (selVideoEncodeNames != null) {
                    if (selVideoEncodeNames.size() > 0) {
                        if (selVideoEncodeNames.contains(fileEncodeName)) {
                            cloudVideoVo.setSel(true);
                        } else {
                            cloudVideoVo.setSel(false);
                        }
                    } else {
                        cloudVideoVo.setSel(false);
                    }
                } else {
                    cloudVideoVo.setSel(false);
                }
            }

            // Rows join an existing group when the first 8 characters of their modified time match
            // that group's date. Otherwise they start a new group, so modifiedTime must be at
            // least 8 characters long.
            int findIndex2 = checkVideoDateExisted(cloudVideoVo);
            if (findIndex2 == -1) {
                ArrayList<CloudVideoVo> cloudVideoVos = new ArrayList<>();
                cloudVideoVos.add(cloudVideoVo);
                CloudVideosVo cloudVideosVo = new CloudVideosVo();
                cloudVideosVo.setDate(modifiedTime.substring(0, 8));
                cloudVideosVo.setWeekDay(weekDay);
                cloudVideosVo.setCloudVideoVos(cloudVideoVos);
                // New groups are out of selection mode on a first page and follow the current mode
                // on a later page. They start fully selected.
                if (oldestVideoEncodeName == null) {
                    cloudVideosVo.setSelModel(false);
                } else {
                    cloudVideosVo.setSelModel(isSelModel);
                }
                cloudVideosVo.setSelAll(true);
                cloudVideosVos.add(cloudVideosVo);
            } else {
                cloudVideosVos.get(findIndex2).getCloudVideoVos()
                        .add(cloudVideoVo);
            }
        }

        // In selection mode, each group's select-all flag is recomputed from its restored rows
        // through isSelAll.
        for (CloudVideosVo cloudVideosVo : cloudVideosVos) {
            if (isSelModel) {
                cloudVideosVo.setSelAll(isSelAll(cloudVideosVo.getCloudVideoVos()));
            }
        }

        // A first page gets a brand-new adapter. A page shorter than the server's limit ends
        // paging; for example, with a limit of 20, a page of 7 items means no further requests.
        if (oldestVideoEncodeName == null) {
            adapter = new CloudVideosRvAdapter(this, cloudVideosVos);
            if (videoDetailDataItems.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            rvVideos.setAdapter(adapter);
            // The item animator is removed from the list.
            rvVideos.setItemAnimator(null);
            if (isSelModel) {
                hideBatchLayout();
            }
        } else {
            // A later page keeps the existing adapter and only notifies it.
            if (videoDetailDataItems.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            adapter.notifyDataSetChanged();
            int selCount = 0;
            // The title count is restored from the snapshot size. For example, 4 remembered names
            // give "选中 4 个".
            if (selVideoEncodeNames != null) {
                if (selVideoEncodeNames.size() > 0) {
                    selCount = selVideoEncodeNames.size();
                }
            }
            if (isSelModel) {
                setSelCount(selCount);
            }
        }
    }

    /**
     * Upload listener. Only the completion of all uploads does anything: it reloads the first page
     * so newly uploaded videos appear.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener =
            new OnFileUploadStatusListener() {
                @Override
                public void onFileUploadFailed(UploadTaskBean uploadTaskBean) {
                }

                @Override
                public void onAllFileUploadCanceled() {
                }

                @Override
                public void onAllFileUploadCompleted() {
                    refreshData();
                }

                @Override
                public void onFileUploadSuccessed(UploadTaskBean uploadTaskBean) {
                }

                @Override
                public void onFileUploadRemoved(UploadTaskBean fileUploadTaskBean) {
                }

                @Override
                public void onFileUploadUploading(
                        UploadTaskBean uploadTaskBean, int speed) {
                }

                @Override
                public void onFileUploadWaiting(ArrayList<UploadTaskBean> uploadTasks) {
                }
            };

    /**
     * Maps download events onto row status by URL. onPre and onWait set 3, taskStart, taskResume
     * and running set 2, taskStop and taskCancel set 0, taskFail sets 4, and taskComplete sets 1.
     * Each handler ignores URLs that are not among the loaded rows.
     */
    private DownloadMgr.DownloadStatusUpdater fileDownloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void onPre(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            // findPosi returns either null or a position with both indices set, so a negative
            // index is simply skipped here.
            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(3);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskStart(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(2);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskResume(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(2);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void running(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }
            // running fires repeatedly while a download progresses. Returning when the status is
            // already 2 stops each tick from refreshing the whole list.
            int downloadStatus = cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).getDownloadStatus();

            if (downloadStatus == 2) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(2);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onWait(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(3);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskStop(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskCancel(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskFail(DownloadTask downloadTask) {
            // Unlike the other handlers, this one first checks the task itself for null.
            if (downloadTask == null) {
                return;
            }
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(4);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskComplete(DownloadTask downloadTask) {
            String downloadUrl = downloadTask.getDownloadEntity().getUrl();
            Posi posi = findPosi(downloadUrl);
            if (posi == null) {
                return;
            }

            int grpPosi = posi.getGrpPosi();
            int childPosi = posi.getChildPosi();

            if (grpPosi < 0 || childPosi < 0) {
                return;
            }

            cloudVideosVos.get(grpPosi).getCloudVideoVos().get(childPosi).setDownloadStatus(1);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so neither manager calls into the destroyed activity.
        DownloadMgr.getImpl().removeUpdater(fileDownloadStatusUpdater);
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * Linear search over every group for the first row whose full video URL equals url. Returns
     * null for a null url, for no loaded groups, or when no row matches.
     */
    private Posi findPosi(String url) {
        if (url == null) {
            return null;
        }

        // 根据videoUrl查找
        if (cloudVideosVos == null) {
            return null;
        }

        if (cloudVideosVos.size() == 0) {
            return null;
        }

        int grpSize = cloudVideosVos.size();
        Posi posi = new Posi();
        posi.setGrpPosi(-1);
        posi.setChildPosi(-1);
        for (int i = 0; i < grpSize; i++) {
            ArrayList<CloudVideoVo> cloudVideoVos = cloudVideosVos.get(i).getCloudVideoVos();
            if (cloudVideoVos != null) {
                int childSize = cloudVideoVos.size();
                for (int j = 0; j < childSize; j++) {
                    String videoUrl = cloudVideoVos.get(j).getVideoUrl();
                    if (url.equals(videoUrl)) {
                        posi.setGrpPosi(i);
                        posi.setChildPosi(j);
                        return posi;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the index of the first group whose date shares its first 8 characters with the row's
     * modified time, or -1.
     */
    private int checkVideoDateExisted(CloudVideoVo cloudVideoVo) {
        for (int i = 0; i < cloudVideosVos.size(); i++) {
            String datee = cloudVideosVos.get(i).getDate();
            if (datee.substring(0, 8).
                    equals(cloudVideoVo.getModifiedTime().substring(0, 8))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeated MENU key events from a held key. The first press still goes through.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes to back(). The method returns true for every key code, so no key reaches the
        // default onKeyDown handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The summary screen reports a deletion with RESULT_OK and the encode name. The row is
        // removed locally without a server request.
        if (requestCode == REQ_VIDEO_SUMMARY) {
            if (resultCode == RESULT_OK) {
                String encodeName = data.getStringExtra("file_encode_name");
                delVideoItem(encodeName);
                removeSrcDataItem(encodeName);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQ_CODE_CHOOSE_VIDEO) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The chooser returns the picked paths under "file_path_list", and they are handed
                // on for upload.
                ArrayList<String> selVideoPathList = data.getStringArrayListExtra("file_path_list");
                uploadFileList(selVideoPathList);
            }
        }
    }

    /**
     * Checks quota, then queues one upload task for each picked path that still exists. Nothing is
     * uploaded when the list is null or empty.
     */
    private void uploadFileList(ArrayList<String> selFilePathList) {
        if (selFilePathList == null) {
            return;
        }
        if (selFilePathList.size() == 0) {
            return;
        }

        // 空间不足
        long selFileLen = countSelFileLen(selFilePathList);
        long cloudDiskBuyedCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
        long cloudDiskUsedCapacity = countUsedCloudCapacity();
        // The sizes of the picked files plus the used space across all four categories must stay
        // below the purchased limit. For example, a limit of 1000 with 900 used and 100 picked
        // gives 1000 >= 1000, which is refused, and the expand-capacity dialog opens instead.
        long allFileLen = selFileLen + cloudDiskUsedCapacity;
        if (allFileLen >= cloudDiskBuyedCapacity) {
            expandCapacity();
            return;
        }

        ArrayList<UploadTaskBean> fileUploadTaskBeans = new ArrayList<>();
        for (String selFilePath : selFilePathList) {
            File selFile = new File(selFilePath);
            if (selFile.exists()) {
                UploadTaskBean uploadTaskBean = new UploadTaskBean();
                uploadTaskBean.setCloudDirName("");
                uploadTaskBean.setFileName(selFile.getName());
                uploadTaskBean.setFilePath(selFilePath);
                uploadTaskBean.setFileLen(selFile.length());
                uploadTaskBean.setFileType(1);
                uploadTaskBean.setUploadState(3);
                fileUploadTaskBeans.add(uploadTaskBean);
            }
        }
        if (fileUploadTaskBeans.size() > 0) {
            UploadMgr.getInstance(activity).uploadFiles(fileUploadTaskBeans);
        }
    }

    /**
     * Sums the lengths of paths that exist and are regular files. Missing paths and directories
     * add 0.
     */
    private long countSelFileLen(ArrayList<String> selFilePaths) {
        long fileLen = 0;
        if (selFilePaths != null) {
            if (selFilePaths.size() > 0) {
                for (String filePath : selFilePaths) {
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        long len = file.length();
                        fileLen += len;
                    }
                }
            }
        }
        return fileLen;
    }

    /**
     * Dialog whose positive button opens the user center with the "is_expend_capacity" extra set.
     */
    private void expandCapacity() {
        String message = getResources().getString(R.string.expand_capacity);
        new CommonDialog(activity, R.style.dialog, message,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        intent.putExtra("is_expend_capacity", true);
                        startActivity(intent);
                    }
                }).setTitle("提示").setPositiveButton("扩容").show();
    }

    /**
     * 所有文件使用量
     */
    private long countUsedCloudCapacity() {
        long picUseCapacity = CustomApp.getInstance().getPicUsedCapacity();
        long videoUseCapacity = CustomApp.getInstance().getVideoUsedCapacity();
        long docUseCapacity = CustomApp.getInstance().getDocUsedCapacity();
        long audioUseCapacity = CustomApp.getInstance().getAudioUsedCapacity();
        // The video part comes from CustomApp, which delVideo updates after each successful
        // delete.
        return picUseCapacity + videoUseCapacity + docUseCapacity + audioUseCapacity;
    }

    /**
     * Swaps the list for the empty-state image and text. hideEmpty reverses this when a non-empty
     * page arrives.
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
     * Back first leaves selection mode if the batch bar is showing. Only a second back finishes
     * the activity.
     */
    private void back() {
        if (rlBatch.getVisibility() == View.VISIBLE) {
            hideBatchLayout();
            resetDefStatus();
        } else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // Gives the back gesture from BaseGestureActivity the same two-step behaviour as the back
        // key.
        back();
    }

}
