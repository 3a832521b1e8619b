/*
 * Binds each cloud photo album in the list to a row that shows its name and up to three cover
 * thumbnails. Glide loads each thumbnail with userId and token headers that the constructor builds
 * once. A click on either the row layout or the name passes the bound position to the fragment's
 * gotoAlbumPicList. The list is stored by reference, not copied, so the fragment's edits appear
 * once it notifies the adapter.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic.album;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.pic.AlbumCoverPicItemVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicAlbumVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.frgmt.album.MyAlbumFrgmt;

import java.util.ArrayList;

public class MyAlbumRvAdapter extends RecyclerView.Adapter<MyAlbumRvAdapter.ViewHolder> {
    private LazyHeaders lazyHeaders;
    private MyAlbumFrgmt fragment;
    private ArrayList<CloudPicAlbumVo> list;
    private String targetDir;

    /**
     * The token is the MD5 of the cached user secure key. The headers are read from the cache only
     * here, so they stay fixed for the adapter's lifetime. A user change after construction is not
     * seen by later thumbnail requests.
     */
    public MyAlbumRvAdapter(MyAlbumFrgmt fragment, ArrayList<CloudPicAlbumVo> list) {
        this.fragment = fragment;
        this.list = list;
        this.targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/tmp/cache/pic/";

        // Authentication headers sent with every cover thumbnail request
        String userSecureKey = CacheInfoTool.pickUserSecureKey();
        String token = MD5Tool.getMD5(userSecureKey);
        String userId = CacheInfoTool.pickUserId();
        this.lazyHeaders = new LazyHeaders.Builder().addHeader("userId", userId).addHeader("token", token).build();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pic_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The position is copied into a final local so the anonymous listeners can capture it. It
        // is the bind-time position, so a click reports a stale index if items move without this
        // row being rebound.
        final int position1 = position;
        String albumName = list.get(position1).getAlbumName();
        ArrayList<AlbumCoverPicItemVo> coverPicItems = list.get(position1).getCoverPicItems();
        holder.tvAblumName.setText(albumName);
        holder.llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.gotoAlbumPicList(position1);
            }
        });
        holder.tvAblumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.gotoAlbumPicList(position1);
            }
        });

        // Every branch sets all three image visibilities because holders are recycled. A holder
        // that last showed three covers would otherwise keep stale images. For example, an album
        // with two covers shows the first and second views and hides the third. Covers past index
        // 2 are never shown.
        if (coverPicItems == null || coverPicItems.isEmpty()) {
            holder.ivFirst.setVisibility(View.GONE);
            holder.ivSecond.setVisibility(View.GONE);
            holder.ivThird.setVisibility(View.GONE);
        } else if (coverPicItems.size() == 1) {
            AlbumCoverPicItemVo firstItem = coverPicItems.get(0);
            holder.ivFirst.setVisibility(View.VISIBLE);
            holder.ivSecond.setVisibility(View.GONE);
            holder.ivThird.setVisibility(View.GONE);
            dealCover(firstItem.getThumbUrl(), holder.ivFirst);
        } else if (coverPicItems.size() == 2) {
            AlbumCoverPicItemVo firstItem = coverPicItems.get(0);
            AlbumCoverPicItemVo secondItem = coverPicItems.get(1);
            holder.ivFirst.setVisibility(View.VISIBLE);
            holder.ivSecond.setVisibility(View.VISIBLE);
            holder.ivThird.setVisibility(View.GONE);
            dealCover(firstItem.getThumbUrl(), holder.ivFirst);
            dealCover(secondItem.getThumbUrl(), holder.ivSecond);
        } else if (coverPicItems.size() >= 3) {
            AlbumCoverPicItemVo firstItem = coverPicItems.get(0);
            AlbumCoverPicItemVo secondItem = coverPicItems.get(1);
            AlbumCoverPicItemVo thirdItem = coverPicItems.get(2);
            holder.ivFirst.setVisibility(View.VISIBLE);
            holder.ivSecond.setVisibility(View.VISIBLE);
            holder.ivThird.setVisibility(View.VISIBLE);
            dealCover(firstItem.getThumbUrl(), holder.ivFirst);
            dealCover(secondItem.getThumbUrl(), holder.ivSecond);
            dealCover(thirdItem.getThumbUrl(), holder.ivThird);
        }
    }

    /**
     * Wraps the URL in a GlideUrl so the shared auth headers go with the request. The request is
     * scoped to the fragment's host activity through Glide.with.
     */
    private void dealCover(String thumbUrl, ImageView imageView) {
        Glide.with(this.fragment.getActivity()).load(new GlideUrl(thumbUrl, this.lazyHeaders)).into(imageView);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called against it.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes whenever items before it are
        // inserted or removed.
        return i;
    }

    /**
     * Looks up the child views once per inflated row so that binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llAlbum;
        ImageView ivFirst;
        ImageView ivSecond;
        ImageView ivThird;
        TextView tvAblumName;


        public ViewHolder(@NonNull View view) {
            super(view);
            this.llAlbum = view.findViewById(R.id.ll_album);
            this.ivFirst = view.findViewById(R.id.iv_first);
            this.ivSecond = view.findViewById(R.id.iv_second);
            this.ivThird = view.findViewById(R.id.iv_third);
            this.tvAblumName = view.findViewById(R.id.tv_name);
        }
    }
}
