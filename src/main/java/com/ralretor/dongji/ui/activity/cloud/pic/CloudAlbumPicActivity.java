/*
 * Shows the pictures of one cloud album, fetched page by page from the file server and grouped on
 * the client by the first eight characters of each picture's modified time. A first load, with a
 * null paging key, builds a fresh group list and a new adapter. Each later page is appended to the
 * raw list srcDataList, and the date groups in cloudPicsVos are rebuilt in place from it, so the
 * adapter keeps the same list object. setSelModel moves every group into selection mode, where the
 * batch bar offers select all, remove from album and download; outside that mode each picture
 * stays marked selected with its checkbox hidden. Download states reach the list through a
 * DownloadMgr updater that finds pictures by URL, and results from the detail screen arrive in
 * onActivityResult.
 */
package com.ralretor.dongji.ui.activity.cloud.pic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralretor.dongji.model.bean.to.respon.pic.AlbumPicDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.DelAlbumPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.DelPicAlbumRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicsVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.adapter.cloud.pic.CloudAlbumPicsRvAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudImgItemVo;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.NetworkUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册里的照片
 */
public class CloudAlbumPicActivity extends BaseGestureActivity {
    /**
     * Passed to startActivityForResult in gotoDetailActivity; onActivityResult only handles
     * results carrying this code.
     */
    private final int REQ_CODE_PIC_DETAIL = 10002;//照片详情请求码


    private Button btnReload;
    private RecyclerView rvPics;
    private SwipeRefreshLayout srlLoading;

    private ImageView ivEmpt;
    private TextView tvEmpt;

    private ImageButton ibAdd;
    private ImageButton ibMore;
    private ImageButton ibSelClose;
    private TextView tvTitle;
    private TextView tvSelTitle;

    private Button btnSel, btnRemove, btnDown;
    private ImageButton ibBack;
    private RelativeLayout rlSel, rlBatch;

    /**
     * Holds this activity so the anonymous listeners and HTTP callbacks can pass it as a Context
     * and call its methods.
     */
    private CloudAlbumPicActivity activity;
    /**
     * albumName comes from the launching intent and is sent with every album request. picFileDir
     * is the local folder where downloaded files are checked for by original name.
     * fileServerDownloadAddr is prefixed, with no separator added, to each item's relative path.
     */
    private String albumName, picFileDir, fileServerDownloadAddr;
    private LinearLayoutManager llMgr;

    private CloudAlbumPicsRvAdapter adapter;

    /**
     * isAddNewPic is only read in back(). isLoadMore blocks a second page request while one is
     * running and is cleared in the paging branch of onFinish. isLoadCompleted stops paging once a
     * page comes back empty or short and is reset by refreshDate. isDataDel is set after a
     * successful album removal so back() can report DATA_DEL.
     */
    private boolean isAddNewPic = false;
    private boolean isLoadMore = false;
    private boolean isLoadCompleted = false;
    private boolean isDataDel = false;

    private LinearLayout llTitleBar;
    private AlphaAnimation showAnim, hiddenAnim;

    /**
     * srcDataList accumulates the raw server items across pages and is the source each rebuild of
     * the groups reads from. cloudPicsVos holds the date groups that the adapter draws; in-place
     * edits to it need an adapter notify to show.
     */
    private ArrayList<PicDetailDataItem> srcDataList;
    private ArrayList<CloudPicsVo> cloudPicsVos;

    /**
     * Ensures the download updater is added only once, on the first successful load, instead of
     * once per page or refresh.
     */
    private boolean isDownloadMgrInit = false;

    /**
     * Every callback looks up the picture by its download URL with findPosi, writes a status value
     * and redraws the list. A URL not present in the loaded groups, such as a picture removed or
     * not yet paged in, makes findPosi return null, and the event is dropped. onPre and onWait
     * write 3, taskStart, taskResume and running write 2, taskStop and taskCancel write 0,
     * taskFail writes 4 and taskComplete writes 1.
     */
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void onPre(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(3);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(2);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(2);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void running(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                // running fires repeatedly while a download is in progress, so once the picture
                // already holds 2 the callback returns without redrawing the whole list on every
                // tick.
                if (cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .getDownloadStatus() == 2) {
                    return;
                }

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(2);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(3);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(0);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(0);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            // Only taskFail checks for a null task before reading its entity.
            if (task == null) return;
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;

                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(4);

                adapter.notifyDataSetChanged();
            }
        }

