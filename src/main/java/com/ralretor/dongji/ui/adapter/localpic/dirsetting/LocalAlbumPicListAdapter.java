/*
 * Shows a grid of local pictures from a list owned by LocalAlbumPicActivity, loading each path
 * into one image view per cell with Glide. Tapping a cell stores the whole list on the CustomApp
 * instance and opens LocalPicDetailActivity with the tapped position, so the detail screen and
 * this adapter work from the same list object.
 */
package com.ralretor.dongji.ui.adapter.localpic.dirsetting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicDetailActivity;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.LocalAlbumPicActivity;

import java.util.ArrayList;

public class LocalAlbumPicListAdapter extends RecyclerView.Adapter<LocalAlbumPicListAdapter.ViewHolder> {

    private LocalAlbumPicActivity activity;
    /**
     * May be null, in which case getItemCount reports zero items. The same reference is shared
     * with the activity and, after a tap, with CustomApp.
     */
    private ArrayList<LocalPicVo> list;

    public LocalAlbumPicListAdapter(LocalAlbumPicActivity activity, ArrayList<LocalPicVo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public LocalAlbumPicListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_local_pic_scan, parent, false);
        LocalAlbumPicListAdapter.ViewHolder vh = new LocalAlbumPicListAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(LocalAlbumPicListAdapter.ViewHolder holder, final int posi) {
        // Glide is given the activity, so its pending loads are tied to that activity's lifecycle.
        String picPath = list.get(posi).getPicPath();
        Glide.with(activity).load(picPath).into(holder.ivPic);
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LocalPicDetailActivity.class);
                // The list goes through the app instance, not the intent. The "index" extra is the
                // tapped cell's position in that list, so tapping the third cell passes 2.
                CustomApp.getInstance().setLocalPics(list);
                intent.putExtra("index", posi);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes appear on the next rebind.
     */
    public ArrayList<LocalPicVo> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (this.list != null) {
            count = list.size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are inserted
        // or removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPic;

        public ViewHolder(View itemview) {
            super(itemview);
            ivPic = (ImageView) itemview.findViewById(R.id.iv_pic);
        }
    }
}
