/*
 * Shows the user's cloud document tree one folder at a time and runs the actions on it: browsing,
 * multi-select, delete, download, move, copy, upload and new folder. Each server reply carries the
 * whole tree as a list of folder paths plus a JSON object that maps each folder path to its array
 * of files. dealSuc and the dealXxxSuc methods store both parts, parseAllFileList flattens every
 * file into allFileList, and dealData builds the visible rows for one directory and makes it
 * curDir. curDir, fileList, allFolderList, filesJson and relativeDir are shared by nearly every
 * method, so a tree refresh must replace them before dealData runs. Download and upload progress
 * arrive through manager listeners that are registered in initData and dealSuc and removed in
 * onDestroy.
 */
package com.ralretor.dongji.ui.activity.cloud.file;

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

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.FileComparisonBean;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileDetailItem;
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
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.adapter.cloud.doc.CloudFileListAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gesture-enabled activity whose state lives in its fields. Server replies and child-activity
 * results all come back on the UI thread through callbacks that rebuild those fields.
 */
public class CloudFileListActivity extends BaseGestureActivity {
    /**
     * Holds this instance so the anonymous listeners below can pass it as a Context.
     */
    private CloudFileListActivity activity;
    private ImageButton ibBack;
    private ImageButton ibAdd;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private ListView lvFiles;
    private CloudFileListAdapter adapter;
    private TextView tvDir;
    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;

    /**
     * Rows of the directory on screen. Type 0 is the back row, which is always first in a
     * subdirectory; type 1 is a folder and type 2 a document. Each dealData call replaces it with
     * a new list, so list positions from the view index straight into it.
     */
    private ArrayList<CloudDocFileVo> fileList;

    /** 当前目录 */
    private String curDir = "dj_doc_root";

    /** 相对路径 */
    private String relativeDir;

    //全部文件夹列表
    private ArrayList<String> allFolderList;
    //全部文件json结构
    private JSONObject filesJson;

    /**
     * Batch action bar, visible only in selection mode. back() and resetDefStatus test its
     * visibility to decide whether selection mode is on.
     */
    private RelativeLayout rlBatch;
    private Button btnDel;
    private Button btnDown;
    private Button btnMove;
    private Button btnCopy;

    /**
     * Base download address of the file server. A document's URL is this plus relativeDir plus its
     * encoded name, and downFile, gotoDocSummary, findPosiByUrl and isDocFileWaitingDownload all
     * build it the same way, so they match the keys DownloadMgr uses.
     */
    private String fileServerDownloadAddr;
    /**
     * Local folder that downloads are saved to. A document counts as downloaded when a file with
     * its original name exists here.
     */
    private String docFileDir;

    /**
     * Request codes that onActivityResult routes on. Each child screen started from here returns
     * its result under one of them.
     */
    private final int REQ_CREATE_NEW_FOLDER = 10001;
    private final int REQ_DOC_SUMMARY = 10002;
    private final int REQ_OPERA_FILE = 10003;
    private final int REQ_CHOOSE_FILE = 10004;

    /**
     * Shown only after a tree load fails; tapping it hides itself and reloads.
     */
    private Button btnReload;

    /**
     * Scroll state per directory path, stored as {first visible position, top offset of the first
     * child}, so that going back to a parent restores where the user was.
     */
    private HashMap<String, int[]> posiMap;

    /**
     * Written by the scroll listener; dealData saves it, together with scrollTop, under the
     * directory being left.
     */
    private int scrollPos;
    private int scrollTop;

    /**
     * Makes sure downloadStatusUpdater is added only once, after the first tree that gets
     * rendered.
     */
    private boolean isDownloadMgrInit = false;

