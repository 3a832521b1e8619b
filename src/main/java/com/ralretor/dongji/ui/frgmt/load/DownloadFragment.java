/*
 * Shows the app's download tasks in two sections, unfinished and completed, and keeps both in step
 * with the download manager. On first view creation it reads the manager's running, paused,
 * waiting and failed task lists and the stored completion records into two item lists, builds
 * adapters over them, and registers a status updater. That updater's callbacks change an item's
 * status, percent or size, or move a finished task to the head of the completed list. The
 * unfinished list lives inside a header view attached to the completed ListView, so both scroll as
 * one. Batch selection state, the select and showChk flags on every item, is shared by both lists
 * and driven through the hosting TranslateListActivity.
 */
package com.ralretor.dongji.ui.frgmt.load;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.vo.download.DownloadCompletedFile;
import com.ralretor.dongji.model.bean.vo.download.DownloadingFile;
import com.ralretor.dongji.model.db.download.DownloadRecService;
import com.ralretor.dongji.model.db.po.DownloadRec;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.ui.activity.TranslateListActivity;
import com.ralretor.dongji.ui.adapter.download.DownloadedFileListAdapter;
import com.ralretor.dongji.ui.adapter.download.DownloadingFileListAdapter;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a TranslateListActivity, because onCreateView casts getActivity() to
 * it. Batch mode, counts and the reset of the selection UI are all delegated to that activity.
 */
public class DownloadFragment extends Fragment {

    /**
     * Root view, inflated once and then reused on later onCreateView calls. Because of that reuse,
     * the lists, adapters and updater registration survive the fragment's view being torn down and
     * rebuilt.
     */
    private View view;

    private RelativeLayout rlDownloading;
    private TextView tvDownloadingNum;

    private RelativeLayout rlDownloaded;
    private TextView tvDownloadedNum;

    /**
     * Both adapters are created only in initData and only when their data exists. Every
     * notifyDataSetChanged call on them assumes initData has already built the matching adapter.
     */
    private DownloadingFileListAdapter downloadingFileListAdapter;
    private DownloadedFileListAdapter downloadedFileListAdapter;

    /**
     * lvDownloadingItems sits inside headerView, while lvDownloadedItems is in the fragment
     * layout. The first list is therefore nested as a header row of the second.
     */
    private ListView lvDownloadingItems;
    private ListView lvDownloadedItems;
    // 正在下载,未下载完成的任务
    private ArrayList<DownloadingFile> downloadingItems;
    // 下载完成的任务
    private ArrayList<DownloadCompletedFile> downloadCompletedItems;

    private ImageView ivEmpty;
    private TextView  tvEmpty;

    /**
     * Holds both section titles and the unfinished ListView. It is attached to lvDownloadedItems
     * as a non-selectable header, so it occupies adapter position 0 of that list.
     */
    private View headerView;

    private TranslateListActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, data loading and updater registration run only on the first call. The updater
        // is therefore added once and is removed only in onDestroy.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.frgmt_download_list, container, false);
            activity = (TranslateListActivity) getActivity();

