/*
 * Lists the audio files recorded in a local file cache, marks which of them are already backed up
 * in the cloud, and lets the user select files and queue them for upload. On create, the views and
 * listeners are set up first. initData then builds LocalAudioVo rows for files that still exist,
 * takes their states from the upload queue, sorts them and shows them. A background thread then
 * fills in the durations. Next, the cached server audio list and then a fresh server response mark
 * rows as uploaded by matching file lengths. localAllAudioVos is the master list and
 * localCurrentAudioVos is the filtered list shown in the adapter, and both hold the same row
 * objects. An upload listener, registered in initData and removed in onDestroy, sets status codes
 * 0 to 4 on the rows as the upload queue reports progress.
 */
package com.ralretor.dongji.ui.activity.local.audio;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.po.local.LocalAudioPo;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDataItem;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDataRespon;
import com.ralretor.dongji.model.bean.vo.localaudio.LocalAudioVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.model.tool.MediaPlayTool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.adapter.localaudio.LocalAudioListAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份本地音频Act
 */
public class LocalAudioListActivity extends BaseGestureActivity {
    // 上下文
    private LocalAudioListActivity activity;
    private ImageButton ibBack;// 返回按钮
    private TextView tvShowItems;// 显示选项
    private Button btnUpload;// 上传按钮
    private ListView lvAudio;// 本地音频列表
    private RelativeLayout rlBatch;// 底部操作栏
    private RelativeLayout rlSel;// 顶部编辑栏
   /**
    * Its label doubles as the selection state that its click handler reads.
    */
   private Button btnSel;// 全选/取消按钮
    /**
     * Filtered rows the adapter shows. It holds the same LocalAudioVo instances as
     * localAllAudioVos, so a status written through either list is seen through the other. Each
     * filter method replaces this list and the adapter together.
     */
    private ArrayList<LocalAudioVo> localCurrentAudioVos;// 当前放入adapter数据集合
    /**
     * Every cached audio file that still exists on disk, sorted. It is filled once in initData and
     * is the source each filter copies from.
     */
    private ArrayList<LocalAudioVo> localAllAudioVos;// 所有本地音频数据集合
    private LocalAudioListAdapter adapter;// 适配器
    /**
     * Recomputed from zero by countAllUnUploadAudio as the summed byte length of selected rows
     * that are not yet uploaded. uploadAudio and countSelFiles add it to used cloud space.
     */
    private long selectedFileLen = 0;// 选中的文件大小
    /**
     * Number of rows that are selected, have a visible checkbox and are not uploaded. It is also
     * rebuilt by countAllUnUploadAudio.
     */
    private int selFileSize = 0;// 选中的文件数量
    private boolean isFromCloud = false;// 是否从cloud模块启动
    //空页面
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    /**
     * True from the moment the server request is posted until its onFinish runs. The filter menu
     * ignores choices while it is set.
     */
    private boolean isRefreshServerData;//是否正在刷新服务器数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_audio_list);
        activity = this;

