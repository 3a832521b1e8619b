/*
 * Shows the user's cloud audio files as a paged list and lets the user open, batch-select,
 * download, delete and upload them. Data flows from loadCloudAudioData through dealSuc into the
 * shared cloudAudioVos list, which the adapter renders and which the download callbacks, the
 * selection methods and the delete code change by position, URL or encode name. Paging sends the
 * encode name of the last loaded item as a cursor, with isLoadingMore and isLoadCompleted deciding
 * whether another page may be requested. Batch mode is marked only by the batch layout being
 * visible, and each item's showChk and sel flags are switched together with it. Download updates
 * are registered after the first successful load, and both manager listeners are removed in
 * onDestroy.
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

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.FileComparisonBean;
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
import com.ralretor.dongji.ui.adapter.cloud.audio.CloudAudioRvAdapter;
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
 * The adapter calls back into dealItemClick and dealItemLongClick, which are public. Everything
 * else here runs from listeners, network callbacks or activity results.
 */
public class CloudAudioListActivity extends BaseGestureActivity {
    private ImageButton ibBack;
    private ImageButton ibAdd;
    private TextView tvTitle;
    private RecyclerView rvAudio;
    /**
     * Backing list shared with the adapter. It is replaced by a new list on every first-page load
     * and appended to on later pages, so positions held across a reload no longer point at the
     * same items.
     */
    private ArrayList<CloudAudioVo> cloudAudioVos;
    private CloudAudioRvAdapter adapter;
    private LinearLayoutManager llMgr;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    /**
     * Self-reference so anonymous listeners and callbacks can pass this screen as a Context.
     */
    private CloudAudioListActivity activity;
    /**
     * Set only when the launching intent carries a "date" extra. Then the screen lists upload
     * records for that date, posts to a different endpoint, hides the add button, and neither
     * reads nor writes the list cache.
     */
    private String dateStr;
    /**
     * True from loadMore until that request's onFinish, so a second scroll to the end does not
     * send a duplicate page request.
     */
    private boolean isLoadingMore = false;
    /**
     * Set once an empty page or a page shorter than pageSizeLimit arrives, which stops further
     * paging. Only refreshData clears it.
     */
    private boolean isLoadCompleted = false;
    private final int REQ_CODE_AUDIO_DETAIL = 10001;
    private final int REQ_CODE_CHOOSE_AUDIO = 10002;
    /**
     * Local folder that downloads are checked against. A file there with an item's original name
     * counts as already downloaded.
     */
    private String audioFileDir;
    private RelativeLayout rlSel;
    private Button btnSel;
    private TextView tvSelTitle;
    private ImageButton ibSelClose;
    private RelativeLayout rlBatch;
    private Button btnDel;
    private Button btnDown;
    /**
     * Keeps downloadStatusUpdater from being added again on each later successful load.
     */
    private boolean isDownloadMgrInit = false;
    /**
     * Read once in initData and joined with each item's relative path to build the download URL,
     * which is also the key used in findPosiByUrl.
     */
    private String fileServerDownloadAddr;

