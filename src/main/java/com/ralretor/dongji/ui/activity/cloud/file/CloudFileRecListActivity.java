/*
 * Screen that lists one day's uploaded cloud documents, page by page, and lets the user open,
 * batch-select, download or delete them. Each page comes from the file server through
 * loadCloudDocData, whose first call passes a null cursor and whose later calls pass the encoded
 * name of the last listed document. dealSuc turns the replies into CloudDocFileVo rows in
 * cloudDocFileVos, the single list shared by the adapter, the selection helpers and the download
 * listener. Rows are matched to download events by the server download address plus the row's
 * relative path. The batch bar's visibility serves as the multi-select mode flag everywhere.
 */
package com.ralretor.dongji.ui.activity.cloud.file;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileDetailItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocRecRespon;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.doc.CloudDocCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.doc.CloudFileRecListAdapter;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudFileRecListActivity extends BaseGestureActivity {

    private CloudFileRecListActivity activity;
    private ImageButton ibBack;
    private TextView tvTitle;
    private ListView lvDoc;
    private CloudFileRecListAdapter adapter;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    /**
     * Day sent with every list request; it is read from the "date" extra and stays null when that
     * extra is absent.
     */
    private String dateStr;
    private View footerView;
    private ProgressBar footerViewPb;
    private TextView footerViewTxt;
    private RelativeLayout rlSel;
    private TextView tvSelTitle;
    private Button btnSel;
    private ImageButton ibSelClose;
    private RelativeLayout rlBatch;
    private Button btnDel;
    private Button btnDown;
    private Button btnReload;
    /**
     * 文档
     */
    private String docFileDir;
    /**
     * Guards pagination so that only one load-more request is in flight; it is set by the scroll
     * listener and cleared in that request's onFinish.
     */
    private boolean isLoadingMore = false;
    /**
     * Rows backing the adapter. A first-page load replaces it with a new list; load-more appends
     * to it, and delete results remove from it.
     */
    private ArrayList<CloudDocFileVo> cloudDocFileVos;
    /**
     * Request code for the document detail screen, matched again in onActivityResult.
     */
    private final int REQ_DOC_SUMMARY = 10001;
    /**
     * Prefix joined with each row's relative path to form the download URL. The same join is used
     * in every lookup, so the download manager and this screen agree on the key.
     */
    private String fileServerDownloadAddr;

    /**
     * The order of steps matters: initView must run before initData, because initData writes the
     * title view and starts the first load, which needs the listeners and footer already set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_file_rec_list);
        activity = this;

        initView();
        initData();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvDoc = (ListView) findViewById(R.id.lv_files);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        rlBatch = (RelativeLayout) findViewById(R.id.rl_batch);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDown = (Button) findViewById(R.id.btn_down);
        btnReload = (Button) findViewById(R.id.btn_reload);
        // footerView must already be inflated here; initView does this before calling findView,
        // and without it these lookups would fail.
        footerViewPb = (ProgressBar) footerView.findViewById(R.id.pb_load);
        footerViewTxt = (TextView) footerView.findViewById(R.id.tv_load);
    }

    /**
     * Default, non-batch state: checkboxes hidden and every row marked selected. With this state,
     * countSelDoc equals the list size outside batch mode.
     */
    private void resetDefStatus() {
        for (CloudDocFileVo vo : cloudDocFileVos) {
            vo.setSelect(true);
            vo.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only wires the listeners; it must follow findView, since it dereferences the views that
     * findView assigns.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBatchLayout();
                resetDefStatus();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label serves as the toggle state: "全选" selects every row and
                // switches the label to "取消", and the reverse clears them. setSelCount also
                // rewrites this label after each change.
                String selTxt = btnSel.getText().toString();
                if (selTxt.equals("全选")) {
                    selAll();
                    btnSel.setText("取消");
                } else if (selTxt.equals("取消")) {
                    cancelSelAll();
                    btnSel.setText("全选");
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countSelDoc counts isSelect on every row, checkbox shown or not.
                int selNum = countSelDoc();
                if (selNum == 0) {
                    Toaster.show(activity, "没有文件被选中");
                    return;
                }

                //下载中的文件不能删除
                for (CloudDocFileVo vo : cloudDocFileVos) {
                    // Every listed row is checked, not only the selected ones, so any row whose
                    // URL is currently downloading blocks the whole delete before the confirmation
                    // dialog appears.
                    String docUrl = fileServerDownloadAddr + vo.getDocRelativePath();
                    if (DownloadMgr.getImpl().isDownloading(docUrl)) {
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
                // An empty selection stops here. Otherwise Wi-Fi downloads at once, and a mobile
                // network either downloads at once when the shared auto-download flag is on or
                // asks first through showNetTip.
                int selNum = countSelDoc();
                if (selNum == 0) {
                    Toaster.show(activity, "没有文档被选中");
                    return;
                }

                if (NetworkUtil.hasWifiConnection(activity)) {
                    downDoc();
                } else {
                    //判断是否允许非WIFI网络自动下载
                    if (Common.isAutoDownloadInMobileNet) {
                        downDoc();
                        return;
                    }
                    showNetTip();
                }
            }
        });

        // Infinite scroll: the footer counts toward getCount, so the last visible position equals
        // count - 1 only once the footer row is on screen.
        lvDoc.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // dealSuc sets the footer text to "加载完毕" when a page comes back short, and this
                // comparison stops further requests after that.
                if (scrollState == SCROLL_STATE_IDLE &&
                        absListView.getLastVisiblePosition() == absListView.getCount() - 1 &&
                        !footerViewTxt.getText().toString().equals("加载完毕")) {

                    //滑到底部时加载更多文档
                    int last = cloudDocFileVos.size() - 1;
                    // The last row is the oldest loaded document, and its encoded name is the
                    // cursor for the next page.
                    CloudDocFileVo cloudDocFileVo = cloudDocFileVos.get(last);
                    String oldestEncodeName = cloudDocFileVo.getFileEncodeName();
                    if (!isLoadingMore) { //不正在加载
                        isLoadingMore = true; //正在加载
                        loadCloudDocData(oldestEncodeName);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                dealItemLongClick(position);
                // Returning true consumes the long press, so no ordinary item click fires after
                // it.
                return true;
            }
        });

        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dealItemClick(position);
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnReload.setVisibility(View.GONE);
                // Reload is only offered after a failed first-page load; hiding it before
                // refreshing keeps it from being tapped twice while the request runs.
                refreshData();
            }
        });

        // Swipe refresh begins disabled in initView and is enabled by the first load's onFinish,
        // so a pull can't start a second first-page request during the initial one.
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Collects the encoded names of rows that are both showing a checkbox and selected, which
     * covers batch mode only. dealSuc uses this to carry the selection across a load-more.
     */
    private ArrayList<String> parseSelDocNames() {
        ArrayList<String> list = new ArrayList<>();
        for (CloudDocFileVo vo : cloudDocFileVos) {
            if (vo.isShowChk()) { //复选框显示了
                if (vo.isSelect()) {
                    list.add(vo.getFileEncodeName()); //记录编码文件名
                }
            }
        }
        return list;
    }

    /**
     * Confirming starts the downloads and then turns on the shared auto-download flag, so later
     * downloads over a mobile network skip this prompt while that flag stays set.
     */
    private void showNetTip() {
        String tip = getResources().getString(R.string.mobile_net_download_tip);
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, tip,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        downDoc();
                        Common.isAutoDownloadInMobileNet = true;
                    }
                });

        commonDialog.setTitle("网络提醒")
                .setPositiveButton("下载")
                .show();
    }

    /**
     * Batch-bar visibility decides what a tap does: toggle the row's checkbox in batch mode, or
     * open the detail screen otherwise.
     */
    public void dealItemClick(int position) {
        //多选模式
        if (rlBatch.getVisibility() == View.VISIBLE) {
            setSelStatus(position);
        } else {
            gotoDocSummary(position); //跳转文档详情
        }
    }

    public void dealItemLongClick(int position) {
        setSelModel(position);
    }

    /**
     * 批量下载
     */
    private void downDoc() {
        // Only type-2 rows that are selected and not already present in docFileDir under their
        // original name become download tasks. The same URL join as findPosiByUrl is used, so
        // progress callbacks can find their rows.
        ArrayList<DownloadTaskBean> downList = new ArrayList<>();
        for (CloudDocFileVo vo : cloudDocFileVos) {
            if (vo.getFileType() == 2) { //文本
                if (vo.isSelect()) { //被选择
                    String fileEncodeName = vo.getFileEncodeName();
                    String originalFileName = vo.getFileOriginalName();
                    String fileUrl = fileServerDownloadAddr + vo.getDocRelativePath();
                    File file = new File(docFileDir, originalFileName);
                    if (!file.exists()) {
                        DownloadTaskBean bean = new DownloadTaskBean();
                        bean.setFileType(3);
                        bean.setOutputFileName(originalFileName);
                        bean.setUrl(fileUrl);
                        bean.setSubDir("");
                        downList.add(bean);
                    }
                }
            }
        }

        // Selection is reset and the batch bar hidden before the empty-list check, so the screen
        // leaves batch mode even when nothing is queued.
        resetDefStatus();
        hideBatchLayout();

        // An empty task list means every selected document already exists locally, so the manager
        // is not called.
        if (downList.size() == 0) {
            Toaster.show(activity, "音频已下载");
            return;
        }

        DownloadMgr.getImpl().downloadFiles(activity, downList);
    }

    private void showDelDocDlg() {
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, "确认删除文档？",
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        delDoc();
                    }
                });

        commonDialog.setTitle("提示")
                .setPositiveButton("删除")
                .show();
    }

    /**
     * Only type-2 rows open the summary screen. The extras carry the row's names, size, times,
     * thumbnail path and full download URL, and the result arrives in onActivityResult under
     * REQ_DOC_SUMMARY.
     */
    private void gotoDocSummary(int position) {
        CloudDocFileVo cloudDocFileVo = cloudDocFileVos.get(position);
        if (cloudDocFileVo == null) {
            return;
        }
        if (cloudDocFileVo.getFileType() != 2) {
            return;
        }
        String fileEncodeName = cloudDocFileVo.getFileEncodeName();
        String originalFileName = cloudDocFileVo.getFileOriginalName();
        String timestamp = cloudDocFileVo.getLastModifiedTime();
        long fileLen = cloudDocFileVo.getFileLen();
        String fileUrl = fileServerDownloadAddr + cloudDocFileVo.getDocRelativePath();
        String uploadTime = cloudDocFileVo.getUploadTime();
        String thumbRelativePath = cloudDocFileVo.getThumbRelativePath();

        Intent intent = new Intent(activity, CloudDocSummaryActivity.class);
        intent.putExtra("file_encode_name", fileEncodeName);
        intent.putExtra("file_original_name", originalFileName);
        intent.putExtra("file_last_modified", timestamp);
        intent.putExtra("file_size", fileLen);
        intent.putExtra("url", fileUrl);
        intent.putExtra("file_dir", "");
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("thumb_relative_path", thumbRelativePath);
        startActivityForResult(intent, REQ_DOC_SUMMARY);
    }

    /**
     * 删除文档
     */
    private void delDoc() {
        // The names are gathered the same way as in downDoc. The list is final because the
        // callback below reuses it to update the rows, the cache and the shared deleted-name list.
        final ArrayList<String> selDocFileEncodeNameList = new ArrayList<>();
        for (CloudDocFileVo vo : cloudDocFileVos) {
            if (vo.getFileType() == 2) { //文本
                if (vo.isSelect()) { //被选择
                    selDocFileEncodeNameList.add(vo.getFileEncodeName());
                }
            }
        }

        // The progress dialog is dismissed in onFinish, which runs after both success and failure;
        // onFinish skips this when the activity is finishing.
        ProgressDlg.getInstance().show(activity, "正在删除...", true);
        String httpParam = FileSvrRequestParamBuilder.buildDelDocParams(null, null, selDocFileEncodeNameList);
        String address = FileServerInterface.getDelDocAddr();
        RequestHttpClient.post(activity, address, httpParam, new HttpResponseCallback() {
            @Override
            public void onSuccess(String respon) {
                // Each callback returns early when the activity is finishing, so views and the
                // list are not touched after it closes.
                if (isFinishing()) {
                    return;
                }
                if (respon == null) {
                    return;
                }
                DelDocRespon delDocRespon = ResponseParser.parseDelDocRespon(respon);
                int retCode = delDocRespon.getRetCode();
                // A return code of 0 is the only success path; any other code shows the server
                // message, and the concatenation with "" keeps a null message from reaching the
                // toast.
                if (retCode == 0) { //请求成功
                    Toaster.show(activity, "已删除");

                    //还原导航界面视图
                    if (selDocFileEncodeNameList.size() == cloudDocFileVos.size()) { //删除的数量==列表的数量
                        // When the count deleted equals the rows loaded, the list is cleared and
                        // the empty view shown instead of removing row by row.
                        cloudDocFileVos.clear();
                        adapter.notifyDataSetChanged();
                        showEmpty();
                    } else {
                        // Each name is looked up again before removal because every remove shifts
                        // the later indexes; names not found (-1) are skipped.
                        for (String fileEncodeName : selDocFileEncodeNameList) {
                            int posi = findPosiByFileName(fileEncodeName);
                            if (posi >= 0) {
                                cloudDocFileVos.remove(posi);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        resetDefStatus();
                    }

                    hideBatchLayout(); //隐藏删除栏
                    CustomApp customApp = CustomApp.getInstance();
                    //更新文档已用空间
                    long docUsedCapcity = delDocRespon.getUsedCapacity();
                    // The server's reply supplies the new used capacity. A value of 0 drops the
                    // whole document list cache, while any other value removes only the deleted
                    // entries from it.
                    customApp.setDocUsedCapacity(docUsedCapcity);

                    //更新缓存
                    if (docUsedCapcity == 0L) {
                        //删除所有文档缓存
                        CacheInfoTool.removeCloudDocListCacheData();
                    } else {
                        //移除删除项的数据
                        CloudDocCacheDataTool.removeCloudDocListCacheData(selDocFileEncodeNameList);
                    }

                    //记录删除项
                    if (Common.deletedDocFileEncodeNameList == null) {
                        Common.deletedDocFileEncodeNameList = new ArrayList<>();
                    }
                    // Deleted names pile up in the shared list, which is created on first use and
                    // never cleared here.
                    Common.deletedDocFileEncodeNameList.addAll(selDocFileEncodeNameList);
                } else {
                    Toaster.show(activity, delDocRespon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errMsg);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });

    }

    /**
     * Leaves batch mode on and checkboxes visible while clearing every selection, then refreshes
     * the count and button label (here the count is 0).
     */
    public void cancelSelAll() {
        for (CloudDocFileVo vo : cloudDocFileVos) {
            vo.setSelect(false);
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
        int selNum = countSelDoc();
        activity.setSelCount(selNum);
    }

    /**
     * Selects every row with checkboxes shown; the count then equals the list size, so setSelCount
     * sets the label to "取消".
     */
    public void selAll() {
        for (CloudDocFileVo vo : cloudDocFileVos) {
            vo.setSelect(true);
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
        int selNum = countSelDoc();
        setSelCount(selNum);
    }

    private void initView() {
        immersionBar
                .titleBar(R.id.toolbar)
                .init();

        //加载底部栏
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_lv, null);

        // footerView is inflated just above with no parent; findView reads its children, so that
        // inflation has to happen first.
        findView();
        setListener();

        //禁止下拉刷新
        srlLoading.setEnabled(false);

        //设置进度条颜色
        srlLoading.setColorSchemeResources(R.color.blue); //只设置一个颜色

        // Ripple backgrounds are applied only when the reported version code is 21 or higher;
        // otherwise the layout's backgrounds stay.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        // The screen starts outside batch mode and with reload hidden; later code reads the batch
        // bar's visibility as the mode flag.
        hideBatchLayout();
        btnReload.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        // Without the "date" extra, both the title and dateStr are left unset, and requests are
        // built with a null date.
        if (intent.hasExtra("date")) {
            dateStr = intent.getStringExtra("date");
            String dateChi = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            tvTitle.setText("上传记录 ( " + dateChi + " )");
        }

        // Local copies are looked for in a fixed folder under the external storage root. downDoc
        // and dealSuc use it to decide between downloaded and pending.
        docFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "东极云盘" + File.separator + "文档";
        // This address must be read before refreshData, since every URL join depends on it.
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();
        refreshData();
    }

    /**
     * Shows the spinner and asks for the first page; the null cursor tells every later step that
     * this is a fresh load.
     */
    private void refreshData() {
        srlLoading.setRefreshing(true);
        loadCloudDocData(null);
    }

    private void loadCloudDocData(final String oldestEncodeName) {
        // A null oldestEncodeName means the first page; a non-null value means the page older than
        // that document.
        String httpParam = FileSvrRequestParamBuilder.buildLoadDocRecParams(dateStr, oldestEncodeName);
        String address = FileServerInterface.getDocUploadRecAddr();
        RequestHttpClient.post(activity, address, httpParam, new HttpResponseCallback() {
            @Override
            public void onSuccess(String respon) {
                if (isFinishing()) {
                    return;
                }
                if (respon == null) {
                    return;
                }
                DocRecRespon docRecRespon = ResponseParser.parseDocRecRespon(respon);
                int retCode = docRecRespon.getRetCode();
                if (retCode == 0) { //成功
                    dealSuc(docRecRespon, oldestEncodeName);
                    // The download listener is registered once, after the first successful reply,
                    // and onDestroy removes it.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else {
                    Toaster.show(activity, docRecRespon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errMsg);
                // The reload button appears only when a first-page request fails; a failed
                // load-more is silent apart from the toast.
                if (oldestEncodeName == null) {
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                // A first-page load stops the spinner and enables pull-to-refresh. A load-more
                // only clears isLoadingMore, which lets the scroll listener ask again.
                if (oldestEncodeName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);
                } else {
                    isLoadingMore = false;
                }
            }
        });
    }

    /**
     * Builds rows from a reply. A first-page reply replaces the list and adapter; a load-more
     * reply appends rows and restores the batch selection.
     */
    private void dealSuc(DocRecRespon docRecRespon, final String oldestEncodeName) {
        List<DocFileDetailItem> docFileList = docRecRespon.getDocFileList();
        int pageSizeLimit = docRecRespon.getPageSizeLimit();
        // An empty or missing first page shows the empty view. A missing load-more page is treated
        // as an empty one, so the footer below still reaches its finished state.
        if (oldestEncodeName == null) {
            if (docFileList == null) {
                showEmpty();
                return;
            }
            if (docFileList.size() == 0) {
                showEmpty();
                return;
            }
        }
        if (docFileList == null) {
            docFileList = new ArrayList<>();
        }
        hideEmpty();

        boolean isBtnSel = false; //是否处于多选模式
        ArrayList<String> selFileEncodeNames = null;
        // Batch mode is read before anything changes. A first page always leaves batch mode, while
        // a load-more keeps it and saves the currently checked names.
        if ((rlBatch.getVisibility() == View.VISIBLE)) {
            isBtnSel = true;
        }
        if (oldestEncodeName == null) {
            cloudDocFileVos = new ArrayList<>();
            hideBatchLayout();
            isBtnSel = false;
        } else {
            if (isBtnSel) {
                selFileEncodeNames = parseSelDocNames(); //多选被选中的编码文件名
            }
        }

        for (DocFileDetailItem docFile : docFileList) {
            String fileEncodeName = docFile.getFileEncodeName();
            String originalFileName = docFile.getFileOriginalName();
            long fileLen = docFile.getLen();
            String timestamp = docFile.getModifiedTime();
            String docRelativePath = docFile.getDocRelativePath();

            CloudDocFileVo cloudDocFileVo = new CloudDocFileVo();
            cloudDocFileVo.setFileType(2);
            cloudDocFileVo.setFileOriginalName(originalFileName);
            cloudDocFileVo.setDocRelativePath(docRelativePath);
            cloudDocFileVo.setFileEncodeName(fileEncodeName);
            cloudDocFileVo.setFileLen(fileLen);
            cloudDocFileVo.setUploadTime(docFile.getUploadTime());
            cloudDocFileVo.setLastModifiedTime(timestamp);
            cloudDocFileVo.setThumbRelativePath(docFile.getThumbRelativePath());

            // New rows start in the default state and are switched into batch state further down
            // when needed.
            cloudDocFileVo.setSelect(true);
            cloudDocFileVo.setShowChk(false);
            //文件是否存在
            File file = new File(docFileDir, originalFileName);
            // Download status comes from a local file with the original name (1), then a task
            // waiting in the download manager (3), and otherwise 0.
            if (file.exists()) {
                cloudDocFileVo.setDownloadStatus(1); //已下载
            } else if (isDocFileWaitingDownload(cloudDocFileVo)) {
                cloudDocFileVo.setDownloadStatus(3);
            } else {
                cloudDocFileVo.setDownloadStatus(0); //未下载
            }
            cloudDocFileVo.setFileLen(fileLen);
            // In batch mode appended rows show checkboxes, and a row is selected only if its name
            // was among those already checked, so new documents arrive unselected.
            if (isBtnSel) { //多选模式
                cloudDocFileVo.setShowChk(true);
                if (selFileEncodeNames != null && selFileEncodeNames.size() > 0) {
                    if (selFileEncodeNames.contains(fileEncodeName)) {
                        cloudDocFileVo.setSelect(true);
                    } else {
                        cloudDocFileVo.setSelect(false);
                    }
                } else {
                    cloudDocFileVo.setSelect(false);
                }
            }

            cloudDocFileVos.add(cloudDocFileVo);
        }

        // The footer is added once, as a non-selectable row, so taps on it are not delivered as
        // item clicks.
        if (lvDoc.getFooterViewsCount() == 0) {
            lvDoc.addFooterView(footerView, null, false);
        }

        // A page shorter than the server's page size marks the end. For example, with a limit of
        // 20, a reply of 15 rows shows "加载完毕" and stops paging, while 20 rows keeps the spinner
        // and allows the next request.
        if (docFileList.size() < pageSizeLimit) {
            footerViewPb.setVisibility(View.GONE);
            footerViewTxt.setText("加载完毕");
        } else {
            footerViewPb.setVisibility(View.VISIBLE);
            footerViewTxt.setText("正在加载...");
        }

        // First page: a new adapter is bound to the new list. Load-more: the existing adapter is
        // notified, because it still holds the same list object.
        if (oldestEncodeName == null) {
            adapter = new CloudFileRecListAdapter(this, cloudDocFileVos);
            lvDoc.setAdapter(adapter);
            if (isBtnSel) {
                hideBatchLayout();
            }
        } else {
            adapter.notifyDataSetChanged();
            int selNum = 0;
            // The count restored is the number of names checked before the append. For example, 3
            // checked out of 20, plus 20 new rows, gives "选中 3 个" and the label "全选", since 3 is
            // not 40.
            if (selFileEncodeNames != null && selFileEncodeNames.size() > 0) {
                selNum = selFileEncodeNames.size();
            }
            if (isBtnSel) {
                setSelCount(selNum);
            }
        }
    }

    /**
     * 指定文档文件是否等待下载
     */
    private boolean isDocFileWaitingDownload(CloudDocFileVo vo) {
        // The key is built the same way as in downDoc, so a task queued from this screen is found
        // again on a later reload.
        String docUrl = fileServerDownloadAddr + vo.getDocRelativePath();
        if (DownloadMgr.getImpl().isTaskWaiting(docUrl)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first row whose joined URL equals the task URL, or -1 when the URL
     * or the list is null or nothing matches.
     */
    private int findPosiByUrl(String url) {
        if (url == null) {
            return -1;
        }
        if (cloudDocFileVos == null) {
            return -1;
        }
        for (int i = 0; i < cloudDocFileVos.size(); i++) {
            CloudDocFileVo vo = cloudDocFileVos.get(i);
            String thisUrl = fileServerDownloadAddr + vo.getDocRelativePath();
            if (url.equals(thisUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first row whose encoded name matches, or -1 for a null name or no match.
     */
    private int findPosiByFileName(String fileEncodeName) {
        if (fileEncodeName == null) {
            return -1;
        }
        for (int i = 0; i < cloudDocFileVos.size(); i++) {
            CloudDocFileVo vo = cloudDocFileVos.get(i);
            if (vo.getFileEncodeName().equals(fileEncodeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps download events to row status codes: complete 1, fail 4, cancel and stop 0, wait and
     * pre 3, start, resume and running 2. Events for URLs not in the list are ignored.
     */
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            if (task == null) {
                return;
            }
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                CloudDocFileVo vo = cloudDocFileVos.get(position);
                // Running events repeat while a download is in progress, so the list is redrawn
                // only when the status actually changes.
                if (vo.getDownloadStatus() != 2) {
                    vo.setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPre(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl(); //文件下载地址
            int position = findPosiByUrl(url);
            if (position >= 0) {
                cloudDocFileVos.get(position).setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Becomes true once the updater is registered in loadCloudDocData, so later successful loads
     * don't add it again.
     */
    private boolean isDownloadMgrInit = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed here because it holds this activity and its list.
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
    }

    private void showEmpty() {
        lvDoc.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        lvDoc.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.GONE);
    }

    /**
     * Showing the batch bars is what switches the screen into batch mode, since the click handling
     * and dealSuc both read rlBatch's visibility.
     */
    private void showBatchLayout() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
        tvSelTitle.setText("全选");
    }

    private void hideBatchLayout() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }

    /**
     * 设置选择模式
     */
    private void setSelModel(int position) {
        // Long press toggles batch mode. Leaving it restores the default all-selected,
        // hidden-checkbox state. Entering it clears every selection, shows checkboxes, then
        // selects only the pressed row, so the count starts at 1.
        boolean isOc = false;
        if (rlBatch.getVisibility() == View.VISIBLE) { //收缩
            isOc = true;
        }

        if (isOc) { //收缩
            hideBatchLayout();
            for (CloudDocFileVo vo : cloudDocFileVos) {
                vo.setSelect(true);
                vo.setShowChk(false);
            }
        } else { //显示
            showBatchLayout();
            for (CloudDocFileVo vo : cloudDocFileVos) {
                vo.setSelect(false);
                vo.setShowChk(true);
            }
            cloudDocFileVos.get(position).setSelect(true);
            setSelCount(1);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Flips one row's selection, then recounts the whole list, so the title and button label stay
     * in step.
     */
    private void setSelStatus(int position) {
        if (cloudDocFileVos.get(position).isSelect()) {
            cloudDocFileVos.get(position).setSelect(false);
        } else {
            cloudDocFileVos.get(position).setSelect(true);
        }

        adapter.notifyDataSetChanged();

        int selNum = countSelDoc();
        setSelCount(selNum);
    }

    /**
     * 统计选中文档数量
     */
    private int countSelDoc() {
        // Counts selected rows whether or not their checkboxes are shown.
        int count = 0;
        for (CloudDocFileVo vo : cloudDocFileVos) {
            if (vo.isSelect()) {
                count++;
            }
        }

        return count;
    }

    /**
     * The label reads "取消" only when every loaded row is selected, and "全选" otherwise; the title
     * shows the current count.
     */
    private void setSelCount(int selNum) {
        if (selNum == cloudDocFileVos.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + selNum + " 个");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated menu-key events, as from holding the key, are swallowed; all others go through
        // normally.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down is consumed because true is always returned; only back does anything,
        // through back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the returned encoded name is removed from the list; a missing intent or an
        // unknown name changes nothing.
        if (requestCode == REQ_DOC_SUMMARY) { //文档详情页面返回
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                //移除已删除的文档
                String delFileEncodeName = data.getStringExtra("file_encode_name");
                int posi = findPosiByFileName(delFileEncodeName);
                if (posi >= 0) {
                    cloudDocFileVos.remove(posi);
                    adapter.notifyDataSetChanged(); //重新渲染列表
                }
            }
        }
    }

    /**
     * Back first leaves batch mode and resets the selection; only a second back outside batch mode
     * closes the screen.
     */
    private void back() {
        if (rlSel.getVisibility() == View.VISIBLE) { //多选模式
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
}