        // 1 is also the value dealSuc gives a picture whose file already exists in picFileDir, and
        // picDownloadSuc sets it for downloads reported by the detail screen.
        @Override
        public void taskComplete(DownloadTask task) {
            String url = task.getDownloadEntity().getUrl();
            Posi posi = findPosi(url);
            if (posi != null) {
                int grpPosi = posi.getGrpPosi();
                int childPosi = posi.getChildPosi();

                if (grpPosi < 0 || childPosi < 0) return;
                cloudPicsVos.get(grpPosi)
                        .getCloudPicVos().get(childPosi)
                        .setDownloadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * hideBatchLayout reapplies the immersion bar settings stored under this tag, undoing the blue
     * status bar set by showBatchLayout.
     */
    private final String TOP_BAR_TAG = "top_bar_tag";


    /**
     * initView must run before initData, because initData writes the title view and refreshDate
     * drives the swipe layout, both of which findView binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album_pic_list);
        activity = this;
        initView();
        initData();
    }

    /**
     * Binds every view field; setListener and initView use them right after, so this call has to
     * come first.
     */
    private void findView() {
        llTitleBar = findViewById(R.id.ll_title_bar);
        tvTitle = findViewById(R.id.tv_title);
        ibBack = findViewById(R.id.ib_back);
        ibMore = findViewById(R.id.ib_more);
        ibAdd = findViewById(R.id.ib_add);
        rvPics = findViewById(R.id.rv_pics);
        srlLoading = findViewById(R.id.srl_loading);
        ivEmpt = findViewById(R.id.iv_empty);
        tvEmpt = findViewById(R.id.tv_empty);
        rlSel = findViewById(R.id.rl_sel);
        tvSelTitle = findViewById(R.id.tv_sel_title);
        btnSel = findViewById(R.id.btn_sel);
        ibSelClose = findViewById(R.id.ib_close);
        rlBatch = findViewById(R.id.rl_batch);
        btnRemove = findViewById(R.id.btn_remove);
        btnDown = findViewById(R.id.btn_down);
        btnReload = findViewById(R.id.btn_reload);
    }

    /**
     * Leaves selection mode: each group loses selection mode and is marked all selected, and each
     * picture becomes selected with its checkbox hidden. Because of this, isSel alone is true for
     * every picture outside selection mode, which is why download and selection lookups also check
     * isShowChk.
     */
    private void resetDefStatus() {
        for (CloudPicsVo vo : cloudPicsVos) {
            vo.setSelModel(false);
            vo.setSelAll(true);
            for (CloudPicVo vo1 : vo.getCloudPicVos()) {
                vo1.setSel(true);
                vo1.setShowChk(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        // Both the back button and the back gesture route through back(), so selection mode is
        // left before the screen closes.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Adding is refused while a refresh is running, since the list is about to be replaced.
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (srlLoading.isRefreshing()) {
                    Toaster.show(activity, R.string.data_syncing);
                    return;
                }
                addPic();
            }
        });

        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore();
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBatchLayout();
                resetDefStatus();
            }
        });

