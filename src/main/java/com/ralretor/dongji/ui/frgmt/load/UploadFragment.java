/*
 * Shows two upload lists in one fragment: files still queued or sending, and files already sent.
 * Both lists follow the upload manager. On first view creation, the uploading list is built from
 * the manager's current tasks and the sent list from stored records. A status listener is then
 * registered, and its callbacks add, move, update and remove rows as tasks wait, progress,
 * succeed, fail or are removed. The uploading list and both section titles sit in a header of the
 * sent list, so sent-list positions are shifted by one. The hosting activity drives batch mode
 * through long-press, taps, select-all, clear and delete.
 */
package com.ralretor.dongji.ui.frgmt.load;

import android.os.Build;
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

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.vo.upload.UploadCompletedFile;
import com.ralretor.dongji.model.bean.vo.upload.UploadingFile;
import com.ralretor.dongji.model.db.po.UploadRec;
import com.ralretor.dongji.model.db.upload.UploadRecService;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.ui.activity.TranslateListActivity;
import com.ralretor.dongji.ui.adapter.upload.UploadedFileListAdapter;
import com.ralretor.dongji.ui.adapter.upload.UploadingFileListAdapter;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Must be hosted by TranslateListActivity, since the host is cast to it and its batch-mode methods
 * are called from every click handler and from delTask.
 */
public class UploadFragment extends Fragment {
    private TranslateListActivity activity;
    /**
     * Inflated once and reused across onCreateView calls; the sent list and empty-state widgets
     * are looked up in it.
     */
    private View view; // 总内容的view对象
    /**
     * Added as a header of lvUploadedItems; it holds the uploading section and the sent-list
     * title, so those widgets are found here rather than in view.
     */
    private View headerView;
    private RelativeLayout rlUploading;
    private TextView tvUploadingNum;
    private ListView lvUploadingItems; // 上传中文件列表
    private RelativeLayout rlUploaded;
    private TextView tvUploadedNum;
    private ListView lvUploadedItems;
    private ImageView ivEmpty;
    private TextView tvEmpty;

    /**
     * Shared by the listener callbacks, click handlers and selection methods, which edit it in
     * place and then notify uploadingFileListAdapter; rows given status 2 are put at the front by
     * both the initial load and the progress path.
     */
    private ArrayList<UploadingFile> uploadingItems; // 正在上传的文件列表
    /**
     * Newly succeeded files are inserted at index 0; the field is replaced once by the sorted list
     * during the initial load.
     */
    private ArrayList<UploadCompletedFile> uploadCompletedItems; // 上传成功的文件列表
    private UploadingFileListAdapter uploadingFileListAdapter;
    private UploadedFileListAdapter uploadedFileListAdapter;

