/*
 * Shows a pageable list of cloud wallpapers, either the upload record for one day (when the
 * launching intent carries a "date" extra) or the full wallpaper list, and lets the user open,
 * batch-select and delete them. refreshData requests the first page with a null cursor; scrolling
 * to the end requests the next page using the last item's encode name as the cursor, and every
 * response is turned into CloudWallpaperVo items in picList that the adapter renders. Selection
 * mode is driven by two flags on each item, showChk (checkbox visible) and sel (checked), together
 * with the visibility of the rlSel/rlBatch bars. Deletes go to the file server first and only
 * change picList after a zero return code; a deletion reported back by the detail screen removes
 * that single item locally.
 */
package com.ralretor.dongji.ui.activity.cloud.wallpaper;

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

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.DelWallpaperRespon;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.WallpaperDataItem;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.WallpaperDataRespon;
import com.ralretor.dongji.model.bean.vo.cloudwallpaper.CloudWallpaperVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.wallpaper.CloudWallpaperListAdapter;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudWallpaperListActivity extends BaseGestureActivity {
    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it as a Context
     * without qualifying the outer class.
     */
    private CloudWallpaperListActivity activity;

    private ImageButton ibBack;
    private TextView tvTitle;
    private RecyclerView rvPics;
    private SwipeRefreshLayout srlLoading;
    private ImageView ivEmpt;
    private TextView tvEmpt;

    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private Button btnSel;
    private Button btnDel;

    private RelativeLayout rlBatch;

    private LinearLayoutManager llMgr;

    private Button btnReload;

    /**
     * Null unless the intent has a "date" extra; it picks which server address
     * loadCloudWallpaperData posts to and is sent in every page request.
     */
    private String dateStr;
    private CloudWallpaperListAdapter adapter;
    /**
     * Stays null until the first non-empty page arrives, and is replaced by a new list on each
     * first-page load, so the adapter is rebuilt around it at that point.
     */
    private ArrayList<CloudWallpaperVo> picList;

    /**
     * Matched in onActivityResult to pick out results from the detail screen opened by
     * gotoDetailActivity.
     */
    private final int REQ_CODE_WALLPAPER_DETAIL = 10001;

    /**
     * True while a next-page request is in flight, so repeated idle scroll events at the bottom do
     * not start a second request for the same cursor; only cleared in onFinish of paging requests.
     */
    private boolean isLoadMore = false;
    /**
     * Set once a page comes back shorter than the server's page size limit, which stops further
     * paging; refreshData clears it.
     */
    private boolean isLoadCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_wallpaper_list);
        activity = this;

        // initView must run before initData, because refreshData uses srlLoading and the load
        // callbacks touch views that findView assigns.
        initView();
        initData();
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rvPics = (RecyclerView) findViewById(R.id.rv_pics);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
        ivEmpt = (ImageView) findViewById(R.id.iv_empty);
        tvEmpt = (TextView) findViewById(R.id.tv_empty);

        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        btnDel = (Button) findViewById(R.id.btn_del);

        rlBatch = (RelativeLayout) findViewById(R.id.rl_batch);

        btnReload = (Button) findViewById(R.id.btn_reload);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as its state: the select-all label checks every item
                // and switches to the cancel label, which does the reverse, keeping the count text
                // in step.
                if (btnSel.getText().toString().equals("全选")) {
                    selAllPics();
                    setSelCount(picList.size());
                    btnSel.setText("取消");
                } else if (btnSel.getText().toString().equals("取消")) {
                    unSelAllPics();
                    setSelCount(0);
                    btnSel.setText("全选");
                }
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefMode();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts every item with sel set; showDelWallpaperDlg is only reached when at
                // least one is checked.
                int selCount = countSelPic();
                if (selCount == 0) {
                    Toaster.show(activity, "没有照片被选中");
                    return;
                }

                showDelWallpaperDlg();
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button is only shown after a failed load, so hiding it here keeps it
                // hidden until the next failure.
                btnReload.setVisibility(View.GONE);
                refreshData();
            }
        });

        // 下拉刷新
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        rvPics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled, so onScrollStateChanged can tell whether the last adapter
            // position is on screen when scrolling stops.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }

                // Next page is requested only when scrolling has stopped, the last visible
                // position is the adapter's final position, the server has not yet returned a
                // short page and no paging request is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItemPosition + 1 == adapter.getItemCount() &&
                        !isLoadCompleted &&
                        !isLoadMore) {
                    int size = picList.size();
                    // The last item's encode name is the paging cursor; for example, with 20 items
                    // loaded, item 19's name is sent as the start of the next page.
                    CloudWallpaperVo lastBkData = picList.get(size - 1);
                    String oldestEncodeFileName = lastBkData.getEncodeName();
                    isLoadMore = true;
                    loadCloudWallpaperData(oldestEncodeFileName);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = llMgr.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Checks and shows the checkbox on every item; used by the select-all button, which the caller
     * pairs with setSelCount(picList.size()).
     */
    private void selAllPics() {
        for (CloudWallpaperVo vo : picList) {
            vo.setSel(true);
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every item but keeps the checkboxes visible, so the list stays in selection mode.
     */
    private void unSelAllPics() {
        for (CloudWallpaperVo vo : picList) {
            vo.setSel(false);
            vo.setShowChk(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void showDelWallpaperDlg() {
        // The delete request is only sent from the positive button; dismissing the dialog any
        // other way leaves the list as it is.
        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, "确认删除选中的壁纸？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delWallpaper();
            }
        });
        dlg.setTitle("提示")
                .setPositiveButton("删除").show();
    }

    // 删除壁纸
    private void delWallpaper() {
        // Only items that show a checkbox and are checked are collected, so items in default mode,
        // where resetDefMode marks them sel but hides the checkbox, are never sent for deletion.
        final ArrayList<String> selPicEncodeNames = new ArrayList<>();
        for (CloudWallpaperVo vo : picList) {
            String fileEncodeName = vo.getEncodeName();
            if (vo.isShowChk() && vo.isSel()) {
                selPicEncodeNames.add(fileEncodeName);
            }
        }

        // The progress dialog is dismissed in onFinish of the request callback unless the activity
        // is finishing by then.
        ProgressDlg.getInstance().show(CloudWallpaperListActivity.this, "正在删除壁纸...", true);

        String params = FileSvrRequestParamBuilder.buildDelWallpaperParams(selPicEncodeNames);
        String addr = FileServerInterface.getDelWallpaperAddr();
        RequestHttpClient.post(CloudWallpaperListActivity.this, addr, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String res) {
                if (isFinishing()) {
                    return;
                }
                if (res == null) {
                    return;
                }

                DelWallpaperRespon delWallpaperRespon = ResponseParser.parseDelWallpaperRespon(res);
                int retCode = delWallpaperRespon.getRetCode();
                if (retCode == 0) {
                    // Items are found again by name rather than by their old positions, because
                    // each remove shifts later indexes down; for example, deleting indexes 2 and 5
                    // by position would remove the wrong item on the second step.
                    for (String encodeName : selPicEncodeNames) {
                        int pos = findPicIndex(encodeName);
                        if (pos >= 0) {
                            picList.remove(pos);
                        }
                    }
                    // Leaves selection mode before the refresh so the remaining items are drawn
                    // without checkboxes.
                    resetDefMode();
                    adapter.notifyDataSetChanged();
                    if (picList.isEmpty()) {
                        showEmpty();
                    }
                    Toaster.show(activity, "已删除");

                    // 添加到删除列表
                    if (Common.deletedWallpaperFileEncodeNames == null) {
                        Common.deletedWallpaperFileEncodeNames = new ArrayList<>();
                    }
                    Common.deletedWallpaperFileEncodeNames.addAll(selPicEncodeNames);
                } else {
                    String retMsg = delWallpaperRespon.getRetMsg();
                    // Appending an empty string turns a null message into the text "null" rather
                    // than passing null to the toast.
                    Toaster.show(activity, retMsg + "");
                }
            }

            @Override
            public void onFailure(String err) {
                if (isFinishing()) {
                    return;
                }

                Toaster.show(activity, err);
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
     * Starts a first-page load: clears the end-of-data flag, shows the refresh spinner (also when
     * called from initData or the reload button), and sends a null cursor so the response replaces
     * picList.
     */
    private void refreshData() {
        isLoadCompleted = false;
        srlLoading.setRefreshing(true); // 手动刷新操作
        loadCloudWallpaperData(null);
    }

    /**
     * Passes the chosen item's URLs, upload time and encode name to the detail screen; the encode
     * name comes back in the result when that screen deletes the wallpaper.
     */
    public void gotoDetailActivity(int selPos) {
        String picUrl = picList.get(selPos).getPicUrl();
        String thumbUrl = picList.get(selPos).getThumbUrl();
        String encodeName = picList.get(selPos).getEncodeName();
        String uploadTime = picList.get(selPos).getUploadTime();

        Intent intent = new Intent(activity, CloudWallpaperActivity.class);
        intent.putExtra("url", picUrl);
        intent.putExtra("thumb_url", thumbUrl);
        intent.putExtra("upload_time", uploadTime);
        intent.putExtra("file_encode_name", encodeName);
        startActivityForResult(intent, REQ_CODE_WALLPAPER_DETAIL);
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();

        srlLoading.setColorSchemeResources(R.color.blue);

        llMgr = new LinearLayoutManager(activity);
        rvPics.setLayoutManager(llMgr);

        // Ripple drawables need API level 21 or later, so older devices keep the button's layout
        // background.
        if (CustomApp.getInstance().getSysVerCode() >= 21){
            btnDel.setBackgroundResource(R.drawable.ripple_bg);
        }

        // Runs before any data exists, so here it only hides the two selection bars; picList is
        // still null.
        resetDefMode();

        btnReload.setVisibility(View.GONE);
    }

    /**
     * Hides both selection bars and, if items exist, hides every checkbox while setting sel to
     * true on each item; back() uses this to leave selection mode.
     */
    private void resetDefMode() {
        rlBatch.setVisibility(View.GONE);
        rlSel.setVisibility(View.GONE);

        // update ui
        if (picList != null && picList.size() > 0) {
            for (CloudWallpaperVo vo : picList) {
                vo.setSel(true);
                vo.setShowChk(false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("date")) {
            dateStr = intent.getStringExtra("date");
            // The title shows the date as TimeUtil formats it; without a "date" extra the layout's
            // own title text is left in place.
            String removeYearDateStr = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            tvTitle.setText("上传记录 ( " + removeYearDateStr + " )");
        }

        refreshData();
    }

    // 加载网络壁纸图片
    private void loadCloudWallpaperData(final String startEncodeName) {
        // A null startEncodeName asks for the first page; any other value asks for the page that
        // follows that file.
        String params = FileSvrRequestParamBuilder.buildLoadWallpaperBkDetailDataParams(dateStr, startEncodeName);
        String addr = dateStr == null
                ? FileServerInterface.getDownloadWallpaperDetailDataAddr() // 下载背景详情数据地址
                : FileServerInterface.getWallpaperUploadRecAddr(); // 查询某天的壁纸数据
        RequestHttpClient.post(activity, addr, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String res) {
                if (isFinishing()) {
                    return;
                }
                if (res == null) {
                    return;
                }

                btnReload.setVisibility(View.GONE);

                // 下载地址
                String serverDownloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

                WallpaperDataRespon wallpaperDataRespon = ResponseParser.parseWallpaperDataRespon(res);
                int pageSizeLimit = wallpaperDataRespon.getPageSizeLimit();

                int retCode = wallpaperDataRespon.getRetCode();
                if (retCode == 0) {
                    ArrayList<WallpaperDataItem> wallpaperDataItems = wallpaperDataRespon.getWallpaperList();
                    if (wallpaperDataItems != null && wallpaperDataItems.size() > 0) {
                        // A null cursor means a first-page load, so a new list replaces the old
                        // one and selection mode is closed before items are added.
                        if (startEncodeName == null) {
                            // 首次请求,初始化数据列表
                            picList = new ArrayList<>();
                            hideBatchLayout();
                        }

                        for (WallpaperDataItem item : wallpaperDataItems) {
                            String relativePath = item.getRelativePath();
                            String picUrl = serverDownloadAddr + relativePath;

                            String thumbRelativePath = item.getThumbRelativePath();
                            String thumbUrl = serverDownloadAddr + thumbRelativePath;

                            int width = item.getWidth();
                            int height = item.getHeight();
                            String uploadTime = item.getUploadTime();
                            String picEncodeName = item.getPicEncodeName();

                            CloudWallpaperVo vo = new CloudWallpaperVo();
                            vo.setPicUrl(picUrl);
                            vo.setThumbUrl(thumbUrl);
                            vo.setUploadTime(uploadTime);
                            vo.setUploadTime(uploadTime);
                            vo.setPicWidth(width);
                            vo.setPicHeight(height);
                            vo.setEncodeName(picEncodeName);
                            vo.setSel(false);

                            // Items loaded by paging while the batch bar is visible get a
                            // checkbox, so they join the selection mode that is already open; on a
                            // first page the bar has just been hidden, so they never do.
                            if (rlBatch.getVisibility() == View.VISIBLE) {
                                vo.setShowChk(true);
                            } else {
                                vo.setShowChk(false);
                            }

                            picList.add(vo);
                        }

                        // A first page needs a new adapter bound to the new picList; a later page
                        // only appended to the list the adapter already holds.
                        if (startEncodeName == null) {
                            adapter = new CloudWallpaperListAdapter(activity, picList);
                            rvPics.setAdapter(adapter);
                            hideBatchLayout();
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // A short page ends paging; for example, with a limit of 20, a page of 12
                        // items sets the completed flag, while a page of 20 leaves it clear for
                        // another request.
                        int loadCount = wallpaperDataItems.size();
                        if (loadCount < pageSizeLimit) {
                            adapter.setLoadCompleted(true);
                            isLoadCompleted = true;
                        }

                        rvPics.setVisibility(View.VISIBLE);
                        tvEmpt.setVisibility(View.GONE);
                        ivEmpt.setVisibility(View.GONE);
                    } else {
                        // An empty follow-up page changes nothing; an empty first page shows the
                        // empty state and records zero wallpapers in the app object, though any
                        // earlier picList and adapter stay in memory.
                        if (startEncodeName == null) {
                            showEmpty();
                            CustomApp.getInstance().setWallpaperPicSize(0);
                        }
                    }
                } else {
                    String retMsg = wallpaperDataRespon.getRetMsg();
                    Toaster.show(activity, retMsg + "");
                }
            }

            @Override
            public void onFailure(String err) {
                if (isFinishing()) {
                    return;
                }

                Toaster.show(activity, err);

                // A failed load offers the reload button, which starts a full refresh instead of
                // retrying the failed page.
                btnReload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                srlLoading.setRefreshing(false);

                // Only paging requests clear isLoadMore; first-page loads never set it.
                if (startEncodeName != null) {
                    isLoadMore = false;
                }
            }
        });
    }

    /**
     * Called with an item's position to check or uncheck it; the label becomes cancel only when
     * every item is checked, for example 3 of 3, and select-all otherwise, for example 2 of 3.
     */
    public void setSelStatus(int position, boolean sel) {
        picList.get(position).setSel(sel);

        // 更新全选/取消按钮文字
        int curSelCount = countSelPic();
        setSelCount(curSelCount);
        if (curSelCount == picList.size()) {
            btnSel.setText("取消");
        } else {
            btnSel.setText("全选");
        }
    }

    // 隐藏批量操作栏
    private void hideBatchLayout() {
        rlSel.setVisibility(View.GONE);
        rlBatch.setVisibility(View.GONE);
    }

    // 显示批量操作栏
    private void showBatchLayout() {
        rlSel.setVisibility(View.VISIBLE);
        rlBatch.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles selection mode from the tapped item: if it already shows a checkbox, mode is closed
     * and all items are cleared; otherwise the bars appear, every item gets a checkbox and only
     * the tapped one is checked, giving a count of 1.
     */
    public void setSelModel(int selPos) {
        if (picList.get(selPos).isShowChk()) {
            hideBatchLayout();
            for (CloudWallpaperVo vo : picList) {
                vo.setSel(false);
                vo.setShowChk(false);
            }
        } else {
            showBatchLayout();

            for (int i = 0; i < picList.size(); i++) {
                CloudWallpaperVo vo = picList.get(i);
                if (i == selPos) {
                    vo.setSel(true);
                } else {
                    vo.setSel(false);
                }
                vo.setShowChk(true);
            }
        }

        int curSelCount = countSelPic();
        setSelCount(curSelCount);
        adapter.notifyDataSetChanged();
    }

    private void setSelCount(int count) {
        tvSelTitle.setText("选中 " + count + " 张");
    }

    /**
     * Counts only the sel flag, without looking at showChk.
     */
    private int countSelPic() {
        int count = 0;
        for (CloudWallpaperVo vo : picList) {
            if (vo.isSel()) {
                count++;
            }
        }
        return count;
    }

    // 没有数据时显示提示
    private void showEmpty() {
        rvPics.setVisibility(View.GONE);
        tvEmpt.setVisibility(View.VISIBLE);
        ivEmpt.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated events from a held MENU key are consumed here, so only its first event reaches
        // the normal dispatch.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so keys other than BACK are consumed here without any
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_WALLPAPER_DETAIL) {
            if (resultCode == RESULT_OK) {
                // The detail screen reports a deletion by returning RESULT_OK with the file's
                // encode name; any other result leaves the list unchanged.
                if (data != null) {
                    String fileEncodeName = data.getStringExtra("file_encode_name");
                    delWallpaperPic(fileEncodeName);
                }
            }
        }
    }

    /**
     * Removes a single item by name; a null name, or a name no longer in picList, is ignored.
     */
    private void delWallpaperPic(String fileEncodeName) {
        if (fileEncodeName == null) {
            return;
        }

        int pos = findPicIndex(fileEncodeName);
        if (pos >= 0) {
            picList.remove(pos);
            adapter.notifyDataSetChanged();
            if (picList.isEmpty()) {
                showEmpty();
            }
        }
    }

    // 根据文件内部名称获取图片列表索引
    private int findPicIndex(String fileEncodeName) {
        // Returns the index of the first item whose encode name equals the argument, or -1 when
        // none does.
        for (int i = 0; i < picList.size(); i++) {
            if (picList.get(i).getEncodeName().equals(fileEncodeName)) {
                return i;
            }
        }

        return -1;
    }

    private void back() {
        // While the selection bar is showing, back only leaves selection mode; a second back then
        // closes the screen.
        if (rlSel.getVisibility() == View.VISIBLE) {
            resetDefMode();
        } else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