    //全部文件
    private ArrayList<DocFileItem> allFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_list);
        activity = this;
        // initView must come before initData, because initData can render cached rows into the
        // views straight away.
        initView();
        initData();
    }

    private void findView() {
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

    /**
     * Wires every UI handler. initView calls it after findView, so all view fields are already
     * set.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不在有效期内
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    // The add menu is blocked outside the account's active period, and the pay
                    // prompt is shown instead.
                    PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
                    return;
                }

                // Adding waits for any running tree load, since addFile reads allFileList and new
                // folders are created under curDir.
                if (srlLoading.isRefreshing()) {
                    Toaster.show(activity, "数据加载中，请稍后");
                    return;
                }

                showPopMenu();
            }
        });
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap only toggles that row's check. Otherwise the row type
                // picks the action: a folder opens, the back row climbs to the parent, and a
                // document opens its summary.
                if (rlSel.getVisibility() == View.VISIBLE) {
                    onIvChkClick(position);
                } else {
                    CloudDocFileVo item = fileList.get(position);
                    int fileType = item.getFileType();
                    if (fileType == 1) {
                        String dirPath = item.getDirPath();
                        dealData(dirPath);
                    } else if (fileType == 0) {
                        back();
                    } else if (fileType == 2) {
                        //文档文件
                        gotoDocSummary(position);
                    }
                }
            }
        });
        lvFiles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollPos is taken only when scrolling stops. scrollTop is taken on every state
                // change from the first child view, and is 0 if no child is laid out.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollPos = lvFiles.getFirstVisiblePosition();
                }
                if (fileList != null) {
                    View v = lvFiles.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //如果是'返回'页签
                CloudDocFileVo vo = fileList.get(position);
                if (vo.getFileType() == 0) {
                    return true;
                }
                // A second long press anywhere leaves selection mode instead of adding to the
                // selection.
                if (rlSel.getVisibility() == View.VISIBLE) {
                    resetDefStatus();
                } else {
                    //首次长按,先将所有图标都显示
                    for (CloudDocFileVo e : fileList) {
                        int fileType = e.getFileType();
                        // Only folder and document rows get checkboxes. The back row keeps showChk
                        // false, so countSelFile never counts it.
                        if (fileType == 1 || fileType == 2) {
                            e.setSelect(false);
                            e.setShowChk(true);
                        }
                    }
                    //再将当前长按的那个文件打上钩
                    fileList.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();

                    showBatchView();
                    // The long-pressed row is the only one selected, so the count starts at 1.
                    setSelCount(1);
                }
                return true;
            }
        });
        //长按后顶部条
        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefStatus();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击全选
                if (btnSel.getText().toString().equals("全选")) {
                    // Select-all also flags the back row, but the count shown leaves it out. In a
                    // subdirectory holding the back row and 4 entries, the title reads 4.
                    for (CloudDocFileVo e : fileList) {
                        e.setSelect(true);
                    }
                    if (curDir.equals("dj_doc_root")) {
                        setSelCount(fileList.size());
                    } else {
                        setSelCount(fileList.size() - 1);
                    }
                    btnSel.setText("取消");
                } else if (btnSel.getText().toString().equals("取消")) {
                    for (CloudDocFileVo e : fileList) {
                        e.setSelect(false);
                    }
                    setSelCount(0);
                    btnSel.setText("全选");
                }
                adapter.notifyDataSetChanged();
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selCount = countSelFile();
                if (selCount == 0) {
                    Toaster.show(activity, "没有文件被选中");
                    return;
                }
                // Every row in the directory is checked, not just the selected ones. Any document
                // still downloading blocks the whole delete before the dialog appears.
                for (CloudDocFileVo e : fileList) {
                    String fileEncodeName = e.getFileEncodeName();
                    String url = fileServerDownloadAddr + relativeDir + fileEncodeName;
                    boolean downloading = DownloadMgr.getImpl().isDownloading(url);
                    if (downloading) {
                        Toaster.show(activity, R.string.file_can_not_delete);
                        return;
                    }
                }
                showDelDocDlg();
            }
        });
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selCount = countSelFile();
                if (selCount == 0) {
                    Toaster.show(activity, "没有文件被选中");
                    return;
                }
                //wifi环境直接下载
                if (NetworkUtil.hasWifiConnection(activity)) {
                    downFile();
                } else {
                    // Once the user accepts the mobile-data prompt in showNetTip, this static flag
                    // skips the prompt for later downloads in the same process.
                    if (Common.isAutoDownloadInMobileNet) {
                        //已开启之后就不管wifi/流量都下载
                        downFile();
                    } else {
                        showNetTip();
                    }
                }
            }
        });
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移动
                move();
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制
                copy();
            }
        });
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnReload.setVisibility(View.GONE);
                refreshCloudDocData();
            }
        });
        //下拉刷新
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only reloads at the root; dealData also turns the gesture off in
                // subdirectories.
                if (curDir.equals("dj_doc_root")) {
                    refreshCloudDocData();
                }
            }
        });
    }

    /**
     * Asks the user to confirm; only the positive button goes on to delDoc.
     */
    private void showDelDocDlg() {
        //确认删除
        new CommonDialog(activity, R.style.dialog, "确认删除文档？", new CommonDialog.OnPositiveListener() {

            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delDoc();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * Sends one request that deletes all selected folders, by name, and all selected documents, by
     * encoded name, from curDir. On success the reply carries the whole new tree, which replaces
     * the local state.
     */
    private void delDoc() {
        //点击删除
        ArrayList<String> delFolderNameList = new ArrayList<>();
        //要删除的文档的文件名
        ArrayList<String> delDocFileEncodeNameList = new ArrayList<>();
        for (CloudDocFileVo e : fileList) {
            int fileType = e.getFileType();
            boolean select = e.isSelect();
            if (fileType == 1 && select) {
                delFolderNameList.add(e.getDirName());
            } else if (fileType == 2 && select) {
                delDocFileEncodeNameList.add(e.getFileEncodeName());
            }
        }
        String curDirPath = curDir;
        // The directory is sent with a trailing slash, so dj_doc_root/a becomes dj_doc_root/a/; a
        // path that already ends with a slash is left as it is.
        if (!curDirPath.endsWith("/")) {
            curDirPath += "/";
        }
        ProgressDlg.getInstance().show(activity, "正在删除...", true);
        String params = FileSvrRequestParamBuilder.buildDelDocParams(curDirPath, delFolderNameList, delDocFileEncodeNameList);
        String url = FileServerInterface.getDelDocAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {

            @Override
            public void onSuccess(String dataStr) {
                // The reply can arrive after the activity has started finishing. Each callback
                // stops here so that it never touches a closing screen.
                if (isFinishing()) {
                    return;
                }
                if (dataStr == null) {
                    return;
                }
                DelDocRespon respon = ResponseParser.parseDelDocRespon(dataStr);
                Integer retCode = respon.getRetCode();
                if (retCode == 0) {
                    Toaster.show(activity, "已删除");
                    hideBatchView();
                    // dealDelFileSuc rebuilds allFolderList, filesJson and the rows from the
                    // reply, then re-renders curDir.
                    dealDelFileSuc(respon);
                    CustomApp.getInstance().setDocUsedCapacity(respon.getUsedCapacity());
                    //清除缓存数据
                    long usedCapacity = respon.getUsedCapacity();
                    // With zero used space the whole cached document list is dropped. Otherwise
                    // only the cache entries for the deleted encoded names are removed; deleted
                    // folders are not passed to the cache tool.
                    if (usedCapacity == 0) {
                        CacheInfoTool.removeCloudDocListCacheData();
                    } else {
                        CloudDocCacheDataTool.removeCloudDocListCacheData(delDocFileEncodeNameList);
                    }
                    //保存删除的文件名
                    if (Common.deletedDocFileEncodeNameList == null) {
                        // The process-wide list is created the first time it is needed and is only
                        // appended to here.
                        Common.deletedDocFileEncodeNameList = new ArrayList<>();
                    }
                    Common.deletedDocFileEncodeNameList.addAll(delDocFileEncodeNameList);
                } else {
                    Toaster.show(activity, "" + respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, message);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // The progress dialog shown before the request is closed here, not in onSuccess or
                // onFailure.
                ProgressDlg.getInstance().dismiss();
            }
        });

    }

    /**
     * 删除成功后刷新数据
     */
    private void dealDelFileSuc(final DelDocRespon respon) {
        // Used capacity is also set here because this method handles delete results that come back
        // from the document summary screen, not only from delDoc.
        CustomApp.getInstance().setDocUsedCapacity(respon.getUsedCapacity());

        DocTo docTo = respon.getDocTo();
        // A missing tree or folder list shows the empty view and leaves fileList and curDir
        // untouched.
        if (docTo == null) {
            showEmpty();
            return;
        }
        allFolderList = docTo.getFolderList();
        if (allFolderList == null) {
            showEmpty();
            return;
        }
        filesJson = docTo.getFilesJson();

        parseAllFileList();

        // A tree with no files and only one folder entry is shown as empty instead of listing that
        // single folder.
        if (allFileList.size() == 0 && allFolderList.size() == 1) {
            showEmpty();
            return;
        }

        // Re-renders the directory the user was in, so the screen stays put after the change.
        if (curDir == null) {
            curDir = "dj_doc_root";
        }
        dealData(curDir);
    }

    /**
     * 操作受影响文件后刷新数据
     */
    private void dealOperaFileSuc(final OperaDocRespon respon) {
        // Same rebuild as dealDelFileSuc for move and copy results, except that used capacity is
        // not touched.
        DocTo docTo = respon.getDocTo();
        if (docTo == null) {
            showEmpty();
            return;
        }
        allFolderList = docTo.getFolderList();
        if (allFolderList == null) {
            showEmpty();
            return;
        }
        filesJson = docTo.getFilesJson();

        parseAllFileList();

        if (allFileList.size() == 0 && allFolderList.size() == 1) {
            showEmpty();
            return;
        }

        if (curDir == null) {
            curDir = "dj_doc_root";
        }
        dealData(curDir);
    }

    /**
     * 移动网络下下载的提示
     */
    private void showNetTip() {
        String content = getResources().getString(R.string.mobile_net_download_tip);
        new CommonDialog(activity, R.style.dialog, content, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // The flag is set only after the user agrees, so a dismissed dialog asks again
                // next time.
                downFile();
                Common.isAutoDownloadInMobileNet = true;
            }
        }).setTitle("网络提醒").setPositiveButton("下载").show();
    }

    /**
     * 下载文件
     */
    private void downFile() {
        //点击下载
        ArrayList<DownloadTaskBean> selFileList = new ArrayList<>();
        int selFolderCount = 0;
        for (CloudDocFileVo e : fileList) {

            int fileType = e.getFileType();
            boolean select = e.isSelect();
            if (fileType == 2 && select) {
                String fileEncodeName = e.getFileEncodeName();
                String fileOriginalName = e.getFileOriginalName();
                String url = fileServerDownloadAddr + relativeDir + fileEncodeName;
                File file = new File(docFileDir, fileOriginalName);
                // Skips documents already downloaded, and any original name whose canonical path
                // lands outside docFileDir, such as a name containing ../.
                if (isInDocFileDir(file) && !file.exists()) {
                    DownloadTaskBean bean = new DownloadTaskBean();
                    bean.setFileType(3);
                    // The file is saved under its original name, which is the name dealData and
                    // this method look for in docFileDir.
                    bean.setOutputFileName(fileOriginalName);
                    bean.setUrl(url);
                    bean.setSubDir("");
                    selFileList.add(bean);
                }
            } else if (fileType == 1 && select) {
                selFolderCount += 1;
            }
        }
        // Selection mode ends before the queue starts, whether or not anything was queued; the
        // selection has already been read above.
        resetDefStatus();
        int downFileCount = selFileList.size();
        if (downFileCount == 0) {
            //文件是否下载过了
            if (selFolderCount > 0) {
                Toaster.show(activity, "请选择文件");
            } else {
                Toaster.show(activity, "文件已下载");
            }
            return;
        }
        DownloadMgr.getImpl().downloadFiles(activity, selFileList);
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved. The separator added to the
     * base keeps a sibling such as 文档2 from passing as a path inside 文档. Any IOException counts as
     * outside.
     */
    private boolean isInDocFileDir(File file) {
        try {
            String base = new File(docFileDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 点击移动
     */
    private void move() {
        ArrayList<String> delFolderNameList = new ArrayList<>();
        //要移动的文档的文件名
        ArrayList<String> delDocFileEncodeNameList = new ArrayList<>();

        int selFileCount = countSelFile();
        if (selFileCount == 0) {     //没有文件被选中
            Toaster.show(activity, "没有文件被选中");
            return;
        }
        for (CloudDocFileVo e : fileList) {
            int fileType = e.getFileType();
            boolean select = e.isSelect();
            if (fileType == 1 && select) {
                delFolderNameList.add(e.getFileOriginalName());
            } else if (fileType == 2 && select) {
                delDocFileEncodeNameList.add(e.getFileEncodeName());
            }
        }
        final Intent intent = new Intent(activity, MoveToFolderListActivity.class);
        intent.putStringArrayListExtra("file_path_list", allFolderList);
        intent.putStringArrayListExtra("folder_name_list", delFolderNameList);
        intent.putStringArrayListExtra("file_encode_name_list", delDocFileEncodeNameList);
        intent.putExtra("file_dir", curDir);
        intent.putExtra("is_copy_mode", false);
        startActivityForResult(intent, REQ_OPERA_FILE);
    }

    /**
     * 点击复制
     */
    private void copy() {
        ArrayList<String> delFolderNameList = new ArrayList<>();
        //要复制的文档的原文件名
        ArrayList<String> delDocFileEncodeNameList = new ArrayList<>();

        int selFileCount = countSelFile();
        if (selFileCount == 0) {     //没有文件被选中
            Toaster.show(activity, "没有文件被选中");
            return;
        }
        for (CloudDocFileVo e : fileList) {
            int fileType = e.getFileType();
            boolean select = e.isSelect();
            if (fileType == 1 && select) {
                delFolderNameList.add(e.getFileOriginalName());
            } else if (fileType == 2 && select) {
                delDocFileEncodeNameList.add(e.getFileOriginalName());
            }
        }
        final Intent intent = new Intent(activity, MoveToFolderListActivity.class);
        intent.putStringArrayListExtra("file_path_list", allFolderList);
        intent.putStringArrayListExtra("folder_name_list", delFolderNameList);
        intent.putStringArrayListExtra("file_encode_name_list", delDocFileEncodeNameList);
        intent.putExtra("file_dir", curDir);
        intent.putExtra("is_copy_mode", true);
        startActivityForResult(intent, REQ_OPERA_FILE);
    }

    /**
     * Enters selection mode with the select-all button reset. Delete stays enabled outside the
     * active period, while download, move and copy are turned off.
     */
    private void showBatchView() {
        rlBatch.setVisibility(View.VISIBLE);
        rlSel.setVisibility(View.VISIBLE);
        btnSel.setText("全选");
        if (LoginStatusMgr.getInstance().isInActiveTime()) {
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
            btnMove.setEnabled(true);
            btnCopy.setEnabled(true);
        } else {
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
            btnMove.setEnabled(false);
            btnCopy.setEnabled(false);
        }
    }

    private void hideBatchView() {
        rlBatch.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
    }

    /**
     * 统计选中的文件
     */
    private int countSelFile() {
        int selCount = 0;
        for (CloudDocFileVo e : fileList) {
            boolean showChk = e.isShowChk();
            boolean isSelect = e.isSelect();
            if (showChk && isSelect) {
                selCount += 1;
            }
        }
        return selCount;
    }

    private void setSelCount(int selCount) {
        tvSelTitle.setText("选中 " + selCount + " 个");
    }

    /**
     * Toggles one row and keeps the select-all button in step. With 3 selectable rows all checked
     * it offers cancel; with 2 of 3 checked it offers select-all.
     */
    private void onIvChkClick(int position) {
        boolean select = fileList.get(position).isSelect();
        if (select) {
            fileList.get(position).setSelect(false);
        } else {
            fileList.get(position).setSelect(true);
        }
        adapter.notifyDataSetChanged();
        int selCount = countSelFile();
        //子目录中第一项是返回项，不可选
        int selectableCount = "dj_doc_root".equals(curDir) ? fileList.size() : fileList.size() - 1;
        if (selCount == selectableCount) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        setSelCount(selCount);
    }

    /**
     * 点击文档,跳转到文件概述
     */
    private void gotoDocSummary(int position) {
        //不在有效期内
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }
        // The row type is checked again, since only documents have a summary screen.
        CloudDocFileVo vo = fileList.get(position);
        if (vo == null) {
            return;
        }
        if (vo.getFileType() != 2) {
            return;
        }
        String fileEncodeName = vo.getFileEncodeName();
        String fileOriginalName = vo.getFileOriginalName();
        String modifiedTime = vo.getLastModifiedTime();
        String thumbRelativePath = vo.getThumbRelativePath();
        long len = vo.getFileLen();
        // Built with the same formula as findPosiByUrl, so it equals the URL any download of this
        // document uses.
        String url = fileServerDownloadAddr + relativeDir + fileEncodeName;
        String uploadTime = vo.getUploadTime();

        Intent intent = new Intent(activity, CloudDocSummaryActivity.class);
        intent.putExtra("file_encode_name", fileEncodeName);
        intent.putExtra("file_original_name", fileOriginalName);
        intent.putExtra("file_last_modified", modifiedTime);
        intent.putExtra("file_size", len);
        intent.putExtra("url", url);
        intent.putExtra("file_dir", curDir);
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("thumb_relative_path", thumbRelativePath);
        // A RESULT_OK reply brings back a delete response, which onActivityResult applies like a
        // delete made here.
        startActivityForResult(intent, REQ_DOC_SUMMARY);
    }

    /**
     * 显示添加文件/新建文件夹菜单
     */
    private void showPopMenu() {
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add("添加文件");
        nameList.add("新建文件夹");
        final MenuPop menuPop = new MenuPop(activity, nameList);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();
                if (position == 0) {
                    addFile();
                } else if (position == 1) {
                    createNewFolder();
                }
            }
        });
    }

    /**
     * 添加文件
     */
    private void addFile() {
        // Opens the file chooser in multi-select mode for all file types. Before that, the name
        // and length of every cloud document across all folders are stored on CustomApp as
        // comparison beans; if there are no cloud documents, whatever list CustomApp already holds
        // stays in place.
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra("file_type", FileTypeUtil.ALL_FILE);
        intent.putExtra("is_mul_choose", true);

        //已有文件
        if (allFileList != null && allFileList.size() > 0) {
            ArrayList<FileComparisonBean> fileComparisonBeanList = new ArrayList<>();
            for (DocFileItem item : allFileList) {
                FileComparisonBean bean = new FileComparisonBean();
                bean.setFileOriginalName(item.getFileOriginalName());
                bean.setFileLen(item.getLen());
                fileComparisonBeanList.add(bean);
            }
            CustomApp.getInstance().setFileComparisonBeanList(fileComparisonBeanList);
        }
        // The chosen paths come back through REQ_CHOOSE_FILE into uploadFileList.
        startActivityForResult(intent, REQ_CHOOSE_FILE);
    }

    /**
     * 新建文件夹
     */
    private void createNewFolder() {
        // The name the user types comes back through REQ_CREATE_NEW_FOLDER and is passed to
        // createNewFolder(String).
        Intent intent = new Intent(activity, InputFileNameActivity.class);
        intent.putExtra("title", "新建文件夹");
        intent.putExtra("hint", "请输入文件夹名称");
        intent.putExtra("file_original_name", "");
        startActivityForResult(intent, REQ_CREATE_NEW_FOLDER);
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        // Pull-to-refresh stays off until the first load finishes; loadInfoRespCallback.onFinish
        // and dealData then turn it on only at the root.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        // The ripple backgrounds are applied only on API level 21 and above.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvFiles.setSelector(R.drawable.ripple_bg_white);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnMove.setBackgroundResource(R.drawable.ripple_bg);
            btnCopy.setBackgroundResource(R.drawable.ripple_bg);
        }
        // The screen starts outside selection mode, with both selection bars hidden.
        hideBatchView();

        btnReload.setVisibility(View.GONE);
    }

    private void initData() {
        // Shows the cached tree first, if there is one, and then always asks the server for a
        // fresh one. The network reply re-renders curDir over the cached view.
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();
        //要下载到的文件夹地址:SD卡/东极云盘/文档
        docFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "东极云盘" + File.separator + "文档";

        // Must exist before dealSuc runs, because dealData writes scroll positions into it.
        posiMap = new HashMap<>();

        String cacheData = CacheInfoTool.pickCloudDocDetailCacheData();
        if (cacheData != null && cacheData.length() > 0) {
            DocDetailDataRespon docDetailDataRespon = ResponseParser.parseDocDetailDataRespon(cacheData);
            dealSuc(docDetailDataRespon, curDir);
        }
        refreshCloudDocData();

        //注册文件上传状态监听
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
    }

    /**
     * Handles the full-tree load. Only a reply with retCode 0 is cached and rendered into curDir;
     * a network failure shows the reload button; in every case onFinish stops the spinner and
     * turns on pull-to-refresh only at the root.
     */
    private HttpResponseCallback loadInfoRespCallback = new HttpResponseCallback() {

        @Override
        public void onSuccess(String dataStr) {
            if (isFinishing()) {
                return;
            }
            if (dataStr == null) {
                return;
            }
            btnReload.setVisibility(View.GONE);
            DocDetailDataRespon respon = ResponseParser.parseDocDetailDataRespon(dataStr);
            Integer retCode = respon.getRetCode();
            if (retCode == 0) {
                //缓存数据
                CacheInfoTool.saveCloudDocDetailCacheData(dataStr);
                dealSuc(respon, curDir);
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String message) {
            if (isFinishing()) {
                return;
            }
            Toaster.show(activity, message);
            btnReload.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            srlLoading.setRefreshing(false);
            if (curDir.equals("dj_doc_root")) {
                srlLoading.setEnabled(true);
            } else {
                srlLoading.setEnabled(false);
            }
        }
    };

    /**
     * 刷新文档文件
     */
    private void refreshCloudDocData() {
        srlLoading.setRefreshing(true);
        String params = FileSvrRequestParamBuilder.buildLoadDocDetailBkDataParams(null);
        String url = FileServerInterface.getDownloadDocDetailDataAddr();
        RequestHttpClient.post(activity, url, params, loadInfoRespCallback);
    }

    /**
     * The curDir parameter hides the field of the same name, and both callers pass the field.
     * relativeDir is read before any null check, so download URLs use the new base even when the
     * tree turns out to be empty.
     */
    private void dealSuc(DocDetailDataRespon respon, final String curDir) {
        relativeDir = respon.getRelativeDir();
        DocTo docTo = respon.getDocTo();
        if (docTo == null) {
            showEmpty();
            return;
        }
        allFolderList = docTo.getFolderList();
        if (allFolderList == null) {
            showEmpty();
            return;
        }
        filesJson = docTo.getFilesJson();

        parseAllFileList();

        // Same emptiness rule as the other rebuilds: no files and a single folder entry shows the
        // empty view.
        if (allFileList.size() == 0 && allFolderList.size() == 1) {
            showEmpty();
            return;
        }

        dealData(curDir);

        // The download listener is added only once a tree reaches dealData, since its callbacks
        // index into fileList. An empty first result leaves it unregistered until a later load
        // succeeds.
        if (!isDownloadMgrInit) {
            DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
            isDownloadMgrInit = true;
        }

    }

    /**
     * Flattens the files of every folder, in allFolderList order, into allFileList. The list is
     * replaced by a new empty one first, so callers never see null, even when filesJson or the
     * folder list is missing.
     */
    private void parseAllFileList() {
        allFileList = new ArrayList<>();
        if (filesJson == null) {
            return;
        }
        if (allFolderList == null) {
            return;
        }
        if (allFolderList.size() < 1) {
            return;
        }

        DocFileItem item;
        try {
            for (String path : allFolderList) {
                // filesJson keys have no trailing slash, while folder paths may end with one; for
                // example, dj_doc_root/a/ is looked up as dj_doc_root/a.
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                if (filesJson.has(path)) {
                    JSONArray fileArrayJson = filesJson.getJSONArray(path);
                    if (fileArrayJson == null) {
                        continue;
                    }
                    if (fileArrayJson.length() == 0) {
                        continue;
                    }
                    for (int i = 0; i < fileArrayJson.length(); ++i) {
                        JSONObject fileJson = fileArrayJson.getJSONObject(i);
                        item = ResponseParser.parseDocFileItem(fileJson);
                        // Entries that ResponseParser cannot turn into an item are left out
                        // instead of stopping the walk.
                        if (item != null) {
                            allFileList.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed JSON value ends the whole walk, so allFileList keeps only the files read
            // up to that point.
            e.printStackTrace();
        }
    }

    //下载状态: 0-未下载 1-已下载 2-下载中 3-等待 4-失败
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {

        // Each callback finds the row whose rebuilt URL equals the task's URL. Tasks for documents
        // outside the current directory give -1 and change nothing on screen.
        @Override
        public void onPre(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                // running can fire many times while a download progresses, so the list is redrawn
                // only when the status actually changes.
                if (fileList.get(posi).getDownloadStatus() != 2) {
                    fileList.get(posi).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            // Only this callback checks for a null task before reading its URL.
            if (task == null) {
                return;
            }
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                fileList.get(posi).setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 根据下载地址寻找列表中的位置
     */
    private int findPosiByUrl(String url) {
        if (url == null) {
            return -1;
        }
        if (fileList == null) {
            return -1;
        }
        for (int i = 0; i < fileList.size(); ++i) {
            String fileEncodeName = fileList.get(i).getFileEncodeName();
            String u = fileServerDownloadAddr + relativeDir + fileEncodeName;
            if (url.equals(u)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Both managers keep a reference to a listener held by this activity; removing them stops
        // callbacks into a destroyed screen.
        super.onDestroy();
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
        UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
    }

    /**
     * 根据目录取出来数据
     */
    private void dealData(final String dir) {
        ArrayList<String> folderList = DirParser.parseDirs(dir + "/", allFolderList);
        if (folderList == null) {
            return;
        }
        if (dir.equals("dj_doc_root")) {
            srlLoading.setEnabled(true);
        } else {
            srlLoading.setEnabled(false);
        }
        // Saves the scroll state under the directory being left; curDir still holds that directory
        // until the end of this method.
        int[] posi = new int[]{scrollPos, scrollTop};
        if (curDir != null) {
            posiMap.put(curDir, posi);
        }
        fileList = new ArrayList<>();

        for (String e : folderList) {
            CloudDocFileVo vo = new CloudDocFileVo();
            vo.setFileType(1);
            // A child's path is the parent path plus /name; a folder click passes this path back
            // into dealData.
            vo.setDirPath(dir + "/" + e);
            vo.setDirName(e);
            vo.setFileOriginalName(e);
            vo.setFileLen(0);
            vo.setDownloadStatus(0);
            // Rows start with select true and no checkbox. countSelFile ignores them until a long
            // press shows the checkboxes and clears the flags.
            vo.setSelect(true);
            vo.setShowChk(false);
            vo.setLastModifiedTime(null);
            fileList.add(vo);
        }
        fileList = ObjSortTool.sortCloudFiles(fileList);

        // Documents of dir are looked up by the exact path, with no trailing slash; a folder with
        // no entry in filesJson lists only its subfolders.
        if (filesJson.has(dir)) {

            try {
                JSONArray fileArrayJson = filesJson.getJSONArray(dir);
                if (fileArrayJson != null && fileArrayJson.length() > 0) {
                    for (int i = 0; i < fileArrayJson.length(); ++i) {
                        JSONObject fileItemJson = fileArrayJson.getJSONObject(i);
                        DocFileDetailItem item = ResponseParser.parseDocFileDetailItem(fileItemJson);
                        if (item != null) {
                            String fileEncodeName = item.getFileEncodeName();
                            String fileOriginalName = item.getFileOriginalName();
                            long len = item.getLen();
                            String lastModifiedTime = item.getModifiedTime();
                            CloudDocFileVo vo = new CloudDocFileVo();
                            vo.setFileType(2);
                            vo.setFileEncodeName(fileEncodeName);
                            vo.setFileOriginalName(fileOriginalName);
                            vo.setFileLen(len);
                            vo.setUploadTime(item.getUploadTime());
                            vo.setLastModifiedTime(lastModifiedTime);
                            vo.setThumbRelativePath(item.getThumbRelativePath());
                            vo.setSelect(true);
                            vo.setShowChk(false);
                            // Download state comes from the disk first. A file with the original
                            // name in docFileDir means downloaded (1); otherwise a queued task
                            // means waiting (3); otherwise not downloaded (0).
                            File file = new File(docFileDir, fileOriginalName);
                            if (file.exists()) {
                                vo.setDownloadStatus(1);
                            } else {
                                boolean downloading = isDocFileWaitingDownload(vo);
                                if (downloading) {
                                    vo.setDownloadStatus(3);
                                } else {
                                    vo.setDownloadStatus(0);
                                }
                            }
                            fileList.add(vo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (dir != null) {
            // Outside the root, the back row goes in front of the sorted folders so it is always
            // the first row.
            if (!dir.equals("dj_doc_root")) {
                CloudDocFileVo vo = new CloudDocFileVo();
                vo.setFileType(0);
                vo.setSelect(false);
                vo.setShowChk(false);
                fileList.add(0, vo);
            }
        }
        // Outside the root the back row alone keeps the list non-empty, so the empty view can only
        // appear at the root.
        if (fileList.size() == 0) {
            showEmpty();
        } else {
            hideEmpty();
        }
        // A new adapter is created every time because fileList is a new list object.
        adapter = new CloudFileListAdapter(activity, fileList);
        lvFiles.setAdapter(adapter);

        // A new directory opens at the top; a parent visited before gets its saved offset back.
        // curDir still holds the previous directory here, so the new dir is looked up instead.
        if (posiMap.containsKey(dir)) {
            int[] c = posiMap.get(dir);
            int pos = c[0];
            int top = c[1];
            lvFiles.setSelectionFromTop(pos, top);
        } else {
            lvFiles.setSelectionFromTop(0, 0);
        }

        // setCurDir reads the field, so it has to run after this assignment.
        curDir = dir;
        setCurDir();
    }

    /**
     * Shows curDir with the 11-character root prefix cut off; for example, dj_doc_root/a/b is
     * shown as /a/b.
     */
    private void setCurDir() {
        if (curDir != null) {
            if (curDir.startsWith("dj_doc_root")) {
                tvDir.setText(curDir.substring(11));
            } else if (curDir.startsWith("dj_doc_root" + "/")) {
                tvDir.setText(curDir.substring(12));
            } else {
                tvDir.setText(curDir);
            }
        }
    }

    /**
     * 文件是否在下载等待队列中
     */
    private boolean isDocFileWaitingDownload(CloudDocFileVo initBean) {
        String fileEncodeName = initBean.getFileEncodeName();
        String url = fileServerDownloadAddr + relativeDir + fileEncodeName;
        return DownloadMgr.getImpl().isTaskWaiting(url);
    }

    private void showEmpty() {
        lvFiles.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        lvFiles.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated menu-key events from holding the key are swallowed; a single press passes
        // through.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back(), so it leaves selection mode or climbs one folder before
        // closing. The method returns true for every key, so none reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK and returns when the intent is null.
        if (requestCode == REQ_CREATE_NEW_FOLDER) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                String fileOriginalName = data.getStringExtra("file_original_name");
                createNewFolder(fileOriginalName);
            }
        } else if (requestCode == REQ_DOC_SUMMARY) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The summary screen returns a delete response as JSON; it is parsed and applied
                // as if the delete had been made here.
                String jsonString = data.getStringExtra("json_string");
                DelDocRespon respon = ResponseParser.parseDelDocRespon(jsonString);
                hideBatchView();
                dealDelFileSuc(respon);
            }
        } else if (requestCode == REQ_OPERA_FILE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The move or copy screen returns the new tree as JSON, which replaces the local
                // tree.
                String jsonString = data.getStringExtra("json_string");
                OperaDocRespon respon = ResponseParser.parseOperaDocRespon(jsonString);
                hideBatchView();
                dealOperaFileSuc(respon);
            }
        } else if (requestCode == REQ_CHOOSE_FILE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                ArrayList<String> filePathList = data.getStringArrayListExtra("file_path_list");
                uploadFileList(filePathList);
            }
        }
    }

    /**
     * 上传选择的文件列表中指定路径的文件
     */
    private void uploadFileList(ArrayList<String> filePathList) {
        // Uploads the chosen files into the folder on screen. The capacity check runs on the whole
        // batch before any upload task is built.
        if (filePathList == null) {
            return;
        }

        if (filePathList.size() == 0) {
            return;
        }

        long selFileLen = countSelFileLen(filePathList);
        long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
        long finalFileLen = countUsedCloudCapacity() + selFileLen;
        // Blocks the whole batch when the used space of all four categories plus the selection
        // reaches the limit. With a limit of 100, 90 used and 10 selected, 100 >= 100 shows the
        // expand dialog.
        if (finalFileLen >= cloudDiskLimitCapacity) {
            expandCapacity();
            return;
        }

        ArrayList<UploadTaskBean> uploadFileList = new ArrayList<>();

        String dirName = null;
        if (curDir != null) {
            // Turns curDir into the server folder name by removing the root prefix and its slash,
            // so dj_doc_root/a/b gives a/b. For the root itself, all 11 characters are cut.
            if (curDir.startsWith("dj_doc_root" + "/")) {
                dirName = curDir.substring(12);
            } else if (curDir.startsWith("dj_doc_root")) {
                dirName = curDir.substring(11);
            }
        }

        for (String filePath : filePathList) {
            File file = new File(filePath);
            // Paths that no longer exist are skipped, and the batch starts only if at least one
            // file is left.
            if (!file.exists()) {
                continue;
            }
            UploadTaskBean bean = new UploadTaskBean();
            bean.setCloudDirName(dirName);
            bean.setFileName(file.getName());
            bean.setFilePath(filePath);
            bean.setFileLen(file.length());
            bean.setFileType(2);
            bean.setUploadState(3);
            uploadFileList.add(bean);
        }
        if (uploadFileList.size() > 0) {
            // Selection mode ends only when something is actually sent to UploadMgr.
            resetDefStatus();
            UploadMgr.getInstance(activity).uploadFiles(uploadFileList);
        }
    }

    /**
     * 算已选文件大小
     */
    private long countSelFileLen(ArrayList<String> filePathList) {
        long selFileLen = 0;
        if (filePathList == null || filePathList.size() <= 0) {
            return selFileLen;
        }
        for (String filePath : filePathList) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                selFileLen += file.length();
            }
        }
        return selFileLen;
    }

    /**
     * 扩容提示
     */
    private void expandCapacity() {
        String msg = getResources().getString(R.string.expand_capacity);
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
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
     * 算已用的云空间
     */
    private long countUsedCloudCapacity() {
        return CustomApp.getInstance().getPicUsedCapacity() + CustomApp.getInstance().getVideoUsedCapacity() +
                CustomApp.getInstance().getDocUsedCapacity() + CustomApp.getInstance().getAudioUsedCapacity();
    }

    /**
     * 新建文件夹
     */
    private void createNewFolder(String fileOriginalName) {
        if (fileOriginalName == null) {
            Toaster.show(activity, "文件夹名称不能为空");
            return;
        }
        if (fileOriginalName.length() == 0) {
            Toaster.show(activity, "文件夹名称不能为空");
            return;
        }
        if (fileOriginalName.contains(" ")) {
            Toaster.show(activity, "文件夹名称不能包含空格");
            return;
        }
        // The dialog is shown only after validation passes, and mkdirRespCallback.onFinish closes
        // it.
        ProgressDlg.getInstance().show(activity, "正在创建...", true);

        String folderName;
        if (curDir != null) {
            folderName = curDir + "/" + fileOriginalName;
            folderName = folderName.substring(11);
        } else {
            folderName = fileOriginalName;
        }
        String params = FileSvrRequestParamBuilder.buildDocMkdirParams(folderName);
        String url = FileServerInterface.getDocMkDirAddr();
        RequestHttpClient.post(activity, url, params, mkdirRespCallback);
    }

    /**
     * On retCode 0 the reply carries the full tree, which dealMkdirSuc applies; any other code
     * shows the server message and keeps the current rows.
     */
    private HttpResponseCallback mkdirRespCallback = new HttpResponseCallback() {

        @Override
        public void onSuccess(String dataStr) {
            if (isFinishing()) {
                return;
            }
            if (dataStr == null) {
                return;
            }
            DocMkdirRespon respon = ResponseParser.parseDocMkdirRespon(dataStr);
            int retCode = respon.getRetCode();
            if (retCode == 0) {
                dealMkdirSuc(respon);
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String message) {
            if (isFinishing()) {
                return;
            }
            Toaster.show(activity, message);
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            ProgressDlg.getInstance().dismiss();
        }
    };

    /**
     * 新建文件夹成功后取数据
     */
    private void dealMkdirSuc(DocMkdirRespon respon) {
        DocTo docTo = respon.getDocTo();
        if (docTo == null) {
            showEmpty();
            return;
        }
        allFolderList = docTo.getFolderList();
        if (allFolderList == null) {
            showEmpty();
            return;
        }
        filesJson = docTo.getFilesJson();

        parseAllFileList();

        if (allFileList.size() == 0 && allFolderList.size() == 1) {
            showEmpty();
            return;
        }

        if (curDir == null) {
            curDir = "dj_doc_root";
        }
        dealData(curDir);
    }

    /**
     * Leaves selection mode by setting every folder and document row back to select true with the
     * checkbox hidden; the back row is untouched. A null or empty fileList only hides the bars.
     */
    private void resetDefStatus() {
        if (fileList != null && fileList.size() > 0) {
            for (CloudDocFileVo e : fileList) {
                int fileType = e.getFileType();
                if (fileType == 1 || fileType == 2) {
                    e.setSelect(true);
                    e.setShowChk(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
        hideBatchView();
    }

    /**
     * 点击手机返回目录后退，手机返回键主动也要后退
     */
    private void back() {
        // In selection mode, the first back only exits the selection and stays in the folder.
        if (rlBatch.getVisibility() == View.VISIBLE) {
            resetDefStatus();
            return;
        }
        if (curDir != null) {
            if (curDir.equals("dj_doc_root")) {
                finish();
            } else if (curDir.contains("/")) {
                posiMap.remove(curDir);
                int posi = curDir.lastIndexOf("/");
                String subDir = curDir.substring(0, posi);
                dealData(subDir);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    /**
     * 上传状态监听--刷新数据
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {

        @Override
        public void onFileUploadSuccessed(UploadTaskBean bean) {

        }

        @Override
        public void onFileUploadFailed(UploadTaskBean bean) {

        }

        @Override
        public void onFileUploadUploading(UploadTaskBean bean, int progress) {

        }

        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> uploadTaskList) {

        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean bean) {

        }

        @Override
        public void onAllFileUploadCompleted() {
            // Only the end of the whole upload batch triggers a reload; the full tree is fetched
            // again and curDir is re-rendered to show the new files.
            refreshCloudDocData();
        }

        @Override
        public void onAllFileUploadCanceled() {

        }
    };

}
