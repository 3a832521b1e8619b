/*
 * Shows a flat list of cloud videos as RecyclerView rows, followed by one extra footer row whose
 * spinner and text depend on the flag passed to setLoadCompleted. The constructor builds the Glide
 * request headers once, from the cached user id and the MD5 of the cached user key. Each video row
 * reuses those headers to load its thumbnail, then shows duration, name, size and a
 * download-status label. In selection mode a row also shows its checkbox state. Taps and long
 * presses go to CloudVideoRecActivity with the row position. In selection mode, tapping the right
 * area updates the row's look at once and then reports the new state through setSelStatus.
 */
package com.ralretor.dongji.ui.adapter.cloud.video;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoRecActivity;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudVideoRecRvAdapter extends RecyclerView.Adapter<CloudVideoRecRvAdapter.ViewHolder> {
    private CloudVideoRecActivity activity;

    private ArrayList<CloudVideoVo> list;
    /**
     * Built only in the constructor, so the userId and token values stay as they were when this
     * adapter was created; a later change to the cached user is not seen here.
     */
    private LazyHeaders lazyHeaders;

    /**
     * Holds a resolved color value from getColor, not a resource id, so it can go straight to
     * setTextColor.
     */
    private int whiteColorResId;
    private int redColorResId;


    /**
     * The view type constants are compared in onCreateViewHolder, getItemViewType and the
     * ViewHolder constructor, so all three must agree on these values.
     */
    private final int NORMAL_VIEW=0;//普通的条目
    private final int FOOT_VIEW=1;//脚布局

    /**
     * Read only when the footer row is bound; setLoadCompleted does not notify the adapter, so the
     * caller must trigger a rebind for the footer text to change.
     */
    private boolean isLoadCompleted=false;//用于判断是否接受完数据




    public CloudVideoRecRvAdapter(CloudVideoRecActivity activity, ArrayList<CloudVideoVo> list) {
        this.activity = activity;
        this.list = list;

        String userKey = CacheInfoTool.pickUserSecureKey();
        // The token header is the MD5 digest of the cached user secure key, not the key itself.
        String tocken = MD5Tool.getMD5(userKey);
        String userId = CacheInfoTool.pickUserId();

        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)//用户id
                .addHeader("token", tocken)//用户key的MD5
                .build();

        // Colors are looked up once here instead of on every bind.
        whiteColorResId = activity.getResources().getColor(R.color.white);
        redColorResId = activity.getResources().getColor(R.color.red);
    }

    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Video rows and the footer use different layouts, and the view type is handed to the
        // holder so it looks up only the views that layout contains.
        if(viewType==NORMAL_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_video, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        }
        return new ViewHolder(view,viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The last slot is always the footer because getItemCount adds one; with 3 videos,
        // positions 0 to 2 are videos and 3 is the footer, and with an empty list position 0 is
        // the footer.
        if(position==getItemCount()-1){
            return FOOT_VIEW;
        }else{
            return NORMAL_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Checking the type first keeps list.get away from the footer position, which would be one
        // past the end of the list.
        if (getItemViewType(position) == NORMAL_VIEW) {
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

            // Each thumbnail request carries the userId and token headers built in the
            // constructor.
            GlideUrl url = new GlideUrl(thumbUrl, lazyHeaders);

            Glide.with(activity).load(url).into(holder.ivPic);

            // Every branch sets checkbox, padding, background and flag explicitly because holders
            // are recycled; otherwise a reused view could keep the selected look of another row.
            if (isShowChk) {
                holder.ivPlay.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.VISIBLE);

                boolean sel = list.get(position).isSel();

                if (sel) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
                    // The 12-pixel padding lets the gray_dark background show as a frame around a
                    // selected thumbnail; the unselected state resets it to 0 with a white
                    // background.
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


            // The listener captures the position given to this bind; each rebind replaces it with
            // a new listener for the holder's current row.
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.gotoVideoSummary(position);
                }
            });

            // In selection mode this toggles from the item's current isSel, redrawing the row
            // before telling the activity the new state; isShowChk here is the value read at bind
            // time. Outside selection mode it opens the video like the thumbnail does.
            holder.rlRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowChk) {
                        if (list.get(position).isSel()) {
                            holder.ivChk.setImageResource(R.drawable.checkbox_off);
                            holder.ivPic.setPadding(0, 0, 0, 0);
                            holder.ivPic.setBackgroundResource(R.color.white);
                            holder.ivSelFlag.setVisibility(View.GONE);
                            activity.setSelStatus(position, false);
                        } else {
                            holder.ivChk.setImageResource(R.drawable.checkbox_on);
                            holder.ivPic.setPadding(12, 12, 12, 12);
                            holder.ivPic.setBackgroundResource(R.color.gray_dark);
                            holder.ivSelFlag.setVisibility(View.VISIBLE);
                            activity.setSelStatus(position, true);
                        }
                    } else {
                        activity.gotoVideoSummary(position);
                    }
                }
            });

            // Returning true consumes the long press so no click follows; both the thumbnail and
            // the right area start selection mode at this position.
            holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setSelModel(position);
                    return true;
                }
            });

            holder.rlRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setSelModel(position);
                    return true;
                }
            });


            // The switch has no default, so a code outside 0 to 4 leaves the label as the previous
            // bind of this holder set it.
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
                    // Only the failed state uses red text; the other visible states use white.
                    holder.tvDownloadStatus.setTextColor(redColorResId);

                    break;
            }

            // The byte length is turned into readable text by FileSizeUtil and shown after the
            // size prefix.
            String size = FileSizeUtil.formetFileSize(fileLen);
            holder.tvFileName.setText(originalName);
            holder.tvFileSize.setText("大小：" + size);
        }else if(getItemViewType(position)==FOOT_VIEW){
            // The footer shows a spinner while more data may come and hides it once loading is
            // marked complete.
            if(isLoadCompleted){
                holder.pbLoadMore.setVisibility(View.GONE);
                holder.tvLoadMore.setText("加载完毕");
            }else{
                holder.pbLoadMore.setVisibility(View.VISIBLE);
                holder.tvLoadMore.setText("正在加载...");
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer; a null list gives no rows at all, not even the footer.
        return null == list ? 0 : list.size()+1;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a slot rather than a particular video.
        return position;
    }

    /**
     * Only the fields for the holder's own view type are looked up; the others stay null, which is
     * why binding checks the type before using them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //视频条目布局
        ImageView ivPic;
        ImageView ivSelFlag;
        ImageView ivPlay;
        TextView tvDuration;
        ImageView ivChk;

        TextView tvFileName;
        TextView tvFileSize;
        TextView tvDownloadStatus;
        RelativeLayout rlRight;



        //底部脚布局
        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;



        public ViewHolder( View itemView,int viewType) {
            super(itemView);
            if(viewType==NORMAL_VIEW) {
                ivPic = itemView.findViewById(R.id.iv_pic);
                ivSelFlag = itemView.findViewById(R.id.iv_sel_flag);
                ivPlay = itemView.findViewById(R.id.iv_play);
                tvDuration = itemView.findViewById(R.id.tv_duration);

                ivChk = itemView.findViewById(R.id.iv_chk);

                tvFileName = itemView.findViewById(R.id.tv_file_name);
                tvFileSize = itemView.findViewById(R.id.tv_file_size);
                tvDownloadStatus = itemView.findViewById(R.id.tv_download_status);
                rlRight = itemView.findViewById(R.id.rl_right);
            }else if(viewType==FOOT_VIEW){
                // The footer layout's root view is cast to LinearLayout, so that root must be a
                // LinearLayout or the cast throws.
                llFooter= (LinearLayout)itemView;
                pbLoadMore = itemView.findViewById(R.id.pb_load);
                tvLoadMore = itemView.findViewById(R.id.tv_load);
            }
        }
    }
}