        // initView has to run first, because initData writes to the views that findView binds and
        // sets adapters on the list.
        initView();
        initData();
    }
    /**
     * Binds every view field. All later code reads these fields without null checks, so this runs
     * first, from initView.
     */
    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        tvShowItems = findViewById(R.id.tv_show);
        lvAudio = findViewById(R.id.lv_audio);
        btnUpload = findViewById(R.id.btn_upload);
        rlBatch = findViewById(R.id.rl_audio_bak_batch);
        rlSel = findViewById(R.id.rl_sel);
        ibSelClose = findViewById(R.id.ib_close);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        tvSelSubTitle = findViewById(R.id.tv_sel_sub_title);
        btnSel = findViewById(R.id.btn_sel);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        srlLoading = findViewById(R.id.srl_loading);
    }
    /**
     * The rlBatch visibility set here is what the list's click and long-press handlers read to
     * tell edit mode from browsing.
     */
    private void showBkBtn() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
    }
    private void hideBkBtn() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }
    private void setListener() {

        //返回事件
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        tvShowItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemConfig();
            }
        });

        //上传按钮事件
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAudio();
            }
        });

       // 关闭操作按钮
         ibSelClose.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 rlSel.setVisibility(View.GONE);
                 resetOperaBtn();
             }
         });

         //全选按钮
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localCurrentAudioVos == null) {
                    return;
                }

                if (adapter == null) {
                    return;
                }

                // The button's own text is the state. "全选" selects every row and flips the text to
                // "取消", and "取消" does the reverse. Any other text changes nothing but still
                // refreshes the list.
                String text2 = btnSel.getText().toString();
                if (text2.equals("全选")) {
                    selAllAudio();
                    btnSel.setText("取消");
                    // Passing true makes countSelFiles also check cloud capacity, which can open
                    // the expand dialog.
                    countSelFiles(true);
                } else if (text2.equals("取消")) {
                    unSelAllAudio();
                    btnSel.setText("全选");
                    countSelFiles(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

         // 列表点击事件：编辑时选择，否则播放
         lvAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // A visible bottom bar means edit mode, where a tap toggles that row's selection.
                 // Otherwise the row's path goes to MediaPlayTool for playback.
                 if (rlBatch.getVisibility() == View.VISIBLE) {
                     dealSel(position);
                 } else {
                     String audioPath = localCurrentAudioVos.get(position).getPath();
                     MediaPlayTool.playAudio(activity, audioPath);
                 }
             }
         });

         //长按事件进入编辑
         lvAudio.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
             @Override
             public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                 // A long press leaves edit mode if it is active, or else enters it with the
                 // pressed row preselected. Returning true consumes the press.
                 if (rlBatch.getVisibility() == View.VISIBLE) {
                     resetOperaBtn();
                 } else {
                     setSelModel(position);
                 }
                 return true;
             }
         });
    }

    /**
     * Menu positions 0, 1 and 2 map to the three filters. The chosen text is written to
     * tvShowItems, and that text is also the state the upload listener compares against "仅显示已上传".
     */
    private void showItemConfig() {
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add("显示全部");
        menuItems.add("仅显示未上传");
        menuItems.add("仅显示已上传");
        final MenuPop menuPop = new MenuPop(activity, menuItems);
        menuPop.showMenu(tvShowItems);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the server refresh runs, the popup stays open and the choice is dropped
                // with a toast.
                if (isRefreshServerData) {
                    Toaster.show(activity,"正在刷新数据");
                    return;
                }
                menuPop.dismiss();

                String operaText = tvShowItems.getText().toString();
                switch (position) {
                    case 0:
                        // Picking the filter already shown returns without dismissing work or
                        // rebuilding the adapter.
                        if (operaText.equals("显示全部")) {
                            return;
                        } else {
                            tvShowItems.setText("显示全部");
                            //显示全部
                            showAllAudio();
                        }
                        break;
                    case 1:
                        if (operaText.equals("仅显示未上传")) {
                            return;
                        } else {
                            tvShowItems.setText("仅显示未上传");
                            //显示未上传
                            showUnUploadAudio();
                        }
                        break;
                    case 2:
                        if (operaText.equals("仅显示已上传")) {
                            return;
                        } else {
                            tvShowItems.setText("仅显示已上传");
                            //显示已上传
                            showUploadedAudio();
                        }
                        break;
                }
            }
        });
    }
    /**
     * Each filter first leaves edit mode so no stale checkbox state is carried over. It then
     * builds a new list and a new adapter instead of changing the old ones.
     */
    private void showAllAudio() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        }

        localCurrentAudioVos = new ArrayList<>();
        localCurrentAudioVos.addAll(localAllAudioVos);
        adapter = new LocalAudioListAdapter(activity, localCurrentAudioVos);
        lvAudio.setAdapter(adapter);
    }
    private void showUnUploadAudio() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        }

        localCurrentAudioVos = new ArrayList<>();
        for (LocalAudioVo localAudioVo : localAllAudioVos) {
            int uploadStatus = localAudioVo.getUploadStatus();
            // Keeps statuses 0, 2, 3 and 4 (not uploaded, uploading, waiting, failed) and drops 1
            // (uploaded). A status outside 0 to 4 is dropped too.
            switch (uploadStatus) {
                case 0:
                    localCurrentAudioVos.add(localAudioVo);
                    break;
                case 1:
                    break;
                case 2:
                    localCurrentAudioVos.add(localAudioVo);
                    break;
                case 3:
                    localCurrentAudioVos.add(localAudioVo);
                    break;
                case 4:
                    localCurrentAudioVos.add(localAudioVo);
                    break;
            }
        }
        adapter = new LocalAudioListAdapter(activity, localCurrentAudioVos);
        lvAudio.setAdapter(adapter);
    }
    private void showUploadedAudio() {
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        }

        localCurrentAudioVos = new ArrayList<>();
        for (LocalAudioVo localAudioVo : localAllAudioVos) {
            int uploadStatus = localAudioVo.getUploadStatus();
            // Only status 1 rows pass. A row whose upload finishes later is not added here until
            // the filter is chosen again.
            if (uploadStatus == 1) {
                localCurrentAudioVos.add(localAudioVo);
            }
        }
        adapter = new LocalAudioListAdapter(activity, localCurrentAudioVos);
        lvAudio.setAdapter(adapter);
    }
    private void uploadAudio() {
        // The checks run in order: account time, then capacity, then an active refresh. Only then
        // are files gathered, so a blocked attempt leaves edit mode untouched.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }
        // 获取云盘总容量
        long cloudTotalCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
        // 获取已使用容量
        long usedCloudCapacity = countUsedCloudCapacity();
        // 计算所选文件容量
        long selFileLength = selectedFileLen;
        // 判断所选容量
        if (usedCloudCapacity + selFileLength >= cloudTotalCapacity) {
            expandCapacity();
            return;
        }

        if (srlLoading.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        ArrayList<String> allUploadFiles = new ArrayList<>();
        for (LocalAudioVo backupAudioVo : localCurrentAudioVos) {
            String audioPath = backupAudioVo.getPath();
            boolean sel = backupAudioVo.isSel();
            boolean showChk = backupAudioVo.isShowChk();
            int uploadStatus = backupAudioVo.getUploadStatus();
            // A row counts only when its checkbox is shown and it is selected. Rows already at
            // status 1 are skipped, so selecting all never re-uploads finished files.
            if (showChk && sel) {
                if (uploadStatus != 1) {
                    allUploadFiles.add(audioPath);
                }
            }
        }

        if (allUploadFiles.size() == 0) {
            Toaster.show(activity, "没有音频文件被选中");
            return;
        }
        // Leaving edit mode before queuing is fine here, because the paths were already copied
        // into allUploadFiles.
        resetOperaBtn();

        uploadAudio(allUploadFiles);
    }
    /**
     * The dialog's positive button closes it and opens UserCenterActivity with the
     * is_expend_capacity flag set to true.
     */
    private void expandCapacity() {
        // 显示扩容提示dlg
        String msg = getResources().getString(R.string.expand_capacity);
        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("is_expend_capacity", true);
                startActivity(intent);
            }
        });
        dlg.setTitle("提示").setPositiveButton("扩容").show();
    }
    /**
     * Used space is the sum of the four per-category totals that CustomApp keeps.
     */
    private long countUsedCloudCapacity() {
        // 已经使用的容量
        long picUsedCapacity = CustomApp.getInstance().getPicUsedCapacity();
        long videoUsedCapacity = CustomApp.getInstance().getVideoUsedCapacity();
        long docUsedCapacity = CustomApp.getInstance().getDocUsedCapacity();
        long audioUsedCapacity = CustomApp.getInstance().getAudioUsedCapacity();

        return picUsedCapacity + videoUsedCapacity + docUsedCapacity + audioUsedCapacity;
    }

    /**
     * Matches paths without regard to case and marks every matching row in the current list as
     * uploaded, not only the first one.
     */
    private void setBackupStatus(String audioPath) {
        if (audioPath == null) {
            return;
        }
        String lowerCase = audioPath.toLowerCase();
        for (LocalAudioVo localAudioVo : localCurrentAudioVos) {
            String path = localAudioVo.getPath().toLowerCase();
            if (path.equals(lowerCase)) {
                localAudioVo.setUploadStatus(1);
            }
        }
    }
    /**
     * Rebuilds both selection fields from zero on each call. The returned value counts every row
     * that is not uploaded, while selFileSize counts only those that are also shown and selected.
     * Lengths are summed only for paths that still exist as regular files. For example, rows with
     * statuses 0, 1 and 4, all selected and sized 2, 5 and 3 MB, return 2, set selFileSize to 2
     * and set selectedFileLen to 5 MB.
     */
    private int countAllUnUploadAudio() {
        selectedFileLen = 0;
        selFileSize = 0;
        int unUploadFileSize = 0;
        ArrayList<String> allSelectedFiles = new ArrayList<>();
        for (LocalAudioVo audioItem : localCurrentAudioVos) {
            int uploadStatus = audioItem.getUploadStatus();
            if (uploadStatus != 1) {
                unUploadFileSize++;// 计算未上传文件数量
                if (audioItem.isShowChk()) {
                    if (audioItem.isSel()) {
                        allSelectedFiles.add(audioItem.getPath());
                        selFileSize++;// 计算选中文件数量
                    }
                }
            }
        }

        if (allSelectedFiles.size() > 0) {
            for (String filePath : allSelectedFiles) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (file.isFile()) {
                        selectedFileLen += file.length();
                    }
                }
            }
        }
        return unUploadFileSize;
    }
    /**
     * Rows are reset to selected but with hidden checkboxes. Since counting and uploading both
     * require a shown checkbox, nothing counts as selected until edit mode is entered again.
     */
    private void resetOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnSel.setText("全选");
        //隐藏入口
        hideBkBtn();

        for (LocalAudioVo audio : localCurrentAudioVos) {
            audio.setShowChk(false);
            audio.setSel(true);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows and selects every row, uploaded ones included. The upload step later skips status 1.
     * The return value is the number of rows not yet uploaded.
     */
    private int selAllAudio() {
        int unUploadSize = 0;
        for (LocalAudioVo localAudioVo : localCurrentAudioVos) {
            int uploadStatus = localAudioVo.getUploadStatus();
            if (uploadStatus != 1) {
                unUploadSize++;
            }
            localAudioVo.setShowChk(true);
            localAudioVo.setSel(true);
        }
        return unUploadSize;
    }
    /**
     * Keeps the checkboxes visible so the list stays in edit mode with nothing chosen.
     */
    private void unSelAllAudio() {
        for (LocalAudioVo localAudioVo : localCurrentAudioVos) {
            localAudioVo.setShowChk(true);
            localAudioVo.setSel(false);
        }
    }
    private void initView() {
        // 设置沉浸式状态栏 设置toolbar
        immersionBar.titleBar(R.id.toolbar).init();
        //findView
        findView();
        //setListener
        setListener();
        // Swipe stays disabled so the spinner only appears while loadAudioBkDataInfo turns it on.
        srlLoading.setEnabled(false);// 禁止下拉刷新
        srlLoading.setColorSchemeResources(R.color.blue);

        // The ripple backgrounds are applied only when the reported system version is Lollipop or
        // later.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            btnUpload.setBackgroundResource(R.drawable.ripple_bg);
            lvAudio.setSelector(R.drawable.ripple_bg_white);
        }
        // 隐藏底部选项条
        hideBkBtn();
        // The filter label stays hidden until the server returns a non-empty audio list (see
        // showSelItems).
        tvShowItems.setVisibility(View.GONE);
    }
    private void initData() {
        tvShowItems.setText("显示全部");
        // 获取是否从cloud模块启动 hasExtra
        Intent intent = getIntent();
        // The flag is read only when the extra is present, so it defaults to false otherwise.
        if (intent.hasExtra("is_from_user_center")) {
            isFromCloud = intent.getBooleanExtra("is_from_user_center", false);
        }
        // 读取本地音频
        ArrayList<LocalAudioPo> localAudios = readLocalAudio();
        // readLocalAudio returns null for a missing or empty cache, so both cases land in the
        // empty-page branch.
        if (localAudios != null && localAudios.size() > 0) {
           ivEmpty.setVisibility(View.GONE);
           tvEmpty.setVisibility(View.GONE);
            initData(localAudios);
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            srlLoading.setEnabled(false);// 禁止下拉刷新
        }

        // 注册监听
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    private void initData(ArrayList<LocalAudioPo> localAudios) {
        if (localAudios != null && localAudios.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);

            // 获取上传队列中的文件
            ArrayList<UploadTaskBean> tasks = UploadMgr.getInstance(activity).getUploadTasks();
            localAllAudioVos = new ArrayList<>();
            for (LocalAudioPo localAudio : localAudios) {
                String path = localAudio.getFilePath();
                File file = new File(path);
                // Rows are built only for paths that still exist as regular files, so deleted or
                // moved entries drop out of the list.
                if(!file.exists()||!file.isFile()){
                    continue;
                }
                String lastModified = localAudio.getLastModified();
                LocalAudioVo localAudioVo = new LocalAudioVo();
                localAudioVo.setLastModified(lastModified);
                localAudioVo.setFileName(localAudio.getFileName());
                localAudioVo.setPath(path);
                // Duration starts at 0. calculateDuration fills it in later on a background
                // thread.
                localAudioVo.setDuration(0);

                // 设置文件上传状态
                if (tasks != null && tasks.size() > 0) {
                    for (UploadTaskBean task : tasks) {
                        if (task.getFilePath().equals(path)) {
                            localAudioVo.setUploadStatus(task.getUploadState());
                        }
                    }
                }

                // 记录文件大小，用于判断是否上传过
                localAudioVo.setFileLen(file.length());
                localAllAudioVos.add(localAudioVo);
            }
            // 对列表中的数据进行排序
            ObjSortTool.sortAudioList(localAllAudioVos);
            localCurrentAudioVos = new ArrayList<>();
            localCurrentAudioVos.addAll(localAllAudioVos);
            adapter = new LocalAudioListAdapter(activity, localCurrentAudioVos);
            lvAudio.setAdapter(adapter);

            // 加载音频时长信息
            parseAudioDuration();

            // 读取缓存，使用缓存音频列表数据填充页面
            String cloudAudioList = CacheInfoTool.pickCloudAudioListCacheData();
            if (cloudAudioList != null && cloudAudioList.length() > 0) {
                AudioDataRespon audioDataRespon = ResponseParser.parseAudioDataRespon(cloudAudioList);
                dealSuc(audioDataRespon);
            }
            // 从服务器加载备份信息
            loadAudioBkDataInfo();
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            srlLoading.setEnabled(false);// 禁止下拉刷新
        }
    }
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private TextView tvSelSubTitle;
    /**
     * Toggles one row. countSelFiles recounts everything from scratch, so its flag only decides
     * whether capacity is checked, which happens when a row is added.
     */
    private void dealSel(int position) {
        if (localCurrentAudioVos.get(position).isSel()) {
            localCurrentAudioVos.get(position).setSel(false);
            countSelFiles(false);
        } else {
            localCurrentAudioVos.get(position).setSel(true);
            countSelFiles(true);
        }
        adapter.notifyDataSetChanged();
    }
    private void countSelFiles(boolean isAddSel) {

        // Run for its side effect of refreshing selFileSize and selectedFileLen, which the title,
        // the subtitle and the capacity check below read.
        countAllUnUploadAudio();
        tvSelTitle.setText("选中 " + selFileSize + " 个");
        String formetFileSize = FileSizeUtil.formetFileSize(selectedFileLen);
        tvSelSubTitle.setText(" ( " + formetFileSize + " ) ");
        tvSelSubTitle.setVisibility(View.VISIBLE);
        if (isAddSel) {
            long cloudTotallimit = CustomApp.getInstance().getCloudDiskLimitCapacity();
            long cloudUsedCapacity = countUsedCloudCapacity();
            // For example, with 95 used, a limit of 100 and a selection that grows to 6, the sum
            // 101 >= 100 opens the expand dialog. Removing rows never opens it.
            if (cloudUsedCapacity + selectedFileLen >= cloudTotallimit) {
                expandCapacity();
            }
        }
    }
    /**
     * Refuses to enter edit mode while server data is syncing. Otherwise it shows both bars,
     * clears every row, and selects only the pressed position.
     */
    public void setSelModel(int pos) {
        if (srlLoading.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        if (rlBatch.getVisibility() != View.VISIBLE) {
            showBkBtn();
        }

        for (LocalAudioVo localAudioVo : localCurrentAudioVos) {
            localAudioVo.setShowChk(true);
            localAudioVo.setSel(false);
        }
        localCurrentAudioVos.get(pos).setSel(true);
        adapter.notifyDataSetChanged();

        countSelFiles(true);
    }
    /**
     * Runs off the main thread, because MediaPlayer.prepare is a blocking call that runs once per
     * file.
     */
    private void parseAudioDuration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculateDuration();
            }
        }).start();
    }
    /**
     * Built while the activity is constructed, so it handles messages on that thread's looper.
     * This is how calculateDuration hands the adapter refresh back to the UI thread.
     */
    private Handler loadAudioDurationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            return false;
        }
    });
    /**
     * Each file gets its own player, which is released in finally even when prepare throws. A file
     * that fails keeps duration 0. A single refresh message is sent at the end, and only if at
     * least one duration was read.
     */
    private void calculateDuration() {
        boolean needUpdate = false;
        for (LocalAudioVo item : localAllAudioVos) {
            String audioFilePath = item.getPath();
            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                player.setDataSource(audioFilePath);
                player.prepare();
                item.setDuration(player.getDuration());
                needUpdate = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (player != null) {
                    player.release();
                }
            }
        }
        if (needUpdate) {
            loadAudioDurationHandler.sendEmptyMessage(0);
        }
    }
    private void loadAudioBkDataInfo() {
                // Enables the spinner and sets the flag before posting. The callback's onFinish
                // clears both.
                srlLoading.setEnabled(true);
                srlLoading.setRefreshing(true);
                isRefreshServerData = true;

                //获取文件信息
                String requestParam = FileSvrRequestParamBuilder.buildLoadAudioBkDataParams();
                String downloadAudioDataAddr = FileServerInterface.getDownloadAudioDataAddr();
                RequestHttpClient.post(activity, downloadAudioDataAddr, requestParam, loadAudioInfoRespCallback);

    }

    private HttpResponseCallback loadAudioInfoRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String respInfo) {

            // Each callback stops once the activity is finishing, so views are not touched after
            // it closes.
            if (isFinishing()) {
                return;
            }

            // 请求成功
            if (respInfo == null) {
                return;
            }
            // 缓存一下
            CacheInfoTool.saveCloudAudioListCacheData(respInfo);
            AudioDataRespon audioDataRespon = ResponseParser.parseAudioDataRespon(respInfo);
            dealSuc(audioDataRespon);
            // The filter label is shown only when the server reports at least one backed-up audio
            // file.
            if (audioDataRespon != null) {
                if (audioDataRespon.getAudioList() != null) {
                    if (audioDataRespon.getAudioList().size() > 0) {
                        showSelItems();
                    }
                }
            }
        }

        @Override
        public void onFailure(String errorResp) {

            if (isFinishing()) {
                return;
            }

            Toaster.show(activity, errorResp);
        }

        @Override
        public void onFinish() {

            if (isFinishing()) {
                return;
            }

            // Clears the refresh flag, hides checkboxes on the visible rows, and turns the spinner
            // off and swipe back to disabled.
            isRefreshServerData = false;
            // 取消正在加载
            for (LocalAudioVo localAudioVo : localCurrentAudioVos) {
                localAudioVo.setShowChk(false);
            }
            adapter.notifyDataSetChanged();
            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };
    /**
     * Acts only on return code 0. A non-empty list marks matching current rows as uploaded but
     * does not reset rows that do not match. A null or empty list sets every current row to 0,
     * including queued ones. Only localCurrentAudioVos is walked.
     */
    private void dealSuc(AudioDataRespon audioDataRespon) {
        if (audioDataRespon == null) {
            return;
        }
        if (audioDataRespon.getRetCode().intValue() == 0) {
            ArrayList<AudioDataItem> audioList = audioDataRespon.getAudioList();
            if (audioList != null) {
                if (audioList.size() > 0) {
                    // 标记已经备份过的音频文件
                    for (LocalAudioVo audioItem : localCurrentAudioVos) {
                        if (isContain(audioItem, audioList)) {
                            audioItem.setUploadStatus(1);
                        }
                    }
                } else {
                    for (LocalAudioVo audioItem : localCurrentAudioVos) {
                        audioItem.setUploadStatus(0);
                    }
                }
            } else {
                for (LocalAudioVo audioItem : localCurrentAudioVos) {
                    audioItem.setUploadStatus(0);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void showSelItems() {
        tvShowItems.setVisibility(View.VISIBLE);
        // Reveals the filter label with a 400 ms show animation.
        AnimationUtils.showAndHiddenAnimation(tvShowItems, AnimationUtils.AnimationState.STATE_SHOW, 400);
    }

    /**
     * A row counts as backed up when any server item has the same byte length; names and paths are
     * not compared. For example, a local 3,145,728-byte file matches any server entry of 3,145,728
     * bytes.
     */
    private boolean isContain(LocalAudioVo audioItem, ArrayList<AudioDataItem> audioList) {
        for (AudioDataItem audiodataitem : audioList) {
            long fileLen = audiodataitem.getFileLen();
            if (audioItem.getFileLen() == fileLen) {
                return true;
            }
        }
        return false;
    }
    /**
     * Copies name, path and modified time from the file cache. It returns null, not an empty list,
     * for a null or empty cache.
     */
    private ArrayList<LocalAudioPo> readLocalAudio() {
        List<FileItem> fileItems = new FileCacheInfoHelper(activity).pickAudioFiles();
        if (fileItems == null) {
            return null;
        }
        if (fileItems.size() == 0) {
            return null;
        }

        ArrayList<LocalAudioPo> localAudioItems = new ArrayList<>();
        for ( FileItem fileItem : fileItems) {
            LocalAudioPo localAudioItem = new LocalAudioPo();
            String filePath = fileItem.getPath();
            String lastModified = fileItem.getLastModified();
            localAudioItem.setFileName(fileItem.getFileName());
            localAudioItem.setFilePath(filePath);
            localAudioItem.setLastModified(lastModified);
            localAudioItems.add(localAudioItem);
        }
        return localAudioItems;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes repeat events of a held menu key. Everything else goes to the normal dispatch.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled, so keys other than back do not reach the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true;
    }
    private void back() {
        // Back first leaves edit mode and closes the activity only when the top bar is hidden.
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetOperaBtn();
        } else {
            finish();
        }
    }
    /**
     * Builds one task per path that still exists. Each task has an empty cloud directory name,
     * file type 3 and initial state 3, the same code the listener uses for waiting. The batch is
     * handed to UploadMgr only if at least one task was built.
     */
    private void uploadAudio(ArrayList<String> allUploadFiles) {
        if (allUploadFiles == null) {
            return;
        }
        if (allUploadFiles.size() == 0) {
            return;
        }

        ArrayList<UploadTaskBean> uploadTasks = new ArrayList<>();
        for (String filePath : allUploadFiles) {
            File file = new File(filePath);
            if (file.exists()) {
                UploadTaskBean task = new UploadTaskBean();
                task.setCloudDirName("");
                task.setFileName(file.getName());
                task.setFilePath(filePath);
                task.setFileLen(file.length());
                task.setFileType(3);
                task.setUploadState(3);
                uploadTasks.add(task);
            }
        }
        if (uploadTasks.size() > 0) {
            UploadMgr.getInstance(activity).uploadFiles(uploadTasks);
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addUpdater in initData so the manager keeps no reference to this activity
        // after it is destroyed.
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * Each callback writes the new status to the master list first. Then, unless the "仅显示已上传"
     * filter is active, it updates the row in the current list and refreshes. Because both lists
     * hold the same objects, the second write often finds the status already set.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> queneTasks) {

            if (queneTasks == null) {
                return;
            }

            //更新上传状态
            for (UploadTaskBean task : queneTasks) {
                String filePath = task.getFilePath();

                int childSel = findFileItemIndex(localAllAudioVos, filePath);
                if (childSel >= 0) {
                    LocalAudioVo localChildVo = localAllAudioVos.get(childSel);
                    localChildVo.setUploadStatus(3);//等待上传
                }
            }

            //显示已上传的位置不用更新
            String operaType = tvShowItems.getText().toString();
            // In the uploaded-only view this returns before any refresh, so the status written
            // above shows up only after the list is redrawn for another reason.
            if (operaType.equals("仅显示已上传")) {

                return;
            }

            boolean needUpdateUI = false;
            for (UploadTaskBean task : queneTasks) {
                String filePath = task.getFilePath();
                int childSel = findFileItemIndex(localCurrentAudioVos, filePath);
                if (childSel >= 0) {
                    LocalAudioVo localChildVo = localCurrentAudioVos.get(childSel);
                    localChildVo.setUploadStatus(3);//等待上传
                    needUpdateUI = true;
                }
            }

            if (needUpdateUI) {
                adapter.notifyDataSetChanged();
            }
        }
        @Override
        public void onFileUploadUploading(UploadTaskBean uploadingTask, int progress) {

            if (uploadingTask == null) {
                return;
            }

            //更新上传状态
            int oldStatus = -1;
            int childSel = findFileItemIndex(
                    localAllAudioVos, uploadingTask.getFilePath());
            if (childSel >= 0) {
                LocalAudioVo childVo = localAllAudioVos.get(childSel);
                oldStatus = childVo.getUploadStatus();
                childVo.setUploadStatus(2);//正在上传
            }

            //显示已上传的位置不用更新
            String operaType = tvShowItems.getText().toString();
            if (operaType.equals("仅显示已上传")) {
                return;
            }

            int findFileItemIndex = findFileItemIndex(
                    localCurrentAudioVos, uploadingTask.getFilePath());
            if (findFileItemIndex >= 0) {

                LocalAudioVo backupPicVo = localCurrentAudioVos.get(findFileItemIndex);
                // The row was already set to 2 above, so when it was found in the master list the
                // status from before that write decides. The list then refreshes only on the first
                // progress event. For example, status 3 followed by progress 10 refreshes, and
                // progress 20 sees an old status of 2 and skips.
                int sel = childSel >= 0 ? oldStatus : backupPicVo.getUploadStatus();
                if (sel != 2) {
                    backupPicVo.setUploadStatus(2);// 更新上传状态;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean removedTask) {

            if (removedTask == null) {
                return;
            }

            //更新上传状态
            int childSel = findFileItemIndex(localAllAudioVos,
                    removedTask.getFilePath());
            if (childSel >= 0) {
                LocalAudioVo childVo = localAllAudioVos.get(childSel);
                // A removed task takes the row back to 0, not to its status from before it was
                // queued.
                childVo.setUploadStatus(0);//未上传
            }

            //显示已上传的位置不用更新
            String operaType = tvShowItems.getText().toString();
            if (operaType.equals("仅显示已上传")) {
                return;
            }

            int findFileItemIndex = findFileItemIndex(localCurrentAudioVos,
                    removedTask.getFilePath());
            if (findFileItemIndex >= 0) {
                LocalAudioVo backupPicVo = localCurrentAudioVos.get(findFileItemIndex);
                backupPicVo.setUploadStatus(0);// 更新上传状态;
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
        public void onFileUploadSuccessed(UploadTaskBean currentUploadingTask) {

            if (currentUploadingTask == null) {
                return;
            }

            //更新上传状态
            int childSel = findFileItemIndex(localAllAudioVos,
                    currentUploadingTask.getFilePath());
            if (childSel >= 0) {
                LocalAudioVo childVo = localAllAudioVos.get(childSel);
                // Status 1 set here is what showUploadedAudio filters on and what uploadAudio
                // skips.
                childVo.setUploadStatus(1);//已上传
            }

            //显示已上传的位置不用更新
            String operaType = tvShowItems.getText().toString();
            if (operaType.equals("仅显示已上传")) {
                return;
            }

            int findFileItemIndex = findFileItemIndex(localCurrentAudioVos,
                    currentUploadingTask.getFilePath());
            if (findFileItemIndex >= 0) {

                LocalAudioVo backupPicVo = localCurrentAudioVos.get(findFileItemIndex);
                backupPicVo.setUploadStatus(1);// 更新上传状态
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadFailed(UploadTaskBean uploadingTask) {

            if (uploadingTask == null) {
                return;
            }

            //更新上传状态
            int childSel = findFileItemIndex(localAllAudioVos,
                    uploadingTask.getFilePath());
            if (childSel >= 0) {
                LocalAudioVo childVo = localAllAudioVos.get(childSel);
                // Status 4 keeps the row in the not-uploaded view, so it can be selected again.
                childVo.setUploadStatus(4);//上传失败
            }

            //显示已上传的位置不用更新
            String operaType = tvShowItems.getText().toString();
            if (operaType.equals("仅显示已上传")) {
                return;
            }

            int findFileItemIndex = findFileItemIndex(localCurrentAudioVos, uploadingTask.getFilePath());
            if (findFileItemIndex >= 0) {
                LocalAudioVo backupPicVo = localCurrentAudioVos.get(findFileItemIndex);
                backupPicVo.setUploadStatus(4);// 更新上传状态;
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Exact, case-sensitive path match that returns the first index found. A null path, a null
     * list, an empty list or no match all give -1, which every caller checks before indexing.
     */
    private int findFileItemIndex(ArrayList<LocalAudioVo> taskVos, String filePath) {

        if (filePath == null) {
            return -1;
        }

        if (taskVos == null) {
            return -1;
        }

        if (taskVos != null) {
            if (taskVos.size() > 0) {
                for (int i = 0; i < taskVos.size(); i++) {
                    LocalAudioVo localAudioVo = taskVos.get(i);
                    String path = localAudioVo.getPath();
                    if (path != null) {
                        if (path.equals(filePath)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

}
