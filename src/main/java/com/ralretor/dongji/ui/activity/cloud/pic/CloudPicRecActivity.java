/*
 * Shows the pictures uploaded on one date as a paged list fetched from the file server. The first
 * page is requested with a null cursor, and each later page uses the encode name of the last
 * loaded item as its cursor. A batch mode, tracked by the visibility of rlBatch, adds checkboxes
 * so selected pictures can be downloaded through DownloadMgr or deleted on the server. Every path
 * shares cloudPicVos and its adapter: paging appends to it, deletions remove from it, and
 * statusUpdater rewrites each item's download status by URL. initView must run before initData.
 * The download listener is added after the first successful response and removed in onDestroy.
 */
package com.ralretor.dongji.ui.activity.cloud.pic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.bean.to.respon.pic.DelPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataRespon;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.module.local.pic.CloudPicCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.pic.CloudPicRecRvAdapter;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudImgItemVo;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

// 云图片->上传记录
public class CloudPicRecActivity extends BaseGestureActivity {

    /**
     * Passed to startActivityForResult in gotoDetailActivity and matched in onActivityResult, so
     * only the detail screen's result is handled there.
     */
    private final int REQ_CODE_PIC_DETAIL = 10002;

    /**
     * Read from the "date" intent extra. It is sent with every page request and shown in the
     * title.
     */
    private String dateStr;

    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibAdd;
    private Button btnReload;

    /**
     * Disabled in initView and enabled again only in the first-page onFinish, so a pull-to-refresh
     * cannot start while the first page is still loading.
     */
    private SwipeRefreshLayout srlLoading;
    private RecyclerView rvPics;
    private TextView tvEmpt;
    private ImageView ivEmpt;

    private RelativeLayout rlSel; // 全选栏
    private TextView tvSelTitle;
    private Button btnSel;
    private ImageButton ibSelClose;

    /**
     * Holds the delete and download buttons. Its visibility is the batch-mode flag that dealSuc
     * and setSelModel read.
     */
    private RelativeLayout rlBatch;

    private Button btnDel; // 删除按钮
    private Button btnDown; // 下载按钮

    private CloudPicRecRvAdapter adapter;
    /**
     * Backing list shared with the adapter. It is created again on each first page that returns
     * pictures, appended to on paging, and changed in place by selection, deletion and download
     * callbacks. Each change is followed by an adapter notify.
     */
    private ArrayList<CloudPicVo> cloudPicVos; // 云图片实体集合

    private CloudPicRecActivity activity;
    private LinearLayoutManager llMgr;

    /**
     * Local folder for downloaded pictures. Whether a file with the picture's original name exists
     * here decides if the picture counts as downloaded.
     */
    private String picFileDir;
    /**
     * Prefix joined directly to the server's relative paths to build the picture and thumbnail
     * URLs.
     */
    private String fileServerDownloadAddr;

    /**
     * True while a next-page request is running, which stops a second loadMore. That request's
     * onFinish clears it.
     */
    private boolean isLoadMore = false; // 是否加载更多
    /**
     * Set when a page comes back empty or shorter than pageSizeLimit. Only refreshData clears it,
     * so paging stops until the next full refresh.
     */
    private boolean isLoadCompleted = false; // 是否全部加载完成

    /**
     * Makes sure statusUpdater is added to DownloadMgr only once, even across refreshes.
     */
    private boolean isDownloadMgrInit = false; // 是否初始化 文件下载管理器

