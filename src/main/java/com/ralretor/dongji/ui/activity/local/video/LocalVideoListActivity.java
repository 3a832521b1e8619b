/*
 * Lists the device's local video files grouped by the first ten characters of their last-modified
 * value, marks which ones the cloud already holds, and lets the user select files and queue them
 * for upload. onCreate runs initView to bind views and listeners, then initData: readLocalVideo
 * picks files from the chosen album folders or the system video album, initData(list) builds the
 * day groups into localAllVideosVos and copies them into localCurrentVideosVos for the adapter,
 * durations are probed on a background thread, and cloud status comes first from the cached list
 * and then from a server request. The filter menu rebuilds localCurrentVideosVos from
 * localAllVideosVos. Selection state lives in flags on the group and item objects, which the
 * public selection methods change and which setSelCount turns into the bar's labels and a capacity
 * check. An upload status listener, registered in onCreate and removed in onDestroy, writes status
 * codes into both lists.
 */
package com.ralretor.dongji.ui.activity.local.video;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.Posi;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.po.local.LocalVideoPo;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataRespon;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideosVo;
import com.ralretor.dongji.model.cache.AlbumDirCacheTool;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.model.thumb.VideoThumbMgr;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.local.video.dirsetting.SettingVideoAlbumDirActivity;
import com.ralretor.dongji.ui.adapter.localvideo.LocalVideosRvAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步本地视频界面
 */
public class LocalVideoListActivity extends BaseGestureActivity {
    /**
     * Holds this activity so anonymous listeners and callbacks can use it as a Context and check
     * isFinishing.
     */
    private LocalVideoListActivity activity;
    private RecyclerView rvVideos;
    private ImageButton ibBack;
    private Button btnUpload;
    private RelativeLayout rlBatch;
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private TextView tvSelSubTitle;
    private Button btnSel;
    private TextView tvAlbum;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    /**
     * Groups the adapter is showing right now. Under "show all" it holds the same group objects as
     * localAllVideosVos. The filtered views make new group objects but reuse the same item
     * objects, so a status written to an item through either list shows in both.
     */
    private ArrayList<LocalVideosVo> localCurrentVideosVos;
    /**
     * Every day group built by initData(list), one group per distinct ten-character date prefix,
     * in the order the sorted source list first produced each date.
     */
    private ArrayList<LocalVideosVo> localAllVideosVos;
    private LocalVideosRvAdapter adapter;
    /**
     * Request code that onActivityResult uses to recognise the result of the album folder setting
     * screen.
     */
    private final int REQ_CODE_SET_ALBUM_DIR = 10003;
    private VideoThumbMgr videoThumbMgr;
    private TextView tvShowItems;
    /**
     * True from the moment loadVideoBkDataInfo posts its request until the callback's onFinish
     * runs; while it is set, the filter menu ignores taps.
     */
    private boolean isRefreshServerData;
    /**
     * Byte total of the selected, not yet uploaded files in the current view.
     * countAllUnUploadVideos recomputes it on every setSelCount call, and uploadVideo reads it for
     * its capacity check.
     */
    private long selectedFileLen = 0;
    /**
     * Album folder list that readLocalVideo last filtered by: either the saved list or one derived
     * from the files found. onActivityResult compares it with the newly chosen list to decide
     * whether to reload.
     */
    private ArrayList<String> curSelAlbumDirList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views that findView
        // binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_list);
        this.activity = this;
        initView();
        initData();
        // Registered here and removed in onDestroy, so upload progress only reaches this screen
        // while it exists.
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    /**
     * Binds every view field from the layout. The click listeners in setListener depend on these
     * fields being set first.
     */
    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvShowItems = (TextView) findViewById(R.id.tv_show);
        rvVideos = (RecyclerView) findViewById(R.id.rv_videos);
        btnUpload = (Button) findViewById(R.id.btn_upload);
        rlBatch = (RelativeLayout) findViewById(R.id.rl_video_bak_batch);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        tvSelSubTitle = (TextView) findViewById(R.id.tv_sel_sub_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        tvAlbum = (TextView) findViewById(R.id.tv_album);
    }

    /**
     * 显示按钮
     */
    public void showBkBtn() {
        // Shows the selection bar, the batch area and the upload button together. hideBkBtn hides
        // the same three views, so the selection controls always appear and disappear as one unit.
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
        btnUpload.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏按钮
     */
    public void hideBkBtn() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
        btnUpload.setVisibility(View.GONE);
    }

    /**
     * Opens a popup with three filter labels; positions 0, 1 and 2 map to show all, not uploaded
     * only and uploaded only. The label shown in tvShowItems is the only record of the current
     * filter, and the upload listener reads that text to decide whether to touch the current list.
     */
    private void showItemConfig() {
        ArrayList<String> items = new ArrayList<>();
        items.add("显示全部");
        items.add("仅显示未上传");
        items.add("仅显示已上传");
        final MenuPop menuPop = new MenuPop(activity, items);
        menuPop.showMenu(tvShowItems);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While server data is loading, a tap only shows a toast and the popup stays open,
                // because dismiss is never reached. This keeps localCurrentVideosVos equal to the
                // full list when the server answer is applied.
                if (isRefreshServerData) {
                    Toaster.show(activity, "正在刷新数据");
                    return;
                }

                menuPop.dismiss();
                // Choosing the filter that is already active does nothing, so an open selection is
                // not reset by a repeated tap.
                String curShow = tvShowItems.getText().toString();
                switch (position) {
                    case 0:
                        if (!curShow.equals("显示全部")) {
                            tvShowItems.setText("显示全部");
                            showAllVideo();
                        }
                        break;
                    case 1:
                        if (!curShow.equals("仅显示未上传")) {
                            tvShowItems.setText("仅显示未上传");
                            showUnUploadVideo();
                        }
                        break;
                    case 2:
                        if (!curShow.equals("仅显示已上传")) {
                            tvShowItems.setText("仅显示已上传");
                            showUploadedVideo();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Leaves selection mode first, so its flags are cleared on the groups still shown, then shows
     * every group again through a fresh adapter.
     */
    private void showAllVideo() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        }

        // Copies only the group references, so this view shares its group objects with
        // localAllVideosVos.
        localCurrentVideosVos = new ArrayList<>();
        localCurrentVideosVos.addAll(localAllVideosVos);
        adapter = new LocalVideosRvAdapter(activity, localCurrentVideosVos);
        rvVideos.setAdapter(adapter);
    }

    /**
     * Builds new group objects that carry over the date, weekday and selection flags of each
     * source group but hold only the items whose status is not 1. Groups with no such item are
     * dropped; for example, a group with statuses [1, 0, 4] becomes a group holding the two items
     * with statuses 0 and 4.
     */
    private void showUnUploadVideo() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        }

