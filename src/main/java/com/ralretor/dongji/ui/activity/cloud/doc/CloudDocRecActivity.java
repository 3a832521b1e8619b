/*
 * Shows the documents uploaded on one date, fetched page by page from the file server, and lets
 * the user open, batch-download or batch-delete them. Requests go through loadCloudDocData, and
 * dealSuc turns each page into CloudDocFileVo rows in cloudDocFileVos, the one list that the
 * adapter, the selection helpers and the download callbacks all read and change. Batch mode is not
 * stored in a flag; it is on exactly when rlBatch is visible, and the select and showChk fields on
 * each row follow that mode. Download progress reaches the rows through a DownloadMgr updater that
 * is registered after the first successful load and removed in onDestroy.
 */
package com.ralretor.dongji.ui.activity.cloud.doc;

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

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocRecRespon;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.doc.CloudDocCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.DownloadTool;
import com.ralretor.dongji.model.tool.FileNameTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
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

/**
 * 文档上传记录
 */
public class CloudDocRecActivity extends BaseGestureActivity {

    /**
     * Holds this instance so the anonymous listeners and HTTP callbacks can pass it as the
     * context.
     */
    private CloudDocRecActivity activity;

    /**
     * Date from the launching intent; it goes into every page request and into the title, and
     * stays null when the intent has no "date" extra.
     */
    private String dateStr;
    private ImageButton ibBack;
    private ListView lvDoc;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;
    private RelativeLayout rlBatch;
    private Button btnDel;
    private Button btnDown;

    private CloudFileRecListAdapter adapter;

    /**
     * Rows for the list, shared by the adapter, the selection helpers and the download updater;
     * null until the first non-empty page arrives, and replaced by a new list on each refresh.
     */
    private ArrayList<CloudDocFileVo> cloudDocFileVos;

    private View footerView;              // ListView的加载Footer
    private ProgressBar footerViewPb;
    private TextView footerViewTxt;
    /**
     * Stops duplicate load-more requests while one is still running; it is set before the request
     * and cleared only in the load-more branch of onFinish.
     */
    private boolean isLoadingMore = false;

    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;
    private RelativeLayout rlSel;
    private TextView tvTitle;
    private Button btnReload;

    /**
     * Request code that links gotoDocSummary to the result handled in onActivityResult.
     */
    private final int REQ_DOC_SUMMARY = 10001;

    /**
     * Local folder where downloaded documents are written; a row counts as downloaded when a file
     * with its real name exists here.
     */
    private String docFileDir;
    /**
     * Base of every download URL; downDoc, findPosiByUrl and isDocFileWaitingDownload all append
     * relative path and server name to it the same way, so URL matching needs all three to build
     * the same string.
     */
    private String fileServerDownloadAddr;