            initView();
            initData();
            // 监听下载状态变化
            DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);

        } else {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before being returned again. Without this, the framework would reject
            // re-adding it.
            ViewGroup parent = (ViewGroup) this.view.getParent();
            if (parent != null) {
                parent.removeView(this.view);
            }
        }
        return this.view;
    }

    private void initView() {
        // Inflated with a null parent because it is later handed to addHeaderView. findView reads
        // most of its widgets from this header rather than from the root view.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_lv_download, null);

        findView();
        setListener();

        // On system version 21 and above, both lists get the trans drawable as their item selector
        // instead of the default one.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvDownloadingItems.setSelector(R.drawable.trans);
            lvDownloadedItems.setSelector(R.drawable.trans);
        }
    }

    /**
     * Only forwards to the superclass. Visibility changes do not reload or refresh any list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Both loaders must run before any visibility decision, because the choice between list and
     * empty layout depends on both item lists together.
     */
    private void initData() {
        initDownloadingFileData();
        initDownloadCompletedFileData();
        boolean bShowList = false;
        if (downloadingItems != null && downloadingItems.size() > 0) {
            rlDownloading.setVisibility(View.VISIBLE);
            tvDownloadingNum.setText("(" + downloadingItems.size() + ")");

            downloadingFileListAdapter = new DownloadingFileListAdapter(this, downloadingItems);
            lvDownloadingItems.setAdapter(downloadingFileListAdapter);
            lvDownloadingItems.setVisibility(View.VISIBLE);

            // A ListView nested in another list's header does not size itself to its rows. Its
            // height is therefore recomputed from its children here and after every removal.
            ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvDownloadingItems);
            
            bShowList = true;
        } else {
            rlDownloading.setVisibility(View.GONE);
            lvDownloadingItems.setVisibility(View.GONE);
        }

        if (downloadCompletedItems != null && downloadCompletedItems.size() > 0) {
            rlDownloaded.setVisibility(View.VISIBLE);
            tvDownloadedNum.setText("(" + downloadCompletedItems.size() + ")");

            bShowList = true;
        } else {
            rlDownloaded.setVisibility(View.GONE);
        }
        
        // The completed list gets the header and an adapter whenever either section has items,
        // since the unfinished section only shows through that header. For example, two running
        // tasks and zero completed still produce a completed ListView showing only its header.
        if (bShowList) {
        	lvDownloadedItems.addHeaderView(headerView, null, false);
            downloadedFileListAdapter = new DownloadedFileListAdapter(this, downloadCompletedItems);
            lvDownloadedItems.setAdapter(downloadedFileListAdapter);
        } else {
        	showEmptyLayout();
        	lvDownloadedItems.setVisibility(View.GONE);
        }
    }

    // 获取正在下载的数据
    private void initDownloadingFileData() {
        // 获取正在下载的任务列表
        List<DownloadEntity> downloadEntityList = DownloadMgr.getImpl()
                .getDownloadingList(false);
        // 获取等待下载的任务列表
        List<DownloadEntity> downloadWaitingEntityList = DownloadMgr
                .getImpl().getWaitingDownloadList();
        // 获取暂停下载的任务列表
        List<DownloadEntity> downloadPauseEntityList = DownloadMgr.getImpl()
                .getDownloadPauseList();
        // 获取失败的任务列表
        List<DownloadEntity> downloadFailEntityList = DownloadMgr.getImpl()
                .getDownloadFailList();

        // The list is rebuilt from scratch on every call. The four manager lists are then merged
        // in a fixed order: running, paused, waiting, failed.
        downloadingItems = new ArrayList<>();

        // 设置下载中的列表
        if (downloadEntityList != null && downloadEntityList.size() > 0) {
            for (DownloadEntity entity : downloadEntityList) {
                String fileTrueName = entity.getFileName();
                String filePath = entity.getFilePath();
                String downUrl = entity.getUrl();
                // Deduplicates by download URL against the rows already added. If one URL shows up
                // both in the running list and the failed list, only the running row with status 2
                // is kept, because running entries are added first.
                if (isContainDownloadingFile(downUrl)) {
                    continue;
                }

                // Size and created time come from the partial file on disk. If no regular file
                // exists yet at filePath, both stay empty strings and the row shows no size or
                // time.
                File downloadFile = new File(filePath);
                String fileSize = "";
                String taskCreatedTime = "";
                if (downloadFile.exists() && downloadFile.isFile()) {
                    fileSize = FileSizeUtil.formetFileSize(downloadFile.length());
                    long lastDate = downloadFile.lastModified();
                    // 最后修改日期，可以作为创建时间
                    taskCreatedTime = TimeUtil.formatLastModified(lastDate);
                }

                DownloadingFile downloadingFile = new DownloadingFile();
                downloadingFile.setFileServerName(fileTrueName);
                downloadingFile.setFileShowName(fileTrueName);

                // 选中的用于批量删除
                downloadingFile.setSelect(true);
                // 不显示选择框
                downloadingFile.setShowChk(false);
                // 文件保存路径
                downloadingFile.setFilePath(filePath);
                downloadingFile.setTaskCreatedTime(taskCreatedTime);
                downloadingFile.setFileSize(fileSize);
                // 指定下载地址
                downloadingFile.setDownUrl(downUrl);
                // 下载进度
                downloadingFile.setPercent(0);
                // 下载状态值: 0未下载,1下载完成,2下载进行中,3任务等待下载,4任务失败,5任务暂停下载
                downloadingFile.setDownloadStatus(2);
                // 下载任务的唯一标识
                downloadingFile.setTaskId(entity.getId());

                downloadingItems.add(downloadingFile);
            }
        }

        // 下载暂停的文件
        if (downloadPauseEntityList != null && downloadPauseEntityList.size() > 0) {
            for (DownloadEntity entity : downloadPauseEntityList) {
                String fileTrueName = entity.getFileName();
                String filePath = entity.getFilePath();
                String downUrl = entity.getUrl();
                if (isContainDownloadingFile(downUrl)) {
                    continue;
                }

                File downloadFile = new File(filePath);
                String fileSize = "";
                String taskCreatedTime = "";
                if (downloadFile.exists() && downloadFile.isFile()) {
                    fileSize = FileSizeUtil.formetFileSize(downloadFile.length());
                    long lastDate = downloadFile.lastModified();
                    // 最后修改日期，可以作为创建时间
                    taskCreatedTime = TimeUtil.formatLastModified(lastDate);
                }

                DownloadingFile downloadingFile = new DownloadingFile();
                downloadingFile.setFileServerName(fileTrueName);
                downloadingFile.setFileShowName(fileTrueName);

                // 选中的用于批量删除
                downloadingFile.setSelect(true);
                // 不显示选择框
                downloadingFile.setShowChk(false);
                // 文件保存路径
                downloadingFile.setFilePath(filePath);

                downloadingFile.setTaskCreatedTime(taskCreatedTime);
                downloadingFile.setFileSize(fileSize);
                // 指定下载地址
                downloadingFile.setDownUrl(downUrl);
                // 下载进度
                downloadingFile.setPercent(0);
                // 下载状态值: 0未下载,1下载完成,2下载进行中,3任务等待下载,4任务失败,5任务暂停下载
                downloadingFile.setDownloadStatus(5);
                // 下载任务的唯一标识
                downloadingFile.setTaskId(entity.getId());

                downloadingItems.add(downloadingFile);
            }
        }

        // 下载等待的文件
        if (downloadWaitingEntityList != null && downloadWaitingEntityList.size() > 0) {
            for (DownloadEntity entity : downloadWaitingEntityList) {
                String fileTrueName = entity.getFileName();
                String filePath = entity.getFilePath();
                String downUrl = entity.getUrl();
                if (isContainDownloadingFile(downUrl)) {
                    continue;
                }

                File downloadFile = new File(filePath);
                String fileSize = "";
                String taskCreatedTime = "";
                if (downloadFile.exists() && downloadFile.isFile()) {
                    fileSize = FileSizeUtil.formetFileSize(downloadFile.length());
                    long lastDate = downloadFile.lastModified();
                    // 最后修改日期，可以作为创建时间
                    taskCreatedTime = TimeUtil.formatLastModified(lastDate);
                }

                DownloadingFile downloadingFile = new DownloadingFile();
                downloadingFile.setFileServerName(fileTrueName);
                downloadingFile.setFileShowName(fileTrueName);

                // 选中的用于批量删除
                downloadingFile.setSelect(true);
                // 不显示选择框
                downloadingFile.setShowChk(false);
                // 文件保存路径
                downloadingFile.setFilePath(filePath);

                downloadingFile.setTaskCreatedTime(taskCreatedTime);
                downloadingFile.setFileSize(fileSize);
                // 指定下载地址
                downloadingFile.setDownUrl(downUrl);
                // 下载进度
                downloadingFile.setPercent(0);
                // 下载状态值: 0未下载,1下载完成,2下载进行中,3任务等待下载,4任务失败,5任务暂停下载
                downloadingFile.setDownloadStatus(3);
                // 下载任务的唯一标识
                downloadingFile.setTaskId(entity.getId());

                downloadingItems.add(downloadingFile);
            }
        }

        // 下载失败的文件
        if (downloadFailEntityList != null && downloadFailEntityList.size() > 0) {
            for (DownloadEntity entity : downloadFailEntityList) {
                String fileTrueName = entity.getFileName();
                String filePath = entity.getFilePath();
                String downUrl = entity.getUrl();
                if (isContainDownloadingFile(downUrl)) {
                    continue;
                }

                File downloadFile = new File(filePath);
                String fileSize = "";
                String taskCreatedTime = "";
                if (downloadFile.exists() && downloadFile.isFile()) {
                    fileSize = FileSizeUtil.formetFileSize(downloadFile.length());
                    long lastDate = downloadFile.lastModified();
                    // 最后修改日期，可以作为创建时间
                    taskCreatedTime = TimeUtil.formatLastModified(lastDate);
                }

                DownloadingFile downloadingFile = new DownloadingFile();
                downloadingFile.setFileServerName(fileTrueName);
                downloadingFile.setFileShowName(fileTrueName);

                // 选中的用于批量删除
                downloadingFile.setSelect(true);
                // 不显示选择框
                downloadingFile.setShowChk(false);
                // 文件保存路径
                downloadingFile.setFilePath(filePath);

                downloadingFile.setTaskCreatedTime(taskCreatedTime);
                downloadingFile.setFileSize(fileSize);
                // 指定下载地址
                downloadingFile.setDownUrl(downUrl);
                // 下载进度
                downloadingFile.setPercent(0);
                // 下载状态值: 0未下载,1下载完成,2下载进行中,3任务等待下载,4任务失败,5任务暂停下载
                downloadingFile.setDownloadStatus(4);
                // 下载任务的唯一标识
                downloadingFile.setTaskId(entity.getId());

                downloadingItems.add(downloadingFile);
            }
        }

    }

    // 获取已经下载完成的数据
    private void initDownloadCompletedFileData() {
        // Completed items come from stored download records, not from the download manager, so
        // they survive the manager forgetting a task.
        downloadCompletedItems = new ArrayList<>();
        ArrayList<DownloadRec> findAllDownloadRecs = new DownloadRecService(activity)
                .findAllDownloadRec();
        if (findAllDownloadRecs != null && findAllDownloadRecs.size() > 0) {
            for (DownloadRec downloadRec : findAllDownloadRecs) {
                String fileTrueName = downloadRec.getFileName();
                String filePath = downloadRec.getFilePath();
                long downTime = downloadRec.getDownloadTime();

                File downloadFile = new File(filePath);
                // A record whose file is missing or is not a regular file is skipped. It is not
                // shown, but its stored record is not deleted here.
                if (downloadFile.exists() && downloadFile.isFile()) {
                    String fileSize = FileSizeUtil.formetFileSize(downloadFile.length());
                    // The record's completion time is formatted once and used both as the
                    // created-time text and as the download date.
                    String downDate = TimeUtil.formatLastModified(downTime);

                    DownloadCompletedFile downloadCompletedFile = new DownloadCompletedFile();
                    downloadCompletedFile.setFileShowName(fileTrueName);
                    downloadCompletedFile.setSelect(true);
                    downloadCompletedFile.setShowChk(false);
                    downloadCompletedFile.setFilePath(filePath);
                    downloadCompletedFile.setDownTime(downTime);
                    downloadCompletedFile.setTaskCreatedTime(downDate);
                    downloadCompletedFile.setFileSize(fileSize);

                    downloadCompletedFile.setDownDate(downDate);

                    downloadCompletedItems.add(downloadCompletedFile);
                }
            }
        }
        // The sorted result replaces the field, so the adapter built afterwards in initData wraps
        // the ordered list rather than the unsorted one.
        downloadCompletedItems = ObjSortTool.sortDownloadedFiles(downloadCompletedItems);
    }

    /**
     * Linear scan with equals on each row's URL. Every row built by the loaders has its URL set
     * from its entity before it is added, and the first match ends the search.
     */
    private boolean isContainDownloadingFile(String targetFileUrl) {
        if (downloadingItems == null) {
            return false;
        }

        for (DownloadingFile downloadingFile : downloadingItems) {
            if (downloadingFile.getDownUrl().equals(targetFileUrl)) {
                return true;
            }
        }

        return false;
    }

    // 通知任务启动状态
    private void notifyStartedPercent(long taskId, int percent) {
        // Called from taskStart. The task is marked running at the given percent, which that
        // callback always passes as 0.
        if (downloadingItems == null) {
            return;
        }

        if (downloadingItems.size() == 0) {
            return;
        }

        // 找到此任务在ListView中的位置
        int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
        if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
            return;
        }

        downloadingItems.get(selectedItemIndex).setPercent(percent);
        downloadingItems.get(selectedItemIndex).setDownloadStatus(2);

        downloadingFileListAdapter.notifyDataSetChanged();
    }

    // 通知下载百分比发生变化
    private void notifyDownloadingPercent(long taskId, int percent, long fileSize) {
        if (downloadingItems == null) {
            return;
        }

        if (downloadingItems.size() == 0) {
            return;
        }

        // Each running tick overwrites percent, forces status 2 and reformats the size the manager
        // now reports. A task that was shown as waiting or paused therefore flips back to running
        // on its first progress event.
        int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
        if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
            return;
        }

        downloadingItems.get(selectedItemIndex).setPercent(percent);
        downloadingItems.get(selectedItemIndex).setDownloadStatus(2);
        downloadingItems.get(selectedItemIndex).setFileSize(FileSizeUtil.formetFileSize(fileSize));

        downloadingFileListAdapter.notifyDataSetChanged();
    }

    // 下载状态监听
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void onPre(DownloadTask task) {
            // onPre, taskResume and onWait all route to the same waiting update, so each of these
            // events shows status 3 with the latest size.
            long fileSize = task.getDownloadEntity().getFileSize();
            long taskId = task.getDownloadEntity().getId();
            notifyDownloadingTaskWaiting(taskId, fileSize);
        }

        @Override
        public void taskStart(DownloadTask task) {
            long taskId = task.getDownloadEntity().getId();
            notifyStartedPercent(taskId, 0);
        }

        @Override
        public void taskResume(DownloadTask task) {
            long fileSize = task.getDownloadEntity().getFileSize();
            long taskId = task.getDownloadEntity().getId();
            notifyDownloadingTaskWaiting(taskId, fileSize);
        }


        @Override
        public void running(DownloadTask task) {
            long fileSize = task.getDownloadEntity().getFileSize();
            int percent = task.getDownloadEntity().getPercent();
            long taskId = task.getDownloadEntity().getId();
            notifyDownloadingPercent(taskId, percent, fileSize);
        }

        @Override
        public void taskComplete(DownloadTask task) {
        	long taskId = task.getDownloadEntity().getId();
            notifyTaskCompleted(taskId);
        }

        @Override
        public void taskFail(DownloadTask task) {
            if (task == null) {
                return;
            }

            long taskId = task.getDownloadEntity().getId();
            notifyDownloadingTaskFail(taskId);
        }

        @Override
        public void taskCancel(DownloadTask task) {
            // Unlike the other callbacks, cancellation removes the row outright and updates the
            // unfinished count. It also hides the section when no unfinished rows remain.
            long taskId = task.getDownloadEntity().getId();

            // 找到此任务在ListView中的位置
            int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
            if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
                return;
            }

            downloadingItems.remove(selectedItemIndex);
            downloadingFileListAdapter.notifyDataSetChanged();
            // Removing a row shrinks the nested list, so its height must be recomputed or an empty
            // gap stays in the header.
            ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvDownloadingItems);

            if (downloadingItems.size() == 0) {
                rlDownloading.setVisibility(View.GONE);
                lvDownloadingItems.setVisibility(View.GONE);
            } else {
                tvDownloadingNum.setText("(" + downloadingItems.size() + ")");
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            long fileSize = task.getDownloadEntity().getFileSize();
            long taskId = task.getDownloadEntity().getId();

            notifyDownloadingTaskWaiting(taskId, fileSize);
        }

        @Override
        public void taskStop(DownloadTask task) {
            long fileSize = task.getDownloadEntity().getFileSize();
            long taskId = task.getDownloadEntity().getId();

            notifyDownloadingTaskPause(taskId, fileSize);
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the updater added in onCreateView so the manager stops calling into this
        // fragment and its views.
        super.onDestroy();

        // 注销下载监听
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
    }

    // 通知任务处于等待下载状态了
    private void notifyDownloadingTaskWaiting(long taskId, long fileSize) {
        if (downloadingItems == null || downloadingItems.size() <= 0) {
            return;
        }

        // 找到此任务在ListView中的位置
        int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
        if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
            return;
        }

        // Status 3 is set even when the task was running before, because the caller passes every
        // pre, resume and wait event through here.
        downloadingItems.get(selectedItemIndex).setDownloadStatus(3);
        downloadingItems.get(selectedItemIndex).setFileSize(FileSizeUtil.formetFileSize(fileSize));

        downloadingFileListAdapter.notifyDataSetChanged();
    }

    // 通知任务下载失败了
    private void notifyDownloadingTaskFail(long taskId) {
        if (downloadingItems == null || downloadingItems.size() <= 0) {
            return;
        }

        // 找到此任务在ListView中的位置
        int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
        if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
            return;
        }

        downloadingItems.get(selectedItemIndex).setDownloadStatus(4);

        downloadingFileListAdapter.notifyDataSetChanged();
    }

    // 通知下载任务暂停下载了
    private void notifyDownloadingTaskPause(long taskId, long fileSize) {
        if (downloadingItems == null || downloadingItems.size() <= 0) {
            return;
        }

        // 找到此任务在ListView中的位置
        int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
        if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
            return;
        }

        downloadingItems.get(selectedItemIndex).setDownloadStatus(5);
        downloadingItems.get(selectedItemIndex).setFileSize(FileSizeUtil.formetFileSize(fileSize));

        downloadingFileListAdapter.notifyDataSetChanged();
    }

    // 通知任务下载完成了
    private void notifyTaskCompleted(long taskId) {
        // 处于下载中的任务位置
        int selectedItemIndex = findDownloadingFileIndexByTaskId(taskId);
        if (selectedItemIndex < 0 || selectedItemIndex >= downloadingItems.size()) {
            return;
        }

        // 下载完成的任务到 已下载中
        DownloadingFile downloadingFile = downloadingItems.get(selectedItemIndex);

        DownloadCompletedFile downloadCompletedFile = new DownloadCompletedFile();
        downloadCompletedFile.setFileShowName(downloadingFile.getFileShowName());
        downloadCompletedFile.setSelect(downloadingFile.isSelect());
        downloadCompletedFile.setShowChk(downloadingFile.isShowChk());
        downloadCompletedFile.setFilePath(downloadingFile.getFilePath());

        // The completion time is taken from the device clock at the moment of the callback, not
        // from the stored record, and also becomes the displayed download date.
        long downTime = System.currentTimeMillis();
        downloadCompletedFile.setDownTime(downTime);

        downloadCompletedFile.setTaskCreatedTime(downloadingFile.getTaskCreatedTime());
        downloadCompletedFile.setFileSize(downloadingFile.getFileSize());

        String downDate = TimeUtil.formatLastModified(downTime);
        downloadCompletedFile.setDownDate(downDate);

        // 放到已下载完成的任务里面
        downloadCompletedItems.add(0, downloadCompletedFile);

        // 移除下载中的任务
        downloadingItems.remove(selectedItemIndex);
        downloadingFileListAdapter.notifyDataSetChanged();
        ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvDownloadingItems);

        // The completed adapter must be refreshed as well, since the same item is now in its
        // backing list.
        downloadedFileListAdapter.notifyDataSetChanged();

        if (downloadingItems.size() == 0) {
            rlDownloading.setVisibility(View.GONE);
            lvDownloadingItems.setVisibility(View.GONE);
        } else {
            tvDownloadingNum.setText("(" + downloadingItems.size() + ")");
        }

        // The completed section may have been hidden when the screen opened with no completed
        // items. The first finished task makes it visible.
        if (rlDownloaded.getVisibility() == View.GONE) {
            rlDownloaded.setVisibility(View.VISIBLE);
        }
        tvDownloadedNum.setText("(" + downloadCompletedItems.size() + ")");
    }

    // 根据任务的taskId来查找处于下载列表中的文件的位置
    private int findDownloadingFileIndexByTaskId(long taskId) {
        // Returns the position of the first row with a matching task id, or -1 when the list is
        // null, empty or has no match. For ids 7, 9 and 12, looking up 9 returns 1.
        if (downloadingItems == null) {
            return -1;
        }

        if (downloadingItems.size() == 0) {
            return -1;
        }

        for (int i = 0; i < downloadingItems.size(); i++) {
            DownloadingFile downloadingFile = downloadingItems.get(i);
            long itemTaskId = downloadingFile.getTaskId();
            if (itemTaskId == taskId) {
                return i;
            }
        }

        return -1;
    }

    // 全选下载任务
    public int selAll() {
        int count = 0;
        if (downloadingItems != null && downloadingItems.size() > 0) {
            for (DownloadingFile downloadingFile : downloadingItems) {
                downloadingFile.setSelect(true);
                downloadingFile.setShowChk(true);
            }
            downloadingFileListAdapter.notifyDataSetChanged();
            count += downloadingItems.size();
        }

        if (downloadCompletedItems != null && downloadCompletedItems.size() > 0) {
            for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                downloadCompletedFile.setSelect(true);
                downloadCompletedFile.setShowChk(true);
            }
            downloadedFileListAdapter.notifyDataSetChanged();

            count += downloadCompletedItems.size();
        }

        return count;
    }

    // 取消全选
    public int cancelSelAll() {
        int count = 0;
        if (downloadingItems != null && downloadingItems.size() > 0) {
            for (DownloadingFile downloadingFile : downloadingItems) {
                downloadingFile.setSelect(false);
                downloadingFile.setShowChk(true);
            }
            downloadingFileListAdapter.notifyDataSetChanged();

            count += downloadingItems.size();
        }

        if (downloadCompletedItems != null && downloadCompletedItems.size() > 0) {
            for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                downloadCompletedFile.setSelect(false);
                downloadCompletedFile.setShowChk(true);
            }
            downloadedFileListAdapter.notifyDataSetChanged();

            count += downloadCompletedItems.size();
        }

        return count;
    }

    // 删除指定 任务 包括 下载中 及 已下载的
    public void delTask() {
        if (downloadingItems != null && downloadingItems.size() > 0) {
            for (DownloadingFile downloadingFile : downloadingItems) {
                if (!downloadingFile.isShowChk()) {
                    continue;
                }
                if (!downloadingFile.isSelect()) {
                    continue;
                }
                long taskId = downloadingFile.getTaskId();
                DownloadMgr.getImpl().cancelTask(taskId);
            }
        }

        if (downloadCompletedItems != null && downloadCompletedItems.size() > 0) {
            // 已下载完成的需要删除下载记录
            ArrayList<DownloadCompletedFile> delDownloadCompleteFils = new ArrayList<>();
            for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                if (!downloadCompletedFile.isSelect()) {
                    continue;
                }
                delDownloadCompleteFils.add(downloadCompletedFile);
            }

            if (delDownloadCompleteFils.size() > 0) {
                DownloadRecService downloadRecService = new DownloadRecService(activity);
                for (DownloadCompletedFile downloadCompletedFile : delDownloadCompleteFils) {
                    String filePath = downloadCompletedFile.getFilePath();

                    downloadRecService.deleteRecByFilePath(filePath);
                }
                downloadCompletedItems.removeAll(delDownloadCompleteFils);
                downloadedFileListAdapter.notifyDataSetChanged();
                tvDownloadedNum.setText("(" + downloadCompletedItems.size() + ")");
            }
        }

        // The activity is reset first. The empty layout is then chosen from both lists, since the
        // header holding the unfinished section lives in lvDownloadedItems.
        activity.resetDefStatus();
		
        if ((downloadingItems == null || downloadingItems.size() <= 0)
        		&& (downloadCompletedItems == null || downloadCompletedItems.size() <= 0)) {
        	lvDownloadedItems.setVisibility(View.GONE);
        	
        	showEmptyLayout();
        } else {
        	lvDownloadedItems.setVisibility(View.VISIBLE);
        	
        	hideEmptyLayout();
        }
    }

    private void findView() {
        // The unfinished widgets and the section titles come from headerView, while the completed
        // list and the empty-state views come from the root view. It must run after both are
        // inflated.
        rlDownloading = (RelativeLayout) headerView.findViewById(R.id.rl_downloading);
        tvDownloadingNum = (TextView) headerView.findViewById(R.id.tv_downloading_num);
        lvDownloadingItems = (ListView) headerView.findViewById(R.id.lv_downloading_items);

        rlDownloaded = (RelativeLayout) headerView.findViewById(R.id.rl_downloaded);
        tvDownloadedNum = (TextView) headerView.findViewById(R.id.tv_downloaded_num);
        lvDownloadedItems = (ListView) view.findViewById(R.id.lv_downloaded_items);
        
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
    }
    
    /**
     * Hides both ListViews and shows the empty image and text. hideEmptyLayout only hides the
     * empty views, so callers set list visibility themselves.
     */
    private void showEmptyLayout() {
    	ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
        lvDownloadingItems.setVisibility(View.GONE);
    	lvDownloadedItems.setVisibility(View.GONE);
    }
    
    private void hideEmptyLayout() {
    	ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void setListener() {
        // 下载中
        lvDownloadingItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside batch mode a tap here does nothing. Inside it, the tapped row's
                // selection is toggled and the activity receives the total row count and the
                // selected count.
                if (activity.isBatchMode()) {
                    boolean isSel = downloadingItems.get(position).isSelect();
                    if (isSel) {
                        downloadingItems.get(position).setSelect(false);
                    } else {
                        downloadingItems.get(position).setSelect(true);
                    }

                    downloadingFileListAdapter.notifyDataSetChanged();

                    int count = 0;

                    if (downloadingItems != null) {
                        count += downloadingItems.size();
                    }

                    if (downloadCompletedItems != null) {
                        count += downloadCompletedItems.size();
                    }

                    activity.setCount(count, countSelItems());
                }
            }

        });

        // A long press toggles batch mode. When batch mode is already on, it asks the activity to
        // reset. Otherwise every row in both lists shows its checkbox, unselected, except the
        // pressed row, and the activity is told one item is selected.
        lvDownloadingItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int count = 0;
                if (activity.isBatchMode()) {
                    activity.resetDefStatus();
                } else {
                    // 开启批量处理模式
                    // 恢复默认选状态
                    for (DownloadingFile downloadingFile : downloadingItems) {
                        downloadingFile.setShowChk(true);
                        downloadingFile.setSelect(false);
                    }

                    downloadingItems.get(position).setSelect(true);
                    count += downloadingItems.size();

                    if (downloadCompletedItems != null && downloadCompletedItems.size() > 0) {
                        for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                            downloadCompletedFile.setShowChk(true);
                            downloadCompletedFile.setSelect(false);
                        }
                        count += downloadCompletedItems.size();
                    }

                    downloadingFileListAdapter.notifyDataSetChanged();
                    downloadedFileListAdapter.notifyDataSetChanged();

                    activity.showBatchLayout(count, 1);
                }
                return true;
            }
        });

        // 已下载完成
        lvDownloadedItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Position 0 is the header holding the unfinished section, so list positions are
            	// shifted down by one. A tap on the header maps to -1 and is ignored.
            	position--;
            	if (position < 0) {
            		return;
            	}
                if (activity.isBatchMode()) {
                    boolean isSel = downloadCompletedItems.get(position).isSelect();
                    if (isSel) {
                        downloadCompletedItems.get(position).setSelect(false);
                    } else {
                        downloadCompletedItems.get(position).setSelect(true);
                    }

                    downloadedFileListAdapter.notifyDataSetChanged();

                    int count = 0;

                    if (downloadingItems != null) {
                        count += downloadingItems.size();
                    }

                    if (downloadCompletedItems != null) {
                        count += downloadCompletedItems.size();
                    }

                    activity.setCount(count, countSelItems());

                }
            }
        });

        lvDownloadedItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header shift as the tap handler. A long press on the third list row becomes
                // index 1 of downloadCompletedItems.
                position--;
                if (activity.isBatchMode()) {
                    activity.resetDefStatus();
                } else {
                    // 开启批量处理模式
                    // 恢复默认选状态
                    int count = 0;
                    if (downloadingItems != null && downloadingItems.size() > 0) {
                        for (DownloadingFile downloadingFile : downloadingItems) {
                            downloadingFile.setShowChk(true);
                            downloadingFile.setSelect(false);
                        }
                        downloadingFileListAdapter.notifyDataSetChanged();

                        count += downloadingItems.size();
                    }

                    // Enters batch mode from the completed side. It clears every completed
                    // selection, then selects the pressed one and reports it as the single
                    // selected item.
                    for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                        downloadCompletedFile.setShowChk(true);
                        downloadCompletedFile.setSelect(false);
                    }

                    downloadCompletedItems.get(position).setSelect(true);

                    count += downloadCompletedItems.size();

                    downloadedFileListAdapter.notifyDataSetChanged();

                    activity.showBatchLayout(count, 1);
                }
                return true;
            }
        });

    }

    /**
     * 统计选中的条目
     */
    private int countSelItems() {
        // Counts select flags in both lists. In the default mode every item has select true, so
        // the result equals the total until batch mode clears them.
        int count = 0;

        if (downloadingItems != null) {
            for (DownloadingFile downloadingFile : downloadingItems) {
                if (downloadingFile.isSelect()) {
                    count++;
                }
            }
        }

        if (downloadCompletedItems != null) {
            for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                if (downloadCompletedFile.isSelect()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * 重置默认的选择样式
     */
    public void resetDefSelModel() {
        if (downloadingItems != null && downloadingItems.size() > 0) {
            for (DownloadingFile downloadingFile : downloadingItems) {
                downloadingFile.setSelect(true);
                downloadingFile.setShowChk(false);
            }

            downloadingFileListAdapter.notifyDataSetChanged();
        }

        if (downloadCompletedItems != null && downloadCompletedItems.size() > 0) {
            for (DownloadCompletedFile downloadCompletedFile : downloadCompletedItems) {
                downloadCompletedFile.setSelect(true);
                downloadCompletedFile.setShowChk(false);
            }

            downloadedFileListAdapter.notifyDataSetChanged();
        }
    }

    // 根据taskId来暂停下载
    public void pauseTask(long taskId) {
        // These task controls only forward the id to the download manager. The rows change later,
        // when the updater receives the resulting event.
        DownloadMgr.getImpl().pauseTask(taskId);
    }

    // 根据taskId来取消下载任务
    public void removeTask(long taskId) {
        DownloadMgr.getImpl().cancelTask(taskId);
    }

    // 根据taskId来继续下载
    public void continueTask(long taskId) {
        DownloadMgr.getImpl().continueTask(taskId);
    }

    // 重试下载
    public void reTryTask(long taskId) {
        DownloadMgr.getImpl().reTryTask(taskId);
    }

    /**
     * 根据文件名解析文件的类型 1 图片 2 视频 3 文档(也是其他类型的默认值) 5 语音
     */
    private int parseFileType(String fileTrueName) {
        // Matching uses the upper-cased name, and checks run in a fixed order: document, video,
        // picture, audio. A name accepted by both the document and video checks yields 3, and a
        // name no check accepts also yields 3.
        String fileTrueNameAll = fileTrueName.toUpperCase();

        int filetype = 3;
        if (FileTypeUtil.isDocFile(fileTrueNameAll)) {
            filetype = 3;
        } else if (FileTypeUtil.isVideoFile(fileTrueNameAll)) {
            filetype = 2;
        } else if (FileTypeUtil.isPicFile(fileTrueNameAll)) {
            filetype = 1;
        } else if (FileTypeUtil.isAudioFile(fileTrueNameAll)) {
            filetype = 5;
        }

        return filetype;
    }

}
