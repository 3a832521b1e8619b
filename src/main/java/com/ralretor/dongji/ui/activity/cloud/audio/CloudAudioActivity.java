/*
 * Shows the user's audio files on the file server as a paged list: either every file or, when a
 * "date" extra is present, the upload record for that day. Pages are fetched by POST, the first
 * with a null cursor and each later one keyed by the last listed file name once the list is
 * scrolled to its end. Results become CloudAudioVo items in cloudAudioVos, the list shared by the
 * adapter, the selection code and the download callbacks. A long press enters a batch mode whose
 * checks drive deletion on the server or download to a local folder.
 */
package com.ralretor.dongji.ui.activity.cloud.audio;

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

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.audio.DelAudioRespon;
import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.local.audio.CloudAudioCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.DownloadTool;
import com.ralretor.dongji.model.tool.FileNameTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.local.audio.LocalAudioListActivity;
import com.ralretor.dongji.ui.adapter.cloud.audio.CloudAudioRvAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.snackbar.CustomSnackbar;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Selection state lives in each item's sel and showChk flags. Outside batch mode every item has
 * sel true and showChk false. In batch mode showChk is true and sel marks the checked rows.
 */
public class CloudAudioActivity extends BaseGestureActivity {
    private CloudAudioActivity activity;
    private TextView tvTitle;
    private ImageButton ibBack, ibAdd;
    private RecyclerView rvAudio;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private CloudAudioRvAdapter adapter;
    private ArrayList<CloudAudioVo> cloudAudioVos;
    private LinearLayoutManager llMgr;
    private String dateStr;
    /**
     * Set by loadMore and cleared in the load-more request's onFinish, so another idle-at-bottom
     * scroll does not start a parallel page request.
     */
    private boolean isLoadingMore = false;
    /**
     * Becomes true once a page comes back shorter than the server's page size limit, or a
     * load-more page is null or empty. refreshData and the add-audio result reset it.
     */
    private boolean isLoadCompleted = false;
    private RelativeLayout rlSel, rlBatch;
    private TextView tvSelTitle;
    private Button btnSel, btnDel, btnDown, btnReload;
    private ImageButton ibSelClose;
    /**
     * Request codes 10001 and 10002 tell onActivityResult whether the detail screen or the local
     * audio picker returned.
     */
    private final int REQ_CODE_AUDIO_DETAIL = (10000 + 1);
    private final int REQ_CODE_CHOOSE_AUDIO = (10000 + 2);
    /**
     * audioFileDir is where downloads are checked for existing files; fileServerDownloadAddr
     * prefixes each item's relative path to form its download URL.
     */
    private String audioFileDir, fileServerDownloadAddr;

