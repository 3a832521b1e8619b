/*
 * Shows the videos of one date group as cells in a nested list, without a footer. Each cell is
 * bound from a CloudVideoVo with a thumbnail, duration, name, size and download-status label, plus
 * the checkbox look in selection mode. The adapter keeps the group index it was created with and
 * sends it, together with the cell position, to CloudVideoActivity. It does this to open a video,
 * to toggle selection and to enter selection mode, so the activity can find the item as a group
 * and position pair. The Glide headers come from the caller instead of being built here.
 */
package com.ralretor.dongji.ui.adapter.cloud.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoActivity;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudVideoRvAdapter extends RecyclerView.Adapter<CloudVideoRvAdapter.ViewHolder> {

    /**
     * Supplied by the owning group adapter, so every cell of every group sends the same userId and
     * token headers.
     */
    private LazyHeaders lazyHeaders;
    private CloudVideoActivity activity;
    /**
     * Index of this group in the outer list, fixed for the adapter's life; it stays correct
     * because the outer adapter creates a new instance each time a group row is bound.
     */
    private int grpPosition;
    private ArrayList<CloudVideoVo> list;

    private int whiteColorResId;
    private int redColorResId;


    public CloudVideoRvAdapter(LazyHeaders lazyHeaders, CloudVideoActivity activity, int grpPosition, ArrayList<CloudVideoVo> list) {
        this.lazyHeaders = lazyHeaders;
        this.activity = activity;
        this.grpPosition = grpPosition;
        this.list = list;

        // Color values are resolved once here and reused by every bind.
        whiteColorResId = activity.getResources().getColor(R.color.white);
        redColorResId = activity.getResources().getColor(R.color.red);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every position is a video and the item count equals the
        // list size.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_video, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String thumbUrl = list.get(position).getThumbPicUrl();
        boolean isShowChk = list.get(position).isShowChk();
        long duration = list.get(position).getDuration();
        String originalName = list.get(position).getOriginalName();
        long fileLen = list.get(position).getFileLen();

        // A zero duration hides the label instead of showing a formatted zero time.
        if (duration == 0) {
            holder.tvDuration.setVisibility(View.GONE);
        } else {
            holder.tvDuration.setVisibility(View.VISIBLE);
            String formotDuration = TimeUtil.longTimeParse(duration);
            holder.tvDuration.setText(formotDuration);
        }

        // Each thumbnail request carries the headers passed into the constructor.
        GlideUrl url = new GlideUrl(thumbUrl, lazyHeaders);

        Glide.with(activity).load(url).into(holder.ivPic);

        // Every branch sets checkbox, padding, background and flag explicitly because recycled
        // holders would otherwise keep the look of a previous cell.
        if (isShowChk) {
            holder.ivPlay.setVisibility(View.GONE);
            holder.ivChk.setVisibility(View.VISIBLE);

            boolean sel = list.get(position).isSel();

            if (sel) {
                holder.ivChk.setImageResource(R.drawable.checkbox_on);
                // The 12-pixel padding exposes the gray_dark background as a frame around a
                // selected thumbnail; the other states reset it to 0 on white.
                holder.ivPic.setPadding(12, 12, 12, 12);
                holder.ivPic.setBackgroundResource(R.color.gray_dark);
                holder.ivSelFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivChk.setImageResource(R.drawable.checkbox_off);
                holder.ivPic.setPadding(0, 0, 0, 0);
                holder.ivPic.setBackgroundResource(R.color.white);
                holder.ivSelFlag.setVisibility(View.GONE);
            }

        } else {
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.ivChk.setVisibility(View.GONE);
            holder.ivPic.setPadding(0, 0, 0, 0);
            holder.ivPic.setBackgroundResource(R.color.white);
            holder.ivSelFlag.setVisibility(View.GONE);
        }

        // Both indices are passed so the activity can find the video inside its date group.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoVideoSummary(grpPosition, position);
            }
        });

        holder.rlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the cell redraws itself from the item's current isSel before
                // reporting the new state, without waiting for a rebind; isShowChk is the value
                // read at bind time.
                if (isShowChk) {
                    if (list.get(position).isSel()) {
                        holder.ivChk.setImageResource(R.drawable.checkbox_off);
                        holder.ivPic.setPadding(0, 0, 0, 0);
                        holder.ivPic.setBackgroundResource(R.color.white);
                        holder.ivSelFlag.setVisibility(View.GONE);
                        activity.setSelStatus(grpPosition, position, false);
                    } else {
                        holder.ivChk.setImageResource(R.drawable.checkbox_on);
                        holder.ivPic.setPadding(12, 12, 12, 12);
                        holder.ivPic.setBackgroundResource(R.color.gray_dark);
                        holder.ivSelFlag.setVisibility(View.VISIBLE);
                        activity.setSelStatus(grpPosition, position, true);
                    }
                } else {
                    activity.gotoVideoSummary(grpPosition, position);
                }
            }
        });

        // Returning true consumes the long press so no click follows it.
        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.setSelModel(grpPosition, position);
                return true;
            }
        });

        holder.rlRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.setSelModel(grpPosition, position);
                return true;
            }
        });


        // The switch has no default, so a code outside 0 to 4 leaves the label as the holder's
        // previous bind set it.
        int downloadStatus = list.get(position).getDownloadStatus();
        /**
         * 0 未下载
         * 1 已下载
         * 2 正在下载
         * 3 排队中
         * 4 下载失败
         */

        switch (downloadStatus) {
            case 0:
                holder.tvDownloadStatus.setVisibility(View.GONE);

                break;
            case 1:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("已下载");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);

                break;
            case 2:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载中");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);

                break;
            case 3:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("排队中");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);

                break;
            case 4:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载失败");
                // Only the failed state is shown in red.
                holder.tvDownloadStatus.setTextColor(redColorResId);

                break;
        }

        String size = FileSizeUtil.formetFileSize(fileLen);
        holder.tvFileName.setText(originalName);
        holder.tvFileSize.setText("大小：" + size);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells; there is no footer slot here.
        return null == list ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than a particular video.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        ImageView ivSelFlag;
        ImageView ivPlay;
        TextView tvDuration;

        ImageView ivChk;

        TextView tvFileName;
        TextView tvFileSize;
        TextView tvDownloadStatus;
        RelativeLayout rlRight;

        /**
         * All views come from item_rv_cloud_video, the single layout this adapter inflates.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
            ivSelFlag = itemView.findViewById(R.id.iv_sel_flag);
            ivPlay = itemView.findViewById(R.id.iv_play);
            tvDuration = itemView.findViewById(R.id.tv_duration);

            ivChk = itemView.findViewById(R.id.iv_chk);

            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
            tvDownloadStatus = itemView.findViewById(R.id.tv_download_status);
            rlRight = itemView.findViewById(R.id.rl_right);
        }
    }
}
