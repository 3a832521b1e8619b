/*
 * Shows the user's cloud photos as a list of day groups and lets them download, delete or add
 * selected photos to an album. Pages of photo records come from the file server: the first page is
 * cached as JSON and replaces everything, and later pages are appended to srcDataList. Each time
 * data arrives, dealSuc rebuilds cloudPicsVos, the grouped list the adapter renders, and marks
 * each photo's download state from the local photo folder and DownloadMgr. After the first
 * successful load, statusUpdater keeps those states current from download events until onDestroy.
 * The batch bar, top bar, selection count and album creation are handled by the parent AlbumFrgmt,
 * which must be set through setParentFrgmt.
 */
package com.ralretor.dongji.ui.frgmt.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.Posi;
import com.ralretor.dongji.model.bean.to.respon.pic.AddToPicAlbumRespon;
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
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicDetailActivity;
import com.ralretor.dongji.ui.adapter.cloud.pic.time.TimePicsRvAdapter;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.ChooseAlbumDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudImgItemVo;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * parentFrgmt must be set before a response is handled: dealSuc hides the empty tip and sorts the
 * page, then returns without building groups or an adapter while parentFrgmt is null.
 */
public class TimeFrgmt extends Fragment {

    /**
     * Captured on the first onCreateView. Every network callback checks isFinishing on it before
     * touching views or showing toasts.
     */
    private Activity activity;
    /**
     * Inflated once and kept, so a later onCreateView can return the same tree with its adapter
     * and listeners intact.
     */
    private View view;
    /**
     * Receives batch-bar, top-bar, selection-count and album calls. It stays null until
     * setParentFrgmt, and most delegating methods below dereference it without a check.
     */
    private AlbumFrgmt parentFrgmt;

    private TimePicsRvAdapter adapter;
    private SwipeRefreshLayout srlLoading;
    /**
     * Day groups in display order, with one CloudPicsVo per distinct eight-character prefix of
     * modifiedTime. The adapter holds this same instance. A first page replaces it with a new
     * list, and a later page clears it and refills it in place.
     */
    private ArrayList<CloudPicsVo> cloudPicsVos;
    private RecyclerView rvPics;
    private RelativeLayout rlEmptyTip;
    private RelativeLayout rlShortcutInfo;
    private TextView tvShortcutDate;
    private TextView tvShortcutWeekDay;
    private LinearLayoutManager llMgr;

    private String picFileDir;
    private String fileServerDownloadAddr;
    /**
     * Flat record list across every loaded page, each page sorted by ObjSortTool before it is
     * appended. dealSuc regroups from it on every load, so deletions must be removed here too or
     * the next page would bring them back.
     */
    private ArrayList<PicDetailDataItem> srcDataList;
    /**
     * Taken from the latest response and then changed locally by the album methods below. A null
     * or empty list makes addToAlbum offer to create an album instead of showing the chooser.
     */
    private ArrayList<String> albumNameList;

    private final int REQ_CODE_PIC_DETAIL = 10002;
    /**
     * True from loadMore until the request's onFinish. The scroll listener checks it so it does
     * not fire a second page request while one is in flight.
     */
    private boolean isLoadMore = false;
    /**
     * Set once a page returns fewer records than pageSizeLimit, or none at all. refreshData clears
     * it so paging can start again from the first page.
     */
    private boolean isLoadCompleted = false;
    /**
     * Makes sure statusUpdater is added to DownloadMgr only once, on the first successful
     * response, however many pages or refreshes follow.
     */
    private boolean isDownloadMgrInit = false;
    private RelativeLayout rlMaintenance;
    private TextView tvMaintenanceInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is detached from its old parent, since a view can have
        // only one parent. It is then returned early, which skips initView and initData, so no
        // listener is added twice and no reload starts.
        if (view == null) {
            view = inflater.inflate(R.layout.frgmt_cloud_pic_time, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        activity = this.getActivity();
        initView();
        initData();

        return view;
    }

    private void initView() {
        findView();
        setListener();

        // Kept in a field because refreshDataAutoMoveToTop, the scroll listener and
        // showShortcutLayout all read visible positions from it.
        llMgr = new LinearLayoutManager(activity);
        rvPics.setLayoutManager(llMgr);

        // parentFrgmt is usually still null here, which makes this call do nothing.
        hideBatchLayout();

        srlLoading.setColorSchemeResources(R.color.blue);
        // Places the refresh spinner 60dp below the top of the layout instead of at its edge.
        srlLoading.setProgressViewOffset(false, 0, DeviceUtil.dp2px(activity, 60));
    }

    public void showBatchLayout() {
        if (parentFrgmt != null) {
            parentFrgmt.showBatchLayout();
        }
    }

    public void hideBatchLayout() {
        if (parentFrgmt != null) {
            parentFrgmt.hideBatchLayout();
        }
    }

    /**
     * Acts in two steps: if the list is scrolled away from the top, it only jumps to the top, and
     * a second call, now with position 0 first, reloads. For example, with item 5 first visible
     * the first call scrolls and the next call refreshes. An empty or missing list always reloads
     * at once.
     */
    public void refreshDataAutoMoveToTop() {
        if (cloudPicsVos == null || cloudPicsVos.size() <= 0) {
            refreshData();
            return;
        }

        int firstVisibleItemPosition = llMgr.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            refreshData();
            return;
        }

        llMgr.scrollToPositionWithOffset(0, 0);
    }