        localCurrentVideosVos = new ArrayList<>();
        for (LocalVideosVo vo : localAllVideosVos) {
            ArrayList<LocalVideoVo> list = parseUnUploadVideoItem(vo.getLocalVideoVos());
            if (list != null && list.size() > 0) {
                LocalVideosVo unUploadVo = new LocalVideosVo();
                unUploadVo.setLocalVideoVos(list);
                unUploadVo.setDate(vo.getDate());
                unUploadVo.setSelAll(vo.isSelAll());
                unUploadVo.setWeekDay(vo.getWeekDay());
                unUploadVo.setSelModel(vo.isSelModel());
                unUploadVo.setShowBkBtn(vo.isShowBkBtn());
                localCurrentVideosVos.add(unUploadVo);
            }
        }

        adapter = new LocalVideosRvAdapter(activity, localCurrentVideosVos);
        rvVideos.setAdapter(adapter);
    }

    /**
     * Keeps items with status 0, 2, 3 or 4, which the upload listener uses for removed, uploading,
     * waiting and failed. It drops status 1, the uploaded mark, and also any value with no case. A
     * null list returns null, which the caller treats as empty.
     */
    private ArrayList<LocalVideoVo> parseUnUploadVideoItem(ArrayList<LocalVideoVo> list) {
        if (list == null) return null;
        ArrayList<LocalVideoVo> temp = new ArrayList<>();
        for (LocalVideoVo localVideoVo : list) {
            int uploadStatus = localVideoVo.getUploadStatus();
            switch (uploadStatus) {
                case 0:
                    temp.add(localVideoVo);
                    break;
                case 1:
                    break;
                case 2:
                    temp.add(localVideoVo);
                    break;
                case 3:
                    temp.add(localVideoVo);
                    break;
                case 4:
                    temp.add(localVideoVo);
                    break;
            }
        }
        return temp;
    }

    /**
     * Mirror of showUnUploadVideo: each new group keeps only the items with status 1, and groups
     * left empty are dropped.
     */
    private void showUploadedVideo() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        }

        localCurrentVideosVos = new ArrayList<>();
        for (LocalVideosVo vo : localAllVideosVos) {
            ArrayList<LocalVideoVo> list = parseUploadedVideoItem(vo.getLocalVideoVos());
            if (list != null && list.size() > 0) {
                LocalVideosVo uploadVo = new LocalVideosVo();
                uploadVo.setLocalVideoVos(list);
                uploadVo.setDate(vo.getDate());
                uploadVo.setSelAll(vo.isSelAll());
                uploadVo.setWeekDay(vo.getWeekDay());
                uploadVo.setSelModel(vo.isSelModel());
                uploadVo.setShowBkBtn(vo.isShowBkBtn());
                localCurrentVideosVos.add(uploadVo);
            }
        }

        adapter = new LocalVideosRvAdapter(activity, localCurrentVideosVos);
        rvVideos.setAdapter(adapter);
    }

    /**
     * Returns only the items with status 1, the code set on upload success and on a match in the
     * cloud list. Null input returns null.
     */
    private ArrayList<LocalVideoVo> parseUploadedVideoItem(ArrayList<LocalVideoVo> list) {
        if (list == null) return null;
        ArrayList<LocalVideoVo> temp = new ArrayList<>();
        for (LocalVideoVo vo : list) {
            int uploadStatus = vo.getUploadStatus();
            switch (uploadStatus) {
                case 1:
                    temp.add(vo);
                    break;
            }
        }

        return temp;
    }

    /**
     * Wires the click handlers. Back, filter, upload, close, select-all and album each delegate to
     * the methods below.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        tvShowItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemConfig();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadVideo();
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlSel.setVisibility(View.GONE);
                // resetOperaBtn hides rlSel again as well, and additionally clears every selection
                // flag and refreshes the list.
                resetOperaBtn();
            }
        });

        // The button's label carries its state: "全选" (select all) selects every item, and "取消"
        // clears every selection. setSelCount rewrites the label after each change.
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against taps before initData has built the list and adapter.
                if (localCurrentVideosVos == null || adapter == null) return;
                if (btnSel.getText().toString().equals("全选")) {
                    // The count excludes uploaded items, and passing true makes setSelCount run
                    // the capacity check for the new selection.
                    int selCount = selAllVideos();
                    setSelCount(selCount, true);
                } else if (btnSel.getText().toString().equals("取消")) {
                    unSelAllVideos();
                    setSelCount(0, false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selVideoDir();
            }
        });
    }

    /**
     * Opens the album folder setting screen. Its result comes back to onActivityResult under
     * REQ_CODE_SET_ALBUM_DIR.
     */
    private void selVideoDir() {
        Intent intent = new Intent(activity, SettingVideoAlbumDirActivity.class);
        startActivityForResult(intent, REQ_CODE_SET_ALBUM_DIR);
    }

    /**
     * Checks run in this order, and each one can stop the upload: the account's active period,
     * cloud capacity, then an ongoing refresh. Only after that are the selected paths collected.
     */
    private void uploadVideo() {
        boolean isInActiveTime = LoginStatusMgr.getInstance().isInActiveTime();
        if (!isInActiveTime) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
        // Uses selectedFileLen as the last setSelCount call left it. Equality counts as overflow:
        // with a 10 GB limit, 9 GB used and 1 GB selected, 9 + 1 >= 10 opens the expansion dialog
        // instead of uploading.
        boolean overFlow = (countUsedCloudCapacity() + selectedFileLen) >= cloudDiskLimitCapacity;
        if (overFlow) {
            expandCapacity();
            return;
        }

        if (srlLoading.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        ArrayList<String> uploadPaths = new ArrayList<>();
        for (LocalVideosVo vo : localCurrentVideosVos) {
            ArrayList<LocalVideoVo> videoVos = vo.getLocalVideoVos();
            for (LocalVideoVo localVideoVo : videoVos) {
                String path = localVideoVo.getPath();
                boolean isSel = localVideoVo.isSel();
                int uploadStatus = localVideoVo.getUploadStatus();
                // Items with status 1 are skipped even when selected. Outside selection mode every
                // item keeps sel true, so this loop only narrows to the checked files once
                // selection mode has set the flags.
                if (isSel && uploadStatus != 1) {
                    uploadPaths.add(path);
                }
            }
        }

        if (uploadPaths.size() == 0) {
            Toaster.show(activity, "没有视频文件被选中");
            return;
        }

        // The selection is reset before the paths go to UploadMgr, so the screen leaves selection
        // mode as soon as the upload is queued.
        resetOperaBtn();
        uploadVideo(uploadPaths);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a folder result arrives, the old and new lists are compared as sets through
        // containsAll in both directions, so order and duplicates do not matter: [A, B] and [B, A,
        // A] count as the same. Only a real change reloads. A null on either side ends the
        // handling without reloading.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SET_ALBUM_DIR:
                if (RESULT_OK == resultCode) {
                    ArrayList<String> newSelAlbumDirList = data.getStringArrayListExtra("file_path_list");
                    if (curSelAlbumDirList == null || newSelAlbumDirList == null) {
                        break;
                    }

                    boolean isSameList = newSelAlbumDirList.containsAll(curSelAlbumDirList) && curSelAlbumDirList.containsAll(newSelAlbumDirList);
                    if (isSameList) return;
                    reloadVideo();
                }
                break;
        }
    }

    /**
     * 重新加载视频文件
     */
    private void reloadVideo() {
        // Rebuilds both lists, the adapter, the durations and the cloud status from scratch,
        // including a new server request.
        initData();
    }

    /**
     * Marks each given path as uploaded through setBackupStatus, then redraws once. A null list is
     * ignored.
     */
    private void notifyVideoUploadSuc(ArrayList<String> filePathList) {
        if (filePathList == null) return;
        for (String path : filePathList) {
            setBackupStatus(path);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches paths case-insensitively by lowercasing both sides, and sets status 1 on every
     * matching item in the current groups, not just the first one.
     */
    private void setBackupStatus(String path) {
        if (path == null) return;
        String oriPath = path.toLowerCase();

        for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            if (localVideoVos != null && localVideoVos.size() > 0) {
                for (LocalVideoVo localVideoVo : localVideoVos) {
                    String upPath = localVideoVo.getPath().toLowerCase();
                    if (upPath.equals(oriPath)) {
                        localVideoVo.setUploadStatus(1);
                    }
                }
            }
        }
    }

    /**
     * Returns the number of items in the current view whose status is not 1. As a side effect it
     * rebuilds selectedFileLen from the items that also have their checkbox shown and are
     * selected. Example: a selected 5 MB item with status 0, an uploaded item, and an unselected
     * item with status 4 give a result of 2 and a selectedFileLen of 5 MB.
     */
    private int countAllUnUploadVideos() {
        selectedFileLen = 0;
        int ret = 0;
        ArrayList<String> sel = new ArrayList<>();
        for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            if (localVideosVo == null) {
                continue;
            }
            for (LocalVideoVo localVideoVo : localVideoVos) {
                int uploadStatus = localVideoVo.getUploadStatus();
                if (uploadStatus != 1) {
                    ret += 1;
                    boolean showChk = localVideoVo.isShowChk();
                    boolean isSel = localVideoVo.isSel();
                    if (showChk && isSel) {
                        sel.add(localVideoVo.getPath());
                    }
                }
            }
        }

        // Sizes are read from disk at this moment. A path that no longer exists, or is not a
        // regular file, adds nothing to the total.
        if (sel.size() > 0) {
            for (String path : sel) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    selectedFileLen += file.length();
                }
            }
        }
        return ret;
    }

    /**
     * The label becomes "取消" only when the selected count equals the number of items not yet
     * uploaded; for example, 3 of 3 shows the cancel label and 2 of 3 shows select all. The title
     * shows the count and the subtitle shows the formatted selectedFileLen just recomputed by
     * countAllUnUploadVideos.
     */
    private void setSelCount(int selCount, boolean isCheckCapacity) {
        int all = countAllUnUploadVideos();
        if (selCount == all) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + selCount + " 个");
        String fileSize = FileSizeUtil.formetFileSize(selectedFileLen);
        tvSelSubTitle.setText(" ( " + fileSize + " ) ");
        tvSelSubTitle.setVisibility(View.VISIBLE);
        // When the check is requested, the expansion dialog opens at once as soon as used space
        // plus the selection reaches the limit, before any upload is attempted.
        if (isCheckCapacity) {
            long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
            boolean overFlow = (countUsedCloudCapacity() + selectedFileLen) >= cloudDiskLimitCapacity;
            if (overFlow) {
                expandCapacity();
            }
        }
    }

    /**
     * 扩容
     */
    private void expandCapacity() {
        // Shows a prompt whose positive button closes it and opens UserCenterActivity with the
        // extra is_expend_capacity set to true.
        String content = getResources().getString(R.string.expand_capacity);
        CommonDialog exitDialog = new CommonDialog(activity, R.style.dialog, content, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("is_expend_capacity", true);
                startActivity(intent);
            }
        });

        exitDialog.setTitle("提示").setPositiveButton("扩容").show();
    }

    /**
     * 已使用的云盘空间
     */
    private long countUsedCloudCapacity() {
        // Used cloud space is the sum of the four per-type usage figures held by the app
        // singleton. The capacity checks compare this sum plus selectedFileLen against the limit.
        return CustomApp.getInstance().getPicUsedCapacity()
                + CustomApp.getInstance().getVideoUsedCapacity()
                + CustomApp.getInstance().getDocUsedCapacity()
                + CustomApp.getInstance().getAudioUsedCapacity();
    }

    /**
     * 重置操作区域
     */
    private void resetOperaBtn() {
        // Returns to the default state: the selection bar is hidden and every group and item has
        // selection mode off. In this state every item is still marked sel true but shows no
        // checkbox, which is the state that the "leave selection mode" branches of setSelModel
        // also produce.
        rlSel.setVisibility(View.GONE);

        btnSel.setText("全选");
        hideBkBtn();
        for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
            localVideosVo.setSelAll(true);
            localVideosVo.setSelModel(false);
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            for (LocalVideoVo localVideoVo : localVideoVos) {
                localVideoVo.setShowChk(false);
                localVideoVo.setSel(true);
            }
        }

        // The adapter can still be null if this runs before any data has loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every item gets a visible, selected checkbox, but the returned count includes only items
     * whose status is not 1, so it stays comparable with countAllUnUploadVideos in setSelCount.
     */
    private int selAllVideos() {
        int selCount = 0;
        for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
            localVideosVo.setSelAll(true);
            localVideosVo.setSelModel(true);
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            if (localVideosVo == null) {
                continue;
            }
            for (LocalVideoVo localVideoVo : localVideoVos) {
                int uploadStatus = localVideoVo.getUploadStatus();
                if (uploadStatus != 1) {
                    selCount += 1;
                }
                localVideoVo.setShowChk(true);
                localVideoVo.setSel(true);
            }
        }
        return selCount;
    }

    /**
     * Counts items that are selected and not uploaded across the current groups. Groups with a
     * null item list are skipped.
     */
    private int countSelVideo() {
        int ret = 0;
        for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            if (localVideoVos != null) {
                for (LocalVideoVo localVideoVo : localVideoVos) {
                    boolean sel = localVideoVo.isSel();
                    int uploadStatus = localVideoVo.getUploadStatus();
                    if (sel && uploadStatus != 1) {
                        ret += 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Keeps selection mode on with every checkbox visible but cleared, and clears each group's
     * select-all flag.
     */
    private void unSelAllVideos() {
        for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
            localVideosVo.setSelAll(false);
            localVideosVo.setSelModel(true);
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            if (localVideosVo == null) {
                continue;
            }
            for (LocalVideoVo localVideoVo : localVideoVos) {
                localVideoVo.setShowChk(true);
                localVideoVo.setSel(false);
            }
        }
    }

    private void initView() {
        // immersionBar comes from the base activity and places the toolbar under the status bar.
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        // The swipe layout starts disabled; loadVideoBkDataInfo enables it only to show a spinner
        // while the server list loads, so here it works as a progress indicator rather than a pull
        // gesture.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        rvVideos.setLayoutManager(new LinearLayoutManager(this));

        // The ripple background is applied only when the version code reported by the app object
        // is 21 or higher.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnUpload.setBackgroundResource(R.drawable.ripple_bg);
        }

        // The selection controls and the filter label start hidden; showSelItems reveals the
        // filter only after the server returns a non-empty video list.
        hideBkBtn();
        tvShowItems.setVisibility(View.GONE);
    }

    /**
     * 设置选择模式
     *
     * @param grpPosi
     * @param childPosi
     */
    public void setSelModel(int grpPosi, int childPosi) {
        // Toggles selection mode from one item. If the tapped group is already in selection mode,
        // every group leaves it: each item is marked selected with its checkbox hidden, and the
        // count becomes the total number of items. Otherwise every group enters selection mode
        // with only the item at childPosi in group grpPosi selected. Example: groups of sizes [1,
        // 3] and a tap at (1, 2) leave both groups with select-all false, one item checked, and a
        // count of 1.
        if (srlLoading.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        boolean isSelModel = localCurrentVideosVos.get(grpPosi).isSelModel();
        int selCount = 0;
        if (isSelModel) {
            hideBkBtn();
            for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
                localVideosVo.setSelModel(false);
                localVideosVo.setSelAll(true);
                for (LocalVideoVo localVideoVo : localVideosVo.getLocalVideoVos()) {
                    selCount += 1;
                    localVideoVo.setSel(true);
                    localVideoVo.setShowChk(false);
                }
            }
        } else {
            showBkBtn();
            for (int groupIndex = 0, groupCount = localCurrentVideosVos.size(); groupIndex < groupCount; groupIndex++) {
                localCurrentVideosVos.get(groupIndex).setSelModel(true);
                ArrayList<LocalVideoVo> videoVos = localCurrentVideosVos.get(groupIndex).getLocalVideoVos();
                // A group's select-all flag is set only when it is the tapped group and its single
                // item is the one that got selected.
                if (videoVos.size() == 1) {
                    if (groupIndex == grpPosi) {
                        localCurrentVideosVos.get(groupIndex).setSelAll(true);
                    } else {
                        localCurrentVideosVos.get(groupIndex).setSelAll(false);
                    }
                } else {
                    localCurrentVideosVos.get(groupIndex).setSelAll(false);
                }
                if (groupIndex == grpPosi) {
                    for (int childIndex = 0, childCount = videoVos.size(); childIndex < childCount; childIndex++) {
                        videoVos.get(childIndex).setShowChk(true);
                        if (childIndex == childPosi) {
                            videoVos.get(childIndex).setSel(true);
                            selCount += 1;
                        } else {
                            videoVos.get(childIndex).setSel(false);
                        }
                    }
                } else {
                    for (LocalVideoVo localVideoVo : videoVos) {
                        localVideoVo.setShowChk(true);
                        localVideoVo.setSel(false);
                    }
                }
            }
        }

        // A count above zero also runs the capacity check, so entering selection mode on a large
        // file can open the expansion dialog at once.
        if (selCount > 0) {
            setSelCount(selCount, true);
        } else {
            setSelCount(selCount, false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置选中状态
     *
     * @param grpPosi
     * @param childPosi
     * @param isSel
     */
    public void setSelStatus(int grpPosi, int childPosi, boolean isSel) {
        // Updates one item, then recounts its group to keep the group's select-all flag
        // consistent. For example, with 2 of 3 items selected the flag is cleared. The adapter
        // redraws only when all items are selected or the flag has just been cleared.
        ArrayList<LocalVideoVo> videoVos = localCurrentVideosVos.get(grpPosi).getLocalVideoVos();
        localCurrentVideosVos.get(grpPosi).getLocalVideoVos().get(childPosi).setSel(isSel);
        int selCount = 0;
        for (LocalVideoVo localVideoVo : videoVos) {
            boolean sel = localVideoVo.isSel();
            selCount = sel ? selCount + 1 : selCount;
        }

        if (selCount == videoVos.size()) {
            localCurrentVideosVos.get(grpPosi).setSelAll(true);
            adapter.notifyDataSetChanged();
        } else {
            if (localCurrentVideosVos.get(grpPosi).isSelAll()) {
                localCurrentVideosVos.get(grpPosi).setSelAll(false);
                adapter.notifyDataSetChanged();
            }
        }

        // The overall count comes from countSelVideo, so uploaded items stay out of the total, and
        // any positive count triggers the capacity check.
        int i = countSelVideo();
        if (i > 0) {
            setSelCount(i, true);
        } else {
            setSelCount(i, false);
        }
    }

    /**
     * 全选
     */
    public void selAll(int grpPosi) {
        // Selects and shows every item of one group, then recounts the whole view; a positive
        // count runs the capacity check.
        localCurrentVideosVos.get(grpPosi).setSelAll(true);
        ArrayList<LocalVideoVo> videoVos = localCurrentVideosVos.get(grpPosi).getLocalVideoVos();
        for (LocalVideoVo localVideoVo : videoVos) {
            localVideoVo.setSel(true);
            localVideoVo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();

        int i = countSelVideo();
        if (i > 0) {
            setSelCount(i, true);
        } else {
            setSelCount(i, false);
        }
    }

    /**
     * 取消全选
     */
    public void cancelSelAll(int grpPosi) {
        // Clears one group's items while keeping their checkboxes visible, then recounts. The
        // check only runs if other groups still hold a selection.
        localCurrentVideosVos.get(grpPosi).setSelAll(false);
        ArrayList<LocalVideoVo> videoVos = localCurrentVideosVos.get(grpPosi).getLocalVideoVos();
        for (LocalVideoVo localVideoVo : videoVos) {
            localVideoVo.setSel(false);
            localVideoVo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();

        int i = countSelVideo();
        if (i > 0) {
            setSelCount(i, true);
        } else {
            setSelCount(i, false);
        }
    }

    private void initData() {
        // Every load resets the filter label to "show all", matching the unfiltered list that
        // initData(list) builds.
        tvShowItems.setText("显示全部");
        ArrayList<LocalVideoPo> LocalVideoPos = readLocalVideo();
        if (LocalVideoPos != null && LocalVideoPos.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            initData(LocalVideoPos);
        } else {
            // When no files are found, only the empty state is shown and the spinner disabled; the
            // previous lists and adapter are left as they were.
            ivEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            srlLoading.setEnabled(false);
        }
    }

    private void showSelItems() {
        // Shows the filter label with a 400 ms show animation.
        tvShowItems.setVisibility(View.VISIBLE);
        AnimationUtils.showAndHiddenAnimation(tvShowItems, AnimationUtils.AnimationState.STATE_SHOW, 400);
    }

    /**
     * Sorts the records, then turns each one that still exists on disk into an item and puts it
     * into the group keyed by the first ten characters of its last-modified value. A value shorter
     * than ten characters would make substring throw. New groups start outside selection mode,
     * with select-all true and the back button flag set.
     */
    private void initData(ArrayList<LocalVideoPo> LocalVideoPos) {
        if (LocalVideoPos != null && LocalVideoPos.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            ObjSortTool.sortLocalVideoList(LocalVideoPos);
            ArrayList<UploadTaskBean> uploadTasks = UploadMgr.getInstance(activity).getUploadTasks();
            localAllVideosVos = new ArrayList<>();
            for (LocalVideoPo po : LocalVideoPos) {
                String path = po.getFilePath();
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    String lastModified = po.getLastModified();
                    String date = lastModified.substring(0, 10);
                    String week = TimeUtil.dateToWeek(date);
                    LocalVideoVo vo = new LocalVideoVo();
                    vo.setLastModified(lastModified);
                    vo.setFileName(po.getFileName());
                    vo.setPath(path);
                    vo.setDuration(0);
                    // An item's status comes from any upload task whose path matches exactly, and
                    // the last matching task wins. Items without a task keep the default value of
                    // LocalVideoVo.
                    if (uploadTasks != null && uploadTasks.size() > 0) {
                        for (UploadTaskBean task : uploadTasks) {
                            if (task.getFilePath().equals(path)) {
                                vo.setUploadStatus(task.getUploadState());
                            }
                        }
                    }
                    vo.setFileLen(file.length());
                    // Group lookup is a linear scan per item, so files sharing a date prefix end
                    // up in one group no matter where they appear in the sorted list.
                    int pos = checkAllVideoDateExisted(vo);
                    if (pos == -1) {
                        ArrayList<LocalVideoVo> localVideoVos = new ArrayList<>();
                        localVideoVos.add(vo);
                        LocalVideosVo videosVo = new LocalVideosVo();
                        videosVo.setDate(date);
                        videosVo.setWeekDay(week);
                        videosVo.setLocalVideoVos(localVideoVos);
                        videosVo.setSelModel(false);
                        videosVo.setSelAll(true);
                        videosVo.setShowBkBtn(true);
                        localAllVideosVos.add(videosVo);
                    } else {
                        localAllVideosVos.get(pos).getLocalVideoVos().add(vo);
                    }
                }
            }

            // The visible list starts as a copy of all group references, matching the "show all"
            // label set in initData().
            localCurrentVideosVos = new ArrayList<>();
            localCurrentVideosVos.addAll(localAllVideosVos);

            adapter = new LocalVideosRvAdapter(activity, localCurrentVideosVos);
            rvVideos.setAdapter(adapter);
            // Turning the item animator off keeps the frequent notifyDataSetChanged calls from
            // status updates from animating rows.
            rvVideos.setItemAnimator(null);

            // Durations start at 0, set above, and are filled in on a background thread.
            parseVideoDuration();

            // 获取云盘数据
            String cacheData = CacheInfoTool.pickCloudVideoListCacheData();
            // The cached cloud list is applied first, so upload marks show before the network
            // answers; loadVideoBkDataInfo then requests a fresh list.
            if (cacheData != null && cacheData.length() > 0) {
                VideoDataRespon respon = ResponseParser.parseVideoDataRespon(cacheData);
                dealSuc(respon);
            }
            loadVideoBkDataInfo();
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            srlLoading.setEnabled(false);
        }
    }

    /**
     * 获取视频时长
     */
    private void parseVideoDuration() {
        // MediaPlayer.prepare blocks, so probing runs off the main thread; the results come back
        // through loadVideoDurationHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculateDuration();
            }
        }).start();
    }

    /**
     * Opens each file with a MediaPlayer, prepares it synchronously and stores the duration in
     * milliseconds. An IOException leaves that item's duration at 0. Each player is released in
     * finally, whether or not preparation worked.
     */
    private void calculateDuration() {
        int count = 0;
        for (LocalVideosVo localVideosVo : localAllVideosVos) {
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();
            if (localVideoVos != null && localVideoVos.size() > 0) {
                for (LocalVideoVo vo : localVideoVos) {
                    String path = vo.getPath();
                    MediaPlayer player = new MediaPlayer();
                    try {
                        player.setDataSource(path);
                        player.prepare();
                        vo.setDuration(player.getDuration());
                        count += 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        player.release();
                    }
                }
            }
        }
        // The UI is refreshed, and thumbnail work started, only when at least one duration was
        // read. If every probe fails, neither happens.
        if (count > 0) {
            loadVideoDurationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the adapter. It redraws the durations and then starts the thumbnail manager.
     */
    private Handler loadVideoDurationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            adapter.notifyDataSetChanged();
            compressVideoThumbPic();
            return false;
        }
    });

    private void compressVideoThumbPic() {
        // The thumbnail manager works on the full list, so items hidden by a filter are covered as
        // well.
        videoThumbMgr = new VideoThumbMgr(localAllVideosVos);
        videoThumbMgr.exe();
    }

    /**
     * 获取备份数据
     */
    private void loadVideoBkDataInfo() {
        // The spinner appears only when there is no usable cache: either no cached text, or a
        // cached answer whose return code is not 0. A cache that fails to parse into a response
        // shows no spinner.
        String cacheData = CacheInfoTool.pickCloudVideoListCacheData();
        if (cacheData == null || cacheData.length() == 0) {
            srlLoading.setEnabled(true);
            srlLoading.setRefreshing(true);
        } else {
            VideoDataRespon fileListRespon = ResponseParser.parseVideoDataRespon(cacheData);
            if (fileListRespon != null && fileListRespon.getRetCode() != 0) {
                srlLoading.setEnabled(true);
                srlLoading.setRefreshing(true);
            }
        }

        // Set before the request so the filter menu is locked until onFinish clears it.
        isRefreshServerData = true;
        String params = FileSvrRequestParamBuilder.buildLoadVideoBkDataParams();
        String loadFileUrl = FileServerInterface.getDownloadVideoDataAddr();
        RequestHttpClient.post(activity, loadFileUrl, params, loadVideoInfoRespCallback);
    }

    /**
     * Every callback returns early once the activity is finishing. onSuccess stores the raw text
     * as the new cache before parsing and applying it, and shows the filter label only when the
     * list is non-empty. onFinish always clears the refresh flag and hides and disables the
     * spinner.
     */
    private HttpResponseCallback loadVideoInfoRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String response) {
            if (activity.isFinishing()) return;
            if (response == null) return;
            CacheInfoTool.saveCloudVideoListCacheData(response);
            VideoDataRespon respon = ResponseParser.parseVideoDataRespon(response);
            dealSuc(respon);
            if (respon != null && respon.getVideoList() != null && respon.getVideoList().size() > 0) {
                showSelItems();
            }
        }

        @Override
        public void onFailure(String error) {
            if (activity.isFinishing()) return;
            Toaster.show(activity, error);
        }

        @Override
        public void onFinish() {
            if (activity.isFinishing()) return;
            isRefreshServerData = false;
            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };

    /**
     * Applies a server or cached list only when the return code is 0. A non-empty list marks each
     * matching item as uploaded (1) but leaves the other items' status unchanged. An empty list
     * sets every current item to 0, including items that are waiting or uploading. Either way each
     * group gets the back button flag.
     */
    private void dealSuc(VideoDataRespon respon) {
        if (respon == null) return;
        int retCode = respon.getRetCode();
        if (retCode == 0) {
            ArrayList<VideoDataItem> videoList = respon.getVideoList();
            if (videoList != null && videoList.size() > 0) {
                // Works on the current list; because the filter menu is locked during a refresh,
                // this is still the full list when the answer arrives.
                for (LocalVideosVo videosVo : localCurrentVideosVos) {
                    ArrayList<LocalVideoVo> localVideoVos = videosVo.getLocalVideoVos();
                    if (localVideoVos != null && localVideoVos.size() > 0) {
                        for (LocalVideoVo vo : localVideoVos) {
                            boolean isContain = isContain(vo, videoList);
                            if (isContain) {
                                vo.setUploadStatus(1);
                            }
                        }
                    }
                    videosVo.setShowBkBtn(true);
                }
            } else {
                for (LocalVideosVo videosVo : localCurrentVideosVos) {
                    ArrayList<LocalVideoVo> localVideoVos = videosVo.getLocalVideoVos();
                    if (localVideoVos != null && localVideoVos.size() > 0) {
                        for (LocalVideoVo vo : localVideoVos) {
                            vo.setUploadStatus(0);
                        }
                    }
                    videosVo.setShowBkBtn(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches on byte length alone: a local file of 1048576 bytes counts as present if any cloud
     * entry has a length of 1048576, whatever its name.
     */
    private boolean isContain(LocalVideoVo val, ArrayList<VideoDataItem> videoList) {
        for (VideoDataItem p : videoList) {
            long fileLen = p.getFileLen();
            if (val.getFileLen() == fileLen) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测日期是否已经存在
     *
     * @param LocalVideoVo
     * @return
     */
    private int checkAllVideoDateExisted(LocalVideoVo LocalVideoVo) {
        // Returns the index of the first group whose date equals the item's ten-character prefix,
        // or -1 when no group has it yet.
        int pos = -1;
        for (int i = 0; i < localAllVideosVos.size(); i++) {
            if (localAllVideosVos.get(i).getDate().equals(LocalVideoVo.getLastModified().substring(0, 10))) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 读取文件夹下的视频
     *
     * @return
     */
    private ArrayList<LocalVideoPo> readLocalVideo() {
        // Returns null when the file cache has no videos. If the user has saved album folders, it
        // keeps only files inside them and remembers that list. Otherwise it keeps files in the
        // system video album and remembers their folders instead.
        FileCacheInfoHelper fileCacheInfoHelper = new FileCacheInfoHelper(activity);
        List<FileItem> fileItemList = fileCacheInfoHelper.pickVideoFiles();
        if (fileItemList == null) {
            return null;
        }

        if (fileItemList.size() == 0) {
            return null;
        }

        List<FileItem> dealList = new ArrayList<>();
        ArrayList<String> selAlbumDirList = AlbumDirCacheTool.pickVideoAlbumDirList(activity);
        if (selAlbumDirList != null && selAlbumDirList.size() > 0) {
            for (FileItem item : fileItemList) {
                String path = item.getPath();
                boolean isContain = FileTypeUtil.isInCustomAlbum(path, selAlbumDirList);
                if (isContain) {
                    dealList.add(item);
                }
            }
            curSelAlbumDirList = selAlbumDirList;
        } else {
            for (FileItem item : fileItemList) {
                String path = item.getPath();
                boolean isContain = FileTypeUtil.isInSystemVideoAlbum(path);
                if (isContain) {
                    dealList.add(item);
                }
            }

            ArrayList<String> dirs = new ArrayList<>();
            for (FileItem item : dealList) {
                String path = item.getPath();
                // Each folder is the path up to its last slash, uppercased and deduplicated; for
                // example, /sdcard/DCIM/Camera/a.mp4 gives /SDCARD/DCIM/CAMERA. This derived list
                // is what onActivityResult later compares with equals, which is case-sensitive.
                if (path.contains("/")) {
                    String dir = path.substring(0, path.lastIndexOf("/")).toUpperCase();
                    if (!dirs.contains(dir)) {
                        dirs.add(dir);
                    }
                }
            }
            curSelAlbumDirList = dirs;
        }

        ArrayList<LocalVideoPo> LocalVideoPos = new ArrayList<>();
        // Copies only the name, path and last-modified value into the records that initData(list)
        // sorts and groups.
        for (FileItem item : dealList) {
            LocalVideoPo po = new LocalVideoPo();
            String path = item.getPath();
            String lastModified = item.getLastModified();
            po.setFileName(item.getFileName());
            po.setFilePath(path);
            po.setLastModified(lastModified);
            LocalVideoPos.add(po);
        }
        return LocalVideoPos;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated menu key events, from holding the key down, are consumed here; the first press
        // still passes through.
        int repeatCount = event.getRepeatCount();
        if (repeatCount > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to back(). Because true is returned for every key code, no key reaches
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true;
    }

    private void back() {
        // Back first leaves selection mode if its bar is showing; only a second back, with no
        // selection open, closes the screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        } else {
            finish();
        }
    }

    /**
     * 设置选择模式
     *
     * @param grpPosi
     */
    public void setSelModel(int grpPosi) {
        // Toggles selection mode from a group header. Leaving mode works as in setSelModel(int,
        // int). When entering, a one-item target group gets that item selected along with its
        // select-all flag, while a larger target group and every other group show cleared
        // checkboxes. Example: a single group of 3 items gives a count of 0, so setSelCount shows
        // 0 selected and skips the capacity check.
        if (srlLoading.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        boolean isSelModel = localCurrentVideosVos.get(grpPosi).isSelModel();
        int selCount = 0;
        if (isSelModel) {
            hideBkBtn();
            for (LocalVideosVo localVideosVo : localCurrentVideosVos) {
                localVideosVo.setSelModel(false);
                localVideosVo.setSelAll(true);
                for (LocalVideoVo localVideoVo : localVideosVo.getLocalVideoVos()) {
                    selCount += 1;
                    localVideoVo.setSel(true);
                    localVideoVo.setShowChk(false);
                }
            }
        } else {
            showBkBtn();
            for (int groupIndex = 0, groupCount = localCurrentVideosVos.size(); groupIndex < groupCount; groupIndex++) {
                localCurrentVideosVos.get(groupIndex).setSelAll(false);
                ArrayList<LocalVideoVo> videoVos = localCurrentVideosVos.get(groupIndex).getLocalVideoVos();
                localCurrentVideosVos.get(groupIndex).setSelModel(true);
                if (grpPosi == groupIndex) {
                    if (videoVos.size() == 1) {
                        videoVos.get(0).setShowChk(true);
                        videoVos.get(0).setSel(true);
                        localCurrentVideosVos.get(groupIndex).setSelAll(true);
                        selCount += 1;
                    } else {
                        for (LocalVideoVo localVideoVo : videoVos) {
                            localVideoVo.setShowChk(true);
                            localVideoVo.setSel(false);
                        }
                        localCurrentVideosVos.get(groupIndex).setSelAll(false);
                    }
                } else {
                    for (LocalVideoVo localVideoVo : videoVos) {
                        localVideoVo.setShowChk(true);
                        localVideoVo.setSel(false);
                    }
                    localCurrentVideosVos.get(groupIndex).setSelAll(false);
                }
            }
        }

        adapter.notifyDataSetChanged();

        if (selCount > 0) {
            setSelCount(selCount, true);
        } else {
            setSelCount(selCount, false);
        }
    }

    /**
     * 上传视频
     *
     * @param uploadPaths
     */
    private void uploadVideo(ArrayList<String> uploadPaths) {
        // Turns each path that still exists into an upload task of file type 1, starting in state
        // 3, the same code the waiting callback uses. Missing files are dropped, and nothing is
        // sent when none remain.
        if (uploadPaths == null) return;
        if (uploadPaths.size() == 0) return;
        ArrayList<UploadTaskBean> tasks = new ArrayList<>();
        for (String path : uploadPaths) {
            File file = new File(path);
            if (file.exists()) {
                UploadTaskBean uploadTaskBean = new UploadTaskBean();
                uploadTaskBean.setFileName(file.getName());
                uploadTaskBean.setFilePath(path);
                uploadTaskBean.setFileLen(file.length());
                uploadTaskBean.setFileType(1);
                uploadTaskBean.setUploadState(3);
                tasks.add(uploadTaskBean);
            }
        }

        if (tasks.size() > 0) {
            UploadMgr.getInstance(activity).uploadFiles(tasks);
        }
    }

    /**
     * Each callback first finds the item by exact path in localAllVideosVos and sets its code (3
     * waiting, 2 uploading, 1 success, 4 failed, 0 removed). Unless the filter shows only uploaded
     * files, it then updates the same path in localCurrentVideosVos and redraws. In the
     * uploaded-only view it returns without redrawing.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> waitTaskList) {
            if (waitTaskList == null) return;
            for (UploadTaskBean waitTask : waitTaskList) {
                Posi posi = findVideoPosi(localAllVideosVos, waitTask.getFilePath());
                if (posi != null) {
                    LocalVideoVo localVideoVo = localAllVideosVos.get(posi.getGrpPosi()).getLocalVideoVos().get(posi.getChildPosi());
                    localVideoVo.setUploadStatus(3);
                }
            }

            String curShowItem = tvShowItems.getText().toString();
            if (curShowItem.equals("仅显示已上传")) {
                return;
            }

            // Counts how many paths were found in the current view, so the adapter redraws once
            // per batch, and only if at least one row changed.
            int updatedUi = 0;
            for (UploadTaskBean waitTask : waitTaskList) {
                Posi posi = findVideoPosi(localCurrentVideosVos, waitTask.getFilePath());
                if (posi != null) {
                    LocalVideoVo localVideoVo = localCurrentVideosVos.get(posi.getGrpPosi()).getLocalVideoVos().get(posi.getChildPosi());
                    localVideoVo.setUploadStatus(3);
                    updatedUi += 1;
                }
            }
            if (updatedUi > 0) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadUploading(UploadTaskBean uploadTaskBean, int progress) {
            if (uploadTaskBean == null) return;
            // The old status is read before the full-list write, because that write usually
            // updates the same shared item. Comparing with the old value redraws only on the first
            // move into state 2: a waiting item gives an old status of 3 and redraws, and later
            // progress ticks see 2 and skip the redraw.
            int oldStatus = -1;
            Posi posi2 = findVideoPosi(localAllVideosVos, uploadTaskBean.getFilePath());
            if (posi2 != null) {
                LocalVideoVo localVideoVo2 = localAllVideosVos.get(posi2.getGrpPosi()).getLocalVideoVos().get(posi2.getChildPosi());
                oldStatus = localVideoVo2.getUploadStatus();
                localVideoVo2.setUploadStatus(2);
            }

            String curShowItem = tvShowItems.getText().toString();
            if (curShowItem.equals("仅显示已上传")) {
                return;
            }

            Posi posi = findVideoPosi(localCurrentVideosVos, uploadTaskBean.getFilePath());
            if (posi != null) {
                LocalVideoVo localVideoVo = localCurrentVideosVos.get(posi.getGrpPosi()).getLocalVideoVos().get(posi.getChildPosi());
                // When the path was missing from the full list, the current item's own status is
                // used as the old value instead.
                int uploadStatus = posi2 != null ? oldStatus : localVideoVo.getUploadStatus();
                if (uploadStatus != 2) {
                    localVideoVo.setUploadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFileUploadSuccessed(UploadTaskBean uploadTaskBean) {
            if (uploadTaskBean == null) return;
            Posi posi2 = findVideoPosi(localAllVideosVos, uploadTaskBean.getFilePath());
            if (posi2 != null) {
                LocalVideoVo localVideoVo2 = localAllVideosVos.get(posi2.getGrpPosi()).getLocalVideoVos().get(posi2.getChildPosi());
                // Success writes 1, the same mark the cloud list match uses, so the item now drops
                // out of the not-uploaded view and out of the selection counts.
                localVideoVo2.setUploadStatus(1);
            }

            String curShowItem = tvShowItems.getText().toString();
            if (curShowItem.equals("仅显示已上传")) {
                return;
            }

            Posi posi = findVideoPosi(localCurrentVideosVos, uploadTaskBean.getFilePath());
            if (posi != null) {
                LocalVideoVo localVideoVo = localCurrentVideosVos.get(posi.getGrpPosi()).getLocalVideoVos().get(posi.getChildPosi());
                localVideoVo.setUploadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAllFileUploadCompleted() {

        }

        @Override
        public void onAllFileUploadCanceled() {

        }

        @Override
        public void onFileUploadFailed(UploadTaskBean uploadTaskBean) {
            if (uploadTaskBean == null) return;
            Posi posi2 = findVideoPosi(localAllVideosVos, uploadTaskBean.getFilePath());
            if (posi2 != null) {
                LocalVideoVo localVideoVo2 = localAllVideosVos.get(posi2.getGrpPosi()).getLocalVideoVos().get(posi2.getChildPosi());
                // Failure writes 4, which keeps the item in the not-uploaded view and lets it be
                // selected again.
                localVideoVo2.setUploadStatus(4);
            }

            String curShowItem = tvShowItems.getText().toString();
            if (curShowItem.equals("仅显示已上传")) {
                return;
            }

            Posi posi = findVideoPosi(localCurrentVideosVos, uploadTaskBean.getFilePath());
            if (posi != null) {
                LocalVideoVo localVideoVo = localCurrentVideosVos.get(posi.getGrpPosi()).getLocalVideoVos().get(posi.getChildPosi());
                localVideoVo.setUploadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean uploadTaskBean) {
            if (uploadTaskBean == null) return;
            Posi posi2 = findVideoPosi(localAllVideosVos, uploadTaskBean.getFilePath());
            if (posi2 != null) {
                LocalVideoVo localVideoVo2 = localAllVideosVos.get(posi2.getGrpPosi()).getLocalVideoVos().get(posi2.getChildPosi());
                // A removed task goes back to 0, the same state as a file that was never queued.
                localVideoVo2.setUploadStatus(0);
            }

            String curShowItem = tvShowItems.getText().toString();
            if (curShowItem.equals("仅显示已上传")) {
                return;
            }
            Posi posi = findVideoPosi(localCurrentVideosVos, uploadTaskBean.getFilePath());
            if (posi != null) {
                LocalVideoVo localVideoVo = localCurrentVideosVos.get(posi.getGrpPosi()).getLocalVideoVos().get(posi.getChildPosi());
                localVideoVo.setUploadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onBackPreviousGesture() {
        // The base class's back gesture follows the same path as the back key: leave selection
        // mode first, otherwise finish.
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that onCreate added, so UploadMgr stops calling back into a
        // destroyed screen.
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * 查找文件位置
     *
     * @param posiList
     * @param path
     * @return
     */
    private Posi findVideoPosi(ArrayList<LocalVideosVo> posiList, String path) {
        // Returns the group and child indexes of the first item whose path equals the given one
        // exactly, which is case-sensitive unlike setBackupStatus. Returns null for a null path, a
        // null list or no match, and groups with a null item list are skipped.
        if (path == null) return null;
        if (posiList == null) return null;
        Posi posi = null;
        for (int groupIndex = 0, groupCount = posiList.size(); groupIndex < groupCount; groupIndex++) {
            ArrayList<LocalVideoVo> localVideoVos = posiList.get(groupIndex).getLocalVideoVos();
            if (localVideoVos != null) {
                for (int childIndex = 0, childCount = localVideoVos.size(); childIndex < childCount; childIndex++) {
                    String p = localVideoVos.get(childIndex).getPath();
                    if (path.equals(p)) {
                        posi = new Posi();
                        posi.setChildPosi(childIndex);
                        posi.setGrpPosi(groupIndex);
                        return posi;
                    }
                }
            }
        }
        return null;
    }
}
