/*
 * Binds one day's local videos into grid cells. Each cell has a Glide thumbnail, an optional
 * duration, an upload status badge, and a checkbox shown while the group is in selection mode.
 * grpPosition identifies the day group in the outer list. Every selection change is reported to
 * LocalVideoListActivity as a group and item pair through setSelStatus or setSelModel. An item's
 * upload status decides what it allows: status 1 hides the checkbox and ignores selection taps and
 * long-presses, while other statuses can be picked. Outside selection mode, a tap plays the video.
 */
package com.ralretor.dongji.ui.adapter.localvideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.tool.MediaPlayTool;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class LocalVideoRvAdapter extends RecyclerView.Adapter<LocalVideoRvAdapter.ViewHolder> {

    private LocalVideoListActivity activity;
    private ArrayList<LocalVideoVo> list;

    /**
     * Index of this day group in the outer list. It is passed back with every selection callback
     * so the activity can locate the item.
     */
    private int grpPosition;
    /**
     * Holds the resolved color value returned by getColor, which is what setTextColor expects.
     */
    private int whiteColorResId;
    private int redColorResId;

    public LocalVideoRvAdapter(LocalVideoListActivity activity, int grpPosition, ArrayList<LocalVideoVo> list) {
        this.activity = activity;
        this.grpPosition = grpPosition;
        this.list = list;

        whiteColorResId = activity.getResources().getColor(R.color.white);
        redColorResId = activity.getResources().getColor(R.color.red);
    }

    @Override
    public LocalVideoRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_local_video, parent, false);
        LocalVideoRvAdapter.ViewHolder vh = new LocalVideoRvAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final LocalVideoRvAdapter.ViewHolder holder, final int posi) {
        final String path = list.get(posi).getPath();
        boolean showChk = list.get(posi).isShowChk();
        long duration = list.get(posi).getDuration();
        final long fileLen = list.get(posi).getFileLen();

        // A zero duration hides the label. Any other value is formatted by TimeUtil.longTimeParse.
        if(duration == 0) {

            holder.tvDuration.setVisibility(View.GONE);
        } else {

            holder.tvDuration.setVisibility(View.VISIBLE);
            holder.tvDuration.setText(TimeUtil.longTimeParse(duration)); //时长
        }

        int uploadStatus = list.get(posi).getUploadStatus();

        // Each value from 0 to 4 sets both the backed-up flag and the status text. Any other value
        // leaves those two views as the holder's previous binding set them.
        switch(uploadStatus) {

            case 1: // 已经上传

                holder.ivBackupedFlag.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setVisibility(View.GONE);
                // A backed-up video never shows a checkbox, even when its group is in selection
                // mode.
                showChk = false;

                break;

            case 2: // 上传中

                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.uploading);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                break;

            case 3: // 等待上传

                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.waiting);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                break;

            case 4: // 上传失败

                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_fail);
                holder.tvUploadStatus.setTextColor(redColorResId);
                break;

            case 0:

                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.GONE);

                break;
        }

        Glide.with(this.activity).load(path).into(holder.ivPic);

        // The selected look is 12 pixels of padding over a dark gray background plus the selection
        // flag. The unselected look resets the padding to 0 and the background to white. Every
        // branch sets each of these views, so a recycled holder is fully reset.
        if(showChk) {

            holder.ivPlay.setVisibility(View.GONE);
            holder.ivChk.setVisibility(View.VISIBLE);

            boolean selStatus = list.get(posi).isSel();

            if(selStatus) {

                holder.ivChk.setImageResource(R.drawable.checkbox_on);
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

            holder.ivChk.setVisibility(View.GONE);
            holder.ivPic.setPadding(0, 0, 0, 0);
            holder.ivPic.setBackgroundResource(R.color.white);
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.ivSelFlag.setVisibility(View.GONE);
        }

        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mode is read from the item when the click happens, not from the bind-time
                // showChk. So a backed-up item in selection mode enters this branch, and the
                // status check below then ignores the tap.
                boolean modelFlag = list.get(posi).isShowChk();
                if(modelFlag) { // 选择模式

                    if(list.get(posi).getUploadStatus() != 1) {

                        boolean selStatus = list.get(posi).isSel();
                        if(selStatus) { // 已选

                            // The views are updated here directly, without a rebind, before the
                            // activity is told the new state.
                            holder.ivChk.setImageResource(R.drawable.checkbox_off);
                            holder.ivPic.setPadding(0, 0, 0, 0);
                            holder.ivPic.setBackgroundResource(R.color.white);
                            holder.ivSelFlag.setVisibility(View.GONE);

                            activity.setSelStatus(grpPosition, posi, false);
                        } else {

                            // Only files up to 1024*1024*1024 = 1,073,741,824 bytes can be
                            // selected. A file of 1,073,741,825 bytes shows the not_accepted_1G
                            // toast and stays unselected. The int product does not overflow
                            // because it is below Integer.MAX_VALUE.
                            if(fileLen <= (1024*1024*1024)) {

                                holder.ivChk.setImageResource(R.drawable.checkbox_on);
                                holder.ivPic.setPadding(12, 12, 12, 12);
                                holder.ivPic.setBackgroundResource(R.color.gray_dark);
                                holder.ivSelFlag.setVisibility(View.VISIBLE);

                                activity.setSelStatus(grpPosition, posi, true);
                            } else {

                                Toaster.show(activity, R.string.not_accepted_1G);
                            }
                        }
                    }

                } else { // 播放视频

                    // Plays from the item's path as read when the click happens.
                    MediaPlayTool.playVideo(activity, list.get(posi).getPath());
                }

            }
        });

        // 长按开启选择模式
        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long-press on a backed-up video does nothing. Returning true in every case
                // consumes the event, so no click follows the long-press.
                if(list.get(posi).getUploadStatus() != 1) {

                    activity.setSelModel(grpPosition, posi);
                }
                return true;
            }
        });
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
        // Ids are position-based, so they shift whenever items are inserted or removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPic;
        ImageView ivSelFlag;
        ImageView ivPlay;
        TextView tvDuration;
        ImageView ivChk;
        ImageView ivBackupedFlag;
        TextView tvUploadStatus;

        public ViewHolder(View itemview) {
            super(itemview);

            ivPic = (ImageView) itemview.findViewById(R.id.iv_pic);
            ivSelFlag = (ImageView) itemview.findViewById(R.id.iv_sel_flag);
            ivPlay = (ImageView) itemview.findViewById(R.id.iv_play);
            tvDuration = (TextView) itemview.findViewById(R.id.tv_duration);
            ivChk = (ImageView) itemview.findViewById(R.id.iv_chk);
            ivBackupedFlag = (ImageView) itemview.findViewById(R.id.iv_backuped_flag);
            tvUploadStatus = (TextView) itemview.findViewById(R.id.tv_upload_status);
        }
    }
}