        // The button's own label picks the action. setSelCount rewrites that label from the
        // current count, so after a manual selection that covers every picture the next press
        // clears all.
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnSel.getText().toString().equals("全选")) {
                    int i = selAllPics();
                    setSelCount(i);
                    btnSel.setText("取消");
                } else if (btnSel.getText().toString().equals("取消")) {
                    unSelAllPics();
                    setSelCount(0);
                    btnSel.setText("全选");
                }
            }
        });

        // countSelPic counts isSel regardless of checkbox visibility; this button sits in the
        // batch bar, which is visible only in selection mode, where the count reflects real
        // choices.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selCount = countSelPic();
                if (selCount == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }
                showDelPicDlg();
            }
        });

        // On Wi-Fi the download starts at once. On mobile data it starts only when
        // Common.isAutoDownloadInMobileNet is set; otherwise showNetTip asks first and sets that
        // flag once the user agrees.
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selCount = countSelPic();
                if (selCount == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }

                if (NetworkUtil.hasWifiConnection(activity)) {
                    downPic();
                } else {
                    if (Common.isAutoDownloadInMobileNet) {
                        downPic();
                    } else {
//                        移动网络下提醒
                        showNetTip();
                    }
                }
            }
        });

        // lastVisibleItemPosition is refreshed on every scroll so the idle check below sees the
        // position reached when scrolling stopped.
        rvPics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItemPosition = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (adapter == null)
                    return;

                // Loads the next page when scrolling stops with the last adapter position visible.
                // Example: with 6 adapter items and last visible position 5, 5 + 1 == 6 triggers
                // loadMore, unless all pages are in or a page request is already running.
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
                lastVisibleItemPosition = llMgr.findLastVisibleItemPosition();

                // While the batch bar is shown the title bar is left alone, since showBatchLayout
                // forces it visible.
                if (rlBatch.getVisibility() == View.VISIBLE) return;

                // Scrolling up reveals the title bar; scrolling down hides it only for moves over
                // 2 pixels and once position 2 or later is visible, so small jitters near the top
                // leave it shown.
                if (dy < 0) {//上滑
                    showTitleBarLayout();
                } else if (dy > 2/*向下滚动超过2像素*/ && lastVisibleItemPosition >= 2) {//下滑
                    hideTitleBarLayout();
                }
            }
        });

        // The reload button is shown only after a failed first-page load; pressing it hides it and
        // retries the first page.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnReload.setVisibility(View.GONE);
                refreshDate();
            }
        });

        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDate();
            }
        });
    }

    /**
     * Clears isLoadCompleted so paging can resume, shows the spinner, and requests the first page
     * with a null key, which makes dealSuc replace all data.
     */
    private void refreshDate() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true);
        loadCloudPicData(null);
    }

    /**
     * The paging key is the encode name of the last picture in the last group, meaning the last
     * picture shown. Nothing is requested, and isLoadMore stays false, when there are no groups or
     * the last group is empty or null.
     */
    private void loadMore() {
        if (cloudPicsVos == null) return;
        int size = cloudPicsVos.size();
        if (size == 0) return;
        CloudPicsVo vo = cloudPicsVos.get(size - 1);
        ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
        if (cloudPicVos == null) return;
        int size1 = cloudPicVos.size();
        if (size1 == 0) return;
        isLoadMore = true;
        String encodeName = cloudPicVos.get(size1 - 1).getPicEncodeName();
        loadCloudPicData(encodeName);
    }

    /**
     * Returns the encode names of pictures that are both visible as checkable and selected;
     * outside selection mode no checkbox is shown, so the result is empty.
     */
    private ArrayList<String> parseSelPicEncodeNameList() {
        ArrayList<String> list = new ArrayList<>();
        for (CloudPicsVo vo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            for (CloudPicVo vo1 : cloudPicVos) {
                if (vo1.isShowChk()) {
                    if (vo1.isSel()) {
                        list.add(vo1.getPicEncodeName());
                    }
                }
            }
        }
        return list;
    }

    /**
     * True only when the count of shown-and-selected pictures equals the list size. An empty list
     * gives 0 == 0 and so true; a null list gives false.
     */
    private boolean isSelAll(ArrayList<CloudPicVo> cloudPicVos) {
        if (cloudPicVos == null) return false;
        int selCount = 0;
        for (CloudPicVo vo : cloudPicVos) {
            if (vo.isShowChk()) {
                if (vo.isSel()) {
                    selCount++;
                }
            }
        }
        return selCount == cloudPicVos.size();
    }

    /**
     * 显示网络下载提醒对话框
     */
    private void showNetTip() {
        // The flag is set only when the user confirms, after the download starts, so later
        // mobile-data downloads skip this prompt; dismissing the dialog leaves it unset.
        String msg = getResources().getString(R.string.mobile_net_download_tip);
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                downPic();
                Common.isAutoDownloadInMobileNet = true;//以后都自动下载
            }
        }).setTitle("网络提醒").setPositiveButton("下载").show();
    }

    /**
     * Queues one task, with file type 1, for each checked and selected picture whose original name
     * is not yet a file in picFileDir. Selection mode is left before the empty check, so the batch
     * bar closes even when every chosen picture is already on disk.
     */
    private void downPic() {
        ArrayList<DownloadTaskBean> beanArrayList = new ArrayList<>();
        for (CloudPicsVo vo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            for (CloudPicVo vo1 : cloudPicVos) {
                if (vo1.isShowChk()) {
                    if (vo1.isSel()) {
                        String fileName = vo1.getPicOriginalName();
                        String picUrl = vo1.getPicUrl();
                        File file = new File(picFileDir, fileName);
                        if (!file.exists()) {
                            DownloadTaskBean bean = new DownloadTaskBean();
                            bean.setFileType(1);
                            bean.setOutputFileName(fileName);
                            bean.setUrl(picUrl);
                            beanArrayList.add(bean);
                        }
                    }
                }
            }
        }
        resetDefStatus();
        hideBatchLayout();

        if (beanArrayList.size() == 0) {
            Toaster.show(activity, "照片已下载");
            return;
        }
        DownloadMgr.getImpl().downloadFiles(activity, beanArrayList);
    }

    /**
     * Removal starts only after the user confirms; the dialog's positive button calls removePic.
     */
    private void showDelPicDlg() {
        String msg = "从相册中移除该照片？";
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                removePic();
            }
        }).setTitle("提示").setPositiveButton("移除").show();
    }

    /**
     * Flattens every group, in display order, into one CloudImgItemVo list handed to the detail
     * screen through the CustomApp instance, with the tapped picture's index in the intent.
     * Example: groups of 3 and 2 pictures, tapping group 1 child 0 gives index 3 when URLs are
     * distinct.
     */
    public void gotoDetailActivity(int grpPosi, int childPosi) {
        CloudPicsVo vo = cloudPicsVos.get(grpPosi);
        if (vo == null) return;

        ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
        if (cloudPicVos == null) return;

        if (cloudPicVos.size() == 0) return;

        //        进入原图
        String selPicUrl = cloudPicVos.get(childPosi).getPicUrl();

        // findIndex matches on the source URL, so the item order here must follow cloudPicsVos for
        // the passed index to point at the tapped picture.
        ArrayList<CloudImgItemVo> list = new ArrayList<>();
        Environment.getExternalStorageDirectory().getAbsolutePath();

        for (CloudPicsVo vo1 : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos1 = vo1.getCloudPicVos();
            for (CloudPicVo cloudPicVo : cloudPicVos1) {
                CloudImgItemVo itemVo = new CloudImgItemVo();

                itemVo.setPicOriginalName(cloudPicVo.getPicOriginalName());
                itemVo.setPicEncodeName(cloudPicVo.getPicEncodeName());
                itemVo.setUploadTime(cloudPicVo.getUploadTime());
                itemVo.setModifiedTime(cloudPicVo.getModifiedTime());
                itemVo.setSrcPicFileUrl(cloudPicVo.getPicUrl());
                itemVo.setFileLen(cloudPicVo.getFileLen());
                itemVo.setThumbFileUrl(cloudPicVo.getThumbPicUrl());

                // Each entry starts with no progress shown, the full image not loaded and no local
                // path; the detail screen fills these in.
                itemVo.setShowProgress(false);
                itemVo.setSrcPicLoadOK(false);
                itemVo.setSrcPicFilePath(null);
                itemVo.setPicExif(cloudPicVo.getPicExif());

                list.add(itemVo);
            }
        }

        // The album name goes along so the detail screen can act on this album; its result comes
        // back to onActivityResult under REQ_CODE_PIC_DETAIL.
        Intent intent = new Intent(activity, CloudPicDetailActivity.class);
        //计算选中的位置
        int selIndex = findIndex(selPicUrl, list);
        intent.putExtra("index", selIndex);

        intent.putExtra("album_name", albumName);
        CustomApp.getInstance().setCloudImgItemVos(list);
        startActivityForResult(intent, REQ_CODE_PIC_DETAIL);
    }

    /**
     * 根据照片的url获取在图片列表中的位置
     *
     * @param selUrl  用户选中的图片url
     * @param srclist 图片列表
     * @return 用户选中图片在图片列表中的索引位置
     */
    private int findIndex(String selUrl, ArrayList<CloudImgItemVo> srclist) {
        // Linear scan where the first equal source URL wins; a null list or no match gives -1.
        if (srclist != null) {
            int size = srclist.size();
            for (int i = 0; i < size; i++) {
                CloudImgItemVo itemVo = srclist.get(i);
                if (itemVo.getSrcPicFileUrl().equals(selUrl)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Gathers every picture with isSel set, sends one removal request for the album, and on
     * retCode 0 removes them locally, leaves selection mode and sets isDataDel. With nothing
     * selected no request is made. The progress dialog shown first is dismissed in onFinish.
     */
    private void removePic() {
        ArrayList<String> removePicEncodeNameList = new ArrayList<>();
        for (CloudPicsVo vo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            for (CloudPicVo vo1 : cloudPicVos) {
                if (vo1.isSel()) {
                    removePicEncodeNameList.add(vo1.getPicEncodeName());
                }
            }
        }
        if (removePicEncodeNameList.size() == 0) return;

        ProgressDlg.getInstance().show(activity, "正在移除照片...", true);
        String params = FileSvrRequestParamBuilder.buildDelAlbumPicParams(albumName, removePicEncodeNameList);
        String url = FileServerInterface.getDelAlbumPicAddr();

        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String s) {
                // The response can arrive after the activity has started finishing; each callback
                // then returns without touching views or lists.
                if (isFinishing()) return;
                if (s == null) return;
                DelAlbumPicRespon delAlbumPicRespon = ResponseParser.parseDelAlbumPicRespon(s);
                if (delAlbumPicRespon.getRetCode() == 0) {
                    // The same list that built the request is used here, so exactly the names sent
                    // to the server are removed locally.
                    notifyPicDelSuc(removePicEncodeNameList);
                    hideBatchLayout();
                    resetDefStatus();

                    Toaster.show(activity, "已删除");
                    isDataDel = true;
                } else {
                    Toaster.show(activity, delAlbumPicRespon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String s) {
                if (isFinishing()) return;
                Toaster.show(activity, s);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * 通知删除成功
     *
     * @param removePicEncodeNameList 删除的图片列表
     */
    private void notifyPicDelSuc(ArrayList<String> removePicEncodeNameList) {
        // Removes each name from the data first and notifies the adapter once at the end, rather
        // than once per picture.
        if (removePicEncodeNameList == null) return;
        if (removePicEncodeNameList.size() == 0) return;

        for (String s : removePicEncodeNameList) {
            delPicItem(s);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据encodeName删除图片
     *
     * @param encodeName 图片encodeName
     */
    private void delPicItem(String encodeName) {
        //delete pic item
        int groupSize = cloudPicsVos.size();
        // Removes the picture from whichever group holds it, then drops an emptied group. The
        // group is removed only after the scan finishes, so the indexes used while looping stay
        // valid; the index kept is the last empty group seen.
        int removeGrpPosi = -1;
        for (int i = 0; i < groupSize; i++) {
            CloudPicsVo vo = cloudPicsVos.get(i);
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos != null) {
                int removeChildPosi = findPicItemIndex(cloudPicVos, encodeName);
                if (removeChildPosi >= 0) {
                    vo.getCloudPicVos().remove(removeChildPosi);
                }
            }
            if (cloudPicVos == null || (cloudPicVos != null && cloudPicVos.size() == 0)) {
                removeGrpPosi = i;
            }
        }
        if (removeGrpPosi >= 0) {
            cloudPicsVos.remove(removeGrpPosi);
        }
        // Walks backwards so removing an item does not shift the next one past the loop. The raw
        // item must also go, or the next page rebuild from srcDataList would bring the picture
        // back.
        for (int i = srcDataList.size() - 1; i >= 0; i--) {
            if (srcDataList.get(i).getFileEncodeName().equals(encodeName)) {
                srcDataList.remove(i);
            }
        }
    }

    /**
     * Returns the first index whose encode name equals the given one, or -1 for a null or empty
     * list or no match.
     */
    private int findPicItemIndex(ArrayList<CloudPicVo> cloudPicVos, String encodeName) {
        if (cloudPicVos == null) return -1;
        if (cloudPicVos.size() == 0) return -1;
        for (int i = 0; i < cloudPicVos.size(); i++) {
            if (cloudPicVos.get(i).getPicEncodeName().equals(encodeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears every picture in one group while keeping their checkboxes shown, then recounts across
     * all groups so the header and select-all label stay right.
     */
    public void cancelSelAll(int grpPosi) {
        cloudPicsVos.get(grpPosi).setSelAll(false);
        ArrayList<CloudPicVo> cloudPicVos = cloudPicsVos.get(grpPosi).getCloudPicVos();
        for (CloudPicVo vo : cloudPicVos) {
            vo.setSel(false);
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();

        int selCount = countSelPic();
        activity.setSelCount(selCount);
    }

    /**
     * Mirror of cancelSelAll: checks every picture in one group, then refreshes the total count
     * and label.
     */
    public void selAll(int grpPosi) {
        cloudPicsVos.get(grpPosi).setSelAll(true);
        ArrayList<CloudPicVo> cloudPicVos = cloudPicsVos.get(grpPosi).getCloudPicVos();
        for (CloudPicVo vo : cloudPicVos) {
            vo.setSel(true);
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();

        int selCount = countSelPic();
        activity.setSelCount(selCount);
    }

    /**
     * Turns on selection mode and checks every picture. The returned count equals countAllPics, so
     * setSelCount then shows the clear-all label.
     */
    private int selAllPics() {
        int selCount = 0;
        for (CloudPicsVo vo : cloudPicsVos) {
            vo.setSelAll(true);
            vo.setSelModel(true);
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            for (CloudPicVo vo1 : cloudPicVos) {
                selCount++;
                vo1.setShowChk(true);
                vo1.setSel(true);
            }
        }
        adapter.notifyDataSetChanged();
        return selCount;
    }

    /**
     * Keeps selection mode and checkboxes, but clears every picture and group flag; the caller
     * sets the count to 0.
     */
    private void unSelAllPics() {
        for (CloudPicsVo vo : cloudPicsVos) {
            vo.setSelAll(false);
            vo.setSelModel(true);
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            for (CloudPicVo vo1 : cloudPicVos) {
                vo1.setShowChk(true);
                vo1.setSel(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the local picture list for this album with startActivity, so no result comes back
     * here.
     */
    private void addPic() {
        Intent intent = new Intent(activity, LocalPicListActivity.class);
        intent.putExtra("album_name", albumName);
        startActivity(intent);
    }


    /**
     * The menu has one entry, so index 0 is album deletion, refused while a refresh is running.
     */
    private void showMore() {
        ArrayList<String> menu = new ArrayList<>();
        menu.add("删除相册");
        final MenuPop menuPop = new MenuPop(activity, menu);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                menuPop.dismiss();
                if (i == 0) {
                    if (srlLoading.isRefreshing()) {
                        Toaster.show(activity, R.string.data_syncing);
                        return;
                    }
                    showDelAlbumDlg();
                }
            }
        });
    }

    private void showDelAlbumDlg() {
        // With no album name there is nothing to delete, so no dialog opens.
        if (albumName == null) return;
        String msg = "删除该相册？";
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delAlbum();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * Sends the album delete request; on retCode 0 notifyAlbumDelSuc ends the screen, otherwise
     * the server message is shown. The progress dialog is dismissed in onFinish.
     */
    private void delAlbum() {
        ProgressDlg.getInstance().show(activity, "正在删除相册...", true);
        String params = FileSvrRequestParamBuilder.buildDelAlbumParams(albumName);
        String url = FileServerInterface.getDelPicAlbumAddr();

        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String s) {
                if (isFinishing()) return;
                if (s == null) return;
                DelPicAlbumRespon respon = ResponseParser.parseDelPicAlbumRespon(s);
                if (respon.getRetCode() == 0) {
                    notifyAlbumDelSuc();
                } else {
                    Toaster.show(activity, respon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String s) {
                if (isFinishing()) return;
                Toaster.show(activity, s);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Returns RESULT_OK with the album name so the caller can drop the album, then closes this
     * screen.
     */
    private void notifyAlbumDelSuc() {
        Intent intent = new Intent();
        intent.putExtra("album_name", albumName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pull-to-refresh starts disabled and is enabled by the first load's onFinish. The 72dp offset
     * draws the spinner below the title area. Ripple backgrounds are used only from Lollipop on,
     * and both fades last 400 ms.
     */
    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();

        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        srlLoading.setProgressViewOffset(false, 0, DeviceUtil.dp2px(activity, 72));

        llMgr = new LinearLayoutManager(this);
        rvPics.setLayoutManager(llMgr);

        if (CustomApp.getInstance().getSysVerCode() >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            btnDown.setBackgroundResource(R.drawable.ripple_bg);
            btnRemove.setBackgroundResource(R.drawable.ripple_bg);
        }

        hideBatchLayout();
        btnReload.setVisibility(View.GONE);

        showAnim = new AlphaAnimation(0f, 1f);
        showAnim.setDuration(400);
        hiddenAnim = new AlphaAnimation(1f, 0f);
        hiddenAnim.setDuration(400);
    }

    /**
     * Only acts when the bar is INVISIBLE, so repeated scroll events do not restart the fade.
     */
    private void showTitleBarLayout() {
        if (llTitleBar.getVisibility() == View.INVISIBLE) {
            llTitleBar.startAnimation(showAnim);
            llTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, and showTitleBarLayout checks for exactly this
     * state.
     */
    private void hideTitleBarLayout() {
        if (llTitleBar.getVisibility() == View.VISIBLE) {
            llTitleBar.startAnimation(hiddenAnim);
            llTitleBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        // Downloads are expected under a fixed folder in external storage; both dealSuc and
        // downPic look for files there by original name.
        picFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator +
                "东极云盘" +
                File.separator +
                "照片";

        Intent intent = getIntent();
        // Only a non-empty album_name starts loading; otherwise the list stays empty and
        // pull-to-refresh stays disabled.
        if (intent.hasExtra("album_name")) {
            albumName = intent.getStringExtra("album_name");
            if (albumName != null && albumName.length() > 0) {
                tvTitle.setText(albumName);
                fileServerDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

                refreshDate();
            }
        }
    }

    /**
     * 加载相册照片数据
     *
     * @param oldestPicEncodeName 当前列表的照片最后一条的编号，为null时重新加载
     */
    private void loadCloudPicData(final String oldestPicEncodeName) {
        // A null key asks for the first page and a non-null key for the page after that picture.
        // onSuccess hides the reload button and, on retCode 0, passes the data to dealSuc. A
        // failed first page shows the reload button; a failed later page shows only the message.
        String params = FileSvrRequestParamBuilder.buildQueryAlbumPicListParams(albumName, oldestPicEncodeName);
        String url = FileServerInterface.getQueryAlbumPicListAddr();

        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String s) {
                if (isFinishing()) return;
                if (s == null) return;
                btnReload.setVisibility(View.GONE);
                AlbumPicDataRespon respon = ResponseParser.parseAlbumPicDataRespon(s);

                if (respon.getRetCode() == 0) {
                    //客户端根据修改日期对照片进行分组
                    dealSuc(respon, oldestPicEncodeName);
                    // Registered here, after data exists, so updater callbacks always find a
                    // non-null cloudPicsVos to search.
                    if (!isDownloadMgrInit) {
                        DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);
                        isDownloadMgrInit = true;
                    }
                } else {
                    Toaster.show(activity, respon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String s) {
                if (isFinishing()) return;
                Toaster.show(activity, s);
                if (oldestPicEncodeName == null) {
                    btnReload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if (isFinishing()) return;
                // A first-page load stops the spinner and enables pull-to-refresh; a paging load
                // clears isLoadMore so the next scroll can fetch again.
                if (oldestPicEncodeName == null) {
                    srlLoading.setRefreshing(false);
                    srlLoading.setEnabled(true);
                } else {
                    isLoadMore = false;
                }
            }
        });
    }

    private void dealSuc(AlbumPicDataRespon respon, String oldestEncodeName) {
        // srcDataList here is the new page only, while this.srcDataList is the accumulated raw
        // list; limit is the server's page size used to detect the last page.
        ArrayList<PicDetailDataItem> srcDataList = respon.getPicList();
        int limit = respon.getPageSizeLimit();
        //show empty data
        if (oldestEncodeName == null) {
            if (srcDataList == null) {
                showEmpty();
                return;
            }
            if (srcDataList.size() == 0) {
                showEmpty();
                return;
            }
        } else {
            if (srcDataList == null) {
                //上拉事件中，数据返回为空
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }
            if (srcDataList.size() == 0) {
                //上拉事件中，数据返回为空
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
                return;
            }
        }

        hideEmpty();
        // Only the new page is sorted; on paging it is appended after the items already held, so
        // earlier pages keep their order.
        ObjSortTool.sortCloudPicList(srcDataList);

        //        刷新或分页是否处于批勾选状态
        boolean isChkModel = rlBatch.getVisibility() == View.VISIBLE;
        // isChkModel records whether the batch bar is visible; in selection mode the choices are
        // saved before the groups are rebuilt.
        ArrayList<String> selList = null;

        // A refresh replaces the raw list, starts a new group list and leaves selection mode, so
        // nothing stays selected.
        if (oldestEncodeName == null) {
//            下拉
            this.srcDataList = srcDataList;
            cloudPicsVos = new ArrayList<>();
            hideBatchLayout();
            isChkModel = false;
        } else {
            //上拉
            this.srcDataList.addAll(srcDataList);
            // Paging saves the selected names before the groups are cleared in place; clear()
            // keeps the list object the adapter holds, and the rebuild below refills it from the
            // whole raw list.
            if (isChkModel) {
                //如果当前分页的照片有选中并且是在勾选模式中则记住选中的照片
                selList = parseSelPicEncodeNameList();
            }
            //清空原来的照片创建新的列表
            cloudPicsVos.clear();
        }

        for (PicDetailDataItem item : this.srcDataList) {
            // Plain concatenation: with address "A" and relative path "p/x.jpg" the URL is
            // "Ap/x.jpg", so the address must end where the relative path begins.
            String picUrl = fileServerDownloadAddr + item.getRelativePath();//图片原图存储地址
            String thumbPicUrl = fileServerDownloadAddr + item.getThumbRelativePath();//缩略图存储地址
            String modifiedTime = item.getModifiedTime();
            String uploadTime = item.getUploadTime();
            String strWeekDay = TimeUtil.ssDateToWeek(modifiedTime);
            String encodeName = item.getFileEncodeName();
            String originalName = item.getFileOriginalName();

            CloudPicVo vo = new CloudPicVo();
            vo.setModifiedTime(modifiedTime);
            vo.setUploadTime(uploadTime);
            vo.setPicEncodeName(encodeName);
            vo.setPicOriginalName(originalName);
            vo.setPicUrl(picUrl);
            vo.setThumbPicUrl(thumbPicUrl);
            vo.setPicExif(item.getPicExif());

            //--------
            File localPicFile = new File(picFileDir, originalName);
            // A file with the picture's original name in picFileDir gives status 1. Otherwise a
            // task DownloadMgr reports waiting for this URL gives 3, else 0. Other states arrive
            // later through the updater.
            if (localPicFile.exists()) {
                vo.setDownloadStatus(1);//已下载则不能选中下载
            } else {
                if (DownloadMgr.getImpl().isTaskWaiting(picUrl)) {
                    vo.setDownloadStatus(3);
                } else {
                    vo.setDownloadStatus(0);
                }
            }

            vo.setFileLen(item.getFileLen());

            // In selection mode each rebuilt picture shows its checkbox and is selected only if
            // its name was saved before the rebuild, so pictures from the new page start
            // unchecked.
            if (isChkModel) {
                //如果是批选模式
                //设置照片可选
                vo.setShowChk(true);
                //如果用户选择了照片
                if (selList != null && selList.size() > 0) {
                    if (selList.contains(encodeName)) {
                        vo.setSel(true);
                    } else {
                        vo.setSel(false);
                    }
                } else {
                    vo.setSel(false);
                }
            }

            // Groups are keyed on the first 8 characters of modifiedTime, which must therefore be
            // at least 8 long. Groups appear in the order their first picture is met in the raw
            // list.
            int pos = checkPicDateExisted(vo);

            if (pos == -1) {
                ArrayList<CloudPicVo> cloudPicVos = new ArrayList<>();
                cloudPicVos.add(vo);
                CloudPicsVo picsVo = new CloudPicsVo();
                picsVo.setDate(modifiedTime.substring(0, 8));//修改时间
                picsVo.setWeekDay(strWeekDay);
                picsVo.setCloudPicVos(cloudPicVos);
                // A refreshed group starts outside selection mode; a group built while paging
                // follows the current mode.
                if (oldestEncodeName == null) {
                    picsVo.setSelModel(false);
                } else {
                    picsVo.setSelModel(isChkModel);
                }

                picsVo.setSelAll(true);
                cloudPicsVos.add(picsVo);
            } else {
                cloudPicsVos.get(pos).getCloudPicVos().add(vo);
            }
        }
        // In selection mode each group's select-all flag is recomputed from its pictures; outside
        // it the true set at creation stays.
        for (CloudPicsVo vo : cloudPicsVos) {
            if (isChkModel) {
                //判断是否全选
                vo.setSelAll(isSelAll(vo.getCloudPicVos()));
            }
        }

        // First page: a new adapter over the new group list. A page smaller than the limit means
        // no more pages, for example 12 items with a limit of 30. Removing the item animator stops
        // change animations on the frequent full notifies.
        if (oldestEncodeName == null) {
            adapter = new CloudAlbumPicsRvAdapter(activity, cloudPicsVos);
            if (srcDataList.size() < limit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            rvPics.setAdapter(adapter);
            rvPics.setItemAnimator(null);
            if (isChkModel) {
                hideBatchLayout();
            }
        } else {
            // Same last-page test for a later page; the existing adapter only needs a notify
            // because it already holds cloudPicsVos.
            if (srcDataList.size() < limit) {
                adapter.setLoadCompleted(true);
                isLoadCompleted = true;
            }
            adapter.notifyDataSetChanged();

            // The header count is the number of names saved before the rebuild, since pictures
            // from the new page start unchecked.
            int selCount = 0;
            if (selList != null && selList.size() > 0) {
                selCount = selList.size();
            }
            if (isChkModel) {
                setSelCount(selCount);
            }
        }
    }

    private Posi findPosi(String url) {
        // Linear search over every group for the first picture whose URL equals the given one.
        // Null comes back for a null URL, no groups, or no match, so callers must check for null.
        if (url == null) return null;

        if (cloudPicsVos == null) return null;

        if (cloudPicsVos.size() == 0) return null;

        Posi posi = new Posi();
        posi.setGrpPosi(-1);
        posi.setChildPosi(-1);
        for (int i = 0; i < this.cloudPicsVos.size(); i++) {
            ArrayList<CloudPicVo> picVos = this.cloudPicsVos.get(i).getCloudPicVos();
            if (picVos == null) continue;
            for (int j = 0; j < picVos.size(); j++) {
                String picUrl = picVos.get(j).getPicUrl();
                if (url.equals(picUrl)) {
                    posi.setGrpPosi(i);
                    posi.setChildPosi(j);
                    return posi;
                }
            }
        }
        return null;
    }

    /**
     * Removing the updater stops DownloadMgr from calling into this activity and its adapter after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
    }

    /**
     * Swaps the list for the empty image and text; hideEmpty reverses it once data arrives.
     */
    private void showEmpty() {
        rvPics.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        rvPics.setVisibility(View.VISIBLE);
        tvEmpt.setVisibility(View.GONE);
        ivEmpt.setVisibility(View.GONE);
    }

    /**
     * Linear scan comparing the first 8 characters of each group's date with the picture's
     * modified time; -1 means a new group is needed.
     */
    private int checkPicDateExisted(CloudPicVo vo) {
        for (int i = 0; i < cloudPicsVos.size(); i++) {
            String date = cloudPicsVos.get(i).getDate().substring(0, 8);
            String strDate = vo.getModifiedTime().substring(0, 8);
            if (date.equals(strDate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selection mode turns the status bar blue and forces the title bar visible, since scrolling
     * may have hidden it and the scroll listener leaves it alone while the batch bar is shown.
     */
    private void showBatchLayout() {
        immersionBar.titleBar(R.id.toolbar)
                .statusBarColor(R.color.blue)
                .init();
        llTitleBar.setVisibility(View.VISIBLE);
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
        tvSelTitle.setText("全选");//提示可以点击
    }

    /**
     * Restores the bar settings stored under TOP_BAR_TAG and hides both selection bars; the title
     * bar's visibility is left as it is.
     */
    private void hideBatchLayout() {
        immersionBar.getTag(TOP_BAR_TAG).init();
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }

    /**
     * Toggles selection mode, using the touched group's isSelModel as the current mode. Leaving
     * resets every picture to selected with hidden checkbox. Entering shows checkboxes everywhere
     * and selects only the touched picture, so the count becomes 1.
     */
    public void setSelModel(int grpPosi, int childPosi) {
        int selCount = 0;

        if (cloudPicsVos.get(grpPosi).isSelModel()) {
            //当前是选择模式
            hideBatchLayout();
            //设置组是非选择模式，所有图片都选中
            for (CloudPicsVo vo : cloudPicsVos) {
                vo.setSelModel(false);
                vo.setSelAll(true);

                ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
                for (CloudPicVo vo1 : cloudPicVos) {
                    selCount++;
                    vo1.setSel(true);
                    vo1.setShowChk(false);
                }
            }
        } else {
            //显示编辑框
            showBatchLayout();

            int grpSize = cloudPicsVos.size();
            for (int i = 0; i < grpSize; i++) {
                cloudPicsVos.get(i).setSelModel(true);

                ArrayList<CloudPicVo> cloudPicVos = cloudPicsVos.get(i).getCloudPicVos();

                // A group is marked all selected on entry only when it is the touched group and
                // holds exactly one picture; for example, a one-picture touched group gets true, a
                // three-picture one false.
                if (cloudPicVos.size() == 1) {
                    if (i == grpPosi) {
                        cloudPicsVos.get(i).setSelAll(true);
                    } else {
                        cloudPicsVos.get(i).setSelAll(false);
                    }
                } else {
                    cloudPicsVos.get(i).setSelAll(false);
                }

                if (i == grpPosi) {
                    int childSize = cloudPicVos.size();
                    for (int j = 0; j < childSize; j++) {
                        cloudPicVos.get(j).setShowChk(true);
                        //用户长按的ITEM需要设置为选中
                        if (j == childPosi) {
                            cloudPicVos.get(j).setSel(true);
                            selCount++;
                        } else {
                            cloudPicVos.get(j).setSel(false);
                        }
                    }
                } else {
                    for (CloudPicVo vo : cloudPicVos) {
                        vo.setShowChk(true);
                        vo.setSel(false);
                    }
                }
            }
        }
        setSelCount(selCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets one picture's state, then recomputes its group's select-all flag from all its pictures.
     * The list is redrawn only when that group flag changes; the total count is refreshed in every
     * case.
     */
    public void setSelStatus(int grpPosi, int childPosi, boolean sel) {
        CloudPicsVo vo = cloudPicsVos.get(grpPosi);
        CloudPicVo vo1 = vo.getCloudPicVos().get(childPosi);
        vo1.setSel(sel);

        ArrayList<CloudPicVo> list = cloudPicsVos.get(grpPosi).getCloudPicVos();
        int selCount = 0;
        for (CloudPicVo vo2 : list) {
            if (vo2.isSel()) {
                selCount++;
            }
        }

        if (selCount == list.size()) {
            cloudPicsVos.get(grpPosi).setSelAll(true);
            adapter.notifyDataSetChanged();
        } else {
            boolean isSelAll = cloudPicsVos.get(grpPosi).isSelAll();
            if (isSelAll) {
                cloudPicsVos.get(grpPosi).setSelAll(false);
                adapter.notifyDataSetChanged();
            }
        }
        int all = countSelPic();
        setSelCount(all);
    }

    /**
     * Counts isSel across all groups without checking isShowChk, so outside selection mode it
     * equals the total picture count.
     */
    private int countSelPic() {
        int sum = 0;
        for (CloudPicsVo vo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            for (CloudPicVo vo1 : cloudPicVos) {
                if (vo1.isSel()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * 设置选择数量
     *
     * @param selCount 选中的数量
     */
    private void setSelCount(int selCount) {
        // The button shows the clear-all label only when every picture is selected, for example 10
        // of 10; the header shows the count.
        if (selCount == countAllPics()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + selCount + " 张");
    }

    /**
     * Totals picture counts over all groups, skipping null lists; setSelCount compares the
     * selected count against it.
     */
    private int countAllPics() {
        int all = 0;
        for (CloudPicsVo vo : cloudPicsVos) {
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos != null) {
                all += cloudPicVos.size();
            }
        }
        return all;
    }


    /**
     * Only repeated menu key events, from holding the key, are consumed; a first press still
     * passes through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
//        忽略菜单键
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returns true for every key code, so the default back handling does not run and back()
     * decides whether to leave selection mode or close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any other request code, or without data, are ignored.
        if (requestCode == REQ_CODE_PIC_DETAIL) {
            if (data != null) {
                // RESULT_OK from the detail screen means that one picture was removed.
                // DATA_DOWNLOAD_SUC carries the list of encode names downloaded there.
                if (resultCode == RESULT_OK) {
                    // delPicItem also drops an emptied group and the raw item, so later paging
                    // rebuilds do not bring the picture back.
                    String encodeName = data.getStringExtra("file_encode_name");
                    delPicItem(encodeName);
                    adapter.notifyDataSetChanged();
                } else if (resultCode == Const.CustomResult.DATA_DOWNLOAD_SUC) {
                    ArrayList<String> encodeNameList = data.getStringArrayListExtra("file_encode_name_list");
                    notifyPicDownloadSuc(encodeNameList);
                }
            }
        }
    }

    /**
     * Marks each reported picture as downloaded, then notifies the adapter once.
     */
    private void notifyPicDownloadSuc(ArrayList<String> encodeNameList) {
        for (String s : encodeNameList) {
            picDownloadSuc(s);
        }
        adapter.notifyDataSetChanged();
    }

    //    根据照片的encodeName定位该图片在适配集合中的位置并设置该图片已下载
    private void picDownloadSuc(String encodeName) {
        // Sets status 1 for the matching picture in any group where it is found; names not present
        // in the list are skipped.
        int grpSize = cloudPicsVos.size();
        for (int i = 0; i < grpSize; i++) {
            CloudPicsVo vo = cloudPicsVos.get(i);
            ArrayList<CloudPicVo> cloudPicVos = vo.getCloudPicVos();
            if (cloudPicVos == null) continue;
            int childPosi = findPicItemIndex(cloudPicVos, encodeName);
            if (childPosi >= 0) {
                vo.getCloudPicVos().get(childPosi).setDownloadStatus(1);
            }
        }
    }

    /**
     * The swipe-back gesture follows the same rules as the back key and button.
     */
    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    private void back() {
        // The first back press in selection mode only leaves that mode; the next one closes the
        // screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            hideBatchLayout();
            resetDefStatus();
        } else {
            if (isDataDel) {
                // Tells the caller the album changed only after a successful removal from this
                // screen.
                setResult(Const.CustomResult.DATA_DEL);
            }
            // If both flags are set, the later setResult wins, so DATA_ADD replaces DATA_DEL.
            if (isAddNewPic) {
                setResult(Const.CustomResult.DATA_ADD);
            }
            finish();
        }
    }
}
