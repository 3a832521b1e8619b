/*
 * Lists cloud photos one per row, with thumbnail, original file name, size and download status,
 * and ends with one footer row that shows paging progress. Thumbnails load through Glide with
 * userId and token headers built once in the constructor. The adapter holds no selection state of
 * its own: taps, long presses and checkbox toggles go to CloudPicRecActivity by list position, and
 * the checkbox visibility and checked state are read from each CloudPicVo on bind. The footer
 * reflects isLoadCompleted, which only takes effect after the caller rebinds it.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicRecActivity;
import com.ralretor.dongji.utils.FileSizeUtil;

import java.util.ArrayList;

public class CloudPicRecRvAdapter extends RecyclerView.Adapter<CloudPicRecRvAdapter.ViewHolder> {
    private CloudPicRecActivity activity;
    private ArrayList<CloudPicVo> list;
    /**
     * Shared by every thumbnail request so each one carries the same two headers.
     */
    private LazyHeaders lazyHeaders;

    private final int NORMAL_VIEW = 0;
    private final int FOOT_VIEW = 1;

    public CloudPicRecRvAdapter(CloudPicRecActivity activity, ArrayList<CloudPicVo> list) {
        this.activity = activity;
        this.list = list;

        // 设置头部
        String token = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        String userId = CacheInfoTool.pickUserId();
        // The token is the MD5 of the cached user key; both headers are read once when the adapter
        // is created.
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", token)
                .build();
        // Resolved color values are kept for setTextColor on the status label, so resources are
        // not read on every bind.
        whiteColorResId=activity.getResources().getColor(R.color.white);
        redColorResId=activity.getResources().getColor(R.color.red);

    }

    private boolean isLoadCompleted = false;

    /**
     * Only stores the flag, so the footer shows the new state only after the caller notifies the
     * adapter.
     */
    public void setLoadCompleted(boolean isLoadCompleted) {
        this.isLoadCompleted = isLoadCompleted;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Normal rows use the photo row layout, and any other type inflates the shared footer
        // layout.
        View itemView = viewType == NORMAL_VIEW ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pic, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 5 photos the count is 6, so positions 0 to
        // 4 are photos and 5 is the footer.
        if (position == getItemCount() - 1)
            return FOOT_VIEW;
        return NORMAL_VIEW;
    }

    private int whiteColorResId;
    private int redColorResId;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int posi) {
        // The literal 0 here and 1 below must match NORMAL_VIEW and FOOT_VIEW.
        if (getItemViewType(posi) == 0) {
            String thumbPicUrlStr = list.get(posi).getThumbPicUrl();
            final boolean isShowChk = list.get(posi).isShowChk();
            list.get(posi).getPicEncodeName();
            String fileName = list.get(posi).getPicOriginalName();
            long fileLen = list.get(posi).getFileLen();

            // Wrapping the URL in a GlideUrl is how the headers reach the thumbnail request.
            GlideUrl glideUrl = new GlideUrl(thumbPicUrlStr, lazyHeaders);
            Glide.with(activity)
                    .load(glideUrl)
                    .into(holder.ivPic);


            // Every branch sets padding, background and both icons, because a recycled holder
            // keeps the previous row's look.
            if (isShowChk) {
                holder.ivChk.setVisibility(View.VISIBLE);
                if (list.get(posi).isSel()) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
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
                holder.ivPic.setPadding(0,0,0,0);
                holder.ivPic.setBackgroundResource(R.color.white);
                holder.ivChk.setVisibility(View.GONE);
                holder.ivSelFlag.setVisibility(View.GONE);
            }

            // The text area on the right acts in two ways: in checkbox mode it toggles selection,
            // otherwise it opens the detail view. isShowChk is the value captured at bind time.
            holder.rlRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowChk) {
                        if (list.get(posi).isSel()) {
                            holder.ivChk.setImageResource(R.drawable.checkbox_off);
                            holder.ivPic.setPadding(0,0,0,0);
                            holder.ivPic.setBackgroundResource(R.color.white);
                            // The row is restyled at once and the activity is told the new state;
                            // no notify is made here, and the next bind reads the flag from the
                            // model.
                            activity.setSelStatus(posi, false);
                            holder.ivSelFlag.setVisibility(View.GONE);
                        } else {
                            holder.ivChk.setImageResource(R.drawable.checkbox_on);
                            holder.ivPic.setPadding(12,12,12,12);
                            holder.ivPic.setBackgroundResource(R.color.gray_dark);
                            activity.setSelStatus(posi, true);

                            holder.ivSelFlag.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Outside checkbox mode, a tap on the right side does the same as a tap on
                        // the thumbnail.
                        activity.gotoDetailActivity(posi);
                    }
                }
            });
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.gotoDetailActivity(posi);
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire.
            holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setSelModel(posi);
                    return true;
                }
            });

            // The right side enters selection mode the same way, so a long press anywhere on the
            // row does it.
            holder.rlRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setSelModel(posi);
                    return true;
                }
            });

            // 显示下载状态
            final int downloadStatus = list.get(posi).getDownloadStatus();
            // 0:未下载；1：已下载；2：下载中；3: 排队中；4：下载失败
            switch (downloadStatus) {
                // Status 0 hides the label. A value outside 0 to 4 matches no case and leaves the
                // label as the recycled holder had it.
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
                // Only a failed download is shown in red.
                case 4:
                    holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                    holder.tvDownloadStatus.setText("下载失败");
                    holder.tvDownloadStatus.setTextColor(redColorResId);
                    break;
            }
            // The raw byte length is turned into display text here.
            String fileSize = FileSizeUtil.formetFileSize(fileLen);
            holder.tvFileName.setText(fileName);
            // The size label is prefixed with "原图：" (original image), so it shows the original
            // file's size, not the thumbnail's.
            holder.tvFileSize.setText("原图：" + fileSize);
        } else if (getItemViewType(posi) == 1) {
            // Unlike the album adapter, the footer text color is not set here, so it keeps the
            // color from the layout.
            if (isLoadCompleted) {
                holder.pbLoadMore.setVisibility(View.GONE);
                holder.tvLoadMore.setText("加载完毕");
            } else {
                holder.pbLoadMore.setVisibility(View.VISIBLE);
                holder.tvLoadMore.setText("正在加载...");
            }

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; a null list gives no rows at all, footer included.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic, ivChk, ivSelFlag;
        TextView tvFileName, tvFileSize, tvDownloadStatus;
        RelativeLayout rlRight;
        // 加载更多
        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == NORMAL_VIEW) {
                ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
                ivChk = (ImageView) itemView.findViewById(R.id.iv_chk);
                ivSelFlag = (ImageView) itemView.findViewById(R.id.iv_sel_flag);
                tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
                tvFileSize = (TextView) itemView.findViewById(R.id.tv_file_size);
                tvDownloadStatus = (TextView) itemView.findViewById(R.id.tv_download_status);

                // rlRight is the clickable area that holds the name, size and status text beside
                // the thumbnail.
                rlRight = (RelativeLayout) itemView.findViewById(R.id.rl_right);
            } else if (viewType == FOOT_VIEW) {
                // The footer layout's root is the LinearLayout itself, so no lookup is needed.
                llFooter = (LinearLayout) itemView;
                pbLoadMore = (ProgressBar) itemView.findViewById(R.id.pb_load);
                tvLoadMore = (TextView) itemView.findViewById(R.id.tv_load);
            }
        }
    }

}