    /**
     * Keeps downloadStatusUpdater from being added to DownloadMgr more than once, since every
     * successful page load reaches the registration step.
     */
    private boolean isDownloadMgrInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_audio_list);

        activity = this;

        // initView must run first: initData ends in refreshData, which uses srlLoading and the
        // other views found in initView.
        initView();
        initData();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        rvAudio = (RecyclerView) findViewById(R.id.rv_audio);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        rlBatch = (RelativeLayout) findViewById(R.id.rl_batch);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDown = (Button) findViewById(R.id.btn_down);
        btnReload = (Button) findViewById(R.id.btn_reload);
    }

    /*重置全部数据到默认状态*/
    private void resetDefStatus() {
        // The default state has every item selected with its checkbox hidden, so countSelAudio
        // counts the whole list outside batch mode.
        for (CloudAudioVo vo : cloudAudioVos) {
            vo.setSel(true);
            vo.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding audio requires an account within its active time, and is refused while a
                // first-page load is still showing the spinner.
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                    return;
                }

                if (srlLoading.isRefreshing()) {
                    Toaster.show(activity, "数据加载中，请稍后");
                    return;
                }
                showPopMenu();
            }
        });
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBatchLayout();
                resetDefStatus();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label doubles as the state: setSelCount switches it to 取消 when every
                // item is checked and back to 全选 otherwise.
                if (btnSel.getText().toString().equals("全选")) {
                    selAll();
                    btnSel.setText("取消");
                } else if (btnSel.getText().toString().equals("取消")) {
                    cancelSelAll();
                    btnSel.setText("全选");
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = countSelAudio();
                if (count == 0) {
                    Toaster.show(activity, "没有音频被选中");
                    return;
                }

                // Deletion is blocked while any listed item's URL is being downloaded, whether
                // that item is checked or not.
                for (CloudAudioVo vo : cloudAudioVos) {
                    String url = vo.getAudioUrl();
                    if (DownloadMgr.getImpl().isDownloading(url)) {
                        Toaster.show(activity, "文件下载中，请下载完成后删除");
                        return;
                    }
                }

                showDelTipDlg();
            }
        });
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = countSelAudio();
                if (count == 0) {
                    Toaster.show(activity, "没有音频被选中");
                    return;
                }
                // On Wi-Fi the download starts at once. On other networks it starts only after the
                // user has accepted the mobile-data prompt once, which sets
                // Common.isAutoDownloadInMobileNet.
                if (NetworkUtil.hasWifiConnection(activity)) {
                    downAudio();
                } else {
                    if (Common.isAutoDownloadInMobileNet) {
                        downAudio();
                    } else {
                        showNetTip();
                    }
                }
            }
        });
        rvAudio.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated on every scroll event so the idle-state check below sees the latest last
            // visible position.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }

                // Loads the next page only when scrolling stops with the last adapter position on
                // screen. With 20 adapter items, position 19 must be visible (19 + 1 == 20).
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    if (!isLoadCompleted && !isLoadingMore) {
                        loadMore();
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
            public void onClick(View view) {
                // Hidden before reloading so it cannot be pressed again while the request runs; a
                // failed first-page load shows it again.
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

    private void showPopMenu() {
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add("添加音频");
        final MenuPop menuPop = new MenuPop(activity, menuItems);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                menuPop.dismiss();//隐藏弹出的菜单
                // Position 0 is the only menu entry, the add-audio item added above.
                switch (position) {

                    case 0: //添加音频
                        addAudioFile();
                        break;

                }
            }
        });
    }

    /**
     * The server pages by file name: the last item currently in the list is the cursor, so an
     * unset or empty list has nothing to continue from.
     */
    private void loadMore() {
        if (cloudAudioVos == null) {
            return;
        }
        int count = cloudAudioVos.size();
        if (count == 0) {
            return;
        }
        isLoadingMore = true;
        loadCloudAudioData(cloudAudioVos.get(count - 1).getFileName());
    }

    /**
     * Only items in batch mode (showChk true) that are also checked are returned. After
     * resetDefStatus, which clears showChk, the result is empty even though every sel flag is
     * true.
     */
    private ArrayList<String> parseSelAudioNames() {
        ArrayList<String> audioFileNameList = new ArrayList<>();
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isShowChk() && vo.isSel()) {
                audioFileNameList.add(vo.getFileName());
            }
        }
        return audioFileNameList;
    }

    /*非Wifi环境下的下载提醒*/
    private void showNetTip() {
        String msg = getResources().getString(R.string.mobile_net_download_tip);
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {

            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                downAudio();
                // Remembered so later downloads on a non-Wi-Fi connection skip this prompt.
                Common.isAutoDownloadInMobileNet = true;
            }
        }).setTitle("网络提醒").setPositiveButton("下载").show();
    }

    /**
     * Handles a tap on the row at this position; outside batch mode it opens the detail screen for
     * that item.
     */
    public void dealItemClick(int position) {
        if (rlBatch.getVisibility() == View.VISIBLE) { //批量面板打开时，设置选中状态
            setSelStatus(position);
        } else {
            gotoAudioSummary(position);
        }
    }

    public void dealItemLongClick(int position) {
        // A long press toggles batch mode through setSelModel, with the pressed row as the first
        // checked item.
        setSelModel(position);
    }

    /**
     * Builds one download task per checked item whose local file is not yet in audioFileDir. The
     * local name comes from FileNameTool.parseAudioRealName applied to the server name.
     */
    private void downAudio() {
        ArrayList<DownloadTaskBean> downloadTaskBeens = new ArrayList<>();
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isShowChk() && vo.isSel()) {
                String fileServerName = vo.getFileName();
                String audioFileName = FileNameTool.parseAudioRealName(fileServerName);
                String audioUrl = vo.getAudioUrl();
                File audioFile = new File(audioFileDir, audioFileName);
                if (!audioFile.exists()) {
                    DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
                    downloadTaskBean.setFileType(5);
                    downloadTaskBean.setOutputFileName(audioFileName);
                    downloadTaskBean.setUrl(audioUrl);
                    downloadTaskBeens.add(downloadTaskBean);
                }
            }
        }

        // Batch mode is left before the empty check, so the selection is cleared even when every
        // checked file already exists locally and nothing is queued.
        resetDefStatus();
        hideBatchLayout();

        if (downloadTaskBeens.size() == 0) {
            Toaster.show(activity, "音频已下载");
            return;
        }

        DownloadMgr.getImpl().downloadFiles(activity, downloadTaskBeens);
    }

    private void showDelTipDlg() {
        String msg = "删除选中的音频文件？";
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {

            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delAudio();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /*跳转到音频详情页面*/
    public void gotoAudioSummary(int position) {
        // Opening details requires the account to be within its active time, as adding audio does.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        CloudAudioVo vo = cloudAudioVos.get(position);
        String audioUrl = vo.getAudioUrl();
        String audioFileName = vo.getFileName();
        long fileLen = vo.getFileLen();
        String dateTime = vo.getDateTime();
        long duration = vo.getDuration();
        // The detail screen receives the item's URL, server file name, size, time and duration.
        // When it returns RESULT_OK with a file_server_name extra, onActivityResult drops that
        // item from the list.
        Intent intent = new Intent(activity, AudioSummaryActivity.class);
        intent.putExtra("url", audioUrl);
        intent.putExtra("file_name", audioFileName);
        intent.putExtra("file_len", fileLen);
        intent.putExtra("date_time", dateTime);
        intent.putExtra("duration", duration);
        startActivityForResult(intent, REQ_CODE_AUDIO_DETAIL);
    }

    /**
     * Collects every item whose sel flag is set, together with its size, then posts the names to
     * the delete endpoint. The sizes are later used to trim the cached list.
     */
    private void delAudio() {
        final ArrayList<String> audioNames = new ArrayList<>();
        final ArrayList<Long> delFileLenList = new ArrayList<>();  //存放删除文件的文件大小
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isSel()) {
                audioNames.add(vo.getFileName());
                delFileLenList.add(vo.getFileLen());
            }
        }

        if (audioNames.size() == 0) {
            return;
        }

        // The progress dialog is dismissed in onFinish, which runs after both success and failure.
        ProgressDlg.getInstance().show(activity, "正在删除音频...", true);

        String requestParams = RequestParamBuilder.buildDelAudioParams(audioNames);

        String url = new FileServerInterface().getDelAudioAddr();
        RequestHttpClient.post(activity, url, requestParams, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // A null body ends the callback without a toast; the dialog still closes in
                // onFinish.
                if (responseBody == null) {
                    return;
                }

                DelAudioRespon delAudioRespon = ResponseParser.parseDelAudioRespon(responseBody);
                int retCode = delAudioRespon.getRetCode();
                if (retCode == 0) {
                    // 删除列表项之前记录总数，用于判断是否全部删除
                    int totalCount = cloudAudioVos.size();
                    // notifyAudioDelSuc must run before hideBatchLayout and resetDefStatus. It
                    // finds the rows through parseSelAudioNames, which needs showChk still true,
                    // and resetDefStatus clears showChk.
                    notifyAudioDelSuc();

                    hideBatchLayout();
                    resetDefStatus();
                    // The server reply carries the new used capacity, which is stored app-wide.
                    CustomApp.getInstance().setAudioUsedCapacity(delAudioRespon.getUsedCapacity());
                    Toaster.show(activity, "已删除");

                    // If the deleted count equals the list size taken before removal, the whole
                    // cached list is dropped; otherwise only entries matching the deleted sizes
                    // are removed. Example: deleting 12 of 12 clears the cache, while deleting 3
                    // of 12 trims three entries.
                    if (delFileLenList.size() == totalCount) {
                        CacheInfoTool.removeCloudAudioListCacheData();
                    } else {
                        CloudAudioCacheDataTool.removeCloudAudioListCacheData(delFileLenList);
                    }

                    // The list shared through Common is created on first use, and deleted names
                    // accumulate across deletions.
                    if (Common.deletedAudioFileNames == null) {
                        Common.deletedAudioFileNames = new ArrayList<>();
                    }
                    Common.deletedAudioFileNames.addAll(audioNames);
                } else {
                    Toaster.show(activity, "" + delAudioRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                Toaster.show(activity, msg);
            }

            @Override
            public void onFinish() {
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Removes each checked row by server file name and redraws once at the end. Nothing changes if
     * no row is checked.
     */
    private void notifyAudioDelSuc() {
        ArrayList<String> audioNames = parseSelAudioNames();
        if (audioNames == null) {
            return;
        }

        int count = audioNames.size();
        if (count == 0) {
            return;
        }

        for (String audioName : audioNames) {
            delAudioItem(audioName);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first item whose server file name equals audioName, which must not be null
     * because equals is called on it. A name not in the list leaves the list unchanged.
     */
    private void delAudioItem(String audioName) {
        int count = cloudAudioVos.size();
        int foundPosi = -1;
        for (int i = 0; i < count; i++) {
            CloudAudioVo vo = cloudAudioVos.get(i);
            String name = vo.getFileName();
            if (audioName.equals(name)) {
                foundPosi = i;
                break;
            }
        }

        if (foundPosi >= 0) {
            cloudAudioVos.remove(foundPosi);
        }
    }

    /**
     * Stays in batch mode with checkboxes shown but unchecks every item, so the count shown
     * becomes 0.
     */
    public void cancelSelAll() {
        for (CloudAudioVo vo : cloudAudioVos) {
            vo.setSel(false);
            vo.setShowChk(true);
        }

        adapter.notifyDataSetChanged();

        int count = countSelAudio();
        activity.setSelCount(count);
    }

    /**
     * Checks every item in batch mode; setSelCount then sees a count equal to the list size and
     * shows 取消.
     */
    public void selAll() {
        for (CloudAudioVo vo : cloudAudioVos) {
            vo.setSel(true);
            vo.setShowChk(true);
        }

        adapter.notifyDataSetChanged();

        int count = countSelAudio();
        setSelCount(count);
    }

    /**
     * Opens the local audio list flagged as coming from the cloud screen. A RESULT_OK return
     * reloads the first page.
     */
    private void addAudioFile() {
        Intent intent = new Intent(activity, LocalAudioListActivity.class);
        intent.putExtra("is_from_cloud", true);
        startActivityForResult(intent, REQ_CODE_CHOOSE_AUDIO);
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();

        // Swipe-to-refresh stays disabled until the first request finishes; onFinish for a null
        // cursor enables it.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        llMgr = new LinearLayoutManager(this);
        rvAudio.setLayoutManager(llMgr);

        // Ripple backgrounds are applied only from API level 21 up; older systems keep the
        // layout's backgrounds.
        if (CustomApp.getInstance().getSysVerCode() >= 21) { //Android 5.0
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        hideBatchLayout();
        btnReload.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        // A date extra switches the screen to that day's upload record. The title shows the date,
        // adding is hidden, and loadCloudAudioData picks the upload-record endpoint because
        // dateStr is set.
        if (intent.hasExtra("date")) {
            dateStr = intent.getStringExtra("date");
            String dateTip = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            tvTitle.setText("上传记录 ( " + dateTip + " )");
            ibAdd.setVisibility(View.GONE);
        }

        // Downloads go under a fixed folder on external storage, and dealSuc checks the same path
        // to mark items that are already downloaded.
        audioFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "东极云盘" + File.separator + "音频";
        // Read once here; every item URL built in dealSuc uses this address.
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();
        refreshData();
    }

    /**
     * Starts a first-page load. The null cursor makes dealSuc rebuild the list and adapter.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);

        loadCloudAudioData(null);
    }

    /**
     * lastReqAudioFileName is null for the first page and the last listed server name for later
     * pages. It decides how dealSuc merges the result and which busy markers onFailure and
     * onFinish reset.
     */
    private void loadCloudAudioData(final String lastReqAudioFileName) {
        String requestParams = RequestParamBuilder.buildLoadAudioDetailBkDataParams(dateStr, lastReqAudioFileName);
        String url;
        if (dateStr == null) {
            url = new FileServerInterface().getDownloadAudioDetailDataAddr();
        } else {
            url = new FileServerInterface().getAudioUploadRecAddr();
        }
        RequestHttpClient.post(activity, url, requestParams, new HttpResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                if (responseBody == null) {
                    return;
                }

                AudioDetailDataRespon audioDetailDataRespon = ResponseParser.
                        parseAudioDetailDataRespon(responseBody);
                int retCode = audioDetailDataRespon.getRetCode();
                if (retCode == 0) { //获取成功

                    dealSuc(audioDetailDataRespon, lastReqAudioFileName);

                    // The flag limits registration to the first successful load; onDestroy removes
                    // the updater again.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else { //获取失败

                    Toaster.show(activity, "" + audioDetailDataRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                Toaster.show(activity, msg);

                // Only a failed first page offers the reload button; a failed later page is
                // retried by scrolling to the end again.
                if (lastReqAudioFileName == null) {
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // The two request kinds clear different busy markers: the first page stops the
                // spinner and enables swipe refresh, while a later page clears isLoadingMore.
                if (lastReqAudioFileName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);
                } else {
                    isLoadingMore = false;
                }
            }
        });
    }

    /**
     * lastReqFormId is the cursor passed to loadCloudAudioData; null means the result replaces the
     * list.
     */
    private void dealSuc(AudioDetailDataRespon audioDetailDataRespon, String lastReqFormId) {
        ArrayList<AudioDetailDataItem> audioDetailDataItems = audioDetailDataRespon.getAudioList();
        int pageSizeLimit = audioDetailDataRespon.getPageSizeLimit();
        // An empty first page shows the empty view and leaves the existing list and adapter
        // untouched. An empty later page only marks loading as complete.
        if (lastReqFormId == null) {
            if (audioDetailDataItems == null) {
                showEmpty();
                return;
            } else if (audioDetailDataItems.size() == 0) {
                showEmpty();
                return;
            }
        } else { //加载更多时，返回音频null或空表示请求完毕
            if (audioDetailDataItems == null) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            } else if (audioDetailDataItems.size() == 0) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }
        }

        hideEmpty();
        int vis = rlBatch.getVisibility();
        boolean isBatchPanelShown = false;
        if (vis == View.VISIBLE) {
            isBatchPanelShown = true;
        }

        // When a later page arrives during batch mode, the checked names are saved so the rows can
        // keep their checks and the count can be restored.
        ArrayList<String> selAuidioNames = null;
        if (lastReqFormId == null) {
            // A first page replaces the list and always leaves batch mode, so isBatchPanelShown is
            // forced false and new rows keep their default flags.
            cloudAudioVos = new ArrayList<>();
            hideBatchLayout();
            isBatchPanelShown = false;
        } else if (isBatchPanelShown) {
            selAuidioNames = parseSelAudioNames();
        }

        for (AudioDetailDataItem audioDetailDataItem : audioDetailDataItems) {
            String relaPath = audioDetailDataItem.getRelativePath();
            String dateTime = audioDetailDataItem.getModifiedTime();
            String audioFileName = audioDetailDataItem.getFileName();
            String audioUrl = fileServerDownloadAddr + relaPath;
            long duration = audioDetailDataItem.getDuration();
            CloudAudioVo vo = new CloudAudioVo();
            vo.setDateTime(dateTime);
            vo.setFileName(audioFileName);
            vo.setDuration(duration);
            vo.setAudioUrl(audioUrl);

            String audioName = FileNameTool.parseAudioRealName(audioFileName);
            File audioFile = new File(audioFileDir, audioName);
            // Initial download status is 1 when the local file already exists, 3 when its URL is
            // in DownloadMgr's waiting list, and 0 otherwise. The updater later moves it to 3
            // (pending), 2 (started or in progress), 1 (completed), 4 (error) or 0 (removed).
            if (audioFile.exists()) {
                vo.setDownloadStatus(1);
            } else {
                if (isAudioFileWaitingDownload(audioUrl)) {
                    vo.setDownloadStatus(3);
                } else {
                    vo.setDownloadStatus(0);
                }
            }
            vo.setFileLen(audioDetailDataItem.getFileLen());

            // Rows added in batch mode show a checkbox and are checked only if their name was
            // checked before.
            if (isBatchPanelShown) {
                vo.setShowChk(true);
                if (selAuidioNames != null && selAuidioNames.size() > 0) {
                    if (selAuidioNames.contains(audioFileName)) {
                        vo.setSel(true);
                    } else {
                        vo.setSel(false);
                    }
                } else {
                    vo.setSel(false);
                }
            }

            cloudAudioVos.add(vo);
        }
        if (lastReqFormId == null) {
            adapter = new CloudAudioRvAdapter(this, cloudAudioVos);
            // A page shorter than the server limit is the last one. Example: with a limit of 20, a
            // reply of 13 items ends paging, while exactly 20 allows a further request.
            if (audioDetailDataItems.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            rvAudio.setAdapter(adapter);
            rvAudio.setItemAnimator(null);

            if (isBatchPanelShown) {
                hideBatchLayout();
            }
        } else {
            if (audioDetailDataItems.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            adapter.notifyDataSetChanged();

            // After an appended page the count shown is the number of names checked before it,
            // since new rows are checked only if their names were in that set.
            int selCount = 0;
            if (selAuidioNames != null && selAuidioNames.size() > 0) {
                selCount = selAuidioNames.size();
            }
            if (isBatchPanelShown) {
                setSelCount(selCount);
            }
        }
    }

    /**
     * Returns true only for a non-empty URL that DownloadTool.isContain finds in a non-empty
     * waiting list.
     */
    private boolean isAudioFileWaitingDownload(String url) {
        ArrayList<BaseDownloadTask> waitList = DownloadMgr.getImpl().getWaitingDownloadList();
        if (waitList != null && waitList.size() > 0) {
            if (url != null && url.length() > 0) {
                if (DownloadTool.isContain(waitList, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search for the first item with this URL. Returns -1 for a null URL, for no list yet,
     * or when nothing matches.
     */
    private int findPosiByUrl(String url) {
        if (url == null) {
            return -1;
        }

        if (cloudAudioVos == null) {
            return -1;
        }

        int posi = -1;
        for (int i = 0; i < cloudAudioVos.size(); i++) {
            if (url.equals(cloudAudioVos.get(i).getAudioUrl())) {
                posi = i;
                break;
            }
        }
        return posi;
    }

    /**
     * Maps each download event to the matching row's status code by URL. Events for URLs not in
     * the current list are ignored, as are the callbacks left empty.
     */
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudAudioVos.get(posi).setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudAudioVos.get(posi).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
            //nothing to do
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            //nothing to do
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                // Progress fires repeatedly, so the list is redrawn only when the status first
                // changes to 2.
                if (cloudAudioVos.get(posi).getDownloadStatus() != 2) {
                    cloudAudioVos.get(posi).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //nothing to do
        }

        @Override
        public void completed(BaseDownloadTask task) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudAudioVos.get(posi).setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            //nothing to do
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudAudioVos.get(posi).setDownloadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void removed(BaseDownloadTask task) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudAudioVos.get(posi).setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the updater so DownloadMgr stops calling into this destroyed screen.
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
    }

    private void showEmpty() {
        rvAudio.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rvAudio.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.GONE);
    }

    private void showBatchLayout() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
        tvSelTitle.setText("全选");
        // Outside the active time, delete stays enabled but download is disabled.
        if (LoginStatusMgr.getInstance().isInActiveTime()) {
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
        } else {
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
        }
    }

    private void hideBatchLayout() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }

    /**
     * Toggles batch mode. Leaving it restores the default flags; entering it unchecks every row,
     * checks the pressed one and shows a count of 1.
     */
    private void setSelModel(int position) {
        boolean isBatchPanelShow = false;
        if (rlBatch.getVisibility() == View.VISIBLE) {
            isBatchPanelShow = true;
        }
        if (isBatchPanelShow) {
            hideBatchLayout();
            for (CloudAudioVo vo : cloudAudioVos) {
                vo.setSel(true);
                vo.setShowChk(false);
            }
        } else {
            showBatchLayout();
            for (CloudAudioVo vo : cloudAudioVos) {
                vo.setSel(false);
                vo.setShowChk(true);
            }
            cloudAudioVos.get(position).setSel(true);
            setSelCount(1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips one row's check and recomputes the count from the whole list.
     */
    private void setSelStatus(int position) {
        CloudAudioVo vo = cloudAudioVos.get(position);
        boolean isSel = vo.isSel();
        if (isSel) {
            vo.setSel(false);
        } else {
            vo.setSel(true);
        }
        adapter.notifyDataSetChanged();
        int selCount = countSelAudio();
        setSelCount(selCount);
    }

    private int countSelAudio() {
        int i = 0;
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isSel()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Example: with 8 rows, a count of 8 labels the button 取消, and any other count labels it 全选.
     */
    private void setSelCount(int count) {
        if (count == cloudAudioVos.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + count + " 个");
    }

    /**
     * Repeated events from holding the Menu key are consumed; every other key event goes to the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getRepeatCount() > 0) { // 防止长按按键保持连发
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) { // 长按Menu按键
                // nothing to do
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so keys other than Back are consumed without default
        // handling; Back runs back().
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen reports a deleted file by its server name, and the row is removed
        // locally without a reload.
        if (requestCode == REQ_CODE_AUDIO_DETAIL) {
            if (resultCode == RESULT_OK && data != null) {
                String delFileServerName = data.getStringExtra("file_server_name");
                delAudioItem(delFileServerName);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQ_CODE_CHOOSE_AUDIO) {
            if (resultCode == RESULT_OK) {
                String msg = getResources().getString(R.string.asynced_to_cloud_server);
                CustomSnackbar.show(activity, ibBack, msg);

                // After new audio is added, the list is reloaded from the first page.
                // isLoadCompleted is reset here, as in refreshData.
                isLoadCompleted = false;
                srlLoading.setRefreshing(true);
                loadCloudAudioData(null);
            }
        }
    }

    private void back() {
        // While the selection bar is shown, Back leaves batch mode and restores the default flags
        // instead of closing the screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            hideBatchLayout();
            resetDefStatus();
        } else {
            finish();
        }
    }

    /**
     * The swipe-back gesture follows the same path as the Back key.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
