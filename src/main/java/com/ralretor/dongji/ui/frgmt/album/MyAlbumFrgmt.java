/*
 * Shows the user's cloud picture albums in a three-column grid inside a pull-to-refresh layout.
 * When the view is first created, it either shows a maintenance notice or fills the grid from a
 * cached album-list response. The first time the page becomes visible, it posts a request to the
 * file server, caches a successful response and rebuilds the list from it. Each album is turned
 * into a view object whose cover thumbnail URLs are prefixed with the cached download address.
 * Tapping an album opens its picture screen for a result. A RESULT_OK reply carrying an album name
 * removes that album here and passes the name to the parent fragment.
 */
package com.ralretor.dongji.ui.frgmt.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.AlbumCoverPicItem;
import com.ralretor.dongji.model.bean.to.respon.pic.AlbumDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicAlbumItem;
import com.ralretor.dongji.model.bean.vo.cloud.pic.AlbumCoverPicItemVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicAlbumVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudAlbumPicActivity;
import com.ralretor.dongji.ui.adapter.cloud.pic.album.MyAlbumRvAdapter;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.util.ArrayList;

public class MyAlbumFrgmt extends Fragment {
    /**
     * Request code matched in onActivityResult to recognise the return from the album picture
     * screen.
     */
    private final int REQ_CODE_ALBUM = 10001;

    /**
     * The inflated root is kept across onCreateView calls, so the same view tree is reused and
     * initView and initData run only on the first creation.
     */
    private View view;
    private Activity activity;

    private GridLayoutManager grdMgr;

    private RelativeLayout rlEmptyTip;
    private SwipeRefreshLayout srlLoading;
    private RecyclerView rvAlbums;
    private RelativeLayout rlMaintenance;
    private TextView tvMaintenanceInfo;

