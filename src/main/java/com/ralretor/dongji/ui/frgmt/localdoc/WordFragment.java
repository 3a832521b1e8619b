/*
 * Shows the device's Word and WPS documents in a list and marks the upload state of each one. On
 * first view creation it reads the cached local document entries and keeps only those that still
 * exist as regular files. It seeds each row's status first from the upload manager's queued tasks
 * and then from the activity's cloud file list. Cloud entries match by original name and byte
 * length. localAllFilelist holds every file, while localCurrentFilelist holds the rows for the
 * current filter and backs the adapter. A listener registered with the upload manager updates both
 * lists as tasks change, and the activity drives filtering and selection through the public
 * methods.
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
import com.ralretor.dongji.ui.adapter.localdoc.LocalWordFileListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WordFragment extends Fragment {
    private RecyclerView rvFiles;
    private View view;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private LocalWordFileListAdapter adapter;
    private LocalDocActivity activity;
    /**
     * Rows the adapter currently shows. Each show method rebuilds it, but it holds the same item
     * objects as localAllFilelist, so a status set through one list is visible through the other.
     */
    private ArrayList<LocalDocFileVo> localCurrentFilelist;
    /**
     * Every local file found by initData, in sorted order. It stays null when the cache returned
     * no files, and then the show methods return early.
     */
    private ArrayList<LocalDocFileVo> localAllFilelist;

    // Upload status: 0 not uploaded, 1 uploaded, 2 uploading, 3 waiting, 4 failed
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {

        // Runs on every progress tick. The master-list status is read before it is overwritten, so
        // only the first tick of a task refreshes the adapter. Example: the first tick sees status
        // 3, so wasUploading is false and the list redraws. A later tick sees 2 and returns before
        // notifying.
        @Override
        public void onFileUploadUploading(UploadTaskBean task, int progress) {
            if (task == null) return;
            boolean wasUploading = false;
            int index = findFileItemIndex(localAllFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localAllFilelist.get(index);
                wasUploading = item.getUploadStatus() == 2;
                item.setUploadStatus(2);
            }
            // In the only-uploaded view the displayed rows are not touched. Only the master list
            // changes, and the next show call picks up the new status.
            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }
            index = findFileItemIndex(localCurrentFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localCurrentFilelist.get(index);
                if (wasUploading && item.getUploadStatus() == 2) {
                    return;
                }
                item.setUploadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        // Marks the task's file as uploaded (1) in the master list, then in the shown rows with a
        // redraw, following the same filter rule as the progress callback.
        @Override
        public void onFileUploadSuccessed(UploadTaskBean task) {
            if (task == null) return;
            int index = findFileItemIndex(localAllFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localAllFilelist.get(index);
                item.setUploadStatus(1);
            }
            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }
            index = findFileItemIndex(localCurrentFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localCurrentFilelist.get(index);
                item.setUploadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAllFileUploadCompleted() {}

        // Marks the task's file as failed (4), so showUnUploadFile will still list it.
        @Override
        public void onFileUploadFailed(UploadTaskBean task) {
            if (task == null) return;
            int index = findFileItemIndex(localAllFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localAllFilelist.get(index);
                item.setUploadStatus(4);
            }
            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }
            index = findFileItemIndex(localCurrentFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localCurrentFilelist.get(index);
                item.setUploadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAllFileUploadCanceled() {
        }

        // Marks every queued task's file as waiting (3). The adapter refreshes once after the
        // whole batch, and only if at least one shown row matched.
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> tasks) {
            if (tasks == null) return;
            for (UploadTaskBean task : tasks) {
                int index = findFileItemIndex(localAllFilelist, task.getFilePath());
                if (index >= 0) {
                    LocalDocFileVo item = localAllFilelist.get(index);
                    item.setUploadStatus(3);
                }
            }
            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }
            boolean isChanged = false;
            for (UploadTaskBean task : tasks) {
                int index = findFileItemIndex(localCurrentFilelist, task.getFilePath());
                if (index >= 0) {
                    LocalDocFileVo item = localCurrentFilelist.get(index);
                    item.setUploadStatus(3);
                    isChanged = true;
                }
            }
            if (isChanged) {
                adapter.notifyDataSetChanged();
            }
        }

        // A removed task puts its file back to not uploaded (0), so the row becomes selectable
        // again in selFile.
        @Override
        public void onFileUploadRemoved(UploadTaskBean task) {
            if (task == null) return;
            int index = findFileItemIndex(localAllFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localAllFilelist.get(index);
                item.setUploadStatus(0);
            }
            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }
            index = findFileItemIndex(localCurrentFilelist, task.getFilePath());
            if (index >= 0) {
                LocalDocFileVo item = localCurrentFilelist.get(index);
                item.setUploadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * The inflated view is cached across calls, so loading the data and registering the listener
     * happen once per fragment instance. On later calls the cached view is first detached from its
     * old parent, because a view can belong to only one parent at a time.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frgmt_word_wps, container, false);
            activity = (LocalDocActivity)getActivity();
            initView();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Must run before initData, which uses the views found here and sets an adapter on rvFiles.
     */
    private void initView() {
        findView();
        setListener();
        rvFiles.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Copies the master list into a new current list and binds a new adapter to it. The adapter
     * works from the list object it was given, so replacing that list requires a new adapter.
     */
    public void showAllFile() {
        if (localAllFilelist == null) {
            return;
        }
        localCurrentFilelist = new ArrayList<>();
        localCurrentFilelist.addAll(localAllFilelist);
        adapter = new LocalWordFileListAdapter(this, localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    /**
     * Keeps every row that is not yet uploaded: statuses 0, 2, 3 and 4. Status 1 and any other
     * value are left out.
     */
    public void showUnUploadFile() {
        if (localAllFilelist == null) {
            return;
        }
        localCurrentFilelist = new ArrayList<>();
        for (LocalDocFileVo item : localAllFilelist) {
            int status = item.getUploadStatus();
            switch (status) {
                case 0:
                    localCurrentFilelist.add(item);
                    break;
                case 3:
                    localCurrentFilelist.add(item);
                    break;
                case 2:
                    localCurrentFilelist.add(item);
                    break;
                case 4:
                    localCurrentFilelist.add(item);
                    break;
            }
        }
        adapter = new LocalWordFileListAdapter(this, localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    /**
     * Keeps only rows with status 1. Later upload events do not redraw this view while the
     * only-uploaded title is active.
     */
    public void showUploadedFile() {
        if (localAllFilelist == null) {
            return;
        }
        localCurrentFilelist = new ArrayList<>();
        for (LocalDocFileVo item : localAllFilelist) {
            int status = item.getUploadStatus();
            switch (status) {
                case 1:
                    localCurrentFilelist.add(item);
                    break;
            }
        }
        adapter = new LocalWordFileListAdapter(this, localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    /**
     * Marks a row as uploaded only when a cloud entry has the same original name and the same byte
     * length. A name match with a different length leaves the row alone. Only the current rows are
     * scanned, but these are shared with the master list, so a match updates both.
     */
    public void notifyBackupedFile(ArrayList<DocFileItem> docLists) {
        if (docLists == null) return;
        if (docLists.size() == 0) return;
        if (localCurrentFilelist == null) return;
        if (localCurrentFilelist.size() == 0) return;
        for (DocFileItem docItem : docLists) {
            String docItemFileName = docItem.getFileOriginalName();
            long docItemFileLen = docItem.getLen();
            for (LocalDocFileVo localItem : localCurrentFilelist) {
                String localFileName = localItem.getFileName();
                long localFileLen = localItem.getFileLen();
                if (localFileLen == docItemFileLen && localFileName.equals(docItemFileName)) {
                    localItem.setUploadStatus(1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Enters selection mode from a row. It is blocked with a toast while the activity is
     * refreshing and ignored for uploaded rows. Otherwise it selects the row, shows checkboxes on
     * every current row and passes the row's path to the activity.
     */
    public void selFile(int pos) {
        if (activity.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }
        if (localCurrentFilelist.get(pos).getUploadStatus() == 1) {
            return;
        }
        localCurrentFilelist.get(pos).setSel(true);
        String filePath = localCurrentFilelist.get(pos).getFilePath();
        for (LocalDocFileVo item : localCurrentFilelist) {
            item.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
        activity.addFile(filePath);
    }

    /**
     * Lets the adapter ask the activity to leave selection mode through this fragment.
     */
    public void resetDefStatus() {
        activity.resetDefStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * When the cache returns nothing, only the empty placeholder is shown. In that case no adapter
     * is set, both lists stay null and the upload listener is not registered.
     */
    private void initData() {
        FileCacheInfoHelper helper = new FileCacheInfoHelper(activity);
        List<FileItem> docLocalFiles = helper.pickWordWpsDocFiles();
        if(null == docLocalFiles || (docLocalFiles != null && 0 == docLocalFiles.size())) {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);
        } else {
            ivEmpt.setVisibility(View.GONE);
            tvEmpt.setVisibility(View.GONE);
            // The cast requires the helper to return an ArrayList. The sort works in place, so the
            // loop below builds rows in sorted order.
            ObjSortTool.sortLocalDocFiles((ArrayList<FileItem>)docLocalFiles);
            ArrayList<UploadTaskBean> tasks = UploadMgr.getInstance(activity).getUploadTasks();
            localAllFilelist = new ArrayList<>();
            for (FileItem item : docLocalFiles) {
                String imgPath = item.getPath();
                File imgFile = new File(imgPath);
                // Skips cached entries whose path no longer exists or points to something other
                // than a regular file.
                if (!imgFile.exists() || !imgFile.isFile()) {
                    continue;
                }
                LocalDocFileVo fileItem = new LocalDocFileVo();
                String fn = item.getFileName();
                fileItem.setFileName(fn);
                fileItem.setFilePath(imgPath);
                // The length is read from disk rather than from the cache, and this is the value
                // compared against cloud entry lengths.
                long fl = imgFile.length();
                fileItem.setFileLen(fl);
                fileItem.setSel(false);
                fileItem.setUploadStatus(0);
                // A queued task's state replaces the default 0. If several tasks share this path,
                // the last one in the list wins.
                if (tasks != null && tasks.size() > 0) {
                    for (UploadTaskBean taskBean : tasks) {
                        String path = taskBean.getFilePath();
                        if (path.equals(imgPath)) {
                            fileItem.setUploadStatus(taskBean.getUploadState());
                        }
                    }
                }
                // Cloud matching runs after the task check, so a cloud match wins. Example: a
                // queued task gives 3, then a cloud entry with the same name and length sets 1.
                ArrayList<DocFileItem> cloudFiles = activity.getCloudFileList();
                if (cloudFiles != null && cloudFiles.size() > 0) {
                    for (DocFileItem docItem : cloudFiles) {
                        String docItemFileName = docItem.getFileOriginalName();
                        long docItemFileLen = docItem.getLen();
                        if (fl == docItemFileLen && fn.equals(docItemFileName)) {
                            fileItem.setUploadStatus(1);
                        }
                    }
                }
                fileItem.setShowChk(false);
                localAllFilelist.add(fileItem);
            }
            // The initial view shows every file, the same rows that showAllFile would produce.
            localCurrentFilelist = new ArrayList<>();
            localCurrentFilelist.addAll(localAllFilelist);

            adapter = new LocalWordFileListAdapter(this, localCurrentFilelist);
            // Only this adapter instance gets stable ids. The adapters built by the show methods
            // do not.
            adapter.setHasStableIds(true);
            rvFiles.setAdapter(adapter);

            // 注册
            UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
        }
    }

    /**
     * Toggles one row from its checkbox and mirrors the change in the activity: the path is added
     * when sel is true and removed otherwise. pos indexes localCurrentFilelist, so it must come
     * from the adapter bound to that list.
     */
    public void changeData(int pos, boolean sel) {
        localCurrentFilelist.get(pos).setSel(sel);
        adapter.notifyDataSetChanged();
        String filePath = localCurrentFilelist.get(pos).getFilePath();
        if (sel) {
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

    private void setListener() {

    }

    /**
     * Leaves selection mode by clearing the selected and checkbox flags on the current rows only.
     * Rows hidden by the current filter keep their flags.
     */
    public void resetSelModel() {
        if (localCurrentFilelist == null) return;
        if (localCurrentFilelist.size() == 0) return;
        for (LocalDocFileVo item : localCurrentFilelist) {
            item.setSel(false);
            item.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unregisters the listener so the upload manager stops calling into this fragment's lists and
     * adapter after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * Linear search by exact path that returns the first match or -1. A null target, a null list
     * and rows without a path never match. Example: for paths a, b, b and target b it returns 1.
     */
    private int findFileItemIndex(ArrayList<LocalDocFileVo> files, String target) {
        if (target == null) return -1;
        if (files == null) return -1;
        int size = files.size();
        for (int i = 0; i < size; i++) {
            String path = files.get(i).getFilePath();
            if (path == null) continue;
            if (path.equals(target)) {
                return i;
            }
        }
        return -1;
    }
}
