/*
 * Shows one album's local videos as a RecyclerView list of thumbnails, each of which starts
 * playback when tapped. The adapter keeps the activity, the caller's list and its own
 * VideoThumbMgr. The activity serves as Glide's context and as the context handed to
 * MediaPlayTool. The thumb manager looks up cached thumbnails by file name. Each bind reads the
 * path and file name of the item at that position, prefers the cached thumbnail file, and
 * otherwise hands Glide the video path itself.
 */
package com.ralretor.dongji.ui.adapter.localvideo.dirsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.thumb.VideoThumbMgr;
import com.ralretor.dongji.model.tool.MediaPlayTool;
import com.ralretor.dongji.ui.activity.local.video.dirsetting.LocalAlbumVideoActivity;

import java.io.File;
import java.util.ArrayList;

public class LocalAlbumVideoListAdapter extends RecyclerView.Adapter<LocalAlbumVideoListAdapter.ViewHolder> {

    private LocalAlbumVideoActivity activity;
    private ArrayList<LocalVideoVo> list;
    /**
     * Created once per adapter and queried on every bind with the item's file name.
     */
    private VideoThumbMgr mgr;

    public LocalAlbumVideoListAdapter(LocalAlbumVideoActivity activity, ArrayList<LocalVideoVo> list) {
        this.activity = activity;
        this.list = list;
        this.mgr = new VideoThumbMgr();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_local_video_scan, parent, false);
        ViewHolder videoHolder = new ViewHolder(inflate);

        return videoHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = list.get(position).getPath();
        String fileName = list.get(position).getFileName();

        // order: cached thumbnail -> the video file itself

        File localThumb = mgr.getThumbnail(fileName);
        // The cached file is used only when it exists and is a regular file. A null result, a
        // missing file or a directory all fall back to loading the video path.
        if (localThumb != null && localThumb.exists() && localThumb.isFile()) {
            Glide.with(activity).load(localThumb).into(holder.ivPic);
        } else {
            Glide.with(activity).load(path).into(holder.ivPic);
        }

        // Each bind installs a new listener, so a recycled holder plays the item it was most
        // recently bound to.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayTool.playVideo(activity, list.get(position).getPath());
            }
        });
    }

    /**
     * Returns the same list instance the adapter reads, so changes made through it appear only
     * after the caller notifies the adapter.
     */
    public ArrayList<LocalVideoVo> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position index, so an item's id changes when it moves.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPic;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the image view is looked up, and it serves as both thumbnail and tap target.
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
