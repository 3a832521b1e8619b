/*
 * Shows the user's cloud documents as a browsable folder list and drives uploads, downloads,
 * deletion, moving, copying and folder creation against the file server. One detail request fills
 * allFolderList with every folder path and filesJson with file entries grouped by folder path.
 * dealData then builds the rows of one folder from these two. Each later server response (new
 * folder, delete, move or copy, summary result) replaces both and calls dealData again for the
 * current folder. Rows are matched to DownloadMgr events by rebuilding one address string:
 * fileServerDownloadAddr + relativeDir + server name.
 */
package com.ralretor.dongji.ui.activity.cloud.doc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocMkdirRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocTo;
import com.ralretor.dongji.model.bean.to.respon.doc.OperaDocRespon;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.clouddoc.DirParser;
import com.ralretor.dongji.model.module.local.doc.CloudDocCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.DownloadTool;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.model.tool.FileNameTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.adapter.cloud.doc.CloudFileListAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows in files carry a fileType. 0 is the go-to-parent row placed first in any non-root folder, 1
 * is a folder and 2 is a document. Almost every handler below branches on these three values.
 */
public class CloudDocActivity extends BaseGestureActivity{
    private CloudDocActivity activity;
    private ImageButton ibBack;
    private ImageButton ibAdd;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private ListView lvFiles;
    private TextView tvDir;

    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;

    private RelativeLayout rlBatch;
    private Button btnDel;
    private Button btnDown;
    private Button btnMove;
    private Button btnCopy;
    private Button btnReload;

    /**
     * Path of the folder on display, starting at the root key "dj_doc_root". Child paths append
     * "/name". The same string keys filesJson and posiMap and is handed to DirParser.
     */
    private String curDir = "dj_doc_root";
    /**
     * Prefix of every download URL. Together with relativeDir, taken from each detail response,
     * and a row's server name it forms the key that finds rows in download events and in the
     * download queue.
     */
    private String fileServerDownloadAddr;
    /**
     * Local folder where downloaded documents are saved under their real names; a file present
     * here marks its row as downloaded.
     */
    private String docFileDir;
    private String relativeDir;

    /**
     * Request codes tell onActivityResult which screen returned: folder name input, document
     * summary, move or copy target chooser, and file picker.
     */
    private final int REQ_CREATE_NEW_FOLDER = 10001;
    private final int REQ_DOC_SUMMARY = 10002;
    private final int REQ_OPERA_FILE = 10003;
    private final int REQ_CHOOSE_FILE = 10004;
    // 所有文件夹路径
    private ArrayList<String> allFolderList;

    private CloudFileListAdapter adapter;
    private ArrayList<CloudDocFileVo> files;
    /**
     * Maps a folder path to a JSON array of that folder's file entries; dealData reads only the
     * array of the folder being shown.
     */
    private JSONObject filesJson;
    // 保存滚动位置
    private int scrollPos;
    // 保存顶部列表项滚动到的顶部距离
    private int scrollTop;
    /**
     * Saved scroll state per folder path, stored as {first visible position, top offset of that
     * row}. dealData writes it when leaving a folder and reads it when a folder is shown again.
     */
    private HashMap<String,int[]> posiMap;

    /**
     * Guards a single registration of downloadStatusUpdater, which happens after the first detail
     * response that carries data.
     */
    private boolean isDownloadMgrInit = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findView looks up its ids. initView runs
        // before initData so the refresh spinner and list exist when the first request starts.
        setContentView(R.layout.activity_cloud_doc_list);
        activity = this;


