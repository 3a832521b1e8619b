/*
 * Shows the user's cloud-stored pictures as a list grouped by day, paged from the file server, and
 * lets the user batch-select pictures to download or delete. onCreate builds the views, then
 * initData draws any cached first-page response through dealSuc before refreshData asks the server
 * for a fresh first page. Scrolling to the last row calls loadMore, which asks for the page after
 * the last picture shown. dealSuc keeps the raw server items of every page in srcDataList and
 * rebuilds the grouped cloudPicsVos from all of them each time, and CloudPicsRvAdapter renders
 * those groups. A download-status listener is registered after the first successful load and
 * removed in onDestroy; it maps each task's URL back to a row and updates that row's status.
 */
package com.ralretor.dongji.ui.activity.cloud.pic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.Posi;
import com.ralretor.dongji.model.bean.to.respon.pic.DelPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataRespon;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicsVo;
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
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.adapter.cloud.pic.CloudPicsRvAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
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
import java.util.Iterator;

public class CloudPicActivity extends BaseGestureActivity {

    /**
     * Request code for the detail screen, matched in onActivityResult to apply deletions and
     * downloads reported back from it.
     */
    private final int REQ_CODE_PIC_DETAIL = 10002;

    private Button btnSel;
    private ImageButton ibSelClose;
    private Button btnReload;
    private TextView tvEmpt;
    private ImageView ivEmpt;
    private LinearLayoutManager llMgr;
    private RecyclerView rvPics;
    private CloudPicsRvAdapter adapter;
    /**
     * Day groups shown by the adapter. A first-page load replaces this list with a new one; a
     * later page clears and refills this same list object in place.
     */
    private ArrayList<CloudPicsVo> cloudPicsVos;
    private SwipeRefreshLayout srlLoading;
    /**
     * Self reference used as the Context inside anonymous listeners and HTTP callbacks, where
     * plain "this" would be the inner object.
     */
    private CloudPicActivity activity;
    private ImageButton ibBack;
    private ImageButton ibAdd;
    private TextView tvSelTitle;
    private Button btnDel;
    private Button btnDown;
    private RelativeLayout rlSel;
    private RelativeLayout rlBatch;
    /**
     * True while a next-page request is running: set in loadMore and cleared in that request's
     * onFinish, so further scroll events cannot start a second request.
     */
    private boolean isLoadMore = false;
    /**
     * Set once a page returns fewer items than the server's page size limit, or a next page
     * returns no items; refreshData clears it so paging can start again.
     */
    private boolean isLoadCompleted = false;
    private TextView tvTitle;
    /**
     * Local folder for downloaded pictures; a picture counts as downloaded when a file with its
     * original name exists here.
     */
    private String picFileDir;
    /**
     * Guards addUpdater so the download listener is registered only on the first successful load,
     * however many loads succeed afterwards.
     */
    private boolean isDownloadMgrInit = false;
    /**
     * Raw server items from every page loaded so far. dealSuc rebuilds all groups from it, so
     * deletions must also be removed from it or a later page load would show them again.
     */
    private ArrayList<PicDetailDataItem> srcDataList;
    /**
     * Prefix joined to each item's relative path and thumbnail path to form the full picture and
     * thumbnail URLs.
     */
    private String fileServerDownloadAddr;

