/*
 * Shows the locally cached other-document files in a RecyclerView, each tagged with an upload
 * status and a selection flag, and lets the hosting LocalDocActivity filter, select and track
 * them. initData builds the full list once from the file cache, seeding each status from
 * UploadMgr's tasks and the activity's cloud list. It then registers a listener that moves
 * statuses as uploads wait, run, succeed, fail or are removed. The show methods rebuild a filtered
 * list over the same entry objects and bind a new adapter, so a status written through either list
 * shows in both. Selection calls from the adapter pass file paths to the activity's add and remove
 * methods.
 */
package com.ralretor.dongji.ui.frgmt.localdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ralretor.dongji.ui.adapter.localdoc.LocalOtherDocFileListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherDocFragment extends Fragment {
    /**
     * Inflated once and kept across onCreateView calls, so the lists and their state survive the
     * fragment's view being recreated.
     */
    private View view;

    private LocalDocActivity activity;

    /**
     * Every existing file from the cache, in sorted order; it stays null when the cache returns
     * nothing, and the show methods then return without doing anything.
     */
    private ArrayList<LocalDocFileVo> localAllFilelist;

    /**
     * The entries bound to the adapter. It holds references to the same objects as
     * localAllFilelist, and positions passed in by the adapter index into this list, not the full
     * one.
     */
    private ArrayList<LocalDocFileVo> localCurrentFilelist;

    private RecyclerView rvFiles;

    private LocalOtherDocFileListAdapter adapter;

    private ImageView ivEmpt;

    private TextView tvEmpt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // The activity is captured and cast here, before initView and initData, because every
            // later method relies on it being a LocalDocActivity.
            view = inflater.inflate(R.layout.frgmt_other_doc_file, container, false);
            activity = (LocalDocActivity) getActivity();
            initView();
            initData();
        } else {
            // A kept view may still be attached to the container of an earlier creation, and
            // Android refuses to add a view that already has a parent, so it is detached first.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }

        return view;
    }

    private void initView() {
        findView();
        setListener();
        // Set after findView, which needs the inflated view to locate rvFiles.
        rvFiles.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * 分类型查看-全部
     */
    public void showAllFile() {
        if (localAllFilelist == null) {
            return;
        }

        // Copies references, not entries, so the list can be replaced without touching the full
        // list's order while status and selection changes stay shared.
        localCurrentFilelist = new ArrayList<>();
        localCurrentFilelist.addAll(localAllFilelist);

        // A new adapter is bound on each filter change instead of notifying the old one; unlike
        // the one made in initData it does not set stable ids.
        adapter = new LocalOtherDocFileListAdapter(this, localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    /**
     * 分类型查看-未上传
     */
    public void showUnUploadFile() {
        if (localAllFilelist == null) {
            return;
        }

        localCurrentFilelist = new ArrayList<>();
        // Keeps status 0, 2, 3 and 4 (untouched, uploading, waiting, failed in the listener's
        // terms) and drops 1; a value matching no case is dropped too.
        for (int i = 0; i < localAllFilelist.size(); i++) {
            LocalDocFileVo vo = (LocalDocFileVo) localAllFilelist.get(i);
            switch (vo.getUploadStatus()) {
                case 0:
                    localCurrentFilelist.add(vo);
                    break;
                case 1:
                    break;
                case 2:
                    localCurrentFilelist.add(vo);
                    break;
                case 3:
                    localCurrentFilelist.add(vo);
                    break;
                case 4:
                    localCurrentFilelist.add(vo);
                    break;
            }
        }

        adapter = new LocalOtherDocFileListAdapter(this, localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    /**
     * 分类型查看-已上传
     */
    public void showUploadedFile() {
        if (localAllFilelist == null) {
            return;
        }

        localCurrentFilelist = new ArrayList<>();
        for (int i = 0; i < localAllFilelist.size(); i++) {
            LocalDocFileVo vo = (LocalDocFileVo) localAllFilelist.get(i);
            // Only status 1 passes; any other value, listed or not, is left out.
            switch (vo.getUploadStatus()) {
                case 0:
                    break;
                case 1:
                    localCurrentFilelist.add(vo);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
            }
        }

        adapter = new LocalOtherDocFileListAdapter(this, localCurrentFilelist);
        rvFiles.setAdapter(adapter);
    }

    /**
     * 通知Adapter，使其重新显示已备份文件
     */
    public void notifyBackupedFile(ArrayList<DocFileItem> cloudFileList) {
        // Nothing is done when either list is null or empty; past these checks adapter is
        // non-null, since it is always created together with localCurrentFilelist.
        if (cloudFileList == null) {
            return;
        }

        if (cloudFileList.size() == 0) {
            return;
        }

        if (localCurrentFilelist == null) {
            return;
        }

        if (localCurrentFilelist.size() == 0) {
            return;
        }

        // Matching uses original file name plus exact byte length, not path: a cloud entry "a.pdf"
        // of 2048 bytes marks every displayed local "a.pdf" of 2048 bytes as 1, while a 2049-byte
        // copy keeps its status. Only displayed entries are checked, but they are the same objects
        // held in the full list.
        for (int i = 0; i < cloudFileList.size(); i++) {
            DocFileItem cloudVo = cloudFileList.get(i);
            String cloudFileName = cloudVo.getFileOriginalName();
            long cloudFileLen = cloudVo.getLen();
            for (int j = 0; j < localCurrentFilelist.size(); j++) {
                LocalDocFileVo localVo = (LocalDocFileVo) localCurrentFilelist.get(j);
                String localFileName = localVo.getFileName();
                long localFileLen = localVo.getFileLen();
                if (localFileLen == cloudFileLen && localFileName.equals(cloudFileName)) {
                    localVo.setUploadStatus(1);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void selFile(int position) {
        // Selection is refused with a toast while the activity reports a refresh in progress.
        if (activity.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        // Files at status 1 cannot be selected, here or in changeData.
        if (localCurrentFilelist.get(position).getUploadStatus() == 1) {
            return;
        }

        localCurrentFilelist.get(position).setSel(true);
        String filePath = localCurrentFilelist.get(position).getFilePath();

        // The first selection switches every visible row into checkbox mode; resetSelModel turns
        // it off again.
        for (LocalDocFileVo vo : localCurrentFilelist) {
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
        activity.addFile(filePath);
    }

    public void resetDefStatus() {
        activity.resetDefStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
        FileCacheInfoHelper cacheInfoHelper = new FileCacheInfoHelper(activity);
        // A null or empty result shows the empty hints and returns before the listener is
        // registered, leaving both lists null.
        List<FileItem> otherDocFileList = cacheInfoHelper.pickOtherDocFiles();
        if (otherDocFileList == null || (otherDocFileList != null && otherDocFileList.size() == 0)) {
            ivEmpt.setVisibility(View.VISIBLE);
            tvEmpt.setVisibility(View.VISIBLE);
            return;
        }

        ivEmpt.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.GONE);

        // The cache list is sorted in place before conversion, so the built lists keep that order.
        ObjSortTool.sortLocalDocFiles((ArrayList) otherDocFileList);
        ArrayList<UploadTaskBean> taskBeanList = UploadMgr.getInstance(activity).getUploadTasks();
        localAllFilelist = new ArrayList<>();
        for (int i = 0; i < otherDocFileList.size(); i++) {
            FileItem fileItem = otherDocFileList.get(i);
            String filePath = fileItem.getPath();
            File file = new File(filePath);
            // Paths that no longer exist or are not regular files are skipped; the empty check
            // above counts them, so the hints stay hidden even if every path is skipped.
            if (!file.exists() || !file.isFile()) {
                continue;
            }

            LocalDocFileVo vo = new LocalDocFileVo();
            String fileName = fileItem.getFileName();
            vo.setFileName(fileName);
            vo.setFilePath(filePath);
            long fileLen = file.length();
            vo.setFileLen(fileLen);
            vo.setSel(false);
            // Status precedence: default 0, then the state of any upload task with the same path
            // (the last matching task wins), then 1 if the cloud list has an entry with equal name
            // and length. A file with a task in state 4 and a matching cloud entry ends at 1.
            vo.setUploadStatus(0);

            if (taskBeanList != null && taskBeanList.size() > 0) {
                for (UploadTaskBean taskBean : taskBeanList) {
                    if (taskBean.getFilePath().equals(filePath)) {
                        vo.setUploadStatus(taskBean.getUploadState());
                    }
                }
            }

            // The cloud list is fetched from the activity again for every file in the loop.
            ArrayList<DocFileItem> cloudFileList = activity.getCloudFileList();
            if (cloudFileList != null && cloudFileList.size() > 0) {
                for (DocFileItem cloudVo : cloudFileList) {
                    String cloudFileName = cloudVo.getFileOriginalName();
                    long cloudFileLen = cloudVo.getLen();
                    if (fileLen == cloudFileLen && fileName.equals(cloudFileName)) {
                        vo.setUploadStatus(1);
                    }
                }
            }

            vo.setShowChk(false);
            localAllFilelist.add(vo);
        }

        localCurrentFilelist = new ArrayList<>();
        localCurrentFilelist.addAll(localAllFilelist);

        adapter = new LocalOtherDocFileListAdapter(this, localCurrentFilelist);
        // Only this first adapter declares stable ids; the ones bound by the show methods do not.
        adapter.setHasStableIds(true);
        rvFiles.setAdapter(adapter);

        // Registered only after the lists and adapter exist, so callbacks can use them; onDestroy
        // unregisters it.
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    /**
     * Each callback first updates the full list, then, unless the activity's filter title is the
     * uploaded-only text, looks the file up in the current list and refreshes the adapter only if
     * it is displayed. Since both lists share objects, the second lookup mainly decides whether a
     * refresh is needed.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {

        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> uploadTaskBeanList) {
            if (uploadTaskBeanList == null) {
                return;
            }

            for (UploadTaskBean taskBean : uploadTaskBeanList) {
                int index = findFileItemIndex(localAllFilelist, taskBean.getFilePath());
                if (index >= 0) {
                    localAllFilelist.get(index).setUploadStatus(3);
                }
            }

            // On the uploaded-only filter no refresh happens, though the shared entry already
            // carries the new status.
            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }

            boolean needRefresh = false;
            for (UploadTaskBean taskBean : uploadTaskBeanList) {
                int index = findFileItemIndex(localCurrentFilelist, taskBean.getFilePath());
                if (index >= 0) {
                    localCurrentFilelist.get(index).setUploadStatus(3);
                    needRefresh = true;
                }
            }

            if (needRefresh) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadUploading(UploadTaskBean uploadTaskBean, int percent) {
            if (uploadTaskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, uploadTaskBean.getFilePath());
            // Computed before the write below, because that write also changes the current-list
            // entry (the same object) and would hide the change. On the first progress callback
            // for a waiting file (3 to 2) it is true and the adapter refreshes once; later percent
            // callbacks find 2 already and skip refreshing.
            boolean statusChanged = index < 0 || localAllFilelist.get(index).getUploadStatus() != 2;
            if (index >= 0) {
                localAllFilelist.get(index).setUploadStatus(2);
            }

            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }

            index = findFileItemIndex(localCurrentFilelist, uploadTaskBean.getFilePath());
            if (index >= 0 && (statusChanged || localCurrentFilelist.get(index).getUploadStatus() != 2)) {
                localCurrentFilelist.get(index).setUploadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadSuccessed(UploadTaskBean uploadTaskBean) {
            if (uploadTaskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, uploadTaskBean.getFilePath());
            if (index >= 0) {
                localAllFilelist.get(index).setUploadStatus(1);
            }

            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }

            index = findFileItemIndex(localCurrentFilelist, uploadTaskBean.getFilePath());
            if (index >= 0) {
                localCurrentFilelist.get(index).setUploadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadFailed(UploadTaskBean uploadTaskBean) {
            if (uploadTaskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, uploadTaskBean.getFilePath());
            if (index >= 0) {
                localAllFilelist.get(index).setUploadStatus(4);
            }

            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }

            index = findFileItemIndex(localCurrentFilelist, uploadTaskBean.getFilePath());
            if (index >= 0) {
                localCurrentFilelist.get(index).setUploadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean uploadTaskBean) {
            if (uploadTaskBean == null) {
                return;
            }

            int index = findFileItemIndex(localAllFilelist, uploadTaskBean.getFilePath());
            if (index >= 0) {
                // Removal resets to 0 even when the cloud list has a matching entry, since this
                // callback does not consult it.
                localAllFilelist.get(index).setUploadStatus(0);
            }

            if (activity.getShowItemTitleStr().equals("仅显示已上传")) {
                return;
            }

            index = findFileItemIndex(localCurrentFilelist, uploadTaskBean.getFilePath());
            if (index >= 0) {
                localCurrentFilelist.get(index).setUploadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAllFileUploadCanceled() {
        }

        @Override
        public void onAllFileUploadCompleted() {
        }
    };

    /**
     * Toggles one row's selection and keeps the activity's file set in step, adding the path when
     * selected and removing it otherwise.
     */
    public void changeData(int position, boolean sel) {
        if (localCurrentFilelist.get(position).getUploadStatus() == 1) {
            return;
        }

        localCurrentFilelist.get(position).setSel(sel);
        adapter.notifyDataSetChanged();
        String filePath = localCurrentFilelist.get(position).getFilePath();
        if (sel) {
            activity.addFile(filePath);
        } else {
            activity.removeFile(filePath);
        }
    }

    private void findView() {
        rvFiles = (RecyclerView) view.findViewById(R.id.rv_files);
        ivEmpt = (ImageView) view.findViewById(R.id.iv_empty);
        tvEmpt = (TextView) view.findViewById(R.id.tv_empty);
    }

    private void setListener() {

    }

    /**
     * Clears selection and checkbox mode only on the current list's entries; entries hidden by the
     * current filter keep their flags.
     */
    public void resetSelModel() {
        if (localCurrentFilelist == null) {
            return;
        }

        if (localCurrentFilelist.size() == 0) {
            return;
        }

        for (LocalDocFileVo vo : localCurrentFilelist) {
            vo.setSel(false);
            vo.setShowChk(false);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance added in initData; it also runs when initData
        // returned early without adding it.
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * Linear search by exact path returning the first match's index, or -1 for a null path, a null
     * list or no match. It is called with both the full and the current list, so an index is only
     * valid for the list passed in.
     */
    private int findFileItemIndex(ArrayList<LocalDocFileVo> localAllFilelist, String filePath) {
        if (filePath == null) {
            return -1;
        }

        if (localAllFilelist == null) {
            return -1;
        }

        for (int i = 0, size = localAllFilelist.size(); i < size; i++) {
            LocalDocFileVo fileItem = localAllFilelist.get(i);
            String itemFilePath = fileItem.getFilePath();

            if (itemFilePath != null && itemFilePath.equals(filePath)) {
                return i;
            }
        }
        return -1;
    }
}