        initView();
        initData();
    }

    private void findView(){
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        lvFiles = (ListView) findViewById(R.id.lv_files);
        tvDir = (TextView) findViewById(R.id.tv_dir);

        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);

        rlBatch = (RelativeLayout) findViewById(R.id.rl_batch);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDown = (Button) findViewById(R.id.btn_down);
        btnMove = (Button) findViewById(R.id.btn_move);
        btnCopy = (Button) findViewById(R.id.btn_copy);
        btnReload = (Button) findViewById(R.id.btn_reload);

    }

    private void setListener(){
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adding is refused outside LoginStatusMgr's active time and while a load is running, so a
        // new folder or upload never starts from a list that is about to be replaced.
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginStatusMgr.getInstance().isInActiveTime()){
                    PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                    return;
                }

                if (srlLoading.isRefreshing()){
                    Toaster.show(activity,"数据加载中，请稍后");
                    return;
                }

                showPopMenu();
            }
        });

        // In selection mode a tap toggles the row's check. Otherwise a folder row opens the folder
        // whose full path is stored as its server name, the parent row goes up one level, and a
        // document row opens its summary.
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (rlSel.getVisibility()==View.VISIBLE){
                    onIvChkClick(position);
                }else {
                    CloudDocFileVo vo = files.get(position);
                    int fileType = vo.getFileType();
                    if (fileType==1){
                        String dirName = vo.getFileServerName();
                        dealData(dirName);
                    }else if (fileType==0){
                        back();
                    } else if (fileType==2){
                        gotoDocSummary(position);
                    }
                }
            }
        });
        // The first visible position is captured only when scrolling settles, while the top offset
        // of the first child is recomputed on every state change. dealData stores both under the
        // folder being left.
        lvFiles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    scrollPos = lvFiles.getFirstVisiblePosition();
                }

                if (files!=null){
                    View v = lvFiles.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // The parent row never enters selection, and returning true consumes the press so no click
        // follows. If selection mode is already on, a long press leaves it. Otherwise every folder
        // and document row is unchecked and given a visible checkbox, and only the pressed row
        // starts selected, for a count of 1.
        lvFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                CloudDocFileVo vo =files.get(position);
                if (vo.getFileType()==0){
                    return true;
                }

                if (rlSel.getVisibility()==View.VISIBLE){
                    resetDefStatus();
                }else {
                    for (CloudDocFileVo each:files){
                        if (each.getFileType()==1
                                ||each.getFileType()==2){
                            each.setSelect(false);
                            each.setShowChk(true);
                        }
                    }
                    files.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    showBatchView();
                    setSelCount(1);
                }
                return true;
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDefStatus();
            }
        });

        // The button's label holds the toggle state. Select-all marks every row, the parent row
        // included. Outside the root the shown count subtracts one because that row has no
        // checkbox. Example: a subfolder with 4 items has 5 rows and shows 4.
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnSel.getText().toString().equals("全选")){
                    for (CloudDocFileVo vo:files){
                        vo.setSelect(true);
                    }

                    if (curDir.equals("dj_doc_root")) {
                        setSelCount(files.size());
                    }else{
                        setSelCount(files.size() - 1);
                    }
                    btnSel.setText("取消");
                }else if (btnSel.getText().toString().equals("取消")){
                    for (CloudDocFileVo vo:files){
                        vo.setSelect(false);
                    }

                    setSelCount(0);
                    btnSel.setText("全选");
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Deletion is refused while any row in the current list, selected or not, has an active
        // download at its built URL. This check runs before the confirmation dialog.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countSelFile()==0){
                    Toaster.show(activity,"没有文件被选中");
                }else {
                    for (CloudDocFileVo file:files) {
                        String url = fileServerDownloadAddr + relativeDir + file.getFileServerName();
                        if (DownloadMgr.getImpl().isDownloading(url)) {
                            Toaster.show(activity, "文件下载中，请下载完成后删除");
                            return;
                        }
                    }
                    showDelDocDlg();
                }
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                down();
            }
        });

        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move();
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy();
            }
        });

        // The reload button appears only after a failed detail load; it hides itself and repeats
        // the request.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnReload.setVisibility(View.GONE);
                refreshCloudDocData();
            }
        });
        // Pull-to-refresh reloads the whole server tree only at the root. dealData and
        // loadInfoRespCallback also disable the gesture in any other folder.
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (curDir.equals("dj_doc_root")){
                    refreshCloudDocData();
                }
            }
        });
    }

    private void showDelDocDlg(){
        String content = "确认删除文档？";
        new CommonDialog(activity, R.style.dialog, content,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        // The dialog is closed before the request starts, so the progress dialog
                        // shown in delDoc is the only one on screen.
                        delDoc();
                    }
                }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     *  删除文档（可以批量删除）
     */
    private void delDoc(){
        // Selected folders are sent by display name and documents by server name, both relative to
        // curDir with a trailing slash; for example "dj_doc_root/a" becomes "dj_doc_root/a/".
        // Sizes of the selected documents are kept so only those can be removed from the local
        // cache afterwards.
        ArrayList<String> delDirNameList = new ArrayList<>();
        ArrayList<String> delValidFileNameList = new ArrayList<>();
        ArrayList<Long> selFileLenList = new ArrayList<>();
        for (CloudDocFileVo vo:files){
            if (vo.getFileType()==1 && vo.isSelect()){
                delDirNameList.add(vo.getFileShowName());
            }else if (vo.getFileType()==2 && vo.isSelect()){
                delValidFileNameList.add(vo.getFileServerName());
                selFileLenList.add(vo.getFileSize());
            }
        }

        ProgressDlg.getInstance().show(activity,"正在删除...",true);
        String dirPath = curDir;
        if (!dirPath.endsWith("/")) dirPath+="/";
        String delDocParams = RequestParamBuilder.buildDelDocParams(dirPath,
                delDirNameList, delValidFileNameList);

        String url = new FileServerInterface().getDelDocAddr();
        // The progress dialog shown above is dismissed in onFinish, which covers success, server
        // error and network failure.
        RequestHttpClient.post(activity, url, delDocParams, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                if (responseStr ==null) return;
                DelDocRespon respon = ResponseParser.parseDelDocRespon(responseStr);
                int retCode = respon.getRetCode();

                // The response already carries the new folder and file data, so the list is
                // rebuilt from it through dealDelFileSuc without a new detail request. A used
                // capacity of 0 clears the whole cached list; otherwise only the deleted sizes are
                // removed. Deleted server names are appended to the shared
                // Common.deletedDocFileNames, which is created on first use.
                if (retCode==0){
                    Toaster.show(activity,"已删除");

                    hideBatchView();
                    dealDelFileSuc(respon);

                    CustomApp.getInstance().setDocUsedCapacity(respon.getUsedCapacity());
                    if (respon.getUsedCapacity()==0){
                        CacheInfoTool.removeCloudDocListCacheData();
                    }else{
                        CloudDocCacheDataTool.removeCloudDocListCacheData(selFileLenList);
                    }

                    if (Common.deletedDocFileNames==null){
                        Common.deletedDocFileNames = new ArrayList<>();
                    }
                    Common.deletedDocFileNames.addAll(delValidFileNameList);
                }else {
                    Toaster.show(activity,""+respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Toaster.show(activity, errorMsg);
            }

            @Override
            public void onFinish() {
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * 删除文件成功处理
     */
    private void dealDelFileSuc(DelDocRespon respon){
        // Shared by direct deletion and by deletions reported back from the summary screen. A
        // missing part of the response, or one with no file groups and a single folder entry,
        // shows the empty view and leaves files as they were. Otherwise the current folder is
        // rebuilt, and it keeps its scroll position because dealData saves and restores under the
        // same path. relativeDir keeps its value from the last detail load.
        CustomApp.getInstance().setDocUsedCapacity(respon.getUsedCapacity());

        DocTo docTo = respon.getDocTo();
        if (docTo==null){
            showEmpty();
            return;
        }

        allFolderList = docTo.getFolderList();
        if (allFolderList==null){
            showEmpty();
            return;
        }

        filesJson = docTo.getFilesJson();
        if (filesJson==null){
            showEmpty();
            return;
        }
        if (filesJson.length()==0&& allFolderList.size()==1) {
            showEmpty();
            return;
        }

        if (curDir == null) {
            curDir = "dj_doc_root";
        }
        dealData(curDir);
    }

    /**
     * Same steps as dealDelFileSuc, applied to the response of a move or copy and without touching
     * used capacity.
     */
    private void dealOperaFileSuc(OperaDocRespon respon){
        DocTo docTo = respon.getDocTo();
        if (docTo==null){
            showEmpty();
            return;
        }

        allFolderList = docTo.getFolderList();
        if (allFolderList==null){
            showEmpty();
            return;
        }

        filesJson = docTo.getFilesJson();
        if (filesJson==null){
            showEmpty();
            return;
        }
        if (filesJson.length()==0&& allFolderList.size()==1) {
            showEmpty();
            return;
        }

        if (curDir == null) {
            curDir = "dj_doc_root";
        }

        dealData(curDir);
    }

    /**
     * Only selected documents without a local copy are queued. Local files and selected folders
     * are skipped, and folders are counted only to choose the message. Selection mode ends before
     * queueing. Example: one folder plus one already downloaded document gives an empty queue and
     * dirCount 1, so the user is asked to pick files.
     */
    private void down(){
        if (countSelFile()==0){
            Toaster.show(activity,"没有文件被选中");
        }else {
            int dirCount = 0;
            ArrayList<DownloadTaskBean> downList = new ArrayList<>();
            for (CloudDocFileVo vo:files){
                if (vo.getFileType()==2&&vo.isSelect()){
                    String fileServerName = vo.getFileServerName();
                    String realName = FileNameTool.parseDocRealName(fileServerName);
                    // This URL string is the one findPosiByUrl rebuilds, which is how later
                    // download events find this row again.
                    String url = fileServerDownloadAddr + relativeDir + fileServerName;
                    File file = new File(docFileDir,realName);

                    if (!file.exists()) {
                        DownloadTaskBean bean = new DownloadTaskBean();
                        bean.setFileType(3);
                        bean.setOutputFileName(realName);
                        bean.setUrl(url);
                        bean.setSubDir("");
                        downList.add(bean);
                    }
                }else if (vo.getFileType()==1&&vo.isSelect()){
                    dirCount++;
                }
            }

            resetDefStatus();

            if (downList.size()==0){
                if (dirCount>0){
                    Toaster.show(activity,"请选择文件");
                }else {
                    Toaster.show(activity,"文件已下载");
                }
            }else {
                DownloadMgr.getImpl().downloadFiles(activity, downList);
            }
        }
    }

    /**
     * Sends MoveToFolderListActivity every folder path, the selected folder display names, the
     * selected document server names and curDir. copy differs only in is_copy_mode. The server
     * response of the chosen operation comes back under REQ_OPERA_FILE.
     */
    private void move(){
        if (countSelFile()==0){
            Toaster.show(activity,"没有文件被选中");
            return;
        }

        ArrayList<String> dirNameList = new ArrayList<>();
        ArrayList<String> fileNameList = new ArrayList<>();
        for (CloudDocFileVo vo:files){
            if (vo.getFileType()==1 && vo.isSelect()){
                dirNameList.add(vo.getFileShowName());
            }else if (vo.getFileType()==2 && vo.isSelect()){
                fileNameList.add(vo.getFileServerName());
            }
        }

        Intent intent = new Intent(activity, MoveToFolderListActivity.class);
        intent.putStringArrayListExtra("file_path_list",allFolderList);
        intent.putStringArrayListExtra("folder_name_list", dirNameList);
        intent.putStringArrayListExtra("file_name_list", fileNameList);
        intent.putExtra("file_dir",curDir);
        intent.putExtra("is_copy_mode",false);
        startActivityForResult(intent,REQ_OPERA_FILE);
    }

    private void copy(){
        if (countSelFile()==0){
            Toaster.show(activity,"没有文件被选中");
            return;
        }

        ArrayList<String> dirNameList = new ArrayList<>();
        ArrayList<String> fileNameList = new ArrayList<>();
        for (CloudDocFileVo vo:files) {
            if (vo.getFileType() == 1 && vo.isSelect()) {
                dirNameList.add(vo.getFileShowName());
            } else if (vo.getFileType() == 2 && vo.isSelect()) {
                fileNameList.add(vo.getFileServerName());
            }
        }

        Intent intent = new Intent(activity, MoveToFolderListActivity.class);
        intent.putStringArrayListExtra("file_path_list", allFolderList);
        intent.putStringArrayListExtra("folder_name_list", dirNameList);
        intent.putStringArrayListExtra("file_name_list", fileNameList);
        intent.putExtra("file_dir", curDir);
        intent.putExtra("is_copy_mode",true);
        startActivityForResult(intent, REQ_OPERA_FILE);
    }

    /**
     * The bar always starts with the select-all label. Outside the active time only delete stays
     * enabled; download, move and copy are disabled.
     */
    private void showBatchView(){
        rlBatch.setVisibility(View.VISIBLE);
        rlSel.setVisibility(View.VISIBLE);
        btnSel.setText("全选");

        if (LoginStatusMgr.getInstance().isInActiveTime()){
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
            btnMove.setEnabled(true);
            btnCopy.setEnabled(true);
        }else {
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
            btnMove.setEnabled(false);
            btnCopy.setEnabled(false);
        }
    }

    private void hideBatchView(){
        rlBatch.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
    }

    /**
     * 统计选中的文件和文件夹
     */
    private int countSelFile(){
        // Rows in the idle state keep select true with the checkbox hidden. Requiring a shown
        // checkbox therefore gives 0 outside selection mode and never counts the parent row.
        int count = 0;

        for (CloudDocFileVo vo:files){
            if (vo.isShowChk()
                    && vo.isSelect()){
                count++;
            }
        }

        return count;
    }

    private void setSelCount(int count){
        tvSelTitle.setText("选中 "+count+" 个");
    }

    /**
     * Toggles one row, then sets the toggle label by comparing the selected count with the number
     * of rows, and refreshes the title.
     */
    private void onIvChkClick(int position){
        if (files.get(position).isSelect()){
            files.get(position).setSelect(false);
        }else {
            files.get(position).setSelect(true);
        }
        adapter.notifyDataSetChanged();

        int selCount = countSelFile();
        if (selCount==files.size()){
            btnSel.setText("取消");
        }else {
            btnSel.setText("全选");
        }
        setSelCount(selCount);
    }

    /**
     * Refused outside the active time. The summary screen receives the server name, real name,
     * size, full download URL and folder, and the modification time goes under the thumb_url key.
     * A deletion made there returns as a DelDocRespon JSON string.
     */
    private void gotoDocSummary(int position){
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        CloudDocFileVo vo = files.get(position);
        if (vo==null) return;
        if (vo.getFileType()!=2) return;

        String fileServerName = vo.getFileServerName();
        String fileShowName = vo.getFileShowName();
        long lastModified = vo.getLastModified();
        long fileSize = vo.getFileSize();
        String url = fileServerDownloadAddr + relativeDir + fileServerName;

        Intent intent = new Intent(activity,DocSummaryActivity.class);
        intent.putExtra("file_server_name",fileServerName);
        intent.putExtra("file_show_name",fileShowName);
        intent.putExtra("thumb_url",lastModified);
        intent.putExtra("file_size",fileSize);
        intent.putExtra("url",url);
        intent.putExtra("file_dir",curDir);
        startActivityForResult(intent,REQ_DOC_SUMMARY);
    }

    private void showPopMenu(){
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add("添加文档");
        nameList.add("新建文件夹");
        final MenuPop menuPop = new MenuPop(activity,nameList);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                menuPop.dismiss();

                // Menu positions follow the order of nameList: 0 picks documents to upload, 1 asks
                // for a new folder name.
                switch (position){
                    case 0:{
                        addDocFile();
                        break;
                    }
                    case 1:{
                        createNewFolder();
                        break;
                    }
                }
            }
        });
    }

    /**
     * 添加文档文件
     */
    private void addDocFile(){
        // The picker accepts every file type and several files at once. The chosen paths come back
        // in file_path_list and go to uploadFileList.
        Intent intent = new Intent(activity,FileChooseActivity.class);
        intent.putExtra("file_type", FileTypeUtil.ALL_FILE);
        intent.putExtra("is_mul_choose",true);
        startActivityForResult(intent,REQ_CHOOSE_FILE);
    }

    private void createNewFolder(){
        // The typed name returns in the file_name extra and is checked by createNewFolder(String).
        Intent intent = new Intent(activity,InputFileNameActivity.class);
        intent.putExtra("title","新建文件夹");
        intent.putExtra("hint","请输入文件夹名称");
        intent.putExtra("file_name","");
        startActivityForResult(intent,REQ_CREATE_NEW_FOLDER);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // Pull-to-refresh stays off until dealData shows the root; the batch bar and reload button
        // start hidden.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        // Ripple backgrounds are applied only when the system version code is 21 or higher.
        if (CustomApp.getInstance().getSysVerCode()  >=21){
            lvFiles.setSelector(R.drawable.ripple_bg_white);

            btnDel.setBackgroundResource(R.drawable.ripple_bg);
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnMove.setBackgroundResource(R.drawable.ripple_bg);
            btnCopy.setBackgroundResource(R.drawable.ripple_bg);
        }

        hideBatchView();
        btnReload.setVisibility(View.GONE);
    }

    private void initData(){
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();
        // Downloads are stored in a fixed subfolder of the external storage root. posiMap must
        // exist before the first response, because dealData writes to it.
        docFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "东极云盘" + File.separator
                + "文档";
        posiMap = new HashMap<>();

        refreshCloudDocData();

        // This listener reloads the list once uploads finish; onDestroy removes it.
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    private void refreshCloudDocData(){
        // Requests the detail of the whole document tree rather than one folder. The spinner is
        // stopped in loadInfoRespCallback.onFinish.
        srlLoading.setRefreshing(true);

        String params = RequestParamBuilder.buildLoadDocDetailBkDataParams(null);
        String url = new FileServerInterface().getDownloadDocDetailDataAddr();

        RequestHttpClient.post(activity,url,params,loadInfoRespCallback);

    }

    private void dealSuc(DocDetailDataRespon respon, String curDir){
        // The curDir passed in is the field, so a reload redisplays the folder the user was in.
        // The download updater is added only on a response with data, and only once.
        relativeDir = respon.getRelativeDir();
        DocTo docTo = respon.getDocTo();
        if (docTo==null){
            showEmpty();
            return;
        }

        allFolderList = docTo.getFolderList();
        if (allFolderList==null){
            showEmpty();
            return;
        }

        filesJson = docTo.getFilesJson();
        if (filesJson==null){
            showEmpty();
            return;
        }
        if (filesJson.length()==0&& allFolderList.size()==1) {
            showEmpty();
            return;
        }

        dealData(curDir);

        if (!isDownloadMgrInit){
            DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
            isDownloadMgrInit = true;
        }
    }

    /**
     * 根据文件服务下载地址获取文件列表中项目的索引位置
     */
    private int findPosiByUrl(String url){
        // Linear search that compares url with the address rebuilt from each row. A result of -1
        // means the URL belongs to no row of the folder shown, such as a download started in
        // another folder, and callers then ignore the event.
        if (url==null) return -1;

        if (files==null) return -1;

        for (int i = 0;i<files.size();i++){
            String fileServerName = files.get(i).getFileServerName();
            if (url.equals(fileServerDownloadAddr+relativeDir+fileServerName)){
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both listeners are removed here; removeUpdater is called even if the download updater
        // was never added.
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);

        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    private void dealData(String curDir){
        // DirParser picks the direct subfolders of curDir from the full folder list. A null result
        // leaves the current rows and adapter unchanged.
        ArrayList<String> subDirList = DirParser.parseDirs(curDir + "/",allFolderList);
        if (subDirList==null) return;

        if (curDir.equals("dj_doc_root")){
            srlLoading.setEnabled(true);
        }else{
            srlLoading.setEnabled(false);
        }

        // These scroll values still describe the folder shown before this call, so they are stored
        // under the old field value, not the parameter.
        final int pos = scrollPos;
        final int top = scrollTop;
        int[] posis = new int[]{pos,top};
        if (this.curDir!=null) {
            posiMap.put(this.curDir, posis);
        }

        // Folder rows come first, sorted by ObjSortTool, followed by documents in server order.
        // Rows start with select true and a hidden checkbox, the idle state that resetDefStatus
        // also restores.
        files = new ArrayList<>();
        for (String folderName:subDirList){
            CloudDocFileVo vo = new CloudDocFileVo();
            vo.setFileType(1);
            vo.setFileServerName(curDir+"/"+folderName);
            vo.setFileShowName(folderName);
            vo.setFileSize(0);
            vo.setDownloadStatus(0);
            vo.setSelect(true);
            vo.setShowChk(false);
            vo.setLastModified(0);

            files.add(vo);
        }

        files = ObjSortTool.sortCloudFiles(files);

        // Download status is 1 when a local copy exists, 3 when the URL is queued in DownloadMgr,
        // and 0 otherwise; download events later set 2 and 4. A JSONException stops reading the
        // remaining entries but keeps the rows already built.
        if (filesJson.has(curDir)){
            try {
                JSONArray array = filesJson.getJSONArray(curDir);
                if (array!=null&&array.length()>0){
                    for (int i = 0;i< array.length();i++){
                        JSONObject each = array.getJSONObject(i);

                        DocFileItem item = ResponseParser.parseDocFileItem(each);
                        if (item!=null) {
                            String fileName = item.getFileName();
                            long len = item.getLen();
                            String lastModified = item.getModified();

                            CloudDocFileVo vo = new CloudDocFileVo();
                            vo.setFileType(2);
                            vo.setFileServerName(fileName);
                            String realName = FileNameTool.parseDocRealName(fileName);
                            vo.setFileShowName(realName);
                            vo.setFileSize(len);
                            vo.setLastModified(Long.parseLong(lastModified));
                            vo.setSelect(true);
                            vo.setShowChk(false);

                            File file = new File(docFileDir,realName);
                            if (file.exists()){
                                vo.setDownloadStatus(1);
                            }else {
                                if (isDocFileWaitingDownload(vo)){
                                    vo.setDownloadStatus(3);
                                }else {
                                    vo.setDownloadStatus(0);
                                }
                            }

                            files.add(vo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The parent row goes to index 0 only outside the root, so the root never offers a way up.
        if (curDir!=null && !curDir.equals("dj_doc_root")) {
            CloudDocFileVo vo = new CloudDocFileVo();
            vo.setFileType(0);
            vo.setSelect(false);
            vo.setShowChk(false);

            files.add(0, vo);
        }

        if (files.size()==0){
            showEmpty();
        }else {
            hideEmpty();
        }

        // A new adapter is built each time because files is a new list. The folder's saved
        // position is then restored, or the top is used when there is none.
        adapter = new CloudFileListAdapter(activity,files);
        lvFiles.setAdapter(adapter);
        if (posiMap.containsKey(curDir)){
            int lastPos = posiMap.get(curDir)[0];
            int lastTop = posiMap.get(curDir)[1];
            lvFiles.setSelectionFromTop(lastPos,lastTop);
        }else {
            lvFiles.setSelectionFromTop(0,0);
        }

        // The saved position of the folder being opened is applied above; the field is switched
        // only now.
        this.curDir = curDir;
        setCurDir();
    }
    
    /**
     * Drops the 11-character "dj_doc_root" prefix for display: "dj_doc_root/a/b" shows "/a/b", and
     * the root shows an empty string.
     */
    private void setCurDir(){
        if (curDir!=null){
            if (curDir.startsWith("dj_doc_root")){
                tvDir.setText(curDir.substring(11));
            }else if (curDir.startsWith("dj_doc_root/")){
                tvDir.setText(curDir.substring(12));
            }else{
                tvDir.setText(curDir);
            }
        }
    }

    /**
     * 判断云盘文档文件是否在下载队列中
     */
    private boolean isDocFileWaitingDownload(CloudDocFileVo bean){
        // Returns false at once when the queue is empty; otherwise searches the queue for this
        // row's built URL.
        ArrayList waitingList = DownloadMgr.getImpl().getWaitingDownloadList();

        if (waitingList.size()==0) return false;

        String fileServerName = bean.getFileServerName();
        String url = fileServerDownloadAddr+relativeDir+fileServerName;

        if (DownloadTool.isContain(waitingList,url)) return true;

        return false;
    }

    private void showEmpty(){
        // The empty image and text replace the list; hideEmpty reverses these three visibilities.
        lvFiles.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty(){
        lvFiles.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated events from a held menu key are swallowed; single presses pass through.
        if (event.getRepeatCount() > 0
                && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down is consumed by returning true, so the platform's own back handling never
        // runs. back() decides whether to leave selection mode, go up a folder or finish.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is ignored unless it is RESULT_OK with non-null data. The summary and move or
        // copy screens return the server's JSON response, which is parsed and applied like a
        // direct operation after selection mode is closed.
        if (requestCode==REQ_CREATE_NEW_FOLDER){
            if (resultCode==RESULT_OK){
                if (data==null) return;

                String folderName = data.getStringExtra("file_name");
                createNewFolder(folderName);
            }
        }else if (requestCode==REQ_DOC_SUMMARY){
            if (resultCode==RESULT_OK){
                if (data==null) return;

                String respStr = data.getStringExtra("json_string");
                DelDocRespon respon = ResponseParser.parseDelDocRespon(respStr);

                hideBatchView();
                dealDelFileSuc(respon);
            }
        }else if (requestCode==REQ_OPERA_FILE){
            if (resultCode==RESULT_OK){
                if (data==null) return;

                String respStr = data.getStringExtra("json_string");
                OperaDocRespon respon = ResponseParser.parseOperaDocRespon(respStr);

                hideBatchView();
                dealOperaFileSuc(respon);
            }
        }else if (requestCode==REQ_CHOOSE_FILE){
            if (resultCode==RESULT_OK){
                if (data==null) return;

                ArrayList<String> selFileList = data.getStringArrayListExtra("file_path_list");
                uploadFileList(selFileList);
            }
        }
    }

    /**
     *  上传文档列表
     */
    private void uploadFileList(ArrayList<String> fileList){
        // Null or empty lists are ignored. Picture, video, document and audio usage plus the size
        // of the chosen local files must stay below the limit. Example: a limit of 100, usage of
        // 90 and files of 10 give 100, which opens the expand dialog instead of uploading.
        if (fileList==null) return;
        if (fileList.size()==0) return;

        long selFileLen = countSelFileLen(fileList);

        long all = CustomApp.getInstance().getCloudDiskLimitCapacity();
        long used = countUsedCloudCapacity();
        if ((used+selFileLen)>=all){
            expandCapacity();
            return;
        }

        ArrayList<UploadTaskBean> uploadList = new ArrayList<>();
        String cloudDirName = null;
        // The "dj_doc_root/" test runs first so the slash is removed too: "dj_doc_root/a/b"
        // becomes "a/b" and the root becomes an empty string. A null curDir leaves the name null.
        if (curDir!=null){
            if (curDir.startsWith("dj_doc_root/")){
                cloudDirName =curDir.substring(12);
            }else if (curDir.startsWith("dj_doc_root")){
                cloudDirName =curDir.substring(11);
            }
        }

        // Paths that no longer exist are skipped. Selection mode ends and the upload starts only
        // when at least one task remains. When all uploads finish, onFileUploadStatusListener
        // reloads the list.
        for (String filePath:fileList){
            File file =new File(filePath);
            if (file.exists()){
                UploadTaskBean bean = new UploadTaskBean();
                bean.setCloudDirName(cloudDirName);
                bean.setFileName(file.getName());
                bean.setFilePath(filePath);
                bean.setFileLen(file.length());
                bean.setFileType(2);
                bean.setUploadState(3);

                uploadList.add(bean);
            }
        }

        if (uploadList.size()>0){
            resetDefStatus();

            UploadMgr.getInstance(activity).uploadFiles(uploadList);
        }
    }

    /**
     * 统计已被选中的文件的大小
     */
    private long countSelFileLen(ArrayList<String> fileList){
        // Only existing regular files add to the total; a null or empty list gives 0.
        long len = 0;

        if (fileList!=null&&fileList.size()>0){
            for (String filePath:fileList){
                File file = new File(filePath);
                if (file.exists() && file.isFile()){
                    len += file.length();
                }
            }
        }

        return len;
    }

    private void expandCapacity(){
        String content = getResources().getString(R.string.expand_capacity);
        // Confirming opens UserCenterActivity with is_expend_capacity set to true.
        new CommonDialog(activity, R.style.dialog, content,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        intent.putExtra("is_expend_capacity",true);
                        startActivity(intent);

                    }
                }).setTitle("提示").setPositiveButton("扩容").show();
    }

    /**
     * 统计已使用的云盘容量
     */
    private long countUsedCloudCapacity(){
        // Usage is the sum of four values held by CustomApp; uploadFileList compares it with the
        // cloud disk limit.
        return CustomApp.getInstance().getPicUsedCapacity()
                +CustomApp.getInstance().getVideoUsedCapacity()
                +CustomApp.getInstance().getDocUsedCapacity()
                +CustomApp.getInstance().getAudioUsedCapacity();
    }

    // 删除文件
    private void delDocFile(String parentFolderPath,String url){
        // Removes a document row and its JSON entry together. The row is looked up by server name
        // and is dropped from files only if the matching entry was removed from filesJson under
        // parentFolderPath.
        int index = findDocFileIndex(url);
        if (index==-1){
            return;
        }

        if (filesJson==null) return;

        if (delDocFileFromFileJsonCache(parentFolderPath,url)){
            files.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除文件服务端文件列表对象中文档文件
     */
    private boolean delDocFileFromFileJsonCache(String parentFolderPath, String url){
        try {
            // getJSONArray throws JSONException when the path is missing or not an array; that
            // exception is caught and reported as false.
            JSONArray array = filesJson.getJSONArray(parentFolderPath);
            if (array==null) return false;
            int index = findDocJsonIndex(array,url);
            if (index!=-1){
                filesJson.getJSONArray(parentFolderPath).remove(index);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares url with each object's fileName. Entries without that key, or that fail to parse,
     * are skipped, and -1 is returned when none match.
     */
    private int findDocJsonIndex(JSONArray array,String url){
        for (int i = 0;i<array.length();i++){
            try {
                JSONObject json = array.getJSONObject(i);

                if (json.has("fileName")){
                    String fileName = json.getString("fileName");
                    if (fileName==null) continue;

                    if (url.equals(fileName)){
                        return i;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }
    
    private int findDocFileIndex(String url){
        // Exact match on each row's server name; -1 when no row matches.
        for (int i = 0;i<files.size();i++){
            CloudDocFileVo vo = files.get(i);
            if (vo.getFileServerName().equals(url)){
                return i;
            }
        }

        return -1;
    }

    /**
     * 创建文件夹
     */
    private void createNewFolder(String folderName){
        // Null or empty names, and names containing a space, are rejected before any request. The
        // name is joined to curDir and the 11-character root prefix is removed. For example,
        // curDir "dj_doc_root/a" and "new" send "/a/new", and at the root they send "/new". The
        // progress dialog is closed in mkdirRespCallback.onFinish.
        if (folderName==null){
            Toaster.show(activity,"文件夹名称不能为空");
            return;
        }

        if (folderName.length()==0){
            Toaster.show(activity,"文件夹名称不能为空");
            return;
        }

        if (folderName.contains(" ")){
            Toaster.show(activity,"文件夹名称不能包含空格");
            return;
        }

        ProgressDlg.getInstance().show(activity, "正在创建...", true);
        if (curDir!=null){
            folderName = (curDir + "/" + folderName);
            folderName = folderName.substring(11);
        }

        String params = RequestParamBuilder.buildDocMkdirParams(folderName);
        String url = new FileServerInterface().getDocMkDirAddr();
        RequestHttpClient.post(activity, url, params, mkdirRespCallback);
    }

    /**
     * Same steps as dealDelFileSuc for a folder-creation response. Rebuilding the current folder
     * makes the new subfolder appear.
     */
    private void dealMkdirSuc(DocMkdirRespon respon){
        DocTo docTo = respon.getDocTo();
        if (docTo==null){
            showEmpty();
            return;
        }

        allFolderList = docTo.getFolderList();
        if (allFolderList==null){
            showEmpty();
            return;
        }

        filesJson = docTo.getFilesJson();
        if (filesJson==null){
            showEmpty();
            return;
        }
        if (filesJson.length()==0&& allFolderList.size()==1) {
            showEmpty();
            return;
        }

        if (curDir == null) {
            curDir = "dj_doc_root";
        }

        dealData(curDir);
    }

    /**
     * 重置默认状态
     */
    private void resetDefStatus(){
        // Only folder and document rows return to the idle state; the parent row keeps its own
        // flags. The batch bar is hidden even when there are no rows.
        if (files!=null&&files.size()>0){
            for (CloudDocFileVo vo:files){
                if (vo.getFileType()==1
                        ||vo.getFileType()==2){
                    vo.setSelect(true);
                    vo.setShowChk(false);
                }
            }
            adapter.notifyDataSetChanged();
        }

        hideBatchView();
    }

    /**
     * Selection mode is left first. Otherwise the root finishes the screen, and any other folder
     * is replaced by its parent by cutting at the last slash, so "dj_doc_root/a/b" becomes
     * "dj_doc_root/a". A null curDir also finishes.
     */
    private void back(){
        if (rlBatch.getVisibility()==View.VISIBLE){
            resetDefStatus();
        }else {
            if (curDir != null) {
                if (curDir.equals("dj_doc_root")) {
                    finish();
                } else if (curDir.contains("/")) {

                    posiMap.remove(this.curDir);

                    String lastPath = curDir;
                    int index = lastPath.lastIndexOf("/");
                    lastPath = lastPath.substring(0, index);
                    dealData(lastPath);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 获取文档详情
     */
    private HttpResponseCallback loadInfoRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String responseStr) {
            if (responseStr==null) return;

            btnReload.setVisibility(View.GONE);
            DocDetailDataRespon respon = ResponseParser.parseDocDetailDataRespon(responseStr);
            int retCode = respon.getRetCode();
            if (retCode==0){
                dealSuc(respon,curDir);
            }else {
                Toaster.show(activity,""+respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            Toaster.show(activity, errorMsg);

            btnReload.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            // Runs after both outcomes: it stops the spinner and re-enables the gesture only at
            // the root.
            srlLoading.setRefreshing(false);

            if (curDir.equals("dj_doc_root")){
                srlLoading.setEnabled(true);
            }else {
                srlLoading.setEnabled(false);
            }
        }
    };

    /**
     * 处于下载过程中的状态接口
     */
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void started(BaseDownloadTask task) {
            String url = task.getUrl();

            int position = findPosiByUrl(url);
            if (position>=0){
                CloudDocFileVo vo = files.get(position);
                vo.setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String url = task.getUrl();
            int position = findPosiByUrl(url);
            if (position>=0){
                // Progress events repeat many times, so the list is redrawn only on the first one
                // that changes the status.
                if (files.get(position).getDownloadStatus()!=2){
                    files.get(position).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            String url = task.getUrl();
            int position = findPosiByUrl(url);
            if (position>=0){
                CloudDocFileVo vo = files.get(position);
                vo.setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            String url = task.getUrl();
            int position = findPosiByUrl(url);
            if (position>=0){
                CloudDocFileVo vo = files.get(position);
                vo.setDownloadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String url = task.getUrl();
            int position = findPosiByUrl(url);
            if (position>=0){
                CloudDocFileVo vo = files.get(position);
                vo.setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void removed(BaseDownloadTask task) {
            String url = task.getUrl();
            int position = findPosiByUrl(url);
            if (position>=0){
                CloudDocFileVo vo = files.get(position);
                vo.setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * A zero retCode rebuilds the list from the response; otherwise the server message is shown.
     * onFinish closes the progress dialog opened by createNewFolder.
     */
    private HttpResponseCallback mkdirRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String responseStr) {
            if (responseStr==null) return;

            DocMkdirRespon respon =ResponseParser.parseDocMkdirRespon(responseStr);
            int retCode =respon.getRetCode();
            if (retCode==0){
                dealMkdirSuc(respon);
            }else {
                Toaster.show(activity,""+respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            Toaster.show(activity,errorMsg);
        }

        @Override
        public void onFinish() {
            ProgressDlg.getInstance().dismiss();
        }
    };

    /**
     * Only the all-completed event acts: it reloads the whole tree so the uploaded documents
     * appear. The other events are left empty.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> taskList) {

        }

        @Override
        public void onFileUploadUploading(UploadTaskBean task, int progress) {

        }

        @Override
        public void onFileUploadSuccessed(UploadTaskBean task) {

        }

        @Override
        public void onFileUploadFailed(UploadTaskBean task) {

        }

        @Override
        public void onAllFileUploadCompleted() {
            refreshCloudDocData();
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean task) {

        }

        @Override
        public void onAllFileUploadCanceled() {

        }
    };

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture takes the same path as the back key.
        back();
    }
}