    // Download status values: 0 not downloaded, 1 downloaded, 2 downloading, 3 waiting, 4 failed
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        // Each callback maps the task's URL to a list position through findPosiByUrl and does
        // nothing when the URL matches no loaded item, for example a task for a file on a page
        // that has not been loaded yet.
        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(2);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskResume(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(2);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(1);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPre(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(3);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            // running is a progress callback that can arrive many times per task, so the list is
            // rebound only when the status actually changes to downloading.
            if (cloudAudioVos.get(posi).getDownloadStatus() != 2) {
                cloudAudioVos.get(posi).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(3);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            // A stopped task goes back to the not-downloaded state, the same as a cancelled one.
            cloudAudioVos.get(posi).setDownloadStatus(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(0);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void taskFail(DownloadTask task) {
            // Only this callback checks for a null task before reading its entity.
            if (task == null) return;

            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);

            if (posi < 0) return;

            cloudAudioVos.get(posi).setDownloadStatus(4);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_audio_list);

        // initView must run before initData, because initData writes to tvTitle and ibAdd and can
        // call dealSuc, which needs rvAudio, rlBatch and the empty views bound in findView.
        activity = this;
        initView();
        initData();
    }

    private void findView() {
        tvTitle = findViewById(R.id.tv_title);
        ibBack = findViewById(R.id.ib_back);
        ibAdd = findViewById(R.id.ib_add);
        rvAudio = findViewById(R.id.rv_audio);
        srlLoading = findViewById(R.id.srl_loading);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
        rlSel = findViewById(R.id.rl_sel);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        ibSelClose = findViewById(R.id.ib_close);
        rlBatch = findViewById(R.id.rl_batch);
        btnDel = findViewById(R.id.btn_del);
        btnDown = findViewById(R.id.btn_down);
    }

    /**
     * Restores the state used outside batch mode: every item has sel set but no checkbox shown.
     * parseSelAudioEncodeNameList therefore returns nothing in this state, because it also
     * requires showChk.
     */
    private void resetDefStatus() {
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
                // An account outside its active time gets the pay tip instead of the menu. While a
                // refresh is running, the menu is refused with a wait toast.
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                } else {
                    if (srlLoading.isRefreshing()) {
                        Toaster.show(activity, "数据加载中，请稍后");
                    } else {
                        showPopMenu();
                    }
                }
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
                // The button's own label is the toggle state. setSelCount also rewrites this label
                // whenever the count changes, so it stays in step after single taps as well.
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
                if (countSelAudio() == 0) {
                    Toaster.show(activity, "没有音频被选中");
                } else {
                    // Deletion is refused if any loaded item, not only a selected one, has a
                    // download in progress in DownloadMgr.
                    for (CloudAudioVo vo : cloudAudioVos) {
                        String audioUrl = vo.getAudioUrl();
                        if (DownloadMgr.getImpl().isDownloading(audioUrl)) {
                            Toaster.show(activity, R.string.file_can_not_delete);
                            return;
                        }
                    }

                    showDelTipDlg();
                }
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countSelAudio() == 0) {
                    Toaster.show(activity, "没有音频被选中");
                } else {
                    // Downloads start at once on Wi-Fi, or on a mobile network after the user has
                    // accepted the warning once (Common.isAutoDownloadInMobileNet is set in
                    // showNetTip). Otherwise the warning dialog is shown first.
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
            }
        });

        rvAudio.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step, so it holds the last visible position when the scroll
            // state turns idle.
            int lastVisibleItemPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = llMgr.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) return;

                // Paging fires only when scrolling stops with the adapter's last position visible.
                // For example, if getItemCount returns 20, position 19 must be on screen, and the
                // two flags must show that no page is loading and the end has not been reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    if (!isLoadCompleted && !isLoadingMore) {
                        loadMore();
                    }
                }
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
     * The menu has a single entry, so only position 0 has an action.
     */
    private void showPopMenu() {
        ArrayList<String> items = new ArrayList<>();
        items.add("添加音频");

        MenuPop menuPop = new MenuPop(activity, items);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();

                switch (position) {
                    case 0:
                        addAudioFile();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Nothing happens on a null or empty list, because there is no last item to use as the cursor.
     * isLoadingMore is set before the request, and loadCloudAudioData's onFinish clears it.
     */
    private void loadMore() {
        if (cloudAudioVos == null) return;

        int dataSize = cloudAudioVos.size();
        if (dataSize == 0) return;

        isLoadingMore = true;

        CloudAudioVo lastVo = cloudAudioVos.get(dataSize - 1);
        String oldestFileEncodeName = lastVo.getFileEncodeName();

        loadCloudAudioData(oldestFileEncodeName);
    }

    /**
     * Counts an item only if it shows a checkbox and is selected. Outside batch mode sel defaults
     * to true but showChk is false, so the result is empty.
     */
    private ArrayList<String> parseSelAudioEncodeNameList() {
        ArrayList<String> selIds = new ArrayList<>();
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isShowChk() && vo.isSel()) {
                selIds.add(vo.getFileEncodeName());
            }
        }

        return selIds;
    }

    private void showNetTip() {
        String tip = getResources().getString(R.string.mobile_net_download_tip);

        new CommonDialog(activity, R.style.dialog, tip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();

                downAudio();
                // Kept in the static Common field, so later downloads on a mobile network skip
                // this dialog.
                Common.isAutoDownloadInMobileNet = true;
            }
        }).setTitle("网络提醒").setPositiveButton("下载").show();
    }

    /**
     * In batch mode a tap toggles the item's selection. Otherwise it opens the item's summary
     * screen.
     */
    public void dealItemClick(int posi) {
        if (rlBatch.getVisibility() == View.VISIBLE) {
            setSelStatus(posi);
        } else {
            gotoAudioSummary(posi);
        }
    }

    public void dealItemLongClick(int posi) {
        setSelModel(posi);
    }

    /**
     * Builds tasks only for checked items whose file is not already in audioFileDir. The batch
     * state is reset before DownloadMgr starts, so later status callbacks update a normal list. If
     * every selected file already exists, nothing is queued and a toast is shown instead.
     */
    private void downAudio() {
        ArrayList<DownloadTaskBean> downBeans = new ArrayList<>();

        for (CloudAudioVo vo : cloudAudioVos) {
            boolean isShowChk = vo.isShowChk();
            boolean isSel = vo.isSel();

            if (isShowChk && isSel) {
                String fileOriginalName = vo.getFileOriginalName();
                String audioUrl = vo.getAudioUrl();

                File f = new File(audioFileDir, fileOriginalName);
                if (!f.exists()) {
                    DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
                    downloadTaskBean.setFileType(5);
                    downloadTaskBean.setOutputFileName(fileOriginalName);
                    downloadTaskBean.setUrl(audioUrl);
                    downBeans.add(downloadTaskBean);
                }
            }
        }

        resetDefStatus();
        hideBatchLayout();

        if (downBeans.size() == 0) {
            Toaster.show(activity, "音频已下载");
        } else {
            DownloadMgr.getImpl().downloadFiles(activity, downBeans);
        }
    }

    private void showDelTipDlg() {
        String tip = "删除选中的音频文件？";

        new CommonDialog(activity, R.style.dialog, tip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delAudio();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * The whole list is handed over through CustomApp, not the intent. Only the index travels in
     * the extras, so the summary screen must read the list that was set here.
     */
    public void gotoAudioSummary(int posi) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        CustomApp.getInstance().setAudioFileVos(cloudAudioVos);

        Intent intent = new Intent(activity, CloudAudioSummaryActivity.class);
        intent.putExtra("index", posi);
        startActivityForResult(intent, REQ_CODE_AUDIO_DETAIL);
    }

    /**
     * Collects names by sel alone. This is reached from the batch delete dialog, where sel holds
     * the user's picks. The list is final so the HTTP callback can read it after this method
     * returns.
     */
    private void delAudio() {
        final ArrayList<String> audioEncodeNames = new ArrayList<>();
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isSel()) {
                audioEncodeNames.add(vo.getFileEncodeName());
            }
        }

        if (audioEncodeNames.size() == 0) return;

        ProgressDlg.getInstance().show(activity, "正在删除音频...", true);

        String params = FileSvrRequestParamBuilder.buildDelAudioParams(audioEncodeNames);
        String url = FileServerInterface.getDelAudioAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the screen has begun finishing, so every callback
                // returns early before touching views.
                if (isFinishing()) return;
                if (response == null) return;

                DelAudioRespon respon = ResponseParser.parseDelAudioRespon(response);
                int retCode = respon.getRetCode();
                if (retCode == 0) {
                    // compare before the deleted items are removed from the list
                    boolean isAllDeleted = audioEncodeNames.size() == cloudAudioVos.size();
                    // This must run before hideBatchLayout and resetDefStatus. It finds the
                    // deleted items through showChk and sel, and resetDefStatus clears showChk on
                    // every item.
                    notifyAudioDelSuc();
                    hideBatchLayout();
                    resetDefStatus();
                    // The server returns the new used audio capacity. uploadFileList sums it with
                    // the other categories for its capacity check.
                    CustomApp.getInstance().setAudioUsedCapacity(respon.getUsedCapacity());
                    Toaster.show(activity, "已删除");

                    // If the whole loaded list was deleted, the list cache is dropped entirely.
                    // Otherwise only the deleted entries are removed from it.
                    if (isAllDeleted) {
                        CacheInfoTool.removeCloudAudioListCacheData();
                    } else {
                        CloudAudioCacheDataTool.removeCloudAudioListCacheData(audioEncodeNames);
                    }

                    // The shared list of deleted encode names is created on first use and only
                    // ever appended to here.
                    if (Common.deletedAudioFileEncodeNameList == null) {
                        Common.deletedAudioFileEncodeNameList = new ArrayList<>();
                    }
                    Common.deletedAudioFileEncodeNameList.addAll(audioEncodeNames);
                } else {
                    String retMsg = respon.getRetMsg();
                    Toaster.show(activity, retMsg + "");
                }
            }

            @Override
            public void onFailure(String errorData) {
                if (isFinishing()) return;
                Toaster.show(activity, errorData);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Removes each deleted item with a separate linear search and then rebinds once. For example,
     * deleting 3 of 50 items scans the list 3 times.
     */
    private void notifyAudioDelSuc() {
        ArrayList<String> requestDelIds = parseSelAudioEncodeNameList();
        if (requestDelIds == null) return;

        int size = requestDelIds.size();
        if (size == 0) return;

        for (String delId : requestDelIds) {
            delAudioItem(delId);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first item with this encode name. An unknown name leaves the list
     * unchanged.
     */
    private void delAudioItem(String delId) {
        int posi = -1;

        int len = cloudAudioVos.size();
        for (int i = 0; i < len; i++) {
            String encodeName = cloudAudioVos.get(i).getFileEncodeName();
            if (delId.equals(encodeName)) {
                posi = i;
                break;
            }
        }

        if (posi >= 0) {
            cloudAudioVos.remove(posi);
        }
    }

    /**
     * Keeps the checkboxes visible but clears every selection, then refreshes the count and label
     * through setSelCount.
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

    public void selAll() {
        for (CloudAudioVo vo : cloudAudioVos) {
            vo.setSel(true);
            vo.setShowChk(true);
        }

        adapter.notifyDataSetChanged();
        setSelCount(countSelAudio());
    }

    /**
     * The chooser is opened for multiple audio files. The names and sizes of the items already
     * loaded are handed over through CustomApp for comparison, but only when the list is
     * non-empty. The chosen paths return through onActivityResult under REQ_CODE_CHOOSE_AUDIO.
     */
    private void addAudioFile() {
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra("file_type", FileTypeUtil.AUDIO_FMTS);
        intent.putExtra("is_mul_choose", true);

        // 设置待对比文件
        if (cloudAudioVos != null && cloudAudioVos.size() > 0) {
            ArrayList<FileComparisonBean> fileComparisonBeans = new ArrayList<>();
            for (CloudAudioVo vo : cloudAudioVos) {
                String fileOriginalName = vo.getFileOriginalName();
                long fileLen = vo.getFileLen();

                FileComparisonBean bean = new FileComparisonBean();
                bean.setFileOriginalName(fileOriginalName);
                bean.setFileLen(fileLen);
                fileComparisonBeans.add(bean);
            }

            CustomApp.getInstance().setFileComparisonBeanList(fileComparisonBeans);
        }

        startActivityForResult(intent, REQ_CODE_CHOOSE_AUDIO);
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Pull-to-refresh stays disabled until the first load's onFinish turns it on, so the user
        // cannot start a second first-page request during the initial one.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        llMgr = new LinearLayoutManager(this);
        rvAudio.setLayoutManager(llMgr);

        int sdkVer = CustomApp.getInstance().getSysVerCode();
        // Ripple drawables need API level 21 or higher, so older systems keep the layout's default
        // background.
        if (sdkVer >= 21) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        hideBatchLayout();
    }

    private void initData() {
        // Downloads are stored in a fixed subfolder under the external storage root. downAudio and
        // dealSuc both test file existence here.
        audioFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "东极云盘" + File.separator + "音频";
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

        Intent intent = getIntent();
        if (intent.hasExtra("date")) {
            dateStr = intent.getStringExtra("date");
            String formatDate = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            tvTitle.setText("上传记录 ( " + formatDate + " )");
            ibAdd.setVisibility(View.GONE);
        } else {
            // In normal mode the cached first-page response is shown at once, and refreshData then
            // replaces it with fresh data. An empty or missing cache skips this step.
            String cacheJson = CacheInfoTool.pickCloudAudioDetailCacheData();
            if (cacheJson != null && cacheJson.length() > 0) {
                AudioDetailDataRespon respon = ResponseParser.parseAudioDetailDataRespon(cacheJson);
                dealSuc(respon, null);
            }
        }

        refreshData();

        // Registered so that a finished batch of uploads reloads the list. onDestroy removes it.
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    /**
     * A null cursor makes loadCloudAudioData fetch the first page. isLoadCompleted is cleared so
     * paging can resume after the reload.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);

        loadCloudAudioData(null);
    }

    private void loadCloudAudioData(final String oldestFileEncodeName) {
        // dateStr picks the endpoint. A null dateStr gets the full audio list, and a date gets
        // that day's upload records.
        String params = FileSvrRequestParamBuilder.buildLoadAudioDetailBkDataParams(dateStr, oldestFileEncodeName);

        String url;
        if (dateStr == null) {
            url = FileServerInterface.getDownloadAudioDetailDataAddr();
        } else {
            url = FileServerInterface.getAudioUploadRecAddr();
        }
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing()) return;
                if (response == null) return;

                AudioDetailDataRespon respon = ResponseParser.parseAudioDetailDataRespon(response);
                int retCode = respon.getRetCode();
                if (retCode == 0) {
                    // Only the first page of the full list is cached. Dated lists and later pages
                    // are never written, so the cache always holds a single first-page response.
                    if (dateStr == null && oldestFileEncodeName == null) {
                        CacheInfoTool.saveCloudAudioDetailCacheData(response);
                    }

                    dealSuc(respon, oldestFileEncodeName);
                    // The updater is added after the first successful load, so its callbacks can
                    // find items in cloudAudioVos.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else {
                    String retMsg = respon.getRetMsg();
                    Toaster.show(activity, retMsg + "");
                }
            }

            @Override
            public void onFailure(String errorData) {
                if (isFinishing()) return;
                Toaster.show(activity, errorData);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                // A first-page request ends the refresh spinner and enables pull-to-refresh. A
                // page request clears isLoadingMore so the next scroll to the end can page again.
                if (oldestFileEncodeName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);
                } else {
                    isLoadingMore = false;
                }
            }
        });
    }

    /**
     * Merges a response into the list. An empty first page shows the empty view, and an empty
     * later page marks the end of paging. A first page rebuilds the list and adapter and leaves
     * batch mode. A later page appends items and keeps batch mode, restoring earlier selections by
     * encode name. A page shorter than pageSizeLimit ends paging: with a limit of 20, a page of 20
     * allows another request, while a page of 7 ends it.
     */
    private void dealSuc(AudioDetailDataRespon respon, String oldestFileEncodeName) {
        ArrayList<AudioDetailDataItem> audios = respon.getAudioList();
        int pageSize = respon.getPageSizeLimit();

        if (oldestFileEncodeName == null) {
            if (audios == null) {
                showEmpty();
                return;
            }

            if (audios.size() == 0) {
                showEmpty();
                return;
            }
        } else {
            if (audios == null) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }

            if (audios.size() == 0) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }
        }

        hideEmpty();

        boolean isEnterSelMode = rlBatch.getVisibility() == View.VISIBLE;
        ArrayList<String> selIds = null;
        if (oldestFileEncodeName == null) {
            cloudAudioVos = new ArrayList<>();
            hideBatchLayout();
            isEnterSelMode = false;
        } else {
            if (isEnterSelMode) {
                selIds = parseSelAudioEncodeNameList();
            }
        }

        for (AudioDetailDataItem item : audios) {
            // The URL is the server's download address plus the item's relative path. It must be
            // built the same way everywhere, because DownloadMgr and findPosiByUrl match tasks by
            // exact URL.
            String url = fileServerDownloadAddr + item.getAudioRelativePath();
            long duration = item.getDuration();
            String modifiedTime = item.getLastModifiedTime();
            String encodeName = item.getFileEncodeName();
            String fileOriginalName = item.getFileOriginalName();
            String uploadTime = item.getUploadTime();

            CloudAudioVo vo = new CloudAudioVo();
            vo.setModifiedTime(modifiedTime);
            vo.setFileEncodeName(encodeName);
            vo.setFileOriginalName(fileOriginalName);
            vo.setUploadTime(uploadTime);
            vo.setDuration(duration);
            vo.setAudioUrl(url);

            // The starting status comes from the local file and DownloadMgr's waiting queue only.
            // A task that is already running is reported later through the updater's running
            // callback.
            File f = new File(audioFileDir, fileOriginalName);
            if (f.exists()) {
                vo.setDownloadStatus(1);
            } else {
                if (DownloadMgr.getImpl().isTaskWaiting(url)) {
                    vo.setDownloadStatus(3);
                } else {
                    vo.setDownloadStatus(0);
                }
            }

            vo.setFileLen(item.getFileLen());

            // In batch mode every new item shows a checkbox. Items named in selIds stay selected,
            // and items on the new page start unselected.
            if (isEnterSelMode) {
                vo.setShowChk(true);
                if (selIds != null && selIds.size() > 0) {
                    if (selIds.contains(encodeName)) {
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

        if (oldestFileEncodeName == null) {
            adapter = new CloudAudioRvAdapter(this, cloudAudioVos);

            if (audios.size() < pageSize) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }

            rvAudio.setAdapter(adapter);
            rvAudio.setItemAnimator(null);

            if (isEnterSelMode) {
                hideBatchLayout();
            }
        } else {
            if (audios.size() < pageSize) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }

            adapter.notifyDataSetChanged();

            // Newly appended items are never selected, so the count equals the number of names
            // captured in selIds before the merge.
            int selCount = 0;
            if (selIds != null && selIds.size() > 0) {
                selCount = selIds.size();
            }

            if (isEnterSelMode) {
                setSelCount(selCount);
            }
        }
    }

    /**
     * Linear search by exact URL that returns the first match. It returns -1 for a null URL, a
     * null list or no match.
     */
    private int findPosiByUrl(String url) {
        if (url == null) return -1;
        if (cloudAudioVos == null) return -1;

        int posi = -1;
        int size = cloudAudioVos.size();
        for (int i = 0; i < size; i++) {
            String fileUrl = cloudAudioVos.get(i).getAudioUrl();
            if (url.equals(fileUrl)) {
                posi = i;
                break;
            }
        }

        return posi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both managers keep their listeners until they are removed, so removing them here stops
        // callbacks from reaching a destroyed screen.
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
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

    /**
     * Delete stays enabled even when the account is outside its active time, while download is
     * enabled only for an active account.
     */
    private void showBatchLayout() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
        tvSelTitle.setText("全选");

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
     * A long press toggles batch mode. Entering it clears all selections, selects only the pressed
     * item and sets the count to 1. Leaving it restores the default flags.
     */
    private void setSelModel(int posi) {
        boolean isShow = rlBatch.getVisibility() == View.VISIBLE;
        if (isShow) {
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
            cloudAudioVos.get(posi).setSel(true);
            setSelCount(1);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Flips one item's selection, then recounts all items so the title and the select-all label
     * match.
     */
    private void setSelStatus(int posi) {
        if (cloudAudioVos.get(posi).isSel()) {
            cloudAudioVos.get(posi).setSel(false);
        } else {
            cloudAudioVos.get(posi).setSel(true);
        }

        adapter.notifyDataSetChanged();

        setSelCount(countSelAudio());
    }

    /**
     * Counts sel only, without showChk, so outside batch mode the result equals the list size.
     */
    private int countSelAudio() {
        int count = 0;
        for (CloudAudioVo vo : cloudAudioVos) {
            if (vo.isSel()) {
                count++;
            }
        }

        return count;
    }

    /**
     * The label switches to the cancel text only when every loaded item is selected. For example,
     * 5 of 5 selected shows cancel, while 4 of 5 shows select-all.
     */
    private void setSelCount(int count) {
        if (count == cloudAudioVos.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + count + " 个");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //是否触发按键为菜单键
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }

        // Back is routed to back(), so it first leaves batch mode before closing. Other keys go
        // to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_AUDIO_DETAIL:
                if (resultCode == RESULT_OK && data != null) {
                    // The item is removed from the list without reloading from the server.
                    String delLocalId = data.getStringExtra("file_encode_name");
                    delAudioItem(delLocalId);
                    adapter.notifyDataSetChanged();
                }
                break;
            case REQ_CODE_CHOOSE_AUDIO:
                if (resultCode == RESULT_OK) {
                    if (data == null) return;

                    ArrayList<String> filePaths = data.getStringArrayListExtra("file_path_list");
                    uploadFileList(filePaths);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The upload is refused when used capacity plus the chosen files' size reaches the limit. For
     * example, used 900, chosen 100 and limit 1000 gives 1000 >= 1000, so the expand-capacity
     * dialog is shown and nothing is uploaded. Paths whose files no longer exist are skipped.
     */
    private void uploadFileList(ArrayList<String> filePaths) {
        if (filePaths == null) return;
        if (filePaths.size() == 0) return;

        long selFileLenSum = countSelFileLen(filePaths);
        long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();

        if (countUsedCloudCapacity() + selFileLenSum >= cloudDiskLimitCapacity) {
            expandCapacity();
            return;
        }

        ArrayList<UploadTaskBean> uploadTaskBeans = new ArrayList<>();
        for (String filePath : filePaths) {
            File f = new File(filePath);
            if (f.exists()) {
                UploadTaskBean bean = new UploadTaskBean();
                bean.setCloudDirName("");
                bean.setFileName(f.getName());
                bean.setFilePath(filePath);
                bean.setFileLen(f.length());
                bean.setFileType(3);
                bean.setUploadState(3);
                uploadTaskBeans.add(bean);
            }
        }

        if (uploadTaskBeans.size() > 0) {
            UploadMgr.getInstance(activity).uploadFiles(uploadTaskBeans);
        }
    }

    /**
     * Sums only paths that exist and are regular files, so missing files and directories add 0.
     */
    private long countSelFileLen(ArrayList<String> filePaths) {
        long selFileLenSum = 0;
        if (filePaths != null && filePaths.size() > 0) {
            for (String path : filePaths) {
                File f = new File(path);
                if (f.exists() && f.isFile()) {
                    selFileLenSum += f.length();
                }
            }
        }
        return selFileLenSum;
    }

    /**
     * On confirmation, opens the user center with a flag telling it the capacity-expansion flow
     * was requested.
     */
    private void expandCapacity() {
        String tip = getResources().getString(R.string.expand_capacity);

        new CommonDialog(activity, R.style.dialog, tip, new CommonDialog.OnPositiveListener() {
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
     * Capacity is shared across the four file categories, so the check uses their total rather
     * than the audio figure alone.
     */
    private long countUsedCloudCapacity() {
        return CustomApp.getInstance().getPicUsedCapacity()
                + CustomApp.getInstance().getVideoUsedCapacity()
                + CustomApp.getInstance().getDocUsedCapacity()
                + CustomApp.getInstance().getAudioUsedCapacity();
    }

    /**
     * Back and the back gesture first leave batch mode and restore the default flags. Only a
     * second back closes the screen.
     */
    private void back() {
        if (rlSel.getVisibility() == View.VISIBLE) {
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

    /**
     * Only the all-completed callback acts: it reloads the list from the first page so the newly
     * uploaded files appear. Per-file events are ignored here.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
        @Override
        public void onFileUploadRemoved(UploadTaskBean taskInfo) {

        }

        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> waitingBeans) {

        }

        @Override
        public void onFileUploadUploading(UploadTaskBean taskInfo, int progress) {

        }

        @Override
        public void onFileUploadSuccessed(UploadTaskBean uploadTaskBean) {

        }

        @Override
        public void onFileUploadFailed(UploadTaskBean uploadTaskBean) {

        }

        @Override
        public void onAllFileUploadCompleted() {
            refreshData();
        }

        @Override
        public void onAllFileUploadCanceled() {

        }
    };
}
