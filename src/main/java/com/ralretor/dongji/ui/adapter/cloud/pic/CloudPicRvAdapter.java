/*
 * Binds one date group's pictures in a nested list. Each row loads a thumbnail through Glide with
 * the parent's request headers, shows the original name, the formatted size and a download-status
 * label, and draws a checkbox when the item is in selection mode. Selection state lives in the
 * shared CloudPicVo objects, so a tap flips the row's visuals here and then reports the change to
 * the parent CloudPicsRvAdapter, which updates the group header and the total count. Long presses
 * hand off to the parent to toggle selection mode for every group, and taps on the thumbnail open
 * the detail screen through the activity using the group and item positions.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicActivity;
import com.ralretor.dongji.utils.FileSizeUtil;

import java.util.ArrayList;

/**
 * The parent creates a new instance each time it binds a group row, passing that row's group
 * position and holder, which this adapter uses for every callback.
 */
public class CloudPicRvAdapter extends RecyclerView.Adapter<CloudPicRvAdapter.ViewHolder> {
    private CloudPicActivity activity;
    private int grpPosition;
    private ArrayList<CloudPicVo> list;
    private String targetDir;
    /**
     * The parent builds these headers and they are reused for every thumbnail request, so each
     * load carries the same userId and token values.
     */
    private LazyHeaders lazyHeaders;
    private CloudPicsRvAdapter cloudPicsRvAdapter;
    /**
     * Despite the names, these hold resolved color values from getColor, ready for setTextColor,
     * not resource ids; they are read once in the constructor.
     */
    private int whiteColorResId;
    private int redColorResId;
    /**
     * The parent row's holder is passed back on every selection change so the parent can rewrite
     * that row's select-all text in place without rebinding.
     */
    private CloudPicsRvAdapter.ViewHolder parentViewHolder;

    public CloudPicRvAdapter(LazyHeaders lazyHeaders, CloudPicsRvAdapter cloudPicsRvAdapter, CloudPicActivity activity, int grpPosition, ArrayList<CloudPicVo> list, String targetDir, CloudPicsRvAdapter.ViewHolder parentViewHolder) {
        this.cloudPicsRvAdapter = cloudPicsRvAdapter;
        this.activity = activity;
        this.grpPosition = grpPosition;
        this.list = list;
        this.targetDir = targetDir;
        this.lazyHeaders = lazyHeaders;
        whiteColorResId = activity.getResources().getColor(R.color.white);
        redColorResId = activity.getResources().getColor(R.color.red);
        this.parentViewHolder = parentViewHolder;
    }


    @Override
    public CloudPicRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pic, parent, false);
        // 创建一个ViewHolder
        CloudPicRvAdapter.ViewHolder viewHolder = new CloudPicRvAdapter.ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final CloudPicRvAdapter.ViewHolder holder, final int posi) {
        // Every field is read from the same list entry, and posi is also captured by the listeners
        // below, so they act on the position this holder had when it was bound.
        String thumbPicUrl = list.get(posi).getThumbPicUrl();
        final boolean isShowChk = list.get(posi).isShowChk();
        String picOriginalName = list.get(posi).getPicOriginalName();
        long fileLen = list.get(posi).getFileLen();
        // GlideUrl wraps the thumbnail URL with the shared headers so the server receives userId
        // and token with each request.
        Glide.with(activity).load(new GlideUrl(thumbPicUrl,lazyHeaders)).into(holder.ivPic);

        // Padding and flag visibility are set in every branch because holders are recycled and
        // would otherwise keep the previous item's look; a selected item gets 12px padding over a
        // dark background, which draws a frame around it.
        if (isShowChk) {
            holder.ivChk.setVisibility(View.VISIBLE);

            if (list.get(posi).isSel()) {
                holder.ivChk.setImageResource(R.drawable.checkbox_on);
                holder.ivPic.setPadding(12, 12, 12, 12);
                holder.ivPic.setBackgroundResource(R.color.gray_dark);
                holder.ivSelFlag.setVisibility(View.VISIBLE);
            }else {
                holder.ivChk.setImageResource(R.drawable.checkbox_off);
                holder.ivPic.setPadding(0, 0, 0, 0);
                holder.ivPic.setBackgroundResource(R.color.white);
                holder.ivSelFlag.setVisibility(View.GONE);
            }
        }else {
            holder.ivPic.setPadding(0, 0, 0, 0);
            holder.ivChk.setVisibility(View.GONE);
            holder.ivSelFlag.setVisibility(View.GONE);
        }

        // isShowChk is the value captured at bind time; the handler redraws the views directly
        // instead of rebinding, then lets the parent store the new flag and recount.
        holder.rlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowChk) {
                    if (list.get(posi).isSel()) {
                        holder.ivChk.setImageResource(R.drawable.checkbox_off);
                        holder.ivPic.setPadding(0, 0, 0, 0);
                        holder.ivPic.setBackgroundResource(R.color.white);
                        // The parent writes the flag into the model, recomputes whether the whole
                        // group is selected and pushes the new total to the activity.
                        cloudPicsRvAdapter.setSelStatus(grpPosition,posi,false,parentViewHolder);
                        holder.ivSelFlag.setVisibility(View.GONE);
                    }else {
                        holder.ivChk.setImageResource(R.drawable.checkbox_on);
                        holder.ivPic.setPadding(12, 12, 12, 12);
                        holder.ivPic.setBackgroundResource(R.color.gray_dark);
                        cloudPicsRvAdapter.setSelStatus(grpPosition,posi,true,parentViewHolder);
                        holder.ivSelFlag.setVisibility(View.VISIBLE);
                    }
                }else {
                    activity.gotoDetailActivity(grpPosition,posi);
                }
            }
        });

        // The thumbnail opens details even in selection mode; only the right-hand area toggles
        // selection.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoDetailActivity(grpPosition,posi);
            }
        });

        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cloudPicsRvAdapter.setSelModel(grpPosition,posi);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

        holder.rlRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cloudPicsRvAdapter.setSelModel(grpPosition,posi);
                return true;
            }
        });

        int downloadStatus = list.get(posi).getDownloadStatus();

        // Status 0 hides the label, 1 to 3 show their text in white, and 4 shows the failure text
        // in red.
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
                holder.tvDownloadStatus.setTextColor(redColorResId);
                break;
        }

        // FileSizeUtil turns the byte count into a display string, which is shown after the
        // original-picture label.
        String s = FileSizeUtil.formetFileSize(fileLen);
        holder.tvFileName.setText(picOriginalName);
        holder.tvFileSize.setText("原图："+s);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        ImageView ivChk;
        ImageView ivSelFlag;
        TextView tvFileName;
        TextView tvFileSize;
        TextView tvDownloadStatus;
        RelativeLayout rlRight;

        public ViewHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            ivChk = (ImageView) view.findViewById(R.id.iv_chk);
            ivSelFlag = (ImageView) view.findViewById(R.id.iv_sel_flag);
            tvFileName = (TextView) view.findViewById(R.id.tv_file_name);
            tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
            tvDownloadStatus = (TextView) view.findViewById(R.id.tv_download_status);
            rlRight = (RelativeLayout) view.findViewById(R.id.rl_right);
        }
    }
}