    private MyAlbumRvAdapter adapter;
    /**
     * Backing list shared with the adapter. It stays null until refreshAlbumList or
     * forceAddAdapter creates it, and refreshAlbumList replaces it with a new list each time.
     */
    private ArrayList<CloudPicAlbumVo> picAlbumVos;
    private AlbumFrgmt parentFrgmt;
    /**
     * Ensures that only the first visible hint starts a network load; later loads come from
     * pull-to-refresh.
     */
    private boolean isHadInitData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frgmt_cloud_pic_album, container, false);
            activity = getActivity();
            initView();
            initData();
        } else {
            // A reused view may still be attached to an earlier container, and adding a child that
            // already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        findView();
        setListener();
        grdMgr = new GridLayoutManager(activity, 3);
        rvAlbums.setLayoutManager(grdMgr);
        rvAlbums.addItemDecoration(new GridSpacingItemDecoration(3, 8, false));

        srlLoading.setColorSchemeResources(R.color.blue);
    }

    private void initData() {
        // In maintenance mode the grid and refresh layout are hidden, the notice is shown, and the
        // cached list is not read.
        if (CacheInfoTool.pickIsMaintenance()) {
            srlLoading.setVisibility(View.GONE);
            rlMaintenance.setVisibility(View.VISIBLE);
            rvAlbums.setVisibility(View.GONE);
            if (Common.fileServerMaintenanceTip != null) {
                tvMaintenanceInfo.setText(Common.fileServerMaintenanceTip);
            }
        } else {
            rvAlbums.setVisibility(View.VISIBLE);
            String cacheData = CacheInfoTool.pickAlbumListCacheData();
            // Cached data is applied only when it parses and holds at least one album. An empty or
            // unparsable cache leaves the grid as it is and does not show the empty tip.
            if (cacheData != null && cacheData.length() > 0) {
                AlbumDataRespon respon = ResponseParser.parseAlbumDataRespon(cacheData);
                if (respon != null) {
                    ArrayList<PicAlbumItem> albumItems = respon.getAlbumList();
                    if (albumItems != null && albumItems.size() > 0) {
                        refreshAlbumList(respon.getAlbumList());
                    }
                }
            }
        }
    }

    public void setParentFrgmt(AlbumFrgmt parentFrgmt) {
        this.parentFrgmt = parentFrgmt;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The flag is set as soon as the request starts, not when it succeeds, so a failed first
        // load is not retried from here.
        if (isVisibleToUser) {
            if (!isHadInitData) {
                loadCloudAlbumData();
                isHadInitData = true;
            }
        }
    }

    public void clearData() {
        // picAlbumVos and adapter are always created together in refreshAlbumList and
        // forceAddAdapter, so adapter is non-null whenever this list is.
        if (picAlbumVos != null) {
            picAlbumVos.clear();
            adapter.notifyDataSetChanged();
            showEmpty();
        }
    }

    private void loadCloudAlbumData() {
        // The spinner is turned off in the callback's onFinish.
        srlLoading.setRefreshing(true);
        String params = FileSvrRequestParamBuilder.buildLoadPicAlbumDataParams();
        String link = FileServerInterface.getQueryPicAlbumDataAddr();
        RequestHttpClient.post(activity, link, params, loadInfoRespCallback);
    }

    private HttpResponseCallback loadInfoRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String response) {
            // Callbacks may arrive after the host activity has begun finishing, so each of them
            // returns early in that case.
            if (activity.isFinishing()) {
                return;
            }
            if (response == null) {
                return;
            }
            AlbumDataRespon respon = ResponseParser.parseAlbumDataRespon(response);
            // A retCode of 0 means success. The raw response is cached so that initData can show
            // it on the next creation before the network answers.
            if (respon.getRetCode() == 0) {
                CacheInfoTool.saveAlbumListCacheData(response);
                refreshAlbumList(respon.getAlbumList());
            } else {
                Toaster.show(activity, respon.getRetMsg());
                // On an error code the adapter is still attached, so the grid has one even if no
                // list was ever loaded; any albums already shown stay.
                forceAddAdapter();
            }
        }

        @Override
        public void onFailure(String response) {
            if (activity.isFinishing()) {
                return;
            }
            Toaster.show(activity, response);
            forceAddAdapter();
        }

        @Override
        public void onFinish() {
            if (activity.isFinishing()) {
                return;
            }
            srlLoading.setRefreshing(false);
        }
    };

    private void forceAddAdapter() {
        // Reuses the existing list and adapter, creating empty ones only when they are missing.
        if (picAlbumVos == null) {
            picAlbumVos = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new MyAlbumRvAdapter(MyAlbumFrgmt.this, picAlbumVos);
        }
        rvAlbums.setAdapter(adapter);
    }

    /**
     * 显示图片内容
     */
    public void gotoAlbumPicList(int pos) {

        // Outside the active login period, a tip dialog is shown instead of opening the album.
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }
        Intent intent = new Intent(activity, CloudAlbumPicActivity.class);
        // pos must index picAlbumVos. Only the album name is passed, and it comes back in the
        // result to identify a deleted album.
        intent.putExtra("album_name", picAlbumVos.get(pos).getAlbumName());
        startActivityForResult(intent, REQ_CODE_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the album screen counts as deleting the album named in the
        // returned extra.
        if (requestCode == REQ_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            notifyAlbumDelSuc(data.getStringExtra("album_name"));
        }
    }

    private void notifyAlbumDelSuc(String albumName) {
        int index = findAlbumIndex(albumName);
        // If the name is not found, the list is unchanged, but the adapter is still notified and
        // the parent is still told about the deletion.
        if (index != -1) {
            picAlbumVos.remove(index);
        }
        adapter.notifyDataSetChanged();
        if (parentFrgmt != null) {
            parentFrgmt.delAlbum(albumName);
        }
    }

    private int findAlbumIndex(String albumName) {
        int index = -1;
        for (int i = 0; i < picAlbumVos.size(); i++) {
            CloudPicAlbumVo albumVo = picAlbumVos.get(i);
            // The first match wins, so with duplicate names only the earliest one is removed. A
            // null name matches nothing, giving -1.
            if (albumVo.getAlbumName().equals(albumName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获得请求到的数据
     */
    public void refreshAlbumList(ArrayList<PicAlbumItem> albumList) {
        // Both a null and an empty list show the empty tip and leave the previous list and adapter
        // in place.
        if (albumList == null) {
            showEmpty();
            return;
        }
        if (albumList.size() == 0) {
            showEmpty();
            return;
        }
        hideEmpty();
        String downloadAddr = CacheInfoTool.pickFileServerDownloadAddr();

        // A fresh list and adapter are built on every refresh, replacing what any earlier adapter
        // held.
        picAlbumVos = new ArrayList<>();
        for (PicAlbumItem item : albumList) {
            String albumName = item.getAlbumName();
            item.getModified();
            item.getLen();

            ArrayList<AlbumCoverPicItem> coverPicItems = item.getCoverPicItems();
            CloudPicAlbumVo picAlbumVo = new CloudPicAlbumVo();
            picAlbumVo.setAlbumName(albumName);

            // Albums without cover items keep the view object's default cover list.
            if (coverPicItems != null) {
                ArrayList<AlbumCoverPicItemVo> items = new ArrayList<>();
                for (AlbumCoverPicItem coverItem : coverPicItems) {
                    AlbumCoverPicItemVo itemVo = new AlbumCoverPicItemVo();
                    itemVo.setPicEncodeName(coverItem.getFileEncodeName());
                    // Plain concatenation with no separator added: for example, a base ending in
                    // "/" and a relative path "t/1.jpg" give base followed by "t/1.jpg".
                    itemVo.setThumbUrl(downloadAddr + coverItem.getThumbRelativePath());
                    items.add(itemVo);
                }
                picAlbumVo.setCoverPicItems(items);
            }
            picAlbumVos.add(picAlbumVo);
        }

        adapter = new MyAlbumRvAdapter(MyAlbumFrgmt.this, picAlbumVos);
        rvAlbums.setAdapter(adapter);
    }

    
    /**
     *  =========基本方法=========
     */
    private void findView() {
        rlEmptyTip = view.findViewById(R.id.rl_empty);
        srlLoading = view.findViewById(R.id.srl_loading);
        rvAlbums = view.findViewById(R.id.rv_albums);

        rlMaintenance = view.findViewById(R.id.rl_maintenance);
        tvMaintenanceInfo = view.findViewById(R.id.tv_maintenance_info);
    }

    private void setListener() {
        srlLoading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }

    public void refreshData() {
        if (picAlbumVos != null) {
            if (picAlbumVos.size() > 0) {
                // If the grid holds items and is scrolled away from the top, the first call only
                // scrolls back and returns. For example, with position 6 first visible, it jumps
                // to 0 and sends no request; a second refresh at the top then reloads.
                if (grdMgr.findFirstVisibleItemPosition() != 0) {
                    grdMgr.scrollToPositionWithOffset(0, 0);
                    return;
                }
            }
        }
        loadCloudAlbumData();
    }

    /**
     * 列表所有不可见
     */
    private void showEmpty() {
        // Hides the grid so the empty tip is shown in its place.
        rvAlbums.setVisibility(View.GONE);
        rlEmptyTip.setVisibility(View.VISIBLE);
    }

    /**
     * 列表可见
     */
    private void hideEmpty() {
        rvAlbums.setVisibility(View.VISIBLE);
        rlEmptyTip.setVisibility(View.GONE);
    }
}