    /**
     * Views must be found and listeners set before initData starts the first request, because its
     * callbacks touch those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_doc_rec_list);
        activity = this;

        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        // The footer is inflated here without a parent so findView can look up its progress bar
        // and text; it is added to the list only after a page arrives.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_lv, null);

        findView();
        setListener();

        // Pull-to-refresh stays off until the first load finishes, when onFinish turns it on.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        // On system version code 21 or higher the two batch buttons get the ripple background;
        // lower versions keep the layout default.
        int sysVerCode = CustomApp.getInstance().getSysVerCode();
        if (sysVerCode >= 21) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        // The page starts outside batch mode, with the reload button hidden until a first-page
        // load fails.
        hideBatchLayout();

        btnReload.setVisibility(View.GONE);
    }

    private void findView() {
        tvTitle = findViewById(R.id.tv_title);
        ibBack = findViewById(R.id.ib_back);
        lvDoc = findViewById(R.id.lv_files);
        srlLoading = findViewById(R.id.srl_loading);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
        rlSel = findViewById(R.id.rl_sel);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        ibSelClose = findViewById(R.id.ib_close);
        rlBatch = findViewById(R.id.rl_batch);
        btnDel = findViewById(R.id.btn_del);
        btnDown = findViewById(R.id.btn_down);
        btnReload = findViewById(R.id.btn_reload);

        // These two views come from the footer, not from the activity layout, so they are looked
        // up on footerView.
        footerViewPb = (ProgressBar) footerView.findViewById(R.id.pb_load);
        footerViewTxt = (TextView) footerView.findViewById(R.id.tv_load);
    }

    /**
     * Default row state outside batch mode: every row is marked selected with its checkbox hidden,
     * which is why countSelDoc equals the list size there.
     */
    private void resetDefStatus() {
        for (CloudDocFileVo cloudDocFileVo : cloudDocFileVos) {
            cloudDocFileVo.setSelect(true);
            cloudDocFileVo.setShowChk(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBatchLayout();
                resetDefStatus();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label is the select-all state; setSelCount rewrites it after
                // each change so it matches the real count.
                String txt = btnSel.getText().toString();
                if (txt.equals("全选")) {
                    selAll();
                    btnSel.setText("取消");

                } else if (txt.equals("取消")) {
                    cancelSelAll();
                    btnSel.setText("全选");

                }
            }

        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row selected the delete dialog is never shown.
                if (countSelDoc()==0) {
                    Toaster.show(activity, "没有文件被选中");
                    return;
                }

                // 如果文件存在下载任务，且未完成，提示
                for (CloudDocFileVo vo : cloudDocFileVos) {
                    String fileServerName = vo.getFileServerName();
                    String docRelativePath = vo.getDocRelativePath();
                    String url = fileServerDownloadAddr + docRelativePath + fileServerName;

                    boolean isDownloading = DownloadMgr.getImpl().isDownloading(url);
                    if (isDownloading) {
                        Toaster.show(activity, "文件下载中，请下载完成后删除");
                        return;
                    }
                }

                showDelDocDlg();
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countSelDoc()==0) {
                    Toaster.show(activity, "没有文档被选中");
                    return;
                }

                // Without Wi-Fi, downloads start at once only if the user already accepted mobile
                // data once in this process; otherwise the confirmation dialog decides.
                boolean hasWifi = NetworkUtil.hasWifiConnection(activity);
                if (hasWifi) {
                    downDoc();
                } else {
                    if (Common.isAutoDownloadInMobileNet) {
                        downDoc();
                    } else {
                        showNetTip();
                    }
                }
            }
        });

        lvDoc.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动且滑到底部时加载更多
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {

                    // 检查是否已全部加载
                    String footerTxt = footerViewTxt.getText().toString();
                    // The footer text doubles as the end-of-data flag: dealSuc sets it when a page
                    // comes back smaller than the page size limit.
                    if (footerTxt.equals("加载完毕")) {
                        return;
                    }

                    int size = cloudDocFileVos.size();
                    // The server name of the last row is the paging cursor, so the next page is
                    // requested after it.
                    String oldestFileName = cloudDocFileVos.get(size - 1).getFileServerName();

                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        loadCloudDocData(oldestFileName);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dealItemLongClick(position);
                // Returning true consumes the long press so it does not also fire the item click.
                return true;
            }
        });

        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dealItemClick(position);
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button is only shown after a first-page failure, and a retry hides it
                // again before the request.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });

        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Collects server names of rows that are both checkbox-visible and selected; outside batch
     * mode every row has its checkbox hidden, so the result is empty there.
     */
    private ArrayList<String> parseSelDocNames() {
        ArrayList<String> docNames = new ArrayList<>();
        for (CloudDocFileVo vo : cloudDocFileVos) {
            if (!vo.isShowChk()) {
                continue;
            }

            if (vo.isSelect()) {
                String fileName = vo.getFileServerName();
                docNames.add(fileName);
            }
        }

        return docNames;
    }

    private void showNetTip() {
        String content = getResources().getString(R.string.mobile_net_download_tip);
        new CommonDialog(activity, R.style.dialog, content, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Accepting downloads over mobile data sets a process-wide flag, so later
                // downloads skip this dialog.
                dialog.dismiss();
                downDoc();
                Common.isAutoDownloadInMobileNet = true;
            }
        })
                .setTitle("网络提醒")
                .setPositiveButton("下载")
                .show();
    }

    /**
     * 文档项点击
     *
     * @param position 点击项
     */
    public void dealItemClick(int position) {
        // A tap toggles selection in batch mode and opens the summary page otherwise.
        boolean isBatchModel = rlBatch.getVisibility() == View.VISIBLE;
        if (isBatchModel) {
            setSelStatus(position);
        } else {
            gotoDocSummary(position);
        }
    }

    /**
     * 文档项长按
     *
     * @param position 长按项
     */
    public void dealItemLongClick(int position) {
        // A long press toggles batch mode, entering it with only the pressed row selected.
        setSelModel(position);

    }

    /**
     * 批量下载文档
     */
    private void downDoc() {
        String outputFileName;
        String url;

        ArrayList<DownloadTaskBean> downloadTaskBeanList = new ArrayList<DownloadTaskBean>();
        // Only rows of file type 2 that are selected are queued; every row built by dealSuc has
        // type 2.
        for (CloudDocFileVo docFileVo : cloudDocFileVos) {
            if (docFileVo.getFileType() == 2) {
                if (docFileVo.isSelect()) {
                    String fileServerName = docFileVo.getFileServerName();
                    // The local name comes from the server name through FileNameTool, and the same
                    // name is used by dealSuc to mark a row downloaded.
                    outputFileName = FileNameTool.parseDocRealName(fileServerName);
                    String docRelativePath = docFileVo.getDocRelativePath();
                    url = fileServerDownloadAddr + docRelativePath + fileServerName;

                    String filePath = docFileDir + File.separator + outputFileName;
                    File file = new File(filePath);
                    // Files already present in docFileDir are skipped, so a second batch download
                    // of the same rows queues nothing.
                    if (!file.exists()) {
                        DownloadTaskBean bean = new DownloadTaskBean();
                        bean.setFileType(3);
                        bean.setOutputFileName(outputFileName);
                        bean.setUrl(url);
                        bean.setSubDir("");
                        downloadTaskBeanList.add(bean);
                    }
                }
            }
        }

        // Selection is reset and batch mode left before the queue check, so the page returns to
        // normal even when nothing is queued.
        resetDefStatus();
        hideBatchLayout();
        // An empty queue means every selected document already exists locally; a toast is shown
        // and DownloadMgr is not called.
        if (downloadTaskBeanList.size() == 0) {
            Toaster.show(activity, "音频已下载");
            return;
        }

        DownloadMgr.getImpl().downloadFiles(activity, downloadTaskBeanList);
    }

    private void showDelDocDlg() {
        new CommonDialog(activity, R.style.dialog, "确认删除文档？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delDoc();
            }
        })
                .setTitle("提示")
                .setPositiveButton("删除")
                .show();
    }

    /**
     * Only file type 2 rows open the summary page; it gets the server name, display name, size and
     * full download URL.
     */
    private void gotoDocSummary(int position) {
        CloudDocFileVo vo = cloudDocFileVos.get(position);
        if (vo == null) {
            return;
        }

        int type = vo.getFileType();
        if (type != 2) {
            return;
        }

        String fileServerName = vo.getFileServerName();
        String docName = vo.getFileShowName();
        // The last-modified time is sent under the "thumb_url" key, and DocSummaryActivity reads
        // it from there.
        long thumbUrl = vo.getLastModified();
        long fileSize = vo.getFileSize();
        String docRelativePath = vo.getDocRelativePath();
        String url = fileServerDownloadAddr + docRelativePath + fileServerName;

        Intent intent = new Intent(activity, DocSummaryActivity.class);
        intent.putExtra("file_server_name", fileServerName);
        intent.putExtra("file_show_name", docName);
        intent.putExtra("thumb_url", thumbUrl);
        intent.putExtra("file_size", fileSize);
        intent.putExtra("url", url);
        intent.putExtra("file_dir", "");              // 文档子目录，为空
        startActivityForResult(intent, REQ_DOC_SUMMARY);
    }

    /**
     * Collects names and sizes of the selected type-2 rows, posts one delete request for all of
     * them, and updates the list, quota and caches only when the server returns code 0.
     */
    private void delDoc() {
        final ArrayList<String> docFileNames = new ArrayList<String>();
        // Sizes are kept in the same order as the names so the list cache can be trimmed by the
        // deleted byte counts.
        final ArrayList<Long> delFileLenList = new ArrayList<Long>();
        for (CloudDocFileVo docFileVo : cloudDocFileVos) {
            if (docFileVo.getFileType() == 2) {
                if (docFileVo.isSelect()) {
                    String docFileName = docFileVo.getFileServerName();
                    docFileNames.add(docFileName);

                    long fileLen = docFileVo.getFileSize();
                    delFileLenList.add(fileLen);
                }
            }
        }

        // The progress dialog is closed in onFinish, which runs after both success and failure.
        ProgressDlg.getInstance().show(activity, "正在删除...", true);

        String params = RequestParamBuilder.buildDelDocParams(null, null, docFileNames);
        String url = new FileServerInterface().getDelDocAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String respon) {
                if (respon == null) {
                    return;
                }

                DelDocRespon delDocRespon = ResponseParser.parseDelDocRespon(respon);
                int retCode = delDocRespon.getRetCode();

                if (retCode == 0) {
                    Toaster.show(activity, "已删除");

                    // When the count of deleted names equals the list size the whole list is
                    // cleared and the empty view shown, instead of removing rows one by one.
                    if (docFileNames.size() == cloudDocFileVos.size()) {
                        cloudDocFileVos.clear();
                        adapter.notifyDataSetChanged();
                        showEmpty();

                    } else {
                        // 移除数据
                        for (String docFileName : docFileNames) {
                            // Each row is looked up by name again before removal, because every
                            // removal shifts the positions of later rows.
                            int posi = findPosiByFileName(docFileName);
                            if (posi < 0) {
                                continue;
                            }

                            cloudDocFileVos.remove(posi);
                        }

                        adapter.notifyDataSetChanged();
                        // Only the partial-delete branch resets row state; the cleared list needs
                        // no reset.
                        resetDefStatus();
                    }

                    hideBatchLayout();

                    // The used capacity from the server replaces the value kept in CustomApp.
                    CustomApp.getInstance().setDocUsedCapacity(delDocRespon.getUsedCapacity());

                    // With used capacity zero the whole document list cache is dropped; otherwise
                    // only the deleted sizes are taken out of it.
                    if (delDocRespon.getUsedCapacity() == 0) {                                      // 云盘已用空间为0，清除列表缓存
                        CacheInfoTool.removeCloudDocListCacheData();
                    } else {
                        CloudDocCacheDataTool.removeCloudDocListCacheData(delFileLenList);
                    }

                    // 记录已删除文件
                    if (Common.deletedDocFileNames == null) {
                        Common.deletedDocFileNames = new ArrayList<>();
                    }
                    Common.deletedDocFileNames.addAll(docFileNames);

                } else {
                    // Prefixing with an empty string turns a null message into the text "null"
                    // instead of passing null to the toast.
                    Toaster.show(activity, "" + delDocRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                Toaster.show(activity, message);
            }

            @Override
            public void onFinish() {
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Removes the first row whose server name equals the given name; no row is removed when none
     * matches.
     */
    private void delDocItem(String docFileName) {
        int posi = -1;
        int size = cloudDocFileVos.size();
        for (int i = 0; i < size; i++) {
            String fileServerName = cloudDocFileVos.get(i).getFileServerName();
            if (docFileName.equals(fileServerName)) {
                posi = i;
                break;
            }
        }
        if (posi >= 0) {
            cloudDocFileVos.remove(posi);
        }
    }

    /**
     * 取消所有文档的选中状态
     */
    public void cancelSelAll() {
        // 重置文档记录选中属性值
        for (CloudDocFileVo docFileVo : cloudDocFileVos) {
            docFileVo.setSelect(false);
            // Checkboxes stay visible after deselecting all, so the page remains in batch mode
            // with a count of zero.
            docFileVo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();

        int selCount = countSelDoc();
        activity.setSelCount(selCount);
    }

    /**
     * 批量选择
     */
    public void selAll() {

        // 重置文档记录选中属性值
        for (CloudDocFileVo docFileVo : cloudDocFileVos) {
            // Every row is selected with its checkbox shown, so the count equals the list size and
            // the button label becomes the cancel label.
            docFileVo.setSelect(true);
            docFileVo.setShowChk(true);
        }

        adapter.notifyDataSetChanged();

        int selCount = countSelDoc();
        setSelCount(selCount);
    }

    private void initData() {
        Intent intent = getIntent();
        // Without a "date" extra the title stays as in the layout and dateStr stays null in the
        // requests.
        if (intent.hasExtra("date")) {
            this.dateStr = intent.getStringExtra("date");
            String showDate = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            tvTitle.setText("上传记录" + " ( " + showDate + " )");
        }

        // 设置文档文件路径
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Documents live in a fixed folder under the external storage root; dealSuc and downDoc
        // build file paths from it.
        docFileDir = externalDir + File.separator + "东极云盘" + File.separator + "文档";

        // 缓存文件下载路径
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

        // The first page is requested as soon as paths and the download address are ready.
        refreshData();
    }

    /**
     * A refresh is a load with a null cursor, which makes dealSuc rebuild the list from scratch.
     */
    private void refreshData() {
        srlLoading.setRefreshing(true);
        loadCloudDocData(null);
    }

    /**
     * A null cursor means a first page or refresh, a non-null one means load-more; the callbacks
     * use the same test to choose between the reload button and swipe indicator and the
     * isLoadingMore flag.
     */
    private void loadCloudDocData(final String oldestFileName) {
        String params = RequestParamBuilder.buildLoadDocRecParams(dateStr, oldestFileName);
        String url = new FileServerInterface().getDocUploadRecAddr();

        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String respon) {
                if (respon == null) {
                    return;
                }

                DocRecRespon docRecRespon = ResponseParser.parseDocRecRespon(respon);
                int retCode = docRecRespon.getRetCode();

                if (retCode == 0) {
                    dealSuc(docRecRespon, oldestFileName);

                    // The download updater is registered once, after the first successful load, so
                    // its callbacks find cloudDocFileVos already built.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
                        isDownloadMgrInit = true;
                    }

                } else {
                    Toaster.show(activity, "" + docRecRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                Toaster.show(activity, message);

                // The reload button is offered only when the first page fails; a failed load-more
                // leaves the list as it is.
                if (oldestFileName == null) {
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // For a first page the swipe indicator stops and pull-to-refresh is turned on; for
                // load-more the guard is released so the next scroll can request again.
                if (oldestFileName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);

                } else {
                    isLoadingMore = false;
                }
            }
        });
    }

    /**
     * Turns one page of server items into rows, keeping batch selection across load-more, and
     * chooses the footer state from the page size.
     */
    private void dealSuc(DocRecRespon docRecRespon, String oldestFileName) {
        List<DocFileItem> docFileList = docRecRespon.getDocFileList();
        int pageSizeLimit = docRecRespon.getPageSizeLimit();

        // An empty or null first page shows the empty view and leaves the old list and adapter as
        // they were.
        if (oldestFileName == null) {
            if (docFileList == null) {
                showEmpty();
                return;
            } else if (docFileList.size() == 0) {
                showEmpty();
                return;
            }
        }

        // A null load-more page is treated as empty, so the footer below still switches to the end
        // state.
        if (docFileList == null) {
            docFileList = new ArrayList<DocFileItem>();
        }

        hideEmpty();

        boolean isBatchMod = rlBatch.getVisibility() == View.VISIBLE;

        // Before appending a page in batch mode, the names currently selected are saved so new
        // rows can be matched against them.
        ArrayList<String> selAudioNames = null;
        if (oldestFileName == null) {
            // A refresh starts a new list and always leaves batch mode.
            cloudDocFileVos = new ArrayList<CloudDocFileVo>();
            hideBatchLayout();
            isBatchMod = false;

        } else {
            if (isBatchMod) {
                selAudioNames = parseSelDocNames();
            }
        }

        String fileName;
        long fileLen;
        String time;
        String docRelativePath;

        String realName;
        for (DocFileItem docFileItem : docFileList) {
            fileName = docFileItem.getFileName();
            fileLen = docFileItem.getLen();
            time = docFileItem.getModified();
            docRelativePath = docFileItem.getDocRelativePath();

            realName = FileNameTool.parseDocRealName(fileName);

            CloudDocFileVo cloudDocFileVo = new CloudDocFileVo();
            cloudDocFileVo.setFileType(2);
            cloudDocFileVo.setFileServerName(fileName);
            cloudDocFileVo.setDocRelativePath(docRelativePath);
            cloudDocFileVo.setFileShowName(realName);
            cloudDocFileVo.setFileSize(fileLen);
            // The modified field must be a decimal number string; a non-numeric value makes
            // Long.parseLong throw here.
            cloudDocFileVo.setLastModified(Long.parseLong(time));
            cloudDocFileVo.setSelect(true);
            cloudDocFileVo.setShowChk(false);

            // 检查下载状态
            String path = docFileDir + File.separator + realName;
            File file = new File(path);
            if (file.exists()) {
                cloudDocFileVo.setDownloadStatus(1);

            } else {
                if (isDocFileWaitingDownload(cloudDocFileVo)) {
                    cloudDocFileVo.setDownloadStatus(3);

                } else {
                    cloudDocFileVo.setDownloadStatus(0);
                }
            }

            cloudDocFileVo.setFileSize(fileLen);

            // In batch mode a new row shows its checkbox and is selected only if its server name
            // was already in the saved selection.
            if (isBatchMod) {
                cloudDocFileVo.setShowChk(true);

                if (selAudioNames != null && selAudioNames.size() > 0) {
                    if (selAudioNames.contains(fileName)) {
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

        // The footer is added only once, however many pages arrive.
        if (lvDoc.getFooterViewsCount() == 0) {
            lvDoc.addFooterView(footerView);
        }

        int selCount = 0;
        // A page smaller than the limit marks the end; for example with a limit of 20, a page of 7
        // shows the end text and scrolling stops asking, while a page of 20 keeps the spinner and
        // allows another request.
        if (docFileList.size() < pageSizeLimit) {
            footerViewPb.setVisibility(View.GONE);
            footerViewTxt.setText("加载完毕");

        } else {
            footerViewPb.setVisibility(View.VISIBLE);
            footerViewTxt.setText("正在加载...");

        }

        if (oldestFileName == null) {
            // A first page gets a new adapter over the new list; later pages only notify the
            // existing one.
            adapter = new CloudFileRecListAdapter(this, cloudDocFileVos);
            lvDoc.setAdapter(adapter);

            if (isBatchMod) {
                hideBatchLayout();
            }

        } else {
            adapter.notifyDataSetChanged();

            // The shown count is the number of names selected before the page was added, for
            // example 3 selected before gives "3" even with new rows appended.
            if (selAudioNames != null && selAudioNames.size() > 0) {
                selCount = selAudioNames.size();
            }

            if (isBatchMod) {
                setSelCount(selCount);
            }
        }
    }

    /**
     * Maps download events to row statuses by rebuilding each row's URL: pending sets 3, started
     * and progress set 2, completed 1, error 4, removed 0; events for URLs not in the list are
     * ignored.
     */
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudDocFileVos.get(posi).setDownloadStatus(3);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudDocFileVos.get(posi).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                // Progress fires many times, so the list is redrawn only on the first change to
                // status 2.
                int status = cloudDocFileVos.get(posi).getDownloadStatus();
                if (status == 2) {
                    return;
                }

                cloudDocFileVos.get(posi).setDownloadStatus(2);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudDocFileVos.get(posi).setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudDocFileVos.get(posi).setDownloadStatus(4);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void removed(BaseDownloadTask task) {
            String url = task.getUrl();
            int posi = findPosiByUrl(url);
            if (posi >= 0) {
                cloudDocFileVos.get(posi).setDownloadStatus(0);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns whether this row's URL, built as in downDoc, is in the download manager's waiting
     * list; an empty list gives false without building the URL.
     */
    private boolean isDocFileWaitingDownload(CloudDocFileVo cloudAudioFileVo) {
        ArrayList<DownloadTaskBean> waitingDownloadList = DownloadMgr.getImpl().getWaitingDownloadList();
        int size = waitingDownloadList.size();
        if (size == 0) {
            return false;
        }

        String fileServerName = cloudAudioFileVo.getFileServerName();
        String docRelativePath = cloudAudioFileVo.getDocRelativePath();
        String url = fileServerDownloadAddr + docRelativePath + fileServerName;
        return DownloadTool.isContain(waitingDownloadList, url);
    }

    /**
     * 根据url返回索引
     */
    private int findPosiByUrl(String url) {
        // Null URLs and a list not yet loaded both return -1, so updater events before the first
        // page are ignored.
        if (url == null) {
            return -1;
        }

        if (cloudDocFileVos == null) {
            return -1;
        }

        for (int posi = 0; posi < cloudDocFileVos.size(); posi++) {
            String fileServerName = cloudDocFileVos.get(posi).getFileServerName();
            String docRelativePath = cloudDocFileVos.get(posi).getDocRelativePath();
            // Matching is plain string equality on base plus path plus name; with base "A", path
            // "p/" and name "n", only a task URL of exactly "Ap/n" matches.
            String addr = fileServerDownloadAddr + docRelativePath + fileServerName;
            if (url.equals(addr)) {
                return posi;
            }
        }

        return -1;
    }

    /**
     * 根据name返回索引
     */
    private int findPosiByFileName(String docFileName) {
        // Returns the first row with an equal server name, or -1 for a null name or no match.
        if (docFileName == null) {
            return -1;
        }

        for (int posi = 0; posi < cloudDocFileVos.size(); posi++) {
            String fileServerName = cloudDocFileVos.get(posi).getFileServerName();
            if (fileServerName.equals(docFileName)) {
                return posi;
            }
        }

        return -1;
    }

    /**
     * Set after the updater is registered so that later loads do not register it again.
     */
    private boolean isDownloadMgrInit = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the updater here keeps DownloadMgr from calling back into a destroyed activity.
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
     * The selection title starts with the select-all text until setSelCount writes the real count.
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
     * Leaving batch mode restores the default state for all rows; entering shows checkboxes on
     * every row and selects only the pressed one, so the count starts at 1.
     */
    private void setSelModel(int position) {
        boolean isSelModel = rlBatch.getVisibility() == View.VISIBLE;
        if (isSelModel) {
            hideBatchLayout();
            for (CloudDocFileVo vo : cloudDocFileVos) {
                vo.setSelect(true);
                vo.setShowChk(false);
            }

        } else {
            showBatchLayout();
            for (CloudDocFileVo vo : cloudDocFileVos) {
                vo.setSelect(false);
                vo.setShowChk(true);
            }
            CloudDocFileVo currVo = cloudDocFileVos.get(position);
            currVo.setSelect(true);

            setSelCount(1);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Flips one row's selection and recomputes the count over the whole list.
     */
    private void setSelStatus(int position) {
        CloudDocFileVo vo = cloudDocFileVos.get(position);
        if (vo.isSelect()) {
            cloudDocFileVos.get(position).setSelect(false);
        } else {
            cloudDocFileVos.get(position).setSelect(true);
        }
        adapter.notifyDataSetChanged();

        int selCount = countSelDoc();
        setSelCount(selCount);
    }

    /**
     * Counts rows with select set; outside batch mode every row is selected, so this equals the
     * list size there.
     */
    private int countSelDoc() {
        int sum = 0;
        for (CloudDocFileVo vo : cloudDocFileVos) {
            if (vo.isSelect()) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * The button shows the cancel label only when every row is selected; for example with 5 rows,
     * 5 selected gives the cancel label, 3 selected the select-all label and the title "选中 3 个".
     */
    private void setSelCount(int selCount) {
        int totalCount = cloudDocFileVos.size();
        if (selCount == totalCount) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }

        tvSelTitle.setText("选中 " + selCount + " 个");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽重复的菜单键事件
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled, and only Back has an action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from the summary page that names a server file removes that row from
        // the list.
        if (requestCode == REQ_DOC_SUMMARY && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            String docFileName = data.getStringExtra("file_server_name");
            int posi = findPosiByFileName(docFileName);
            if (posi >= 0) {
                cloudDocFileVos.remove(posi);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void back() {
        // 返回事件优先级：1、退出多选模式；2、退出当前页面
        int any = rlSel.getVisibility();
        // Back leaves batch mode first; only outside batch mode does it close the page.
        if (any == View.VISIBLE) {                                          // 处在选中模式
            hideBatchLayout();
            resetDefStatus();

        } else {                                                            // 关闭当前界面
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
