/*
 * Lists the local Excel files in a RecyclerView, gives each one an upload status, and lets the
 * user pick files that the host LocalDocActivity collects for upload. initData runs once. It
 * builds the full list from pickExcelDocFiles and takes status from UploadMgr tasks and from the
 * activity's cloud file list. The show methods rebuild the displayed subset and bind a new adapter
 * to it. An upload listener keeps the statuses in step while an upload runs: initData registers it
 * last and onDestroy removes it. Selection taps hand file paths to the activity.
 */
package com.ralretor.dongji.ui.frgmt.localdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.bean.vo.localdoc.LocalDocFileVo;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.ui.activity.local.doc.LocalDocActivity;
import com.ralretor.dongji.ui.adapter.localdoc.LocalExcelFileListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExcelFragment extends Fragment {
    private LocalDocActivity activity;
    private View view;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private RecyclerView rvFiles;

    /**
     * Holds every existing file found by initData, in sorted order. It stays null when no files
     * were found, and then the show methods return without changing anything.
     */
    private ArrayList<LocalDocFileVo> localAllFilelist;
    /**
     * The subset bound to the adapter, and the list that the positions passed to selFile and
     * changeData index into. Its entries are the same objects as in localAllFilelist, because
     * addAll copies references, so a status set through one list is seen in the other.
     */
    private ArrayList<LocalDocFileVo> localCurrentFilelist;

    /**
     * Holds the adapter last bound to rvFiles. It is replaced each time the current list is
     * rebuilt.
     */
    private LocalExcelFileListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so initView and initData run only once. Later
        // calls first detach the kept view from its old parent, because Android will not add a
        // view that already has a parent.
        if (null == view) {
            view = inflater.inflate(R.layout.frgmt_excel, container, false);
            // The cast requires the host to be a LocalDocActivity. Its refresh flag, cloud list,
            // title string and file set are used throughout.
            activity = (LocalDocActivity) getActivity();
            initView();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        findView();
        setListener();
        rvFiles.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void showAllFile() {
        if (localAllFilelist == null) {
            return;
        }

        // Always a new ArrayList, never localAllFilelist itself, although the two share their
        // elements.
        localCurrentFilelist = new ArrayList<>();
        localCurrentFilelist.addAll(localAllFilelist);
        adapter = new LocalExcelFileListAdapter(this,
                localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    public void showUnUploadFile() {
        if (localAllFilelist == null) {
            return;
        }

        localCurrentFilelist = new ArrayList<>();

        // Keeps entries with status 0, 2, 3 or 4 and drops status 1, the value set when a file
        // matches a cloud file or its upload succeeds. Any other value falls to default and is
        // dropped.
        for (LocalDocFileVo localDocFileVo : localAllFilelist) {
            int uploadStatus = localDocFileVo.getUploadStatus();

            switch (uploadStatus) {
                case 0:
                    localCurrentFilelist.add(localDocFileVo);
                    break;
                case 3:
                    localCurrentFilelist.add(localDocFileVo);
                    break;
                case 2:
                    localCurrentFilelist.add(localDocFileVo);
                    break;
                case 1:

                    break;
                case 4:
                    localCurrentFilelist.add(localDocFileVo);
                    break;
                default:
                    break;
            }

        }


        // A new adapter is bound, not the old one notified, because the list object itself was
        // replaced.
        adapter = new LocalExcelFileListAdapter(this,
                localCurrentFilelist);
        rvFiles.setAdapter(adapter);

    }

    public void showUploadedFile() {
        if (localAllFilelist == null) {
            return;
        }

        localCurrentFilelist = new ArrayList<>();

        for (LocalDocFileVo localDocFileVo : localAllFilelist) {
            int uploadStatus = localDocFileVo.getUploadStatus();

            // The reverse of showUnUploadFile: only entries with status 1 are kept.
            switch (uploadStatus) {
                case 0:

                    break;
                case 3:

                    break;
                case 2:

                    break;
                case 1:
                    localCurrentFilelist.add(localDocFileVo);
                    break;
                case 4:

                    break;
                default:
                    break;
            }

        }


        adapter = new LocalExcelFileListAdapter(this,
                localCurrentFilelist);
        rvFiles.setAdapter(adapter);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setListener() {

    }

    /**
     * 读取本地Excel文件，构建待展示的文件列表（文件名、路径、大小、上传状态）
     */
    private void initData() {
        // A null result and an empty result both show the empty placeholders and return early.
        // This leaves localAllFilelist null and the upload listener unregistered.
        List<FileItem> fileList = new FileCacheInfoHelper(activity).pickExcelDocFiles();

        if (fileList != null) {
            if (fileList.size() == 0) {

                ivEmpt.setVisibility(View.VISIBLE);
                tvEmpt.setVisibility(View.VISIBLE);

                return;
            }
        } else {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);

            return;
        }

        ivEmpt.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.GONE);

        // The cast requires pickExcelDocFiles to return an ArrayList. Sorting happens before the
        // loop, so the display order follows the sort.
        ObjSortTool.sortLocalDocFiles((ArrayList) fileList);

        //获取上传器任务列表
        ArrayList<UploadTaskBean> uploadTasks = UploadMgr.getInstance(activity).getUploadTasks();
        // 构建数据集：遍历文件数组，有效的添加到待展示文件list
        localAllFilelist = new ArrayList<>();

        for (FileItem fileItem : fileList) {
            String filePath = fileItem.getPath();

            File file = new File(filePath);

            // Paths that no longer exist or that name a directory are skipped, so the built list
            // can be shorter than fileList.
            if (file.exists() && file.isFile()) {

                LocalDocFileVo vo = new LocalDocFileVo();


                String filName = fileItem.getFileName();
                vo.setFileName(filName);
                vo.setFilePath(filePath);

                long fileLen = file.length();
                vo.setFileLen(fileLen);

                vo.setSel(false);

                // The status starts at 0 and is overwritten in two passes: first by a matching
                // upload task, then by the cloud list. A cloud match (1) therefore wins over any
                // task state.
                vo.setUploadStatus(0);

                if (uploadTasks != null && uploadTasks.size() > 0) {
                    // There is no break after a match, so when several tasks share this path the
                    // last task's state is kept.
                    for (UploadTaskBean task : uploadTasks) {
                        if (task.getFilePath().equals(filePath)) {
                            vo.setUploadStatus(task.getUploadState());
                        }
                    }
                }

                //判断是否在已上传里面
                ArrayList<DocFileItem> cloudFileList = activity.getCloudFileList();

                if (cloudFileList != null && cloudFileList.size() > 0) {
                    for (DocFileItem docFileItem : cloudFileList) {
                        String docFileName = docFileItem.getFileOriginalName();

                        // A cloud match needs both an equal size and an equal original name. For
                        // example, a local 2048-byte file with the same name as a 4096-byte cloud
                        // file keeps its task or default status.
                        if (fileLen == docFileItem.getLen()) {

                        } else {
                            continue;
                        }

                        if (filName.equals(docFileName)) {
                            vo.setUploadStatus(1);
                        }

                    }
                }

                vo.setShowChk(false);


                localAllFilelist.add(vo);
            }
        }

        localCurrentFilelist = new ArrayList<>();
        localCurrentFilelist.addAll(localAllFilelist);

        adapter = new LocalExcelFileListAdapter(this,
                localCurrentFilelist);
        // Stable ids are set only on this first adapter, not on the ones the show methods create.
        adapter.setHasStableIds(true);
        rvFiles.setAdapter(adapter);

        UploadMgr uploadMgr = UploadMgr.getInstance(activity);
        // Registered only after both lists exist, because the callbacks look up entries in them.
        uploadMgr.addUpdater(onFileUploadStatusListener);

    }

    /**
     * 已备份后，提示数据刷新
     *
     * @param backupedFileArr 已经备份的文件
     */
    public void notifyBackupedFile(ArrayList<DocFileItem> backupedFileArr) {
        // Null or empty input, or a current list that is null or empty, returns before the adapter
        // is touched.
        if (backupedFileArr == null) {
            return;
        }

        if (backupedFileArr.size() == 0) {
            return;
        }

        if (localCurrentFilelist == null) {
            return;
        }

        if (localCurrentFilelist.size() == 0) {
            return;
        }

        for (DocFileItem docFileItem : backupedFileArr) {

            String backupedFileFullName = docFileItem.getFileOriginalName();
            long backupedFileSize = docFileItem.getLen();

            for (LocalDocFileVo localDocFileVo : localCurrentFilelist) {

                String fileFName = localDocFileVo.getFileName();
                long fileFSize = localDocFileVo.getFileLen();

                // Uses the same size-then-name rule as initData but scans only the current list.
                // Its entries are shared with localAllFilelist, so the full list sees the change
                // too.
                if (fileFSize == backupedFileSize) {

                } else {
                    continue;
                }

                if (fileFName.equals(backupedFileFullName)) {
                    localDocFileVo.setUploadStatus(1);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void selFile(int pos) {
        //同步中等待。。。
        if (activity.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        //已上传的不能选择
        if (localCurrentFilelist.get(pos).getUploadStatus() == 1) {
            return;
        }

        // The first selection switches every row of the current list into checkbox mode.
        // resetSelModel undoes this.
        localCurrentFilelist.get(pos).setSel(true);
        //上传文件
        String filePath = localCurrentFilelist.get(pos).getFilePath();

        for (LocalDocFileVo localDocFileVo : localCurrentFilelist) {
            localDocFileVo.setShowChk(true);
        }

        adapter.notifyDataSetChanged();

        activity.addFile(filePath);
    }

    public void resetDefStatus() {
        activity.resetDefStatus();
    }

    /**
     * pos indexes localCurrentFilelist. True adds the path to the activity's set and false removes
     * it. Unlike selFile, this checks neither status 1 nor the refresh flag.
     */
    public void changeData(int pos, boolean value) {
        localCurrentFilelist.get(pos).setSel(value);
        adapter.notifyDataSetChanged();

        //增减要上传的文件路径
        String filePath = localCurrentFilelist.get(pos).getFilePath();
        if (value) {
            activity.addFile(filePath);
        } else {
            activity.removeFile(filePath);
        }

    }

    private void findView() {
        rvFiles = view.findViewById(R.id.rv_files);

        ivEmpt = view.findViewById(R.id.iv_empty);
        tvEmpt = view.findViewById(R.id.tv_empty);
    }

    /**
     * Clears the selection and checkbox flags on the current list only. The activity's file set is
     * left to resetDefStatus.
     */
    public void resetSelModel() {
        if (localCurrentFilelist == null) {
            return;
        }

        if (localCurrentFilelist.size() == 0) {
            return;
        }

        for (LocalDocFileVo localDocFileVo : localCurrentFilelist) {
            localDocFileVo.setSel(false);
            localDocFileVo.setShowChk(false);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UploadMgr uploadMgr = UploadMgr.getInstance(activity);
        // Unregisters the same listener instance that initData added, so UploadMgr stops calling
        // into this fragment.
        uploadMgr.removeUpdater(onFileUploadStatusListener);
    }

    /**
     * Each status callback first updates the matching entry in localAllFilelist. Unless the
     * activity title equals a fixed string, it then updates the current list and refreshes the
     * adapter if an entry was found. Waiting sets 3, uploading 2, success 1, failure 4 and removal
     * 0.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {

        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> taskBeans) {
            if (taskBeans == null) {
                return;
            }

            for (UploadTaskBean taskBean : taskBeans) {
                int index = findFileItemIndex(localAllFilelist, taskBean.getFilePath());
                if (index >= 0) {
                    localAllFilelist.get(index).setUploadStatus(3);
                }
            }


            // When the title matches this fixed string, the callback returns without notifying the
            // adapter. The changed status shows only after a later rebind or refresh.
            if (activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")) {

                return;
            }

            boolean requireRefresh = false;

            // Several tasks can arrive in one call, and a single notifyDataSetChanged covers all
            // of them.
            for (UploadTaskBean taskBean : taskBeans) {
                int index = findFileItemIndex(localCurrentFilelist, taskBean.getFilePath());
                if (index >= 0) {
                    localCurrentFilelist.get(index).setUploadStatus(3);
                    requireRefresh = true;
                }
            }


            if (requireRefresh) {

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadUploading(UploadTaskBean taskBean, int uploadPercent) {
            if (taskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, taskBean.getFilePath());
            // Records whether this callback is the first to move the file to 2, before the status
            // is overwritten.
            boolean statusChanged = false;
            if (index >= 0) {
                statusChanged = localAllFilelist.get(index).getUploadStatus() != 2;
                localAllFilelist.get(index).setUploadStatus(2);
            }


            if (activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")) {

                return;
            }

            boolean requireRefresh = false;

            int currentIndex = findFileItemIndex(localCurrentFilelist, taskBean.getFilePath());
            if (currentIndex >= 0) {
                // The entry is shared, so after the update above the current-list status is
                // already 2 and the second test is false; statusChanged alone decides. For
                // example, the first progress call for a waiting file (3) refreshes, and later
                // calls at 2 do not, which avoids a redraw on every percent.
                if (statusChanged || localCurrentFilelist.get(currentIndex).getUploadStatus() != 2) {
                    localCurrentFilelist.get(currentIndex).setUploadStatus(2);
                    requireRefresh = true;
                }

            }


            if (requireRefresh) {

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadSuccessed(UploadTaskBean taskBean) {
            if (taskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, taskBean.getFilePath());
            if (index >= 0) {
                localAllFilelist.get(index).setUploadStatus(1);
            }


            if (activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")) {

                return;
            }

            boolean requireRefresh = false;

            int currentIndex = findFileItemIndex(localCurrentFilelist, taskBean.getFilePath());
            if (currentIndex >= 0) {
                // In an unuploaded-only view the row stays, now showing status 1, until a show
                // method rebuilds the list.
                localCurrentFilelist.get(currentIndex).setUploadStatus(1);


                requireRefresh = true;
            }


            if (requireRefresh) {

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadFailed(UploadTaskBean taskBean) {
            if (taskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, taskBean.getFilePath());
            if (index >= 0) {
                localAllFilelist.get(index).setUploadStatus(4);
            }


            if (activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")) {

                return;
            }

            boolean requireRefresh = false;

            int currentIndex = findFileItemIndex(localCurrentFilelist, taskBean.getFilePath());
            if (currentIndex >= 0) {
                localCurrentFilelist.get(currentIndex).setUploadStatus(4);


                requireRefresh = true;
            }


            if (requireRefresh) {

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean taskBean) {
            if (taskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, taskBean.getFilePath());
            if (index >= 0) {
                // Resets to 0, the same value initData gives files with no task and no cloud
                // match.
                localAllFilelist.get(index).setUploadStatus(0);
            }


            if (activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")) {

                return;
            }

            boolean requireRefresh = false;

            int currentIndex = findFileItemIndex(localCurrentFilelist, taskBean.getFilePath());
            if (currentIndex >= 0) {
                localCurrentFilelist.get(currentIndex).setUploadStatus(0);


                requireRefresh = true;
            }


            if (requireRefresh) {

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAllFileUploadCompleted() {

        }

        @Override
        public void onAllFileUploadCanceled() {

        }

    };

    /**
     * 查找指定路径的文件在列表中的索引
     *
     * @param fileItems 要查找的文件列表
     * @param filePath  文件路径
     * @return 索引，未找到时为 -1
     */
    private int findFileItemIndex(ArrayList<LocalDocFileVo> fileItems, String filePath) {
        // A linear scan that returns the first match. For example, paths [a, null, b] searched for
        // b give 2, because null paths are skipped. A null list or path gives -1, so callbacks
        // that arrive before initData has built the lists change nothing.
        if (filePath == null) {
            return -1;
        }

        if (fileItems == null) {
            return -1;
        }

        final int size = fileItems.size();
        for (int i = 0; i < size; i++) {
            String itemFilePath = fileItems.get(i).getFilePath();
            if (itemFilePath == null) {
                continue;
            }

            if (itemFilePath.equals(filePath)) {
                return i;
            }
        }

        return -1;
    }



}