    @Override
    protected void onCreate(Bundle state) {
        // initView binds the views that initData then writes to (title, swipe layout), so the two
        // calls must stay in this order.
        super.onCreate(state);
        setContentView(R.layout.activity_cloud_pic_list);
        activity = this;
        initView();
        initData();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    /**
     * Binds every view field. setListener and all later code assume these lookups succeeded.
     */
    private void findView() {
        tvTitle = findViewById(R.id.tv_title);
        rlSel = findViewById(R.id.rl_sel);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        ibSelClose = findViewById(R.id.ib_close);
        srlLoading = findViewById(R.id.srl_loading);
        ibBack = findViewById(R.id.ib_back);
        ibAdd = findViewById(R.id.ib_add);
        btnReload = findViewById(R.id.btn_reload);

        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
        rvPics = findViewById(R.id.rv_pics);

        rlBatch = findViewById(R.id.rl_batch);
        btnDel = findViewById(R.id.btn_del);
        btnDown = findViewById(R.id.btn_down);
    }

    /**
     * Wires the toolbar, selection bar, batch buttons, paging scroll listener and pull-to-refresh
     * to the data and mode methods below.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's text doubles as its state: "全选" selects every item and "取消" clears
                // them all. setSelCount keeps the text in step with the count.
                if (btnSel.getText().toString().equals( "全选" )) {
                    // With 12 loaded items, selAllPics returns 12. That equals the list size, so
                    // setSelCount switches the text to "取消" and shows a count of 12.
                    int selCount = selAllPics();
                    setSelCount(selCount);

                } else if (btnSel.getText().toString().equals( "取消" )) {
                    unSelAllPics();
                    setSelCount(0);
                }
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the selection bar leaves batch mode. resetDefOperaBtn also hides the
                // checkboxes and the batch buttons.
                rlSel.setVisibility(View.GONE);
                resetDefOperaBtn();
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload button is shown only after a failed first-page load. Hiding it first
                // means a repeated tap cannot start a second request.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts items with isSel set, so an empty selection never reaches the network
                // check or the download queue.
                if (countSelPic() == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }

                // On Wi-Fi the download starts at once. On a mobile network it starts at once only
                // if Common.isAutoDownloadInMobileNet was set by an earlier confirmation in
                // showNetTip; otherwise the user is asked first.
                if (NetworkUtil.hasWifiConnection(activity)) {
                    downPic();

                } else { // 移动网络
                    if (Common.isAutoDownloadInMobileNet) {
                        downPic();
                    } else {
                        showNetTip();
                    }
                }

            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countSelPic() == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }

                // 如果列表中有正在下载的文件 则提示并取消删除动作
                for (CloudPicVo cloudPicVo : cloudPicVos) {
                    // Every loaded item is checked, not only the selected ones, so any running
                    // download in the list blocks the whole deletion.
                    String url = cloudPicVo.getPicUrl();
                    if (DownloadMgr.getImpl().isDownloading(url)) {
                        Toaster.show(activity, R.string.file_can_not_delete);
                        return;
                    }
                }

                showDelPicDlg();
            }
        });

        // 如果 RecyclerView 滑动到最后一个条目, 则加载更多数据
        rvPics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on every scroll step from the layout manager and read only when scrolling
            // stops.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (null == adapter)
                    return;

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops with the last row visible, the next page is loaded. For
                    // example, with an item count of 20 and a last visible position of 19, 19 + 1
                    // == 20 triggers loadMore. The two flags stop duplicate requests and requests
                    // after the last page.
                    if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                        if (!isLoadCompleted && !isLoadMore) {
                            loadMore(); // 加载更多数据
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = llMgr.findLastVisibleItemPosition();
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
     * Counts items with isSel set, whether or not their checkbox is shown.
     */
    private int countSelPic() {
        int selCount = 0;
        for (CloudPicVo cloudPicVo : cloudPicVos) {
            if (cloudPicVo.isSel()) {
                selCount++;
            }
        }
        return selCount;
    }

    /**
     * The null cursor is what loadCloudPicData, its callbacks and dealSuc treat as a first-page
     * load. Clearing isLoadCompleted lets paging resume after a refresh.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true); // 刷新起来
        loadCloudPicData( null);
    }

    /**
     * Returns the list size so the caller can pass it straight to setSelCount.
     */
    private int selAllPics() {
        for (CloudPicVo cloudPicVo : cloudPicVos) {
            cloudPicVo.setShowChk(true);
            cloudPicVo.setSel(true);
        }
        adapter.notifyDataSetChanged();
        return cloudPicVos.size();
    }


    /**
     * Checkboxes stay visible and only the selection is cleared, so the screen remains in batch
     * mode.
     */
    private void unSelAllPics() {
        for (CloudPicVo cloudPicVo : cloudPicVos) {
            cloudPicVo.setShowChk(true);
            cloudPicVo.setSel(false);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Leaves batch mode: hides both bars, resets the select-all text and clears the checkbox flags
     * through resetDefStatus.
     */
    public void resetDefOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnSel.setText("全选");
        resetDefStatus();
        hideBatchLayout();
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {

        if (cloudPicVos == null)
            return;

        // An empty or unset list has no last item to use as a cursor, so the method returns
        // without setting isLoadMore.
        int cloudPicListSize = cloudPicVos.size();

        if (0 == cloudPicListSize)
            return;

        // Set before the request so that the scroll listener cannot fire another loadMore.
        // onFinish of this request clears it again.
        isLoadMore = true;

        CloudPicVo lastCloudPicVo = cloudPicVos.get(cloudPicListSize - 1);
        // The encode name of the last loaded item is sent as the paging cursor for the next page.
        String lastEncodeName = lastCloudPicVo.getPicEncodeName();

        // 下一页
        loadCloudPicData( lastEncodeName);
    }

    /**
     * Collects the encode names of items that are both checked and showing a checkbox. dealSuc
     * calls it before adding a page so the selection made so far can be counted again.
     */
    private ArrayList<String> parseSelPicEncodeNameList() {

        ArrayList<String> selPicEncodeNames = new ArrayList<>();

        for (CloudPicVo cloudPicVo : cloudPicVos ) {
            if (cloudPicVo.isShowChk() && cloudPicVo.isSel()) {
                String picEncodeName = cloudPicVo.getPicEncodeName();
                selPicEncodeNames.add(picEncodeName);
            }
        }

        return selPicEncodeNames;
    }


    /**
     * Asks before downloading on a mobile network. Confirming starts the download and sets the
     * shared flag, so later downloads in this app run skip the prompt.
     */
    private void showNetTip() {

        String content = getResources().getString(R.string.mobile_net_download_tip);

        CommonDialog dialog = new CommonDialog(activity, R.style.dialog, content, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                downPic();
                Common.isAutoDownloadInMobileNet = true; // 如果下载一直使用移动网络 则提醒一次
            }
        });

        dialog.setTitle("网络提醒")
                .setPositiveButton("下载")
                .show();

    }


    /**
     * Builds one download task for each selected, checkbox-visible picture that is not already in
     * picFileDir, then leaves batch mode and hands the batch to DownloadMgr. Progress comes back
     * through statusUpdater.
     */
    private void downPic() {

        // 下载组件批量下载
        ArrayList<DownloadTaskBean> downloadTaskBeans = new ArrayList<>();


        for (CloudPicVo cloudPicVo : cloudPicVos ) {
            if (cloudPicVo.isShowChk() && cloudPicVo.isSel()) {

                String picOriginalName = cloudPicVo.getPicOriginalName();
                String picEncodeName = cloudPicVo.getPicEncodeName();
                String picUrl = cloudPicVo.getPicUrl();

                // 本地没有文件则去下载
                File file = new File(picFileDir, picOriginalName);
                // Same rule as dealSuc: a file with the original name in picFileDir counts as
                // already downloaded, so no task is queued for it.
                boolean isLocalPicExist = file.exists();

                if (!isLocalPicExist) { // 本地图片不存在
                    DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
                    // Every task in this batch is created with file type 1.
                    downloadTaskBean.setFileType( 1);
                    downloadTaskBean.setOutputFileName(picOriginalName);
                    downloadTaskBean.setUrl(picUrl);
                    downloadTaskBeans.add(downloadTaskBean);
                }

            } // end if
        }

        // Batch mode is left before the empty check, so even when every selected picture already
        // exists locally the selection is cleared and the toast is shown.
        resetDefStatus();
        hideBatchLayout();

        if (downloadTaskBeans.size() == 0) {
            Toaster.show(activity, "照片已下载");
            return;
        }

        // 下载组件批量下载
        DownloadMgr.getImpl().downloadFiles(activity, downloadTaskBeans);
    }

    /**
     * Deletion runs only after the user confirms in this dialog.
     */
    private void showDelPicDlg() {
        String content = "确认删除选中的照片？";

        CommonDialog dialog = new CommonDialog(activity, R.style.dialog, content, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delPic();
            }
        });