    /**
     * initView must run before initData, because initData may call dealSuc on cached data, and
     * dealSuc touches rvPics, rlBatch and the empty-state views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_pic_list);
        activity = CloudPicActivity.this;
        initView();
        initData();
    }

    /**
     * The back gesture takes the same path as the back key and the back button, so it first leaves
     * selection mode when that is open.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    /**
     * Binds the layout's views to fields; setListener relies on every one of them being bound
     * first.
     */
    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibAdd = (ImageButton) findViewById(R.id.ib_add);
        btnReload = (Button) findViewById(R.id.btn_reload);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);
        rvPics = (RecyclerView) findViewById(R.id.rv_pics);
        rlBatch = (RelativeLayout) findViewById(R.id.rl_batch);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDown = (Button) findViewById(R.id.btn_down);
    }

    /**
     * Wires the toolbar, selection bar, batch buttons, list scroll and pull-to-refresh. Several
     * handlers call into adapter, which exists only after dealSuc has built a first page.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding pictures is blocked outside the account's active time; the pay tip dialog
                // is shown and the menu is not opened.
                if (!LoginStatusMgr.getInstance().isInActiveTime()) {
                    PayTipDlg.getInstance(CloudPicActivity.this.activity).show(getResources().getString(R.string.out_time_tip));
                    return;
                }

                // Also blocked while a first-page refresh is still running.
                if (srlLoading.isRefreshing()) {
                    Toaster.show(CloudPicActivity.this.activity, "数据加载中，请稍后");
                    return;
                }

                showPopMenu();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles by its current label. setSelCount keeps the label in step
                // with the selected count, so one click selects every picture and the next click
                // clears the selection.
                if (btnSel.getText().toString().equals("全选")) {
                    int count = selAllPics();
                    setSelCount(count);
                } else if (btnSel.getText().toString().equals("取消")) {
                    unSelAllPics();
                    setSelCount(0);
                }
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the selection bar leaves batch mode completely: labels, adapter
                // selection state and both bars are reset.
                rlSel.setVisibility(View.GONE);
                resetDefOperaBtn();
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload button is hidden while retrying; onFailure of a first-page load shows
                // it again.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selCount = adapter.countSelPic();

                if (selCount == 0) {
                    Toaster.show(CloudPicActivity.this.activity, "没有照片被选中");
                    return;
                }

                // On Wi-Fi the download starts at once. On any other network it starts only when
                // Common.isAutoDownloadInMobileNet is set; otherwise a confirmation dialog asks
                // first, and confirming it sets that flag.
                if (NetworkUtil.hasWifiConnection(CloudPicActivity.this.activity)) {
                    downPic();
                } else {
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
                int selCount = adapter.countSelPic();

                if (selCount == 0) {
                    Toaster.show(CloudPicActivity.this.activity, "没有照片被选中");
                    return;
                }

                // Deletion is refused when any picture in the list has a download in progress. The
                // loop checks every picture, selected or not, and returns at the first match.
                Iterator<CloudPicsVo> iterator = adapter.getList().iterator();
                while (iterator.hasNext()) {
                    CloudPicsVo cloudPicsVo = iterator.next();
                    ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

                    if (cloudPicVos != null) {
                        Iterator<CloudPicVo> iterator2 = cloudPicVos.iterator();
                        while (iterator2.hasNext()) {
                            CloudPicVo cloudPicVo = iterator2.next();
                            String picUrl = cloudPicVo.getPicUrl();
                            boolean downloading = DownloadMgr.getImpl().isDownloading(picUrl);

                            if (downloading) {
                                Toaster.show(CloudPicActivity.this.activity, R.string.file_can_not_delete);
                                return;
                            }
                        }
                    }
                }

                showDelPicDlg();
            }
        });

        rvPics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read in onScrollStateChanged, because the idle-state
            // callback gives no position of its own.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (adapter == null) {
                    return;
                }

                // Fires when scrolling stops with the last adapter item visible. Example: with 5
                // items and the last visible position at 4, 4 + 1 == 5, so the next page is
                // requested unless paging is finished or a request is already running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                    if (!isLoadCompleted) {
                        if (!isLoadMore) {
                            loadMore();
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

        // Pull-to-refresh reloads the first page. initView disables it, and it is enabled only in
        // the first-page request's onFinish.
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }

    /**
     * Clears the completion flag so paging can resume after the reload, shows the spinner, and
     * passes a null cursor, which means the first page.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);
        loadCloudPicData(null);
    }

    private int selAllPics() {
        return adapter.selAllPics();
    }

    private void unSelAllPics() {
        adapter.unSelAllPics();
    }

    /**
     * Puts the screen back in normal mode: hides the selection bar, restores the select-all label,
     * clears selection in the adapter and hides the batch bar.
     */
    public void resetDefOperaBtn() {
        rlSel.setVisibility(View.GONE);
        btnSel.setText("全选");
        resetDefStatus();
        hideBatchLayout();
    }

    /**
     * Uses the encoded name of the last picture in the last day group as the cursor for the next
     * page. Returns without a request when no group or picture is loaded, so isLoadMore is left
     * false.
     */
    private void loadMore() {
        if (cloudPicsVos == null) {
            return;
        }

        int size = cloudPicsVos.size();

        if (size == 0) {
            return;
        }

        CloudPicsVo cloudPicsVo = cloudPicsVos.get(size - 1);
        ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

        if (cloudPicVos == null) {
            return;
        }

        int size2 = cloudPicVos.size();

        if (size2 == 0) {
            return;
        }

        CloudPicVo cloudPicVo = cloudPicVos.get(size2 - 1);
        String picEncodeName = cloudPicVo.getPicEncodeName();

        // Set before the request so scroll events that arrive while it is running do not start
        // another one.
        isLoadMore = true;
        loadCloudPicData(picEncodeName);
    }

    /**
     * True when every picture in the group both shows its checkbox and is selected. A null list
     * gives false; an empty list gives true, because a count of 0 equals a size of 0. Example: 3
     * pictures with 2 selected gives 2 != 3, so false.
     */
    private boolean isSelAll(ArrayList<CloudPicVo> cloudPicVos) {
        if (cloudPicVos == null) {
            return false;
        }

        int count = 0;

        for (CloudPicVo cloudPicVo : cloudPicVos) {
            if (cloudPicVo.isShowChk() && cloudPicVo.isSel()) {
                count++;
            }
        }

        if (count == cloudPicVos.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects the encoded names of the checked pictures across all groups. It returns null only
     * when the adapter has no list. dealSuc uses it to carry the selection over when it rebuilds
     * the groups for a new page.
     */
    private ArrayList<String> parseSelPicEncodeNameList() {
        ArrayList<CloudPicsVo> list = adapter.getList();

        if (list == null) {
            return null;
        }

        ArrayList<String> selPicEncodeNameList = new ArrayList<String>();

        for (CloudPicsVo cloudPicsVo : list) {
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

            if (cloudPicVos != null) {
                Iterator<CloudPicVo> iterator = cloudPicVos.iterator();

                while (iterator.hasNext()) {
                    CloudPicVo cloudPicVo = iterator.next();

                    if (cloudPicVo.isShowChk() && cloudPicVo.isSel()) {
                        String picEncodeName = cloudPicVo.getPicEncodeName();
                        selPicEncodeNameList.add(picEncodeName);
                    }
                }
            }
        }

        return selPicEncodeNameList;
    }

    /**
     * Confirming starts the download and sets Common.isAutoDownloadInMobileNet. Later download
     * clicks on a mobile network then skip this dialog for as long as that static flag holds.
     */
    private void showNetTip() {
        String tip = getResources().getString(R.string.mobile_net_download_tip);
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, tip, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                downPic();
                Common.isAutoDownloadInMobileNet = true;
            }
        });
        commonDialog.setTitle("网络提醒").setPositiveButton("下载").show();
    }

    /**
     * Builds one download task for each checked picture that has no file with its original name in
     * picFileDir, then hands the whole batch to DownloadMgr.
     */
    private void downPic() {
        ArrayList<DownloadTaskBean> downloadTaskBeans = new ArrayList<DownloadTaskBean>();
        ArrayList<CloudPicsVo> list = adapter.getList();

        for (CloudPicsVo cloudPicsVo : list) {
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

            if (cloudPicVos != null) {
                Iterator<CloudPicVo> iterator = cloudPicVos.iterator();

                while (iterator.hasNext()) {
                    CloudPicVo cloudPicVo = iterator.next();

                    if (cloudPicVo.isShowChk() && cloudPicVo.isSel()) {
                        String picOriginalName = cloudPicVo.getPicOriginalName();
                        String picEncodeName = cloudPicVo.getPicEncodeName();
                        String picUrl = cloudPicVo.getPicUrl();

                        // The file is keyed by original name only, so two cloud pictures with the
                        // same original name map to the same local file.
                        File file = new File(picFileDir, picOriginalName);

                        if (!file.exists()) {
                            DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
                            downloadTaskBean.setFileType(1);
                            downloadTaskBean.setOutputFileName(picOriginalName);
                            downloadTaskBean.setUrl(picUrl);
                            downloadTaskBeans.add(downloadTaskBean);
                        }
                    }
                }
            }
        }

        // Selection is cleared and the bars hidden before the empty check, so a selection made
        // only of pictures that are already downloaded still leaves batch mode, with a toast.
        resetDefStatus();
        hideBatchLayout();

        if (downloadTaskBeans.size() == 0) {
            Toaster.show(activity, "照片已下载");
            return;
        }

        DownloadMgr.getImpl().downloadFiles(activity, downloadTaskBeans);
    }

    /**
     * The server request is made only when the user confirms the dialog.
     */
    private void showDelPicDlg() {
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, "确认删除选中的照片？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delPic();
            }
        });

        commonDialog.setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * Sends the encoded names of every picture whose selected flag is set to the delete endpoint,
     * and on success updates the adapter, the local caches, srcDataList and the shared
     * deleted-name list.
     */
    private void delPic() {
        final ArrayList<String> delPicEncodeNameList = new ArrayList<String>();
        ArrayList<CloudPicsVo> list = adapter.getList();

        for (CloudPicsVo cloudPicsVo : list) {
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

            if (cloudPicVos != null) {
                Iterator<CloudPicVo> iterator = cloudPicVos.iterator();

                while (iterator.hasNext()) {
                    CloudPicVo cloudPicVo = iterator.next();

                    if (cloudPicVo.isSel()) {
                        String picEncodeName = cloudPicVo.getPicEncodeName();
                        delPicEncodeNameList.add(picEncodeName);
                    }
                }
            }
        }

        // When nothing is selected, no progress dialog is shown and no request is sent.
        if (delPicEncodeNameList.size() == 0) {
            return;
        }

        ProgressDlg.getInstance().show(activity, "正在删除照片...", true);
        String requestParams = FileSvrRequestParamBuilder.buildDelPicParams(delPicEncodeNameList);
        String delPicAddr = FileServerInterface.getDelPicAddr();

        RequestHttpClient.post(activity, delPicAddr, requestParams, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                // Each callback returns early once the screen is finishing, so no view, toast or
                // dialog is touched after it starts closing.
                if (isFinishing()) {
                    return;
                }

                if (responseStr == null) {
                    return;
                }

                DelPicRespon delPicRespon = ResponseParser.parseDelPicRespon(responseStr);
                Integer retCode = delPicRespon.getRetCode();

                // A return code of 0 means success. The used capacity from the response is stored
                // on CustomApp so other screens read the new figure.
                if (retCode == 0) {
                    // pass a copy, notifyPicDelSuc clears the list it gets
                    notifyPicDelSuc(new ArrayList<String>(delPicEncodeNameList));
                    hideBatchLayout();
                    resetDefStatus();
                    CustomApp instance = CustomApp.getInstance();
                    long usedCapacity = delPicRespon.getUsedCapacity();
                    instance.setPicUsedCapacity(usedCapacity);
                    Toaster.show(activity, "照片已删除");

                    // When every loaded item was deleted, the whole cached list is dropped;
                    // otherwise only the deleted names are removed from the cache. Example: 20
                    // items loaded and 20 deleted clears the whole cache. This comparison must run
                    // before srcDataList is pruned below, or the sizes would no longer match.
                    if (delPicEncodeNameList.size() == srcDataList.size()) {
                        CacheInfoTool.removeCloudPicListCacheData();
                    } else {
                        CloudPicCacheDataTool.removeCloudPicListCacheData(delPicEncodeNameList);
                    }

                    // Pruning srcDataList keeps the deleted pictures from coming back when the
                    // next page makes dealSuc regroup everything.
                    Iterator<PicDetailDataItem> srcIterator = srcDataList.iterator();
                    while (srcIterator.hasNext()) {
                        if (delPicEncodeNameList.contains(srcIterator.next().getFileEncodeName())) {
                            srcIterator.remove();
                        }
                    }

                    // The shared static list is created on first use and only appended to here, so
                    // names from earlier deletions stay in it.
                    if (Common.deletedPicFileEncodeNames == null) {
                        Common.deletedPicFileEncodeNames = new ArrayList<String>();
                    }

                    Common.deletedPicFileEncodeNames.addAll(delPicEncodeNameList);
                } else {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to the toaster.
                    Toaster.show(activity, delPicRespon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isFinishing()) {
                    return;
                }

                Toaster.show(activity, msg);
            }

            // The progress dialog is dismissed here instead of in onSuccess or onFailure.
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
     * Ignores a null or empty list. Otherwise it tells the adapter which names were deleted, then
     * clears the list passed in.
     */
    private void notifyPicDelSuc(ArrayList<String> delPicEncodeNameList) {
        if (delPicEncodeNameList == null) {
            return;
        }

        if (delPicEncodeNameList.size() == 0) {
            return;
        }

        adapter.notifyPicDelSuc(delPicEncodeNameList);
        delPicEncodeNameList.clear();
    }

    public void hideBatchLayout() {
        rlBatch.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);
    }

    /**
     * Shows both bars. Delete stays enabled in either case; download is enabled only while the
     * account is within its active time.
     */
    public void showBatchLayout() {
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

    /**
     * Opens a one-item popup menu under the add button; choosing position 0 opens the local
     * picture list.
     */
    private void showPopMenu() {
        ArrayList<String> items = new ArrayList<String>();
        items.add("添加照片");

        final MenuPop menuPop = new MenuPop(activity, items);
        menuPop.showMenu(ibAdd);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();

                if (position == 0) {
                    selPic();
                }
            }
        });
    }

    private void selPic() {
        Intent intent = new Intent(activity, LocalPicListActivity.class);
        startActivity(intent);
    }

    /**
     * Posts a page query to the file server. A null oldestPicEncodeName asks for the first page;
     * otherwise it asks for the page after that picture. Only a successful first-page body is
     * saved to the cache, and the reload button is shown only when a first-page request fails.
     */
    private void loadCloudPicData(final String oldestPicEncodeName) {
        String requestParams = FileSvrRequestParamBuilder.buildPicDetailBkDataParams(oldestPicEncodeName);
        String queryPicDetailDataAddr = FileServerInterface.getQueryPicDetailDataAddr();

        RequestHttpClient.post(activity, queryPicDetailDataAddr, requestParams, new HttpResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                if (isFinishing()) {
                    return;
                }

                if (responseStr == null) {
                    return;
                }
                // Any non-null response hides the reload button, even one that then carries an
                // error code.
                btnReload.setVisibility(View.GONE);

                PicDetailDataRespon picDetailDataRespon = ResponseParser.parsePicDetailDataRespon(responseStr);

                Integer retCode = picDetailDataRespon.getRetCode();

                if (retCode == 0) {
                    if (oldestPicEncodeName == null) {
                        CacheInfoTool.savePicDetailCacheData(responseStr);
                    }

                    dealSuc(picDetailDataRespon, oldestPicEncodeName);

                    // The download listener is registered once, after data has been parsed
                    // successfully, so its callbacks find a populated list.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(statusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else {
                    Toaster.show(activity, picDetailDataRespon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isFinishing()) {
                    return;
                }

                Toaster.show(activity, msg);

                if (oldestPicEncodeName == null) {
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            // A first-page request stops the spinner and enables pull-to-refresh; a next-page
            // request clears isLoadMore so scrolling can ask again.
            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }

                if (oldestPicEncodeName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);
                } else {
                    isLoadMore = false;
                }
            }
        });
    }

    /**
     * Turns a page response into day groups. A first page replaces srcDataList and the groups; a
     * later page appends to srcDataList and rebuilds every group from all loaded items, keeping
     * the batch selection. It then either creates a new adapter or refreshes the existing one, and
     * marks paging finished when the page is short.
     */
    private void dealSuc(PicDetailDataRespon picDetailDataRespon, String oldestPicEncodeName) {
        final ArrayList<PicDetailDataItem> list = picDetailDataRespon.getPicList();
        int pageSizeLimit = picDetailDataRespon.getPageSizeLimit();

        // An empty first page shows the empty state and changes nothing else; an empty next page
        // only marks paging as finished.
        if (oldestPicEncodeName == null) {
            if (list == null) {
                showEmpty();
                return;
            }

            if (list.size() == 0) {
                showEmpty();
                return;
            }
        } else {
            if (list == null) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }

            if (list.size() == 0) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }
        }

        hideEmpty();
        // The sort applies to this page only; srcDataList keeps earlier pages first, in the order
        // they arrived.
        ObjSortTool.sortCloudPicList(list);
        // Batch mode is judged by whether the batch bar is visible, not by any stored flag.
        boolean isBatchSelModel = rlBatch.getVisibility() == View.VISIBLE;
        ArrayList<String> selPicEncodeNamesLastOld = null;

        // A first page starts fresh and leaves batch mode, so any selection is dropped.
        if (oldestPicEncodeName == null) {
            srcDataList = list;
            cloudPicsVos = new ArrayList<CloudPicsVo>();
            hideBatchLayout();
            isBatchSelModel = false;
        } else {
            // For a later page, the current selection is read before the groups are cleared,
            // because the selected flags live on the view objects that are about to be discarded.
            srcDataList.addAll(list);

            if (isBatchSelModel) {
                selPicEncodeNamesLastOld = parseSelPicEncodeNameList();
            }

            cloudPicsVos.clear();
        }

        // Every loaded item is regrouped, not only the new page, so the work grows with the number
        // of pages loaded.
        for (PicDetailDataItem dataItem : srcDataList) {
            String picUrl = fileServerDownloadAddr + dataItem.getRelativePath();
            String thumbPicUrl = fileServerDownloadAddr + dataItem.getThumbRelativePath();
            String modifiedTime = dataItem.getModifiedTime();
            String ssDateToWeek = TimeUtil.ssDateToWeek(modifiedTime);

            String fileEncodeName = dataItem.getFileEncodeName();
            String fileOriginalName = dataItem.getFileOriginalName();
            String uploadTime = dataItem.getUploadTime();

            final CloudPicVo cloudPicVo = new CloudPicVo();
            cloudPicVo.setUploadTime(uploadTime);
            cloudPicVo.setModifiedTime(modifiedTime);
            cloudPicVo.setPicOriginalName(fileOriginalName);
            cloudPicVo.setPicEncodeName(fileEncodeName);
            cloudPicVo.setPicUrl(picUrl);
            cloudPicVo.setThumbPicUrl(thumbPicUrl);
            cloudPicVo.setPicExif(dataItem.getPicExif());

            // download status: 0 not downloaded, 1 completed, 3 waiting
            File localPicFile = new File(picFileDir, fileOriginalName);
            if (localPicFile.exists()) {
                cloudPicVo.setDownloadStatus(1);
            } else {
                // The waiting check is made only for pictures with no local file; a picture whose
                // file exists is marked completed no matter what the manager reports.
                boolean taskWaiting = DownloadMgr.getImpl().isTaskWaiting(picUrl);
                if (taskWaiting) {
                    cloudPicVo.setDownloadStatus(3);
                } else {
                    cloudPicVo.setDownloadStatus(0);
                }
            }

            cloudPicVo.setFileLen(dataItem.getFileLen());

            // In batch mode every rebuilt picture shows a checkbox, and it is selected again only
            // if its encoded name was selected before the rebuild. Pictures from the new page
            // start unselected.
            if (isBatchSelModel) {
                cloudPicVo.setShowChk(true);

                if (selPicEncodeNamesLastOld == null || selPicEncodeNamesLastOld.size() <= 0) {
                    cloudPicVo.setSel(false);
                } else {
                    if (selPicEncodeNamesLastOld.contains(fileEncodeName)) {
                        cloudPicVo.setSel(true);
                    } else {
                        cloudPicVo.setSel(false);
                    }
                }
            }

            // Pictures are grouped by the first eight characters of modifiedTime, found by a
            // linear search over the groups. modifiedTime must therefore be at least eight
            // characters long, or substring throws.
            int index = checkPicDateExisted(cloudPicVo);

            if (index == -1) {
                final ArrayList<CloudPicVo> cloudPicVos = new ArrayList<CloudPicVo>();
                cloudPicVos.add(cloudPicVo);

                CloudPicsVo cloudPicsVo = new CloudPicsVo();
                // The group's date is those same eight characters, which is what
                // checkPicDateExisted compares against.
                String date = modifiedTime.substring(0, 8);
                cloudPicsVo.setDate(date);
                cloudPicsVo.setWeekDay(ssDateToWeek);
                cloudPicsVo.setCloudPicVos(cloudPicVos);

                if (oldestPicEncodeName == null) {
                    cloudPicsVo.setSelModel(false);
                } else {
                    cloudPicsVo.setSelModel(isBatchSelModel);
                }

                // Defaults to true; the loop below replaces it with the real value only in batch
                // mode.
                cloudPicsVo.setSelAll(true);
                cloudPicsVos.add(cloudPicsVo);
            } else {
                cloudPicsVos.get(index).getCloudPicVos().add(cloudPicVo);
            }
        }

        // Recomputes each group's select-all state from its rebuilt pictures, so a group that
        // gained unselected pictures from the new page shows as not fully selected.
        for (CloudPicsVo cloudPicsVo : cloudPicsVos) {
            if (isBatchSelModel) {
                boolean selAll = isSelAll(cloudPicsVo.getCloudPicVos());
                cloudPicsVo.setSelAll(selAll);
            }
        }

        if (oldestPicEncodeName == null) {
            adapter = new CloudPicsRvAdapter(CloudPicActivity.this, cloudPicsVos);

            // A page shorter than the limit is taken as the last one. Example: a limit of 30 with
            // 12 items returned sets paging to finished.
            if (list.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }

            rvPics.setAdapter(adapter);
            // The item animator is removed, so the frequent notifyDataSetChanged calls from
            // download updates redraw rows without change animations.
            rvPics.setItemAnimator(null);

            if (isBatchSelModel) {
                hideBatchLayout();
            }
        } else {
            if (list.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }

            // The existing adapter is refreshed in place. The count shown is the number of names
            // selected before the rebuild.
            adapter.notifyDataSetChanged();
            int selCount = 0;

            if (selPicEncodeNamesLastOld != null && selPicEncodeNamesLastOld.size() > 0) {
                selCount = selPicEncodeNamesLastOld.size();
            }

            if (isBatchSelModel) {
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
     * Returns the group and child index of the picture with this URL. It returns null when the URL
     * or the group list is missing or empty, and a Posi of -1 and -1 when there is no match, so
     * callers check that both indexes are at least 0 before using them.
     */
    private Posi findPosi(String picUrl) {
        if (picUrl == null) {
            return null;
        }

        if (cloudPicsVos == null) {
            return null;
        }

        if (cloudPicsVos.size() == 0) {
            return null;
        }

        Posi posi = new Posi();
        posi.setGrpPosi(-1);
        posi.setChildPosi(-1);

        for (int x = 0; x < cloudPicsVos.size(); x++) {
            CloudPicsVo cloudPicsVo = cloudPicsVos.get(x);
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

            if (cloudPicVos != null) {
                for (int y = 0; y < cloudPicVos.size(); y++) {
                    CloudPicVo cloudPicVo = cloudPicVos.get(y);

                    if (picUrl.equals(cloudPicVo.getPicUrl())) {
                        posi.setGrpPosi(x);
                        posi.setChildPosi(y);
                        return posi;
                    }
                }
            }
        }

        return posi;
    }

    // download status: 0 not downloaded, 1 completed, 2 downloading, 3 waiting, 4 failed
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        // Each callback finds the row by the task's URL and sets a status code: onPre and onWait
        // set waiting, start, resume and running set downloading, stop and cancel set not
        // downloaded, fail sets failed, and complete sets completed.
        @Override
        public void onPre(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(3);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void running(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    int downloadStatus = cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).getDownloadStatus();

                    // Progress callbacks can arrive often, so the list is refreshed only when the
                    // row was not already marked as downloading.
                    if (downloadStatus != 2) {
                        cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(2);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(3);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    // A stopped task goes back to not downloaded, so the row again counts as a
                    // picture that downloadPic will queue.
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            // Only this callback checks for a null task before reading its URL.
            if (task == null) {
                return;
            }

            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(4);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskComplete(DownloadTask task) {
            String picUrl = task.getDownloadEntity().getUrl();
            Posi p = findPosi(picUrl);

            if (p != null) {
                int grpPosi = p.getGrpPosi();
                int childPosi = p.getChildPosi();

                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Removing the listener stops DownloadMgr from calling back into this screen's list and
     * adapter after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadMgr.getImpl().removeUpdater(statusUpdater);
    }

    /**
     * Returns the index of the first group whose date matches the picture's first eight
     * modifiedTime characters, or -1 when none does. Group dates are already eight characters
     * long, so their substring keeps them whole.
     */
    private int checkPicDateExisted(CloudPicVo cloudPicVo) {
        for (int x = 0; x < cloudPicsVos.size(); x++) {
            CloudPicsVo cloudPicsVo = cloudPicsVos.get(x);
            String date = cloudPicsVo.getDate();
            String date8Bit = date.substring(0, 8);
            String modifiedTime = cloudPicVo.getModifiedTime();
            String date8Bit2 = modifiedTime.substring(0, 8);

            if (date8Bit.equals(date8Bit2)) {
                return x;
            }
        }

        return -1;
    }

    /**
     * Opens the detail screen for the tapped picture, unless the account is outside its active
     * time. All pictures in all groups are flattened into one list, handed over through CustomApp
     * rather than the intent, and the tapped picture's flat index is passed as "index". Example:
     * groups of 3 and 2 pictures, tapping group 1 child 0 gives index 3.
     */
    public void gotoDetailActivity(int groupPos, int childPos) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(CloudPicActivity.this.activity)
                    .show(getResources().getString(R.string.out_time_tip));
            return;
        }

        ArrayList<CloudPicsVo> cloudPicsVos = adapter.getList();
        CloudPicsVo cloudPicsVo = cloudPicsVos.get(groupPos);

        if (cloudPicsVo == null) {
            return;
        }

        ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();

        if (cloudPicVos == null) {
            return;
        }

        if (cloudPicVos.size() == 0) {
            return;
        }

        CloudPicVo cloudPicVo = cloudPicVos.get(childPos);
        String picUrl = cloudPicVo.getPicUrl();

        ArrayList<CloudImgItemVo> imgItemVos = new ArrayList<CloudImgItemVo>();
        File file = Environment.getExternalStorageDirectory();
        String rootPath = file.getAbsolutePath();

        Iterator<CloudPicsVo> iterator = cloudPicsVos.iterator();
        while (iterator.hasNext()) {
            CloudPicsVo vo = iterator.next();
            ArrayList<CloudPicVo> vos = vo.getCloudPicVos();
            Iterator<CloudPicVo> iterator2 = vos.iterator();

            while (iterator2.hasNext()) {
                CloudPicVo e = iterator2.next();

                String picOriginalName = e.getPicOriginalName();
                String picEncodeName = e.getPicEncodeName();
                String uploadTime = e.getUploadTime();
                String modifiedTime = e.getModifiedTime();

                CloudImgItemVo imgItemVo = new CloudImgItemVo();
                imgItemVo.setPicOriginalName(picOriginalName);
                imgItemVo.setPicEncodeName(picEncodeName);
                imgItemVo.setModifiedTime(modifiedTime);
                imgItemVo.setUploadTime(uploadTime);
                imgItemVo.setSrcPicFileUrl(e.getPicUrl());
                imgItemVo.setFileLen(e.getFileLen());
                imgItemVo.setThumbFileUrl(e.getThumbPicUrl());
                // Each item starts with its source picture not loaded, no progress shown and no
                // local path.
                imgItemVo.setSrcPicLoadOK(false);
                imgItemVo.setShowProgress(false);
                imgItemVo.setSrcPicFilePath(null);
                imgItemVo.setPicExif(e.getPicExif());
                imgItemVos.add(imgItemVo);
            }
        }

        Intent intent = new Intent(activity, CloudPicDetailActivity.class);
        // The flat index is found by matching the source URL, so it is the first picture in the
        // flattened list with that URL.
        int position = findIndex(picUrl, imgItemVos);
        intent.putExtra("index", position);
        CustomApp.getInstance().setCloudImgItemVos(imgItemVos);
        startActivityForResult(intent, REQ_CODE_PIC_DETAIL);
    }

    /**
     * Returns the index of the first item whose source URL equals picUrl, or -1 when there is no
     * match or the list is null.
     */
    private int findIndex(final String picUrl, ArrayList<CloudImgItemVo> vos) {
        if (vos != null) {
            int size = vos.size();

            for (int x = 0; x < size; x++) {
                CloudImgItemVo e = vos.get(x);
                String picFilePath = e.getSrcPicFileUrl();

                if (picFilePath.equals(picUrl)) {
                    return x;
                }
            }
        }

        return -1;
    }

    /**
     * Pull-to-refresh starts disabled and is enabled when the first-page request finishes; the
     * selection bar and the reload button start hidden.
     */
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        llMgr = new LinearLayoutManager(activity);
        rvPics.setLayoutManager(llMgr);
        hideBatchLayout();

        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        rlSel.setVisibility(View.GONE);
        btnReload.setVisibility(View.GONE);
    }

    /**
     * Creates a folder under the SD card root and sets the download folder. It then shows the
     * cached first-page response at once, if there is one, before refreshData fetches a fresh
     * first page, which goes through the first-page branch of dealSuc and replaces the cached
     * view.
     */
    private void initData() {
        FileHelper helper = new FileHelper();

        helper.createFolder(helper.getSdCardRoot() + "/dj/tmp/cache/pic/");
        picFileDir = helper.getSdCardRoot() + "东极云盘" + File.separator + "照片";
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();
        String cacheData = CacheInfoTool.pickPicDetailCacheData();

        if (cacheData != null && cacheData.length() > 0) {
            PicDetailDataRespon respon = ResponseParser.parsePicDetailDataRespon(cacheData);
            dealSuc(respon, null);
        }

        refreshData();
    }

    /**
     * Delegates to the adapter, which exists only after dealSuc has built a first page.
     */
    private void resetDefStatus() {
        adapter.resetDefStatus();
    }

    /**
     * Switches the button to its cancel label when every picture is selected, and to select-all
     * otherwise. Example: 5 of 5 selected shows cancel; 4 of 5 shows select-all. The title shows
     * the count in either case.
     */
    public void setSelCount(int count) {
        int totCount = countAllPics();

        if (count == totCount) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }

        tvSelTitle.setText("选中 " + count + " 张");
    }

    private int countAllPics() {
        return adapter.countAllPics();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated events from a held MENU key are consumed here; every other key event is passed
        // on as usual.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key-down events stop here; only BACK does anything,
        // through back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK reports one picture deleted in the detail screen; DATA_DOWNLOAD_SUC reports
        // pictures downloaded there.
        if (requestCode == REQ_CODE_PIC_DETAIL) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    String delEncodePicName = data.getStringExtra("file_encode_name");
                    // The deleted picture is also removed from srcDataList, so the next page load
                    // does not bring it back, and batch mode is left.
                    adapter.delPicItemSuc(delEncodePicName);
                    Iterator<PicDetailDataItem> srcIterator = srcDataList.iterator();
                    while (srcIterator.hasNext()) {
                        if (srcIterator.next().getFileEncodeName().equals(delEncodePicName)) {
                            srcIterator.remove();
                        }
                    }
                    hideBatchLayout();
                } else if (resultCode == Const.CustomResult.DATA_DOWNLOAD_SUC) {
                    ArrayList<String> picEncodeNames = data.getStringArrayListExtra("file_encode_name_list");
                    notifyPicDownloadSuc(picEncodeNames);
                }
            }
        }
    }

    /**
     * Ignores a null or empty list; otherwise it tells the adapter which pictures the detail
     * screen downloaded.
     */
    private void notifyPicDownloadSuc(ArrayList<String> picEncodeNames) {
        if (picEncodeNames == null) {
            return;
        }

        if (picEncodeNames.size() == 0) {
            return;
        }

        adapter.notifyPicDownloadSuc(picEncodeNames);
    }

    /**
     * Clears the picture list held by CustomApp, then either leaves selection mode when the
     * selection bar is showing or closes the screen.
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