    /**
     * A null cursor asks for the first page, which dealSuc then uses to replace every group.
     * Clearing isLoadCompleted lets scroll paging resume after the refresh.
     */
    public void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);
        loadCloudPicData(null);
    }

    /**
     * Both lists are cleared in place, so the adapter, which shares the cloudPicsVos instance,
     * shows nothing after the notify. Nothing happens if no data has been built yet.
     */
    public void clearData() {
        if (cloudPicsVos != null) {
            cloudPicsVos.clear();
            if (srcDataList != null) {
                srcDataList.clear();
            }
            adapter.notifyDataSetChanged();
            showEmpty();
        }
    }

    /**
     * Refuses with a pay prompt outside the account's active time. Otherwise it flattens every
     * group into one CloudImgItemVo list in display order and passes that list through the
     * CustomApp singleton, not the intent. Only the tapped photo's position goes in the extra. For
     * example, with groups of 3 and 2 photos, tapping group 1, child 0 yields index 3.
     */
    public void gotoDetailActivity(int grpPosi, int childPosi) {
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        CloudPicsVo cloudPicsVo = cloudPicsVos.get(grpPosi);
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

        CloudPicVo cloudPicVo = cloudPicVos.get(childPosi);
        String picFileUrl = cloudPicVo.getPicUrl();

        ArrayList<CloudImgItemVo> cloudImgItemVos = new ArrayList<>();
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (CloudPicsVo picsVo : cloudPicsVos) {
            ArrayList<CloudPicVo> list = picsVo.getCloudPicVos();
            for (CloudPicVo vo : list) {
                CloudImgItemVo imgItemVo = new CloudImgItemVo();
                imgItemVo.setPicOriginalName(vo.getPicOriginalName());
                imgItemVo.setPicEncodeName(vo.getPicEncodeName());
                imgItemVo.setUploadTime(vo.getUploadTime());
                imgItemVo.setModifiedTime(vo.getModifiedTime());
                imgItemVo.setSrcPicFileUrl(vo.getPicUrl());
                imgItemVo.setFileLen(vo.getFileLen());
                imgItemVo.setThumbFileUrl(vo.getThumbPicUrl());
                // Each viewer item starts with no progress shown and no original loaded, so the
                // viewer fetches the full picture itself from srcPicFileUrl.
                imgItemVo.setShowProgress(false);
                imgItemVo.setSrcPicLoadOK(false);
                imgItemVo.setSrcPicFilePath(null);
                imgItemVo.setPicExif(vo.getPicExif());

                cloudImgItemVos.add(imgItemVo);
            }
        }

        int index = this.findIndex(picFileUrl, cloudImgItemVos);
        Intent intent = new Intent(activity, CloudPicDetailActivity.class);
        intent.putExtra("index", index);
        CustomApp.getInstance().setCloudImgItemVos(cloudImgItemVos);
        startActivityForResult(intent, REQ_CODE_PIC_DETAIL);
    }

    /**
     * Linear search by source URL. The first match wins, and -1 means not found or a null list.
     */
    private int findIndex(String picFileUrl, ArrayList<CloudImgItemVo> cloudImgItemVos) {
        if (cloudImgItemVos == null) {
            return -1;
        }
        int size = cloudImgItemVos.size();
        for (int i = 0; i < size; i++) {
            CloudImgItemVo itemVo = cloudImgItemVos.get(i);
            String srcPicFileUrl = itemVo.getSrcPicFileUrl();
            if (srcPicFileUrl.equals(picFileUrl)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK carries one deleted encode name. Result code DATA_DOWNLOAD_SUC carries the
        // list of encode names that were downloaded in the viewer.
        if (REQ_CODE_PIC_DETAIL == requestCode && data != null) {
            if (Activity.RESULT_OK == resultCode) {
                String picFileEncodeName = data.getStringExtra("file_encode_name");
                adapter.delPicItemSuc(picFileEncodeName);
                // Walks backwards so a removal does not shift the next unchecked entry. This
                // removes every record with the deleted encode name, keeping srcDataList in step
                // with the adapter for later regrouping.
                for (int i = srcDataList.size() - 1; i >= 0; i--) {
                    if (srcDataList.get(i).getFileEncodeName().equals(picFileEncodeName)) {
                        srcDataList.remove(i);
                    }
                }

                hideBatchLayout();
            } else if (Const.CustomResult.DATA_DOWNLOAD_SUC == resultCode) {
                ArrayList<String> picDownSucEncodeNames = data.getStringArrayListExtra("file_encode_name_list");
                this.notifyPicDownloadSuc(picDownSucEncodeNames);
            }
        }
    }

    /**
     * Passes only a non-empty list of downloaded encode names to the adapter.
     */
    private void notifyPicDownloadSuc(ArrayList<String> picDownSucEncodeNames) {
        if (picDownSucEncodeNames == null) {
            return;
        }
        if (picDownSucEncodeNames.size() == 0) {
            return;
        }
        adapter.notifyPicDownloadSuc(picDownSucEncodeNames);
    }

    public void setParentFrgmt(AlbumFrgmt parentFrgmt) {
        this.parentFrgmt = parentFrgmt;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * In maintenance mode it shows the maintenance panel and returns, so no request is made and
     * picFileDir and the download address stay null. Otherwise it renders any cached first page
     * right away by passing a null cursor to dealSuc, then refreshes from the server.
     */
    private void initData() {
        this.hideShortcutLayout();
        if (CacheInfoTool.pickIsMaintenance()) {
            srlLoading.setVisibility(View.GONE);
            rlMaintenance.setVisibility(View.VISIBLE);
            rvPics.setVisibility(View.GONE);
            if (Common.fileServerMaintenanceTip != null) {
                tvMaintenanceInfo.setText(Common.fileServerMaintenanceTip);
            }
            return;
        }
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Local folder where downloads are saved. dealSuc and downPic test a photo's original name
        // in it to decide whether it is already downloaded.
        picFileDir = sdPath + File.separator + "东极云盘" + File.separator + "照片";
        // Prefix joined to each record's relative paths to form the photo and thumbnail URLs.
        fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

        rvPics.setVisibility(View.VISIBLE);
        String jsonStr = CacheInfoTool.pickPicDetailCacheData();
        // An empty cached string is skipped, so only stored JSON gets parsed.
        if (jsonStr != null) {
            if (jsonStr.length() > 0) {
                PicDetailDataRespon dataRespon = ResponseParser.parsePicDetailDataRespon(jsonStr);
                dealSuc(dataRespon, null);
            }
        }
        refreshData();
    }

    /**
     * A null cursor requests the first page. Otherwise it is the encode name of the last shown
     * photo, and the server returns the page after it. The cursor also tells dealSuc whether to
     * replace the data or append to it.
     */
    private void loadCloudPicData(String earliestPicEncodName) {
        String params = FileSvrRequestParamBuilder.buildPicDetailBkDataParams(earliestPicEncodName);
        String url = FileServerInterface.getQueryPicDetailDataAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (activity.isFinishing()) {
                    return;
                }
                // A null body is dropped silently. onFinish still clears the spinner and the
                // load-more flag.
                if (result == null) {
                    return;
                }
                PicDetailDataRespon picDetailDataRespon = ResponseParser.parsePicDetailDataRespon(result);
                if (picDetailDataRespon.getRetCode() == 0) {
                    // Only first-page results are cached, so the cached JSON always matches what
                    // initData should show on the next start.
                    if (earliestPicEncodName == null) {
                        CacheInfoTool.savePicDetailCacheData(result);
                    }
                    dealSuc(picDetailDataRespon, earliestPicEncodName);
                    // Registered only after data exists, so download events can be mapped onto
                    // cloudPicsVos.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(statusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else {
                    Toaster.show(activity, picDetailDataRespon.getRetMsg());
                    if (earliestPicEncodName == null) {
                        // A failed first page still gets an adapter, possibly over an empty list,
                        // so methods that call the adapter and the scroll listener have one to
                        // use.
                        forceAddAdapter();
                    }
                }
            }

            @Override
            public void onFailure(String strErrMsg) {
                if (activity.isFinishing()) {
                    return;
                }
                Toaster.show(activity, strErrMsg);
                if (earliestPicEncodName == null) {
                    forceAddAdapter();
                }
            }

            @Override
            public void onFinish() {
                if (activity.isFinishing()) {
                    return;
                }
                // Resets the spinner and isLoadMore so the scroll listener can ask for another
                // page.
                srlLoading.setRefreshing(false);
                isLoadMore = false;
            }
        });
    }

    /**
     * Reuses an existing list and adapter if present, and creates empty ones only when missing,
     * before attaching the adapter.
     */
    private void forceAddAdapter() {
        if (cloudPicsVos == null) {
            cloudPicsVos = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new TimePicsRvAdapter(this, cloudPicsVos);
        }
        rvPics.setAdapter(adapter);
    }

    /**
     * Turns one page into display groups. It records album names, handles empty pages, sorts the
     * page, merges it into srcDataList, rebuilds every group from the full list with download
     * state and selection, and then either installs a new adapter for a first page or notifies the
     * existing one. albumNameList is replaced even when the page turns out empty.
     */
    private void dealSuc(PicDetailDataRespon picDetailDataRespon, String earliestPicEncodName) {
        ArrayList<PicDetailDataItem> picList = picDetailDataRespon.getPicList();
        this.albumNameList = picDetailDataRespon.getAlbumNameList();
        int pageSizeLimit = picDetailDataRespon.getPageSizeLimit();
        // An empty first page shows the empty tip. An empty later page only marks paging as
        // finished, and the data already shown is kept.
        if (earliestPicEncodName == null) {
            if (picList == null) {
                showEmpty();
                return;
            } else {
                if (picList.size() == 0) {
                    showEmpty();
                    return;
                }
            }
        } else {
            if (picList == null) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            } else {
                if (picList.size() == 0) {
                    adapter.setLoadCompleted(true);
                    isLoadCompleted = true;
                    return;
                }
            }
        }
        hideEmpty();
        // Sorting happens before grouping, so photos inside each group and the order of new groups
        // follow the sorted order.
        ObjSortTool.sortCloudPicList(picList);
        if (parentFrgmt == null) {
            return;
        }
        boolean batchLayoutVisible = parentFrgmt.isBatchLayoutVisible();
        ArrayList<String> selPicEncodeNameList = null;
        // A first page replaces the record list and group list and always leaves batch mode, so
        // any selection is discarded.
        if (earliestPicEncodName == null) {
            srcDataList = picList;
            cloudPicsVos = new ArrayList<>();
            hideBatchLayout();
            batchLayoutVisible = false;
        } else {
            // 加载更多
            srcDataList.addAll(picList);
            if (batchLayoutVisible) {
                selPicEncodeNameList = parseSelPicEncodeNames();
            }

            cloudPicsVos.clear();
        }

        // Every load rebuilds from all records, not just the new page. With 100 records already
        // loaded and a page of 50, 150 photo objects are created.
        for (PicDetailDataItem dataItem : srcDataList) {
            String relativePath = dataItem.getRelativePath();
            String fileUrl = fileServerDownloadAddr + relativePath;

            String thumbRelativePath = dataItem.getThumbRelativePath();
            String thumbFileUrl = fileServerDownloadAddr + thumbRelativePath;

            String modifiedTime = dataItem.getModifiedTime();
            String weekDay = TimeUtil.ssDateToWeek(modifiedTime);
            String fileEncodeName = dataItem.getFileEncodeName();
            String fileOriName = dataItem.getFileOriginalName();
            String uploadTime = dataItem.getUploadTime();
            CloudPicVo cloudPicVo = new CloudPicVo();
            cloudPicVo.setUploadTime(uploadTime);
            cloudPicVo.setModifiedTime(modifiedTime);
            cloudPicVo.setPicOriginalName(fileOriName);
            cloudPicVo.setPicEncodeName(fileEncodeName);
            cloudPicVo.setPicUrl(fileUrl);
            cloudPicVo.setThumbPicUrl(thumbFileUrl);
            cloudPicVo.setPicExif(dataItem.getPicExif());
            // Initial download state: 1 when a file with the original name exists in picFileDir, 3
            // when DownloadMgr reports the URL as waiting, otherwise 0. statusUpdater later
            // overwrites it as download events arrive.
            File picFile = new File(picFileDir, fileOriName);
            if (picFile.exists()) {
                cloudPicVo.setDownloadStatus(1);
            } else {
                boolean isTaskWaiting = DownloadMgr.getImpl().isTaskWaiting(fileUrl);
                if (isTaskWaiting) {
                    cloudPicVo.setDownloadStatus(3);
                } else {
                    cloudPicVo.setDownloadStatus(0);
                }
            }
            cloudPicVo.setFileLen(dataItem.getFileLen());
            // In batch mode every photo shows a checkbox and is selected only if its encode name
            // was selected before the rebuild. With no earlier selection, everything starts
            // unselected.
            if (batchLayoutVisible) {
                cloudPicVo.setShowChk(true);
                if (selPicEncodeNameList != null && selPicEncodeNameList.size() > 0) {
                    if (selPicEncodeNameList.contains(fileEncodeName)) {
                        cloudPicVo.setSel(true);
                    } else {
                        cloudPicVo.setSel(false);
                    }
                } else {
                    cloudPicVo.setSel(false);
                }
            }

            // Groups by the first eight characters of modifiedTime. A photo sharing that prefix
            // with an existing group joins it; otherwise it starts a new group at the end.
            int index = checkPicDateExisted(cloudPicVo);
            if (index == -1) {
                // 增加新item
                ArrayList<CloudPicVo> cloudPicVos = new ArrayList<>();
                cloudPicVos.add(cloudPicVo);
                CloudPicsVo newPicsVo = new CloudPicsVo();
                // The group date stores only the eight-character prefix, while the week day is
                // worked out from the full modifiedTime.
                newPicsVo.setDate(modifiedTime.substring(0, 8));
                newPicsVo.setWeekDay(weekDay);
                newPicsVo.setCloudPicVos(cloudPicVos);
                newPicsVo.setSelModel(batchLayoutVisible);
                // Starts as true and is recomputed below only in batch mode.
                newPicsVo.setSelAll(true);
                cloudPicsVos.add(newPicsVo);
            } else {
                // 把图片加入已有日期的列表中
                CloudPicsVo picsVo = cloudPicsVos.get(index);
                picsVo.getCloudPicVos().add(cloudPicVo);
            }
        }

        // In batch mode a group's select-all flag is true only when every photo in it is selected.
        for (CloudPicsVo picsVo : cloudPicsVos) {
            if (batchLayoutVisible) {
                picsVo.setSelAll(isSelAll(picsVo.getCloudPicVos()));
            }
        }

        if (earliestPicEncodName == null) {
            adapter = new TimePicsRvAdapter(this, cloudPicsVos);
            // A short page ends paging. For example, with pageSizeLimit 50 and 30 records
            // returned, the scroll listener stops asking for more.
            if (picList.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            rvPics.setAdapter(adapter);
            // With no item animator, the frequent notifyDataSetChanged calls from statusUpdater
            // redraw the list without change animations.
            rvPics.setItemAnimator(null);
            if (batchLayoutVisible) {
                this.hideBatchLayout();
            }
        } else {
            if (picList.size() < pageSizeLimit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            // The existing adapter is kept because it already holds the same cloudPicsVos
            // instance, which was refilled above.
            adapter.notifyDataSetChanged();
            int selCount = 0;
            if (selPicEncodeNameList != null) {
                if (selPicEncodeNameList.size() > 0) {
                    selCount = selPicEncodeNameList.size();
                }
            }
            // The parent gets the number of carried-over selections against the total record count
            // across all loaded pages.
            if (batchLayoutVisible) {
                parentFrgmt.setSelCount(selCount, srcDataList.size());
            }
        }
    }

    /**
     * These four delegate straight to the adapter, which exists only after a first page has been
     * handled or forceAddAdapter has run.
     */
    public int selAllPics() {
        return adapter.selAllPics();
    }

    public void unSelAllPics() {
        adapter.unSelAllPics();
    }

    public int countAllPics() {
        return adapter.countAllPics();
    }

    public void resetDefStatus() {
        adapter.resetDefStatus();
    }

    /**
     * The total comes from the adapter's own count, not from srcDataList.
     */
    public void setSelCount(int selCount) {
        int totalCount = this.countAllPics();
        parentFrgmt.setSelCount(selCount, totalCount);
    }

    /**
     * Returns null when the URL or the group list is missing or empty. Otherwise it returns a Posi
     * holding the group and child index of the first photo with that URL, or -1 and -1 when none
     * matches, so callers must check both indexes.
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
        for (int i = 0; i < cloudPicsVos.size(); i++) {
            CloudPicsVo picsVo = cloudPicsVos.get(i);
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (int j = 0; j < cloudPicVos.size(); j++) {
                    CloudPicVo picVo = cloudPicVos.get(j);
                    if (picUrl.equals(picVo.getPicUrl())) {
                        posi.setGrpPosi(i);
                        posi.setChildPosi(j);
                        return posi;
                    }
                }
            }
        }
        return posi;
    }

    /**
     * Maps each download event to a state on the photo whose URL matches the task: onPre and
     * onWait set 3, taskStart, taskResume and running set 2, taskStop and taskCancel set 0,
     * taskFail sets 4, and taskComplete sets 1. Each change redraws the whole list, and events for
     * URLs not in the list are ignored.
     */
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void onPre(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(3);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    int downloadStatus = cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).getDownloadStatus();
                    // running fires repeatedly, so it writes and redraws only when the state is
                    // not already 2.
                    if (downloadStatus != 2) {
                        cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(2);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(3);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            // Only this callback guards against a null task.
            if (task == null) {
                return;
            }
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(4);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();
                if (grpPosi >= 0 && childPosi >= 0) {
                    cloudPicsVos.get(grpPosi).getCloudPicVos().get(childPosi).setDownloadStatus(1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops DownloadMgr from calling into this fragment after it is gone.
        DownloadMgr.getImpl().removeUpdater(statusUpdater);
    }

    /**
     * Linear scan over groups comparing the eight-character date prefixes. Returns the first
     * match, or -1 if there is none.
     */
    private int checkPicDateExisted(CloudPicVo vo) {
        for (int i = 0; i < cloudPicsVos.size(); i++) {
            String date1 = cloudPicsVos.get(i).getDate().substring(0, 8);
            String date2 = vo.getModifiedTime().substring(0, 8);
            if (date1.equals(date2)) {
                return i;
            }
        }
        return -1;
    }

    private void findView() {
        rlEmptyTip = view.findViewById(R.id.rl_empty);
        srlLoading = view.findViewById(R.id.srl_loading);
        rvPics = view.findViewById(R.id.rv_pics);
        rlShortcutInfo = view.findViewById(R.id.rl_shortcut_info);
        tvShortcutDate = view.findViewById(R.id.tv_shortcut_date);
        tvShortcutWeekDay = view.findViewById(R.id.tv_shortcut_week_day);
        rlMaintenance = view.findViewById(R.id.rl_maintenance);
        tvMaintenanceInfo = view.findViewById(R.id.tv_maintenance_info);
    }

    /**
     * Needs at least one selection. On Wi-Fi it downloads at once. On other networks it downloads
     * only if the user already agreed during this session, through the Common flag; otherwise it
     * asks first.
     */
    public void downPics() {
        int selPicCount = adapter.countSelPic();
        if (selPicCount == 0) {
            Toaster.show(activity, "没有照片被选中");
            return;
        }
        if (NetworkUtil.hasWifiConnection(activity)) {
            downPic();
        } else {
            if (Common.isAutoDownloadInMobileNet) {
                downPic();
            } else {
                showNetTip();
            }
        }
    }

    /**
     * Deletion is refused if any listed photo, selected or not, is currently downloading.
     * Otherwise it asks for confirmation before sending anything.
     */
    public void delPics() {
        int selPicCount = adapter.countSelPic();
        if (selPicCount == 0) {
            Toaster.show(activity, "没有照片被选中");
            return;
        }
        for (CloudPicsVo picsVo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    String picUrl = picVo.getPicUrl();
                    boolean isDownloading = DownloadMgr.getImpl().isDownloading(picUrl);
                    if (isDownloading) {
                        Toaster.show(activity, R.string.file_can_not_delete);
                        return;
                    }
                }
            }
        }
        showDelPicDlg();
    }

    private void showCreateAlbumDlgConfirm() {
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, "尚未创建相册，现在创建？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // Album creation is handled by the parent fragment, which later updates this list
                // through addAlbumNameToList or refreshAlbumNameList.
                parentFrgmt.createNewAlbum();
            }
        }).setTitle("添加至相册").setPositiveButton("创建");
        commonDialog.show();
    }

    /**
     * Needs a selection and at least one album name, and otherwise offers to create an album. The
     * chosen index is looked up in albumNameList, so the chooser must be built from that same
     * list, as it is here.
     */
    public void addToAlbum() {
        int selPicCount = adapter.countSelPic();
        if (selPicCount == 0) {
            Toaster.show(activity, "没有照片被选中");
            return;
        }
        if (albumNameList == null) {
            showCreateAlbumDlgConfirm();
            return;
        }

        int size = albumNameList.size();
        if (size == 0) {
            showCreateAlbumDlgConfirm();
            return;
        }

        ChooseAlbumDlg chooseAlbumDlg = ChooseAlbumDlg.getInstance(activity);
        chooseAlbumDlg.buildDlg("选择相册", this.albumNameList, false);
        chooseAlbumDlg.show();
        chooseAlbumDlg.setItemClickListener(new ChooseAlbumDlg.ItemClickListener() {
            @Override
            public void onItemClick(int albumIndex) {
                chooseAlbumDlg.dismiss();
                String albumName = albumNameList.get(albumIndex);
                addToAlbum(albumName);
            }

            @Override
            public void onNotChooseAnyOneItemClick() {

            }

            @Override
            public void onCreateAlbumItemClick() {
                parentFrgmt.createNewAlbum();
                chooseAlbumDlg.dismiss();
            }
        });
    }

    private void setListener() {
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        rvPics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when scrolling settles, because the idle-state
            // callback does not itself report positions.
            private int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (adapter == null) {
                    return;
                }

                // Requests the next page only when scrolling stops with the adapter's last item
                // visible and paging is neither finished nor already running. For example, with 10
                // items and position 9 visible, the next page is loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition + 1 == adapter.getItemCount()
                        && !isLoadCompleted
                        && !isLoadMore) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (cloudPicsVos == null) {
                    return;
                }

                if (cloudPicsVos.size() == 0) {
                    return;
                }

                lastVisibleItemPosition = llMgr.findLastVisibleItemPosition();
                // Batch mode is read from the first group's flag. While selecting, the top bar and
                // date header are left alone.
                boolean isSelModel = cloudPicsVos.get(0).isSelModel();
                if (isSelModel) {
                    return;
                }
                // A negative dy means the content moved back toward the top, so the top bar
                // returns and the floating date header is hidden.
                if (dy < 0) {
                    // 手指从上往下滑动
                    parentFrgmt.showTopBarLayout();
                    hideShortcutLayout();
                } else if (dy > 2) {
                    // 手指从下往上滑动

                    if (lastVisibleItemPosition >= 2) {
                        parentFrgmt.hideTopBarLayout();
                        showShortcutLayout(llMgr.findFirstVisibleItemPosition());
                    }
                }
            }
        });
    }

    private void hideShortcutLayout() {
        tvShortcutWeekDay.setText("");
        tvShortcutDate.setText("");
        rlShortcutInfo.setVisibility(View.GONE);
    }

    /**
     * Last position shown in the date header. It starts at -1 so the first call always fills the
     * header, and a repeated position returns early.
     */
    private int curFirstVisibleItemPosition = -1;

    private void showShortcutLayout(int firstVisibleItemPosition) {
        if (curFirstVisibleItemPosition == firstVisibleItemPosition) {
            return;
        }
        curFirstVisibleItemPosition = firstVisibleItemPosition;
        rlShortcutInfo.setVisibility(View.VISIBLE);
        CloudPicsVo cloudPicsVo = cloudPicsVos.get(curFirstVisibleItemPosition);
        String date = cloudPicsVo.getDate();
        String weekDay = cloudPicsVo.getWeekDay();
        // The stored date is the eight-character prefix, and TimeUtil formats it for display.
        String dateTxt = TimeUtil.formatDateAutoRemoveCurYear(date);
        tvShortcutDate.setText(dateTxt);
        tvShortcutWeekDay.setText(weekDay);
    }

    /**
     * The cursor is the encode name of the last photo in the last group. If any group or child
     * list is missing or empty it returns before setting isLoadMore, so no request starts.
     */
    private void loadMore() {
        if (cloudPicsVos == null) {
            return;
        }
        int groupCount = cloudPicsVos.size();
        if (groupCount == 0) {
            return;
        }

        CloudPicsVo cloudPicsVo = cloudPicsVos.get(groupCount - 1);
        ArrayList<CloudPicVo> childList = cloudPicsVo.getCloudPicVos();
        if (childList == null) {
            return;
        }
        int childCount = childList.size();
        if (childCount == 0) {
            return;
        }
        isLoadMore = true;
        CloudPicVo cloudPicVo = childList.get(childCount - 1);
        String picEncodeName = cloudPicVo.getPicEncodeName();
        loadCloudPicData(picEncodeName);
    }

    /**
     * Counts photos that both show a checkbox and are selected, then compares that count with the
     * group size. An empty list gives 0 == 0 and so counts as all selected, while null gives
     * false.
     */
    private boolean isSelAll(ArrayList<CloudPicVo> cloudPicVos) {
        if (cloudPicVos == null) {
            return false;
        }
        int selCount = 0;
        for (CloudPicVo picVo : cloudPicVos) {
            boolean isShowChk = picVo.isShowChk();
            if (isShowChk) {
                boolean sel = picVo.isSel();
                if (sel) {
                    selCount += 1;
                }
            }
        }
        int curShowCount = cloudPicVos.size();
        if (selCount == curShowCount) {
            return true;
        }
        return false;
    }

    /**
     * Collects the encode names of selected photos that show a checkbox, across all groups and in
     * display order.
     */
    private ArrayList<String> parseSelPicEncodeNames() {
        if (cloudPicsVos == null) {
            return null;
        }
        ArrayList<String> selPicEncodeNameList = new ArrayList<>();
        for (CloudPicsVo picsVo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    boolean isShowChk = picVo.isShowChk();
                    if (isShowChk) {
                        boolean sel = picVo.isSel();
                        if (sel) {
                            selPicEncodeNameList.add(picVo.getPicEncodeName());
                        }
                    }
                }
            }
        }
        return selPicEncodeNameList;
    }

    /**
     * Confirming downloads right away and sets the session flag, so later downloads on a mobile
     * network skip this prompt.
     */
    private void showNetTip() {
        String contentText = getResources().getString(R.string.mobile_net_download_tip);
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, contentText, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                downPic();
                Common.isAutoDownloadInMobileNet = true;
            }
        }).setTitle("网络提醒").setPositiveButton("下载");
        commonDialog.show();
    }

    /**
     * Queues only selected photos with a checkbox whose original name is not already in
     * picFileDir. For example, with 3 selected and 1 already saved, 2 tasks are queued. Selection
     * and the batch bar are reset even when nothing is queued.
     */
    private void downPic() {

        ArrayList<DownloadTaskBean> downloadTaskBeans = new ArrayList<>();
        for (CloudPicsVo picsVo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    boolean isShowChk = picVo.isShowChk();
                    if (isShowChk && picVo.isSel()) {
                        String justPicFileName = picVo.getPicOriginalName();
                        String picEncodeName = picVo.getPicEncodeName();
                        String picUrl = picVo.getPicUrl();
                        File cloudSavedPicFile = new File(picFileDir, justPicFileName);
                        if (!cloudSavedPicFile.exists()) {
                            DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
                            downloadTaskBean.setFileType(1);
                            downloadTaskBean.setOutputFileName(justPicFileName);
                            downloadTaskBean.setUrl(picUrl);
                            downloadTaskBeans.add(downloadTaskBean);
                        }
                    }
                }
            }
        }
        this.resetDefStatus();
        this.hideBatchLayout();
        if (downloadTaskBeans.size() == 0) {
            Toaster.show(activity, "照片已下载");
            return;
        }
        DownloadMgr.getImpl().downloadFiles(activity, downloadTaskBeans);
    }

    private void showDelPicDlg() {
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, "确认删除选中的照片？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delPic();
            }
        }).setTitle("提示").setPositiveButton("删除");
        commonDialog.show();
    }

    /**
     * Collects every photo whose selected flag is set and sends their encode names in one delete
     * request, with a progress dialog up until onFinish.
     */
    private void delPic() {
        final ArrayList<String> delPicEncodeNames = new ArrayList<>();
        for (CloudPicsVo picsVo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    boolean isSel = picVo.isSel();
                    if (isSel) {
                        delPicEncodeNames.add(picVo.getPicEncodeName());
                    }
                }
            }
        }
        if (delPicEncodeNames.size() == 0) {
            return;
        }
        ProgressDlg.getInstance().show(activity, "正在删除照片...", true);
        String params = FileSvrRequestParamBuilder.buildDelPicParams(delPicEncodeNames);
        String url = FileServerInterface.getDelPicAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (activity.isFinishing()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                DelPicRespon delPicRespon = ResponseParser.parseDelPicRespon(result);
                if (delPicRespon.getRetCode() == 0) {
                    // 通知adapter删除成功
                    notifyPicDelSuc(delPicEncodeNames);

                    resetDefStatus();
                    hideBatchLayout();
                    hideShortcutLayout();
                    Toaster.show(activity, "照片已删除");
                    // 更新缓存

                    CustomApp.getInstance().setPicUsedCapacity(delPicRespon.getUsedCapacity());
                    // When the deleted count equals the loaded record count, the whole cached list
                    // is removed. For example, 5 loaded and 5 deleted clears the cache, while 5
                    // loaded and 2 deleted removes only those 2 entries.
                    if (delPicEncodeNames.size() == srcDataList.size()) {
                        CacheInfoTool.removeCloudPicListCacheData();
                    } else {
                        CloudPicCacheDataTool.removeCloudPicListCacheData(delPicEncodeNames);
                    }
                    // Walks backwards so removals do not skip entries, keeping later regrouping
                    // from bringing back deleted photos.
                    for (int i = srcDataList.size() - 1; i >= 0; i--) {
                        if (delPicEncodeNames.contains(srcDataList.get(i).getFileEncodeName())) {
                            srcDataList.remove(i);
                        }
                    }

                    // A shared app-wide list, created lazily. Each successful delete appends its
                    // encode names to it.
                    if (Common.deletedPicFileEncodeNames == null) {
                        Common.deletedPicFileEncodeNames = new ArrayList<>();
                    }
                    Common.deletedPicFileEncodeNames.addAll(delPicEncodeNames);
                } else {
                    Toaster.show(activity, delPicRespon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String strErrMsg) {
                if (activity.isFinishing()) {
                    return;
                }
                Toaster.show(activity, strErrMsg);
            }

            @Override
            public void onFinish() {
                if (activity.isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    private void notifyPicDelSuc(ArrayList<String> delPicEncodeNames) {
        if (delPicEncodeNames == null) {
            return;
        }
        if (delPicEncodeNames.size() == 0) {
            return;
        }
        adapter.notifyPicDelSuc(delPicEncodeNames);
    }

    /**
     * Creates the list on first use and skips a name that is already present, so no name appears
     * twice.
     */
    public void addAlbumNameToList(String albumName) {
        if (albumNameList == null) {
            albumNameList = new ArrayList<>();
        }
        boolean isExisted = albumNameList.contains(albumName);
        if (!isExisted) {
            albumNameList.add(albumName);
        }
    }

    /**
     * Stores the given list itself, so later addAlbumNameToList and delAlbum calls change the
     * caller's list.
     */
    public void refreshAlbumNameList(ArrayList<String> albumNameList) {
        this.albumNameList = albumNameList;
    }

    /**
     * Removes only the first occurrence of the name, and ignores null input or a missing or empty
     * list.
     */
    public void delAlbum(String albumName) {
        if (albumName == null) {
            return;
        }
        if (albumNameList == null) {
            return;
        }
        if (albumNameList.size() == 0) {
            return;
        }
        int index = albumNameList.indexOf(albumName);
        if (index >= 0) {
            albumNameList.remove(index);
        }
    }

    public ArrayList<String> getAlbumNameList() {
        return albumNameList;
    }

    /**
     * Sends every photo whose selected flag is set, in display order, together with the album
     * name. A null or empty name, or no selection, sends nothing.
     */
    private void addToAlbum(final String albumName) {
        if (albumName == null) {
            return;
        }
        if (albumName.length() == 0) {
            return;
        }
        ArrayList<String> picFileEncodeNames = new ArrayList<>();
        for (CloudPicsVo picsVo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            for (CloudPicVo picVo : cloudPicVos) {
                boolean isSel = picVo.isSel();
                if (isSel) {
                    picFileEncodeNames.add(picVo.getPicEncodeName());
                }
            }
        }
        if (picFileEncodeNames.size() == 0) {
            return;
        }
        ProgressDlg.getInstance().show(activity, "正在添加...", true);
        String params = FileSvrRequestParamBuilder.buildAddToPicAlbumParams(albumName, picFileEncodeNames);
        String url = FileServerInterface.getAddToPicAlbumAddr();
        RequestHttpClient.post(activity, url, params, this.addToAlbumRespCallback);
    }

    /**
     * Kept in a field and shared by every add request. On success it resets selection, hides the
     * batch bar and asks the parent to reload album data.
     */
    private HttpResponseCallback addToAlbumRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String result) {
            if (activity.isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            AddToPicAlbumRespon addToPicAlbumRespon = ResponseParser.parseAddToPicAlbumRespon(result);
            if (addToPicAlbumRespon.getRetCode() == 0) {
                // 添加成功
                Toaster.show(activity, "已添加");
                resetDefStatus();
                hideBatchLayout();
                parentFrgmt.refreshAlbumData();
            } else {
                Toaster.show(activity, addToPicAlbumRespon.getRetMsg() + "");
            }
        }

        @Override
        public void onFailure(String strErrMsg) {
            if (activity.isFinishing()) {
                return;
            }
            Toaster.show(activity, strErrMsg);
        }

        @Override
        public void onFinish() {
            if (activity.isFinishing()) {
                return;
            }
            ProgressDlg.getInstance().dismiss();
        }
    };

    /**
     * showEmpty and hideEmpty switch between the photo list and the empty tip.
     */
    private void showEmpty() {
        rvPics.setVisibility(View.GONE);
        rlEmptyTip.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rvPics.setVisibility(View.VISIBLE);
        rlEmptyTip.setVisibility(View.GONE);
    }

    /**
     * The parent fragment can use this to learn whether a refresh is in progress.
     */
    public boolean isRefreshing() {
        return srlLoading.isRefreshing();
    }
}