        dialog.setTitle("提示")
                .setPositiveButton("删除")
                .show();
    }

    /**
     * Sends the encode names of all items with isSel set to the delete endpoint. On success the
     * items are removed from the list and from the local caches, and the names are queued for
     * local file cleanup. The list is final so the callback can use it.
     */
    private void delPic() {

        final ArrayList<String> delPicEncodeNames = new ArrayList<>();

        for (CloudPicVo cloudPicVo : cloudPicVos ) {
            if (cloudPicVo.isSel()) {
                String picEncodeName = cloudPicVo.getPicEncodeName();
                delPicEncodeNames.add(picEncodeName);
            }
        }

        if (delPicEncodeNames.size() == 0)
            return;

        // A progress dialog is shown here and dismissed in this request's onFinish.
        ProgressDlg.getInstance().show(activity, "正在删除照片...", true);

        String params = FileSvrRequestParamBuilder.buildDelPicParams(delPicEncodeNames);
        String delPicAddr = FileServerInterface.getDelPicAddr();

        RequestHttpClient.post(activity, delPicAddr, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(final String json) {

                // Each callback returns early if the activity is finishing, so views and dialogs
                // of a closing screen are left alone.
                if (isFinishing()) {
                    return;
                }

                if (null == json) {
                    return;
                }

                final DelPicRespon delPicRespon = ResponseParser.parseDelPicRespon(json);

                // A retCode of 0 means the server deleted the pictures. Any other code only shows
                // the server's message and keeps the list as it is.
                if (delPicRespon.getRetCode() == 0) {
                    notifyPicDelSuc( delPicEncodeNames);
                    resetDefOperaBtn();
                    // The server reports the capacity used after deletion, and the app-wide value
                    // is updated from it.
                    CustomApp.getInstance().setPicUsedCapacity( delPicRespon.getUsedCapacity());

                    Toaster.show(activity, "照片已删除");

                    // 图片文件任务已经不存在 删除相关本地缓存文件
                    if (cloudPicVos.size() == 0) { // 全部被删除
                        CacheInfoTool.removeCloudPicListCacheData();
                    } else { // 部分删除
                        CloudPicCacheDataTool.removeCloudPicListCacheData(delPicEncodeNames);
                    }

                    // 加入待清除的图片文件 encode-name
                    if (Common.deletedPicFileEncodeNames == null) {
                        // The shared list is created on first use and only appended to. Duplicate
                        // names are not filtered out.
                        Common.deletedPicFileEncodeNames = new ArrayList<>();
                    }
                    Common.deletedPicFileEncodeNames.addAll( delPicEncodeNames);

                } else {
                    String errMsg = delPicRespon.getRetMsg();
                    Toaster.show(activity, "" + errMsg);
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
     * Removes each deleted name from the list and then redraws the list once. Names not found in
     * the list are ignored.
     */
    private void notifyPicDelSuc( ArrayList<String> delPicEncodeNames) {

        if (delPicEncodeNames == null)
            return;

        if (delPicEncodeNames.size() == 0)
            return;

        for (String picEncodeName : delPicEncodeNames ) {
            delPicItem(picEncodeName);
        }

        adapter.notifyDataSetChanged();
    }


    private void delPicItem(String picEncodeName) {

        // findPicItemIndex returns -1 when the name is not in the list, and no item is removed in
        // that case.
        int index = findPicItemIndex(picEncodeName);

        if (index >= 0) {
            cloudPicVos.remove(index);
        }
    }

    /**
     * Linear search that returns the first position whose encode name matches, or -1 for an unset
     * list, an empty list or no match. Each item's encode name must be non-null for the equals
     * call.
     */
    private int findPicItemIndex(String picEncodeName) {

        if (cloudPicVos == null)
            return -1;

        if (cloudPicVos.size() == 0)
            return -1;

        for (int i = 0; i < cloudPicVos.size(); i++) {

            CloudPicVo picVo = cloudPicVos.get(i);
            String encodeName = picVo.getPicEncodeName();

            if (encodeName.equals(picEncodeName)) {
                return i;
            }

        }

        return -1;
    }


    private void hideBatchLayout() {
        rlBatch.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
    }


    /**
     * Enters batch mode. Delete stays enabled in every case, but download is enabled only while
     * LoginStatusMgr reports the account as within its active time.
     */
    private void showBatchLayout() {
        rlBatch.setVisibility(View.VISIBLE);
        rlSel.setVisibility(View.VISIBLE);

        if (LoginStatusMgr.getInstance().isInActiveTime()) {
            btnDel.setEnabled(true);
            btnDown.setEnabled(true);
        } else {
            btnDel.setEnabled(true);
            btnDown.setEnabled(false);
        }
    }

    private void loadCloudPicData( final String minEncodeName) {

        // A null minEncodeName asks for the first page of dateStr. A non-null value asks for the
        // page after that item.
        String params = FileSvrRequestParamBuilder.buildPicUploadRecParams(dateStr, minEncodeName);
        String picUploadRecAddr = FileServerInterface.getPicUploadRecAddr();

        RequestHttpClient.post(activity, picUploadRecAddr, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String json) {

                if (isFinishing()) {
                    return;
                }

                if (null == json) {
                    return;
                }

                // Any non-null response hides the reload button, even one with an error code.
                btnReload.setVisibility(View.GONE);
                PicDetailDataRespon picDlDataRespon = ResponseParser.parsePicDetailDataRespon(json);
                if (picDlDataRespon.getRetCode() == 0) {

                    // dealSuc decides between replacing and appending the list, using
                    // minEncodeName.
                    dealSuc(picDlDataRespon, minEncodeName);

                    // 初始化下载管理模块
                    if (!isDownloadMgrInit) {
                        // 设置下载任务状态监听器
                        DownloadMgr.getImpl().addUpdater(statusUpdater);

                        isDownloadMgrInit = true;
                    }

                } else {
                    Toaster.show(activity, picDlDataRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, errMsg);
                // Only a failed first page shows the reload button. A failed next page leaves the
                // list as it is, and scrolling to the end again retries.
                if (minEncodeName == null) { // 第一页加载, 未成功加载, 显示重新加载按钮
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {

                if (isFinishing()) {
                    return;
                }

                if (minEncodeName == null) { // 第一页加载
                    // The first page stops the spinner and enables pull-to-refresh, which initView
                    // had turned off. A next page only clears isLoadMore.
                    srlLoading.setRefreshing(false); // 刷新结束
                    srlLoading.setEnabled( true);

                } else { // 加载更多
                    isLoadMore = false;
                }
            }
        });
    }

    /**
     * Turns one page from the server into CloudPicVo items. A first page replaces the list and the
     * adapter; a next page is appended, keeping batch mode, and may mark the end of paging.
     */
    private void dealSuc(PicDetailDataRespon picDlDataRespon, String minEncodeName) {

        ArrayList<PicDetailDataItem> picList = picDlDataRespon.getPicList();
        int pageSizeLimit = picDlDataRespon.getPageSizeLimit();

        // An empty first page shows the empty view and returns without touching the current list
        // or adapter. An empty next page only marks loading as complete.
        if (minEncodeName == null) { // 首页加载
            if (picList == null) { // 没有上传的照片
                showEmpty();
                return;
            }

            if (picList.size() == 0) { // 没有上传的照片
                showEmpty();
                return;
            }

        } else { // 上拉加载

            if (picList == null) {
                adapter.setLoadCompleted(true); // 提示加载完成
                isLoadCompleted = true;
                return;
            }

            if (picList.size() == 0) {
                adapter.setLoadCompleted(true); // 提示加载完成
                isLoadCompleted = true;
                return;
            }
        }

        hideEmpty();

        boolean isShowChk;
        // Batch mode is read from rlBatch visibility, so the new items can match the checkbox
        // state of the items already shown.
        if (rlBatch.getVisibility() == View.VISIBLE) {
            isShowChk = true;
        } else {
            isShowChk = false;
        }

        ArrayList<String> selPicEncodeNames = null;

        if (minEncodeName == null) { // 首页加载
            // A first page starts a new list and leaves batch mode, so the new items never get
            // checkboxes.
            cloudPicVos = new ArrayList<>();
            hideBatchLayout();
            isShowChk = false;

        } else if (isShowChk) { // 是否批处理模式
            selPicEncodeNames = parseSelPicEncodeNameList();
        }


        for (PicDetailDataItem picDetailDataItem : picList) {

            // No separator is added: a prefix "P" and a relative path "x/y.jpg" give "Px/y.jpg".
            // This URL is also the key that findPosi and DownloadMgr use to match items.
            String picUrl = fileServerDownloadAddr + picDetailDataItem.getRelativePath();
            String thumbPicUrl = fileServerDownloadAddr + picDetailDataItem.getThumbRelativePath();
            String uploadTime = picDetailDataItem.getUploadTime();
            String modifiedTime = picDetailDataItem.getModifiedTime();
            String picOriginalName = picDetailDataItem.getFileOriginalName();
            String picEncodeName = picDetailDataItem.getFileEncodeName();
            String week = TimeUtil.ssDateToWeek(modifiedTime);
            com.ralretor.dongji.model.bean.to.respon.pic.PicExif picExif = picDetailDataItem.getPicExif();

            CloudPicVo cloudPicVo = new CloudPicVo();
            cloudPicVo.setUploadTime(uploadTime);
            cloudPicVo.setModifiedTime(modifiedTime);
            cloudPicVo.setPicOriginalName(picOriginalName);
            cloudPicVo.setPicEncodeName(picEncodeName);
            cloudPicVo.setPicUrl(picUrl);
            cloudPicVo.setThumbPicUrl(thumbPicUrl);
            cloudPicVo.setPicExif(picExif);

            // 如果在本地图片集合中能找到 则说明云图片下载过
            File file = new File(picFileDir, picOriginalName);
            boolean isLocalPicExist = file.exists();
            if (isLocalPicExist) { // 本地图片存在
                cloudPicVo.setDownloadStatus(1);

            } else {

                // Only waiting tasks are detected here. A task that is already running starts at
                // status 0, and its next running callback in statusUpdater moves it to 2.
                if (DownloadMgr.getImpl().isTaskWaiting(picUrl)) { // 等待中的文件下载任务
                    cloudPicVo.setDownloadStatus(3); // 等待下载

                } else { // 未被下载的文件 或者已经下载 但是本地文件又被删除的文件
                    cloudPicVo.setDownloadStatus(0);
                }

            }

            cloudPicVo.setFileLen( picDetailDataItem.getFileLen());

            // In batch mode a new item gets a checkbox and is selected only if its encode name is
            // among the names already selected.
            if (isShowChk) {
                cloudPicVo.setShowChk(true);

                if (selPicEncodeNames != null && selPicEncodeNames.size() > 0) {
                    if (selPicEncodeNames.contains(picEncodeName)) {
                        cloudPicVo.setSel(true);
                    } else {
                        cloudPicVo.setSel(false);
                    }
                } else {
                    cloudPicVo.setSel(false);
                }
            }

            cloudPicVos.add(cloudPicVo);
        }


        if (minEncodeName == null) { // 首页加载, 初始化 RecyclerView
            // A new adapter is created for each first page. Setting a null item animator below
            // means the frequent full redraws from the status callbacks run without change
            // animations.
            adapter = new CloudPicRecRvAdapter(this, cloudPicVos);

            // A short page is taken as the last one. For example, with a pageSizeLimit of 30 and
            // 12 items returned, paging stops and the adapter shows that loading is complete.
            if (picList.size() < pageSizeLimit) { // 不足一页 提示加载完成
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }

            rvPics.setAdapter(adapter);
            rvPics.setItemAnimator(null);

            if (isShowChk) {
                hideBatchLayout();
            }

        } else { // 上拉加载

            if (picList.size() < pageSizeLimit) { // 不足一页 提示加载完成
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }

            adapter.notifyDataSetChanged();

            // The count shown is the number of earlier selections, because the new items start
            // unselected.
            int selCount = 0;
            if (selPicEncodeNames != null && selPicEncodeNames.size() > 0) {
                selCount = selPicEncodeNames.size();
            }

            if (isShowChk) {
                setSelCount(selCount);
            }

        }

    }


    private void showEmpty() {
        rvPics.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rvPics.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.GONE);
    }

    /**
     * Maps a download URL back to its list position for statusUpdater. It returns -1 for a null
     * URL, an unset list or a URL not in the loaded pages.
     */
    private int findPosi(String url) {

        if (null == url) {
            return -1;
        }

        if (null == cloudPicVos) {
            return -1;
        }

        if (null != cloudPicVos && cloudPicVos.size() > 0) {
            for (int i = 0; i < cloudPicVos.size(); i++) {
                if (url.equals(cloudPicVos.get(i).getPicUrl())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Sets one item's checkbox state, then recounts. setSelCount at the end sets the final button
     * text and the count title.
     */
    public void setSelStatus(int posi, boolean isChecked) {

        cloudPicVos.get(posi).setSel(isChecked);

        adapter.notifyDataSetChanged();

        int selNums = 0;

        for (CloudPicVo cloudPicVo : cloudPicVos) {
            if (cloudPicVo.isSel()) {
                selNums++;
            }
        }

        if (selNums == cloudPicVos.size()) {
            tvSelTitle.setText("取消");

        } else {
            tvSelTitle.setText("全选");
        }

        int selCount = countSelPic();
        setSelCount(selCount);
    }

    /**
     * Mirrors DownloadMgr task events into each item's download status: onPre and onWait give 3,
     * start, resume and running give 2, stop and cancel give 0, fail gives 4, and complete gives
     * 1. Tasks whose URL is not in the loaded list are ignored.
     */
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {

        /***
         * 预处理
         */
        @Override public void onPre(DownloadTask task) {

            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(3); // 3代表等待下载状态
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(2); // 2代表下载状态
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void taskResume(DownloadTask task) {

            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(2); // 2代表下载状态
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                // The status is changed and the list redrawn only on the first running event, so
                // repeated progress events do not redraw the list every time.
                if (cloudPicVos.get(posi).getDownloadStatus() != 2) { // 不是下载状态
                    cloudPicVos.get(posi).setDownloadStatus(2); // 2代表下载状态
                    adapter.notifyDataSetChanged();
                }
            }

        }

        /***
         * 等待下载
         */
        @Override
        public void onWait(DownloadTask task){
            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(3); // 等待下载
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(0); // 0代表未下载状态
                adapter.notifyDataSetChanged();
            }


        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus( 0); // 0代表未下载状态
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void taskFail(DownloadTask task) {

            // Only this callback checks for a null task. The others read the task's URL directly.
            if (null == task) {
                return;
            }

            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(4); // 4代表下载失败
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();

            // 查找 UI 索引
            int posi = findPosi(url);

            if (posi >= 0) {
                cloudPicVos.get(posi).setDownloadStatus(1); // 1代表下载成功状态
                adapter.notifyDataSetChanged();
            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销下载状态监听器
        DownloadMgr.getImpl().removeUpdater(statusUpdater);

    }


    /**
     * @param position ( 照片位置索引 )
     */
    public void gotoDetailActivity( int position) {

        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg payTipDlg = PayTipDlg.getInstance(activity);
            payTipDlg.show(getResources().getString(R.string.out_time_tip)); // 充值提示
            return;
        }

        if (null == cloudPicVos) {
            return;
        }

        if (0 == cloudPicVos.size()) {
            return;
        }

        CloudPicVo cloudPicVo = cloudPicVos.get(position);
        String picUrl = cloudPicVo.getPicUrl();

        ArrayList<CloudImgItemVo> cloudImgItemVos = new ArrayList<>();

        for (CloudPicVo cloudPicVo1 : cloudPicVos) {

            String uploadTime = cloudPicVo1.getUploadTime();
            String modifiedTime = cloudPicVo1.getModifiedTime();
            String picOriginalName0 = cloudPicVo1.getPicOriginalName();
            String picEncodeName0 = cloudPicVo1.getPicEncodeName();

            CloudImgItemVo cloudImgItemVo = new CloudImgItemVo();
            cloudImgItemVo.setPicEncodeName( picEncodeName0);
            cloudImgItemVo.setPicOriginalName(picOriginalName0);
            cloudImgItemVo.setUploadTime(uploadTime);
            cloudImgItemVo.setModifiedTime(modifiedTime);
            cloudImgItemVo.setSrcPicFileUrl(cloudPicVo1.getPicUrl());
            cloudImgItemVo.setFileLen( cloudPicVo1.getFileLen());
            cloudImgItemVo.setThumbFileUrl(cloudPicVo1.getThumbPicUrl());
            // Each item starts with no local source path, the loaded flag false and the progress
            // indicator hidden.
            cloudImgItemVo.setSrcPicLoadOK(false);
            cloudImgItemVo.setShowProgress(false);
            cloudImgItemVo.setSrcPicFilePath(null);
            cloudImgItemVo.setPicExif( cloudPicVo1.getPicExif());

            cloudImgItemVos.add(cloudImgItemVo);
        }

        Intent intent0 = new Intent(activity, CloudPicDetailActivity.class);

        // The index is found by URL in a list built in the same order as cloudPicVos, so for
        // unique URLs it equals position.
        int index = findIndex( picUrl, cloudImgItemVos);
        intent0.putExtra( "index", index); // 点击的图片索引位置

        CustomApp.getInstance().setCloudImgItemVos( cloudImgItemVos);
        startActivityForResult( intent0, REQ_CODE_PIC_DETAIL);
    }


    // 照片预览模式/选择模式
    public void setSelModel(int position) {

        boolean isSelModel;

        if (rlBatch.getVisibility() == View.VISIBLE) {
            isSelModel = true;
        } else {
            isSelModel = false;
        }

        int selCount = 0;

        if (isSelModel) { // 预览模式
            hideBatchLayout();

            for (CloudPicVo cloudPicVo : cloudPicVos ) {
                selCount = selCount + 1;
                cloudPicVo.setSel(true);
                cloudPicVo.setShowChk( false);
            }

        } else { // 选择模式

            showBatchLayout();

            for (CloudPicVo cloudPicVo : cloudPicVos ) {
                cloudPicVo.setShowChk( true);
                cloudPicVo.setSel(false);
            }

            // 选中对应照片
            CloudPicVo cloudPicVo = cloudPicVos.get( position);
            cloudPicVo.setSel(true);
            selCount = 1;
        }

        adapter.notifyDataSetChanged();

        setSelCount(selCount);
    }


    /**
     * Linear search by source URL that returns the first match, or -1 for a null list or no match.
     */
    private int findIndex( String picUrl, ArrayList<CloudImgItemVo> cloudImgItemVos) {

        if (null != cloudImgItemVos) {

            int length = cloudImgItemVos.size();

            for (int i = 0; i < length; i++) {
                CloudImgItemVo cloudImgItemVo = cloudImgItemVos.get(i);
                String srcPicFileUrl = cloudImgItemVo.getSrcPicFileUrl();
                if (srcPicFileUrl.equals( picUrl)) {
                    return i;
                }
            }

        }


        return -1;
    }


    /**
     * findView must come before setListener. The swipe layout stays disabled and the batch bars
     * stay hidden until the first page finishes.
     */
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        llMgr = new LinearLayoutManager(activity);
        rvPics.setLayoutManager(llMgr);

        // 等间距的 GridView
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(1, 6, false);
        rvPics.addItemDecoration(gridSpacingItemDecoration);

        hideBatchLayout();

        // The ripple background is set only at system version 21 or above.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnDown.setBackgroundResource( R.drawable.ripple_bg);
            btnDel.setBackgroundResource( R.drawable.ripple_bg);
        }

        srlLoading.setEnabled( false);
        srlLoading.setColorSchemeResources(R.color.blue);
        rlSel.setVisibility(View.GONE);
        btnReload.setVisibility(View.GONE);
    }

    /**
     * picFileDir and fileServerDownloadAddr must be set before refreshData, because dealSuc uses
     * both for every item it builds.
     */
    private void initData() {
        Intent intent = getIntent();

        this.dateStr = intent.getStringExtra( "date");

        // The date is shown in the title, formatted by TimeUtil.
        String t = TimeUtil.formatDateAutoRemoveCurYear( dateStr);
        tvTitle.setText("上传记录" + " ( " + t + " )");

        ibAdd.setVisibility(View.GONE);

        // 图片下载目录
        FileHelper fileHelper = new FileHelper();
        fileHelper.createFolder(fileHelper.getSdCardRoot() + "/dj/tmp/cache/pic/");
        picFileDir = fileHelper.getSdCardRoot() + "东极云盘" + File.separator + "照片";

        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

        refreshData();
    }


    /**
     * Hides the checkbox on every item and sets each isSel flag to true, then redraws the list.
     */
    private void resetDefStatus() {

        for (CloudPicVo cloudPicVo : cloudPicVos ) {
            cloudPicVo.setSel(true);
            cloudPicVo.setShowChk( false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * With 5 of 5 items selected the button reads "取消"; with 3 of 5 it reads "全选". The title
     * becomes "选中 3 张".
     */
    private void setSelCount(int selCount) {

        if (selCount == cloudPicVos.size()) {
            btnSel.setText("取消");

        } else {
            btnSel.setText("全选");
        }

        tvSelTitle.setText("选中 " + selCount + " 张");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Held MENU key events, those with a repeat count above 0, are consumed. The first press
        // still goes through.
        if (event.getRepeatCount() > 0) { // 去除长按
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed because the method returns true. Only BACK does anything,
        // and it goes through back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PIC_DETAIL) {
            // A result without data carries no encode names, so nothing is updated.
            if (data == null)
                return;

            // RESULT_OK is what the detail screen returns when it deleted a picture.
            // DATA_DOWNLOAD_SUC means the detail screen downloaded pictures, and their encode names
            // are marked as downloaded here.
            if (resultCode == RESULT_OK ) { // 照片被删除
                String delFileEncodeName = data.getStringExtra("file_encode_name");
                // Removes the picture deleted on the detail screen from the list, then leaves
                // batch mode.
                delPicItemSuc( delFileEncodeName);
                hideBatchLayout();

            } else if (resultCode == Const.CustomResult.DATA_DOWNLOAD_SUC) { // 有照片被下载

                // Despite the variable's name, this list holds the encode names of pictures
                // downloaded on the detail screen. Each one is marked with status 1.
                ArrayList<String> delFileEncodeNames = data.getStringArrayListExtra("file_encode_name_list");
                notifyPicDownloadSuc( delFileEncodeNames);
            }
        }
    }

    /**
     * Removes one item by encode name; an unknown name changes nothing except a redraw.
     */
    private void delPicItemSuc( String delFileEncodeName) {

        delPicItem( delFileEncodeName);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks each name as downloaded and then redraws the list once. A null or empty list returns
     * without a redraw.
     */
    private void notifyPicDownloadSuc( ArrayList<String> picEncodeNames) {

        if (picEncodeNames == null)
            return;

        if (picEncodeNames.size() == 0)
            return;

        for (String picEncodeName : picEncodeNames ) {
            picDownloadSuc( picEncodeName);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets status 1 only when the encode name is found in the loaded list.
     */
    private void picDownloadSuc(String picEncodeName) {

        int index = findPicItemIndex(picEncodeName);

        if (index >= 0) {
            cloudPicVos.get(index).setDownloadStatus(1); // 已被下载
        }

    }

    /**
     * Clears the app-wide cloud picture list on each call. In batch mode the first back only
     * leaves batch mode, and the next one closes the screen.
     */
    private void back() {
        CustomApp.getInstance().setCloudPicList(null);
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetDefOperaBtn();
        } else {
            finish();
        }
    }


}
