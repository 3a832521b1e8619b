/*
 * A list adapter for cloud audio files that turns each CloudAudioVo into a row showing its name,
 * formatted size, optional duration, selection checkbox and download-status label, and adds one
 * extra footer row after the data. getItemCount reserves the last position for the footer,
 * getItemViewType marks it, and onCreateViewHolder and the ViewHolder constructor then inflate and
 * look up only the views of that type. Taps and long presses on a row go back to
 * CloudAudioListActivity with the row's position. The footer shows either a loading spinner or a
 * finished message, depending on the flag set through setLoadCompleted.
 */
package com.ralretor.dongji.ui.adapter.cloud.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;
import com.ralretor.dongji.ui.activity.cloud.audio.CloudAudioListActivity;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudAudioRvAdapter extends RecyclerView.Adapter<CloudAudioRvAdapter.ViewHolder> {
    private CloudAudioListActivity activity;
    private ArrayList<CloudAudioVo> list;
    /**
     * View-type codes: every position except the last is NORMAL_VIEW, and the last one is always
     * FOOT_VIEW.
     */
    private final int NORMAL_VIEW = 0;
    private final int FOOT_VIEW = 1;
    /**
     * These hold color values resolved once in the constructor, not resource ids, so they can go
     * straight to setTextColor.
     */
    private int whiteColorResId;
    private int redColorResId;
    public CloudAudioRvAdapter(CloudAudioListActivity activity, ArrayList<CloudAudioVo> list) {
        this.activity = activity;
        this.list = list;
        this.whiteColorResId = activity.getResources().getColor(R.color.white);
        this.redColorResId = activity.getResources().getColor(R.color.red);
    }

    /**
     * The footer reads this only when it is bound, so after calling setLoadCompleted the caller
     * must refresh that row before the change shows.
     */
    private boolean isLoadCompleted = false;

    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == NORMAL_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_audio, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view, viewType);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items getItemCount is 4, so positions 0 to 2 are normal rows and position 3 is
        // the footer.
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }
        return NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //根据position得到数据源
        if (getItemViewType(position) == NORMAL_VIEW) {
            // Normal positions are always below list.size(), because the extra position is the
            // footer, so these get calls stay in range.
            String fileOriginalName = this.list.get(position).getFileOriginalName();
            long fileLen = this.list.get(position).getFileLen();
            long duration = this.list.get(position).getDuration();
            boolean isShowChk = this.list.get(position).isShowChk();
            boolean isSelect = this.list.get(position).isSel();
            holder.tvName.setText(fileOriginalName);
            holder.tvFileSize.setText(FileSizeUtil.formetFileSize(fileLen));
            // Visibility and image are both set on every bind, because a recycled holder can still
            // carry the previous row's checkbox state.
            if (isShowChk) {
                holder.ivChk.setVisibility(View.VISIBLE);
                if (isSelect) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
                } else {
                    holder.ivChk.setImageResource(R.drawable.checkbox_off);
                }
            } else {
                holder.ivChk.setVisibility(View.GONE);
            }
            // A duration of 0 hides the duration text instead of showing a zero time.
            if (duration != 0) {
                holder.tvDuration.setVisibility(View.VISIBLE);
                holder.tvDuration.setText(TimeUtil.longTimeParse(duration));
            } else {
                holder.tvDuration.setVisibility(View.GONE);
            }
            // The ripple background is applied only when getSysVerCode reports 21 or higher; below
            // that the layout's own background is kept.
            if (CustomApp.getInstance().getSysVerCode() >= 21) {
                holder.rlItem.setBackgroundResource(R.drawable.ripple_bg_white);
            }
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity receives the position this row had when it was bound, which it
                    // uses as an index into the same list.
                    activity.dealItemClick(position);
                }
            });
            holder.rlItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.dealItemLongClick(position);
                    // Returning true consumes the long press, so the normal click listener is not
                    // also triggered by it.
                    return true;
                }
            });
            // Statuses 1 to 3 show a white label (downloaded, downloading, queued) and 4 shows a
            // red failure label; 0 hides the label, and any other value leaves the view as it was.
            int downloadStatus = this.list.get(position).getDownloadStatus();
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
        } else if (getItemViewType(position) == FOOT_VIEW) {
            // Once loading is complete the spinner is hidden and a finished message appears in a
            // lighter gray; otherwise the spinner and a loading message are shown.
            if (isLoadCompleted) {
                holder.pbLoadMore.setVisibility(View.GONE);
                holder.tvLoadMore.setTextColor(activity.getResources().getColor(R.color.txt_gray_tint));
                holder.tvLoadMore.setText("加载完毕");
            } else {
                holder.pbLoadMore.setVisibility(View.VISIBLE);
                holder.tvLoadMore.setTextColor(activity.getResources().getColor(R.color.txt_gray));
                holder.tvLoadMore.setText("正在加载...");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even a footer; an empty list gives a single footer
        // row.
        return this.list == null ? 0 : this.list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the fields for the holder's own view type are filled in, and the other group stays
     * null, so each field should be used only for its matching type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //item view
        RelativeLayout rlItem;
        TextView tvName;
        TextView tvFileSize, tvDuration;
        ImageView ivChk;
        TextView tvDownloadStatus;
        //footer view
        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;

        //在这个构造方法中获取布局
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == NORMAL_VIEW) {
                rlItem = itemView.findViewById(R.id.rl_item);
                tvName = itemView.findViewById(R.id.tv_name);
                tvFileSize = itemView.findViewById(R.id.tv_file_size);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                ivChk = itemView.findViewById(R.id.iv_chk);
                tvDownloadStatus = itemView.findViewById(R.id.tv_download_status);
            } else if (viewType == FOOT_VIEW) {
                // The footer layout's root view is cast directly, so that root must be a
                // LinearLayout.
                llFooter = (LinearLayout) itemView;
                pbLoadMore = itemView.findViewById(R.id.pb_load);
                tvLoadMore = itemView.findViewById(R.id.tv_load);
            }
        }
    }
}