    /**
     * Only the first call inflates, wires widgets, loads data and registers the listener, so
     * registration happens once per fragment and is paired with the removal in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // 避免多次从xml中inflate出来
        if (null == view) {
            view = inflater.inflate(R.layout.frgmt_upload_list, container, false);
            activity = (TranslateListActivity) getActivity();
            initView();
            initData();
            UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
        } else {
            // A View can have only one parent, so the cached view is detached from the container
            // it was last attached to before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    // 添加上传状态监听对象
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {

        // Each waiting task whose path is not already listed is appended with percent 0 and the
        // status this callback uses, so repeated reports for one file add no duplicate.
        // lvUploadedItems is made visible too, because initData hides it (and with it the header
        // holding the uploading list) when both lists start empty.
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> waitingTasks) {
            if(waitingTasks == null || waitingTasks.size() <= 0) {
                return;
            }

            for(UploadTaskBean ut : waitingTasks) {
                if(isContainUploadingFile(ut.getFilePath())) {
                    continue;
                }

                UploadingFile uf = new UploadingFile();
                uf.setPercent(0);
                uf.setFileName(ut.getFileName());
                uf.setFilePath(ut.getFilePath());
                // Size here comes from the task's stored length, while the initial load reads it
                // from the file on disk.
                uf.setFileSize(FileSizeUtil.formetFileSize(ut.getFileLen()));
                uf.setSelect(true);
                uf.setShowChk(false);
                uf.setUploadStatus(3);
                uploadingItems.add(uf);
            }
            uploadingFileListAdapter.notifyDataSetChanged();
            ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvUploadingItems);
            rlUploading.setVisibility(View.VISIBLE);
            lvUploadingItems.setVisibility(View.VISIBLE);
            tvUploadingNum.setText("(" + uploadingItems.size() + ")");
            lvUploadedItems.setVisibility(View.VISIBLE);
            hideEmptyLayout();
        }

        // Progress is ignored until the list exists; notifyUploadingPercent decides where the row
        // goes.
        @Override
        public void onFileUploadUploading(UploadTaskBean task, int percent) {
            if(task == null) {
                return;
            }

            if(uploadingItems == null) {
                return ;
            }

            notifyUploadingPercent(task, percent);
        }

        // Moves a finished row from the uploading list to the top of the sent list, keeping its
        // selection and check box state so batch mode stays consistent. Example: 2 uploading and 5
        // sent, with a success whose file exists, gives titles "(1)" and "(6)".
        @Override
        public void onFileUploadSuccessed(UploadTaskBean task) {
            if(uploadingItems == null) {
                return ;
            }

            String fileName = task.getFileName();
            String filePath = task.getFilePath();

            UploadingFile upf = findUploadingFile(filePath);
            if(upf == null) {
                return;
            }

            UploadCompletedFile ucf = new UploadCompletedFile();
            ucf.setFileName(fileName);
            ucf.setSelect(upf.isSelect());
            ucf.setShowChk(upf.isShowChk());
            ucf.setFilePath(filePath);
            File tmpFile = new File(filePath);

            // If the file is gone, the row is still dropped from the uploading list below but is
            // not added to the sent list.
            if (tmpFile.exists() && tmpFile.isFile()) {
                long difTime = tmpFile.lastModified();
                // The file's last-modified time becomes both the stored upload time and the
                // displayed date of the new sent row.
                String uploadTime = TimeUtil.formatLastModified(difTime);
                long temLength = tmpFile.length();

                ucf.setUploadTime(difTime);
                ucf.setFileSize(FileSizeUtil.formetFileSize(temLength));
                ucf.setUploadDate(uploadTime);
                // 将此对象放到上传成功文件列表中
                uploadCompletedItems.add(0, ucf);
            }

            // 从正在上传文件列表删除该文件
            uploadingItems.remove(upf);
            uploadingFileListAdapter.notifyDataSetChanged();
            ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvUploadingItems);

            uploadedFileListAdapter.notifyDataSetChanged();
            // An empty uploading section is hidden rather than showing "(0)"; its count text is
            // left unchanged.
            if (uploadingItems.size() == 0) {
                rlUploading.setVisibility(View.GONE);
                lvUploadingItems.setVisibility(View.GONE);
            } else {
                tvUploadingNum.setText("(" + uploadingItems.size() + ")");
            }
            // The sent title may have been hidden by initData when no records existed at load
            // time.
            if (rlUploaded.getVisibility() == View.GONE) {
                rlUploaded.setVisibility(View.VISIBLE);
            }
            tvUploadedNum.setText("(" + uploadCompletedItems.size() + ")");
        }

        // A listed failed task is refreshed from the task, reset to percent 0 with the status this
        // callback uses, and moved to the end; an unlisted task changes no row, but the adapter is
        // still notified.
        @Override
        public void onFileUploadFailed(UploadTaskBean task) {
            if(task == null) {
                return;
            }

            if(uploadingItems == null) {
                return ;
            }

            String filePath = task.getFilePath();
            int index = findUploadingFileIndex(filePath);
            if(index >= 0) {
                UploadingFile uf = uploadingItems.get(index);
                uf.setPercent(0);
                uf.setFileName(task.getFileName());
                uf.setFilePath(task.getFilePath());
                uf.setFileSize(FileSizeUtil.formetFileSize(task.getFileLen()));
                uf.setSelect(true);
                uf.setShowChk(false);
                uf.setUploadStatus(4);

                // Removing by index then adding sends the row to the tail; for example, a failure
                // at index 0 of [A, B, C] gives [B, C, A].
                uploadingItems.remove(index);
                uploadingItems.add(uf);
            }

            uploadingFileListAdapter.notifyDataSetChanged();
        }

        // Drops the row with the task's path and hides the uploading section when it becomes
        // empty; an unknown path leaves everything untouched.
        @Override
        public void onFileUploadRemoved(UploadTaskBean task) {
            String filePath = task.getFilePath();
            int ri = findUploadingFileIndex(filePath);
            if(ri >= 0 && ri < uploadingItems.size()) {
                uploadingItems.remove(ri);
                uploadingFileListAdapter.notifyDataSetChanged();
                ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvUploadingItems);
                if (uploadingItems.size() == 0) {
                    rlUploading.setVisibility(View.GONE);
                    lvUploadingItems.setVisibility(View.GONE);
                } else {
                    tvUploadingNum.setText("(" + uploadingItems.size() + ")");
                }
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
     * Needs activity and view set first; headerView is inflated before findView because most
     * widgets are found inside it.
     */
    private void initView() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_lv_upload, null);
        findView();
        setListener();

        // The list selectors are replaced only on API 21 and above, using the version the app
        // object reports.
        if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvUploadingItems.setSelector(R.drawable.trans);
            lvUploadedItems.setSelector(R.drawable.trans);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载控件数据源的函数
     */
    private void initData() {
        // Both lists are loaded before the adapters are built, so each adapter receives the list
        // object the field finally holds, including the one returned by the sort. The two flags
        // record which sections have rows, and the empty layout appears only when neither does.
        initUploadingFileData();
        initUploadCompletedFileData();

        boolean uploadingFlag = false;
        boolean uploadCompletedFlag = false;

        // 给正在上传文件列表绑定数据源
        // Both adapters and the header exist even when the lists are empty, so the listener
        // callbacks can always notify them.
        uploadingFileListAdapter = new UploadingFileListAdapter(
                this, uploadingItems);
        lvUploadingItems.setAdapter(uploadingFileListAdapter);
        if (uploadingItems != null && uploadingItems.size() > 0) {
            uploadingFlag = true;
            rlUploading.setVisibility(View.VISIBLE);
            tvUploadingNum.setText("(" + uploadingItems.size() + ")");
            lvUploadingItems.setVisibility(View.VISIBLE);
            ListViewHeightResetUtil.setListViewHeightBasedOnChildren(lvUploadingItems);
        } else {
            rlUploading.setVisibility(View.GONE);
            lvUploadingItems.setVisibility(View.GONE);
        }

        // 给上传成功文件列表绑定数据源
        if (uploadCompletedItems != null && uploadCompletedItems.size() > 0) {
            uploadCompletedFlag = true;
            rlUploaded.setVisibility(View.VISIBLE);
            tvUploadedNum.setText("(" + uploadCompletedItems.size() + ")");
        } else {
            rlUploaded.setVisibility(View.GONE);
            uploadCompletedFlag = false;
        }

        // The header holds the uploading list and both section titles; with both lists empty
        // the list is hidden and the empty layout is shown instead.
        lvUploadedItems.addHeaderView(headerView, null, false);
        uploadedFileListAdapter = new UploadedFileListAdapter(
                this, uploadCompletedItems);
        lvUploadedItems.setAdapter(uploadedFileListAdapter);
        if(!uploadingFlag && !uploadCompletedFlag) {
            showEmptyLayout();
            lvUploadedItems.setVisibility(View.GONE);
        }
    }

    /**
     * 加载正在上传文件列表数据源
     */
    private void initUploadingFileData() {
        // Rebuilds the uploading rows from the manager's tasks, skipping any task whose path is
        // missing or not a plain file. Percent starts at -1 here, unlike the 0 used by the waiting
        // and failure callbacks.
        uploadingItems = new ArrayList<UploadingFile>();
        ArrayList<UploadTaskBean> uts = UploadMgr.getInstance(activity).getUploadTasks();

        if(uts != null && uts.size() > 0) {
            for(UploadTaskBean ut : uts) {
                String filePath = ut.getFilePath();
                File file = new File(filePath);

                if(!file.exists() || !file.isFile()) {
                    continue;
                }

                // Size is read from the file on disk rather than from the task's stored length.
                String fileSize = FileSizeUtil.formetFileSize(file.length());
                UploadingFile uf = new UploadingFile();
                uf.setPercent(-1);
                uf.setFileName(ut.getFileName());
                uf.setFilePath(ut.getFilePath());
                uf.setFileSize(fileSize);
                uf.setSelect(true);
                uf.setShowChk(false);

                int uploadStatus = ut.getUploadState();
                // Status 2 rows go to the front, 3 and 4 to the end, and any other state is left
                // out; for example, tasks in states 3, 2, 4 give the order [2, 3, 4].
                switch (uploadStatus) {
                    case 2:
                        uf.setUploadStatus(2);
                        uploadingItems.add(0, uf);
                        break;
                    case 3:
                        uf.setUploadStatus(3);
                        uploadingItems.add(uf);
                        break;
                    case 4:
                        uf.setUploadStatus(4);
                        uploadingItems.add(uf);
                        break;
                }
            }
        }
    }

    /**
     * 上传完成数据列表
     */
    private void initUploadCompletedFileData() {
        // Builds sent rows from stored records, skipping those whose file no longer exists; every
        // row starts selected with its check box hidden. The date is formatted from the stored
        // upload time, not from the file, and the finished list is reordered by ObjSortTool.
        uploadCompletedItems = new ArrayList<UploadCompletedFile>();
        UploadRecService urs = new UploadRecService(activity);
        ArrayList<UploadRec> uploadRecs = urs.findAllUploadRec();

        if(uploadRecs != null && uploadRecs.size() > 0) {
            for(UploadRec ur : uploadRecs) {
                String fileName = ur.getFileName();
                String filePath = ur.getFilePath();
                long uploadTime = ur.getUploadTime();

                File file = new File(filePath);
                if(!file.exists() || !file.isFile()) {
                    continue;
                }

                String fileSize = FileSizeUtil.formetFileSize(file.length());
                String uploadDate = TimeUtil.formatLastModified(uploadTime);

                UploadCompletedFile ucf = new UploadCompletedFile();
                ucf.setFileName(fileName);
                ucf.setSelect(true);
                ucf.setShowChk(false);
                ucf.setFilePath(filePath);
                ucf.setUploadTime(uploadTime);
                ucf.setFileSize(fileSize);
                ucf.setUploadDate(uploadDate);
                uploadCompletedItems.add(ucf);
            }
        }

        uploadCompletedItems = ObjSortTool.sortUploadedFiles(uploadCompletedItems);
    }

    /**
     * 功能：全选
     */
    public int selAll() {
        // Selects every row in both lists and shows all check boxes, returning the total row
        // count; for example, 2 uploading and 3 sent return 5. Each adapter is notified only if
        // its list has rows.
        int count = 0;
        if (uploadingItems != null && uploadingItems.size() > 0) {
            for (UploadingFile uf : uploadingItems) {
                uf.setSelect(true);
                uf.setShowChk(true);
            }

            uploadingFileListAdapter.notifyDataSetChanged();
            count = uploadingItems.size();
        }

        if (uploadCompletedItems != null && uploadCompletedItems.size() > 0) {
            for (UploadCompletedFile ucf : uploadCompletedItems) {
                ucf.setSelect(true);
                ucf.setShowChk(true);
            }

            uploadedFileListAdapter.notifyDataSetChanged();
            count += uploadCompletedItems.size();
        }

        return count;
    }

    /**
     * 功能：取消全选
     */
    public int cancelSelAll() {
        // Mirrors selAll but clears every selection while keeping check boxes shown, so batch mode
        // continues. It returns the total row count, not the selected count, which is 0
        // afterwards.
        int count = 0;
        if (uploadingItems != null && uploadingItems.size() > 0) {
            for (UploadingFile uf : uploadingItems) {
                uf.setSelect(false);
                uf.setShowChk(true);
            }
            uploadingFileListAdapter.notifyDataSetChanged();
            count = uploadingItems.size();
        }

        if (uploadCompletedItems != null && uploadCompletedItems.size() > 0) {
            for (UploadCompletedFile ucf : uploadCompletedItems) {
                ucf.setSelect(false);
                ucf.setShowChk(true);
            }

            uploadedFileListAdapter.notifyDataSetChanged();
            count += uploadCompletedItems.size();
        }

        return count;
    }

    /**
     * 删除选中的上传任务
     */
    public void delTask() {
        // 需要删除的上传任务
        ArrayList<String> fileFilePaths = null;

        // Uploading rows count as chosen only when the check box is shown and selected, so in the
        // default state (all selected, boxes hidden) none qualify. Paths are gathered first and
        // then handed to the manager; this method does not edit uploadingItems itself.
        if (uploadingItems != null && uploadingItems.size() > 0) {
            fileFilePaths = new ArrayList<String>();

            for (UploadingFile uf : uploadingItems) {
                if (uf.isShowChk() && uf.isSelect()) {
                    fileFilePaths.add(uf.getFilePath());
                }
            }

            for(String fileFilePath : fileFilePaths) {
                UploadMgr.getInstance(activity).removeUploadTask(fileFilePath, true);
            }
        }

        // Records of selected sent rows are deleted by path, and the rows are then dropped from
        // the list in one removeAll before the title count is refreshed.
        if (uploadCompletedItems != null && uploadCompletedItems.size() > 0) {
            ArrayList<UploadCompletedFile> removes = new ArrayList<UploadCompletedFile>();
            for (UploadCompletedFile ucf : uploadCompletedItems) {
                if (ucf.isSelect()) {
                    removes.add(ucf);
                }
            }

            if (removes.size() > 0) {
                UploadRecService urs = new UploadRecService(activity);

                for(UploadCompletedFile ucf : removes) {
                    urs.deleteRecByFilePath(ucf.getFilePath());
                }

                uploadCompletedItems.removeAll(removes);
                uploadedFileListAdapter.notifyDataSetChanged();
                tvUploadedNum.setText("(" + uploadCompletedItems.size() + ")");
            }
        }

        // Batch mode is left before visibility is decided; with both lists empty, the sent list
        // that hosts the header is hidden and the empty layout is shown.
        activity.resetDefStatus();

        if((uploadingItems == null || uploadingItems.size() <= 0)
                && (uploadCompletedItems == null || uploadCompletedItems.size() <= 0)) {
            lvUploadedItems.setVisibility(View.GONE);
            showEmptyLayout();
        } else {
            lvUploadedItems.setVisibility(View.VISIBLE);
            hideEmptyLayout();
        }
    }

    /**
     * Must run after both view and headerView exist: the uploading widgets and both titles come
     * from the header, and the sent list and empty-state widgets come from the fragment view.
     */
    private void findView() {
        rlUploading = (RelativeLayout) headerView.findViewById(R.id.rl_uploading);
        tvUploadingNum = (TextView) headerView.findViewById(R.id.tv_uploading_num);
        lvUploadingItems = (ListView) headerView.findViewById(R.id.lv_uploading_items);

        rlUploaded = (RelativeLayout) headerView.findViewById(R.id.rl_uploaded);
        tvUploadedNum = (TextView) headerView.findViewById(R.id.tv_uploaded_num);
        lvUploadedItems = (ListView) view.findViewById(R.id.lv_uploaded_items);

        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
    }

    /**
     * The empty-state image and text are toggled together; callers show or hide lvUploadedItems
     * separately.
     */
    private void showEmptyLayout() {
        ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout() {
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Taps act only in batch mode. A long-press enters batch mode, or leaves it when it is already
     * active.
     */
    private void setListener() {
        // 正在上传文件列表单击事件
        lvUploadingItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 只有是批量处理模式才有的操作
                if (activity.isBatchMode()) {
                    // Positions index uploadingItems directly, since this list has no header.
                    // After the toggle, the total of both lists and the selected count go to the
                    // activity; for example, 2 uploading and 3 sent with one selected gives
                    // setCount(5, 1).
                    if (uploadingItems.get(position).isSelect()) {
                        uploadingItems.get(position).setSelect(false);
                    } else {
                        uploadingItems.get(position).setSelect(true);
                    }

                    uploadingFileListAdapter.notifyDataSetChanged();
                    int count = 0;

                    if (uploadingItems != null) {
                        count += uploadingItems.size();
                    }

                    if (uploadCompletedItems != null) {
                        count += uploadCompletedItems.size();
                    }

                    int selNum = countSelItems();
                    activity.setCount(count, selNum);
                }
            }
        });

        // 正在上传文件列表长按事件
        lvUploadingItems
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Outside batch mode, every row in both lists shows its check box and is
                        // cleared, then only the pressed row is selected, and the activity gets
                        // the total rows with one selected.
                        if (activity.isBatchMode()) {
                            activity.resetDefStatus();
                        } else {
                            for(UploadingFile ud1 : uploadingItems) {
                                ud1.setShowChk(true);
                                ud1.setSelect(false);
                            }

                            uploadingItems.get(position).setSelect(true);
                            int count = uploadingItems.size();

                            if (uploadCompletedItems != null && uploadCompletedItems.size() > 0) {
                                for(UploadCompletedFile ud2 : uploadCompletedItems) {
                                    ud2.setShowChk(true);
                                    ud2.setSelect(false);
                                }
                                count += uploadCompletedItems.size();
                            }

                            uploadingFileListAdapter.notifyDataSetChanged();
                            uploadedFileListAdapter.notifyDataSetChanged();
                            activity.showBatchLayout(count, 1);
                        }

                        return true;
                    }
                });

        // 上传成功文件列表单击事件
        lvUploadedItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 由于上面的list view多了一个标题，减去一个标题的位置,因为从0开始的
                position = position - 1;

                // A tap on the header row becomes -1 and is ignored; the third sent row arrives as
                // position 3 and maps to index 2.
                if (position < 0) {
                    return;
                }

                // 只有是批量处理模式才有的操作
                if (activity.isBatchMode()) {
                    if (uploadCompletedItems.get(position).isSelect()) {
                        uploadCompletedItems.get(position).setSelect(false);
                    } else {
                        uploadCompletedItems.get(position).setSelect(true);
                    }

                    uploadedFileListAdapter.notifyDataSetChanged();
                    int count = 0;

                    if (uploadingItems != null) {
                        count += uploadingItems.size();
                    }

                    if (uploadCompletedItems != null) {
                        count += uploadCompletedItems.size();
                    }

                    int selNum = countSelItems();
                    activity.setCount(count, selNum);
                }
            }
        });

        // 上传成功文件列表长按事件
        lvUploadedItems
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // 由于上面的list view多了一个标题，减去一个标题的位置
                        position = position - 1;

                        if (activity.isBatchMode()) {
                            activity.resetDefStatus();
                        } else {
                            // Works like the uploading list's long-press, but the pressed row is
                            // looked up in uploadCompletedItems after the header offset; for
                            // example, 2 uploading and 3 sent rows give showBatchLayout(5, 1).
                            int count = 0;

                            if (uploadingItems != null && uploadingItems.size() > 0) {
                                for (UploadingFile uf : uploadingItems) {
                                    uf.setShowChk(true);
                                    uf.setSelect(false);
                                }
                                count += uploadingItems.size();
                                uploadingFileListAdapter.notifyDataSetChanged();
                            }

                            for (UploadCompletedFile ucf : uploadCompletedItems) {
                                ucf.setShowChk(true);
                                ucf.setSelect(false);
                            }

                            uploadCompletedItems.get(position).setSelect(true);
                            count += uploadCompletedItems.size();
                            uploadedFileListAdapter.notifyDataSetChanged();

                            activity.showBatchLayout(count, 1);
                        }

                        return true;
                    }
                });
    }

    /**
     * 功能：找出选中的文件
     */
    private int countSelItems() {
        // Counts selected rows in both lists regardless of check box visibility, so in the default
        // state the result equals the total; the click handlers call it only in batch mode.
        int count = 0;

        if (uploadingItems != null) {
            for (UploadingFile uf : uploadingItems) {
                if (uf.isSelect()) {
                    count++;
                }
            }
        }

        if (uploadCompletedItems != null) {
            for (UploadCompletedFile ucf : uploadCompletedItems) {
                if (ucf.isSelect()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * 恢复默认的选择状态（全选且隐藏勾选框）
     */
    public void resetDefSelModel() {
        // Returns every row to the state new rows are created in, selected with hidden check
        // boxes, and redraws each non-empty list.
        if (uploadingItems != null && uploadingItems.size() > 0) {
            for (UploadingFile uf : uploadingItems) {
                uf.setSelect(true);
                uf.setShowChk(false);
            }
            uploadingFileListAdapter.notifyDataSetChanged();
        }

        if (uploadCompletedItems != null && uploadCompletedItems.size() > 0) {
            for (UploadCompletedFile ucf : uploadCompletedItems) {
                ucf.setSelect(true);
                ucf.setShowChk(false);
            }

            uploadedFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Exact path match against listed rows; onFileUploadWaiting uses it to skip tasks already
     * shown.
     */
    private boolean isContainUploadingFile(String filePath) {
        if(uploadingItems == null) {
            return false;
        }

        for(UploadingFile uf : uploadingItems) {
            if(uf.getFilePath().equals(filePath)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * 页面销毁的时候移除上传状态监听接口
     */
    @Override
    public void onDestroy() {
        // Unregisters the listener added on the first onCreateView, using the same manager lookup.
        super.onDestroy();
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * Keeps the row that reports progress at the front with the status set here. If it is already
     * first, its percent is updated; if it is elsewhere, it is moved to the front; if it is not
     * listed, a new row with this percent is inserted at the front. Example: [A, B, C] with
     * progress for C gives [C, A, B], and progress for D gives [D, A, B, C].
     */
    private void notifyUploadingPercent(UploadTaskBean task, int percent) {
        if(uploadingItems == null) {
            return;
        }

        if(uploadingItems.size() >= 1) {
            UploadingFile uf = uploadingItems.get(0);
            if(uf.getFilePath().equals(task.getFilePath())) {
                uf.setPercent(percent);
                uf.setUploadStatus(2);
                uploadingFileListAdapter.notifyDataSetChanged();
            } else {
                int ri = findUploadingFileIndex(task.getFilePath());
                // Index 0 was ruled out above, so any listed match has ri > 0 and -1 means the
                // path is not listed.
                if(ri > 0) {
                    UploadingFile rf = uploadingItems.get(ri);
                    uploadingItems.remove(ri);
                    rf.setUploadStatus(2);
                    uploadingItems.add(0, rf);
                    uploadingFileListAdapter.notifyDataSetChanged();
                }
                else {
                    UploadingFile uf2 = new UploadingFile();
                    uf2.setPercent(percent);
                    uf2.setFileName(task.getFileName());
                    uf2.setFilePath(task.getFilePath());
                    uf2.setFileSize(FileSizeUtil.formetFileSize(task.getFileLen()));
                    uf2.setSelect(true);
                    uf2.setShowChk(false);
                    uf2.setUploadStatus(2);
                    uploadingItems.add(0, uf2);
                    uploadingFileListAdapter.notifyDataSetChanged();
                }
            }
        } else {
            UploadingFile uf = new UploadingFile();
            uf.setPercent(percent);
            uf.setFileName(task.getFileName());
            uf.setFilePath(task.getFilePath());
            uf.setFileSize(FileSizeUtil.formetFileSize(task.getFileLen()));
            uf.setSelect(true);
            uf.setShowChk(false);
            uf.setUploadStatus(2);
            uploadingItems.add(0, uf);
            uploadingFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first index whose path equals filePath, or -1 when the list is missing, empty or
     * has no match; callers treat -1 as not listed.
     */
    private int findUploadingFileIndex(String filePath) {
        if(uploadingItems == null) {
            return -1;
        }

        if(uploadingItems.size() == 0) {
            return -1;
        }

        for(int i = 0; i < uploadingItems.size(); i++) {
            UploadingFile uploadingFile = uploadingItems.get(i);
            if(uploadingFile.getFilePath().equals(filePath)) {
                return i;
            }
        }
        return  -1;
    }

    /**
     * Same search as findUploadingFileIndex, but returns the row itself, or null in the same
     * cases.
     */
    private UploadingFile findUploadingFile(String filePath) {
        if(uploadingItems == null) {
            return null;
        }

        if(uploadingItems.size() == 0) {
            return null;
        }

        for(int i = 0; i < uploadingItems.size(); i++) {
            UploadingFile uf = uploadingItems.get(i);
            if(uf.getFilePath().equals(filePath)) {
                return uf;
            }
        }
        return  null;
    }

    /**
     * Retry by path is delegated to the upload manager; this method changes no row itself.
     */
    public void reTryTask(String filePath) {
        UploadMgr.getInstance(activity).restartUploadTask(filePath);
    }

    /**
     * Removal by path is delegated to the upload manager with the same flag delTask passes; the
     * rows are not edited here.
     */
    public void removeWaitingTask(String filePath) {
        UploadMgr.getInstance(activity).removeUploadTask(filePath, true);
    }
}
