/*
 * Binds the photos of one date group into a grid cell layout: each cell loads its thumbnail
 * through Glide with the shared request headers, draws the selection frame and checkbox, and shows
 * a download-status label. Taps and long presses are reported to CloudAlbumPicActivity as a (group
 * index, photo index) pair, so the activity owns selection and navigation. The outer group adapter
 * builds one instance per group row on every bind, handing over the group's photo list and its
 * index.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudAlbumPicActivity;

import java.util.ArrayList;

public class CloudAlbumPicRvAdapter extends RecyclerView.Adapter<CloudAlbumPicRvAdapter.ViewHolder> {
    private CloudAlbumPicActivity activity;
    private ArrayList<CloudPicVo> list;
    /**
     * Index of the owning group in the outer list, sent back with every callback so the activity
     * can tell which group's photo was touched.
     */
    private int grpPosition;
    private String targetDir;
    /**
     * Built once by the outer adapter and shared, so every thumbnail request carries the same
     * userId and token headers.
     */
    private LazyHeaders lazyHeaders;

    public CloudAlbumPicRvAdapter(LazyHeaders lazyHeaders,CloudAlbumPicActivity activity, int grpPosition, ArrayList<CloudPicVo> list, String targetDir) {
        this.activity = activity;
        this.grpPosition = grpPosition;
        this.list = list;
        this.targetDir=targetDir;
        this.lazyHeaders=lazyHeaders;

        // These hold resolved color values rather than resource ids, which is why they go to
        // setTextColor; they are read once here instead of on every bind.
        whiteColorResId=activity.getResources().getColor(R.color.white);
        redColorResId=activity.getResources().getColor(R.color.red);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pic_time, parent, false);
        return new ViewHolder(itemView);
    }

    private int whiteColorResId;
    private int redColorResId;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int posi) {
        String thumbPicUrlStr = list.get(posi).getThumbPicUrl();
        final boolean isShowChk = list.get(posi).isShowChk();
        // Wrapping the URL in a GlideUrl with the headers is what attaches userId and token to the
        // thumbnail request.
        GlideUrl glideUrl = new GlideUrl(thumbPicUrlStr,lazyHeaders);
        Glide.with(activity)

                .load(glideUrl)

                .into(holder.ivPic);

        // Both branches set padding, background and flag visibility, because a recycled holder
        // keeps whatever the previous photo left.
        if (isShowChk) {
            holder.ivChk.setVisibility(View.VISIBLE);
            if (list.get(posi).isSel()) {
                holder.ivChk.setImageResource(R.drawable.checkbox_on);
                // Padding is in pixels, so together with the dark background the selected photo
                // shows a 12 px dark frame.
                holder.ivPic.setPadding(12,12,12,12);
                holder.ivPic.setBackgroundResource(R.color.gray_dark);
                holder.ivSelFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivChk.setImageResource(R.drawable.checkbox_off);
                holder.ivPic.setPadding(0,0,0,0);
                holder.ivPic.setBackgroundResource(R.color.white);
                holder.ivSelFlag.setVisibility(View.GONE);
            }
        } else {
            // Padding and background are reset here, so a holder last bound as selected loses
            // its dark frame.
            holder.ivPic.setPadding(0,0,0,0);
            holder.ivPic.setBackgroundResource(R.color.white);
            holder.ivChk.setVisibility(View.GONE);
            holder.ivSelFlag.setVisibility(View.GONE);
        }
        // The listener keeps isShowChk and posi from bind time, so a tap only toggles while the
        // holder was bound in checkbox mode. After the activity changes mode, the row must be
        // rebound for taps to act.
        holder.ivChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowChk) {
                    if (list.get(posi).isSel()) {
                        holder.ivChk.setImageResource(R.drawable.checkbox_off);
                        holder.ivPic.setPadding(0,0,0,0);
                        holder.ivPic.setBackgroundResource(R.color.white);
                        // The view is restyled in place and the new state is pushed to the
                        // activity, with no notify call here; the model flag is then read on the
                        // next bind.
                        activity.setSelStatus(grpPosition, posi, false);
                        holder.ivSelFlag.setVisibility(View.GONE);
                    } else {
                        holder.ivChk.setImageResource(R.drawable.checkbox_on);
                        holder.ivPic.setPadding(12,12,12,12);
                        holder.ivPic.setBackgroundResource(R.color.gray_dark);
                        activity.setSelStatus(grpPosition, posi, true);

                        holder.ivSelFlag.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.gotoDetailActivity(grpPosition, posi);
            }
        });

        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click listener does not
                // fire after it.
                activity.setSelModel(grpPosition, posi);
                return true;
            }
        });

        // 显示下载状态
        final int downloadStatus = list.get(posi).getDownloadStatus();
        // 0:未下载；1：已下载；2：下载中；3: 排队中；4：下载失败
        switch (downloadStatus) {
            // Status 0 hides the label. Values outside 0 to 4 match no case and leave the label as
            // the recycled holder had it.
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
            // Only the failed state uses red; the other visible states use white.
            case 4:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载失败");
                holder.tvDownloadStatus.setTextColor(redColorResId);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic, ivChk,ivSelFlag;
        TextView tvDownloadStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivChk = (ImageView) itemView.findViewById(R.id.iv_chk);
            ivSelFlag = (ImageView) itemView.findViewById(R.id.iv_sel_flag);
            tvDownloadStatus=(TextView) itemView.findViewById(R.id.tv_download_status);

        }
    }


}
