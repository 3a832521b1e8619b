/*
 * Backs a RecyclerView of cloud wallpaper thumbnails with one extra footer row at the end that
 * shows either a loading spinner or a finished message. The constructor builds the userId and
 * token headers once (the token is the MD5 of the cached secure key), and every thumbnail request
 * sends them to Glide. Selection works together with the activity: a long press calls setSelModel,
 * and in selection mode a click changes the row's checked look and reports it through
 * setSelStatus. Outside selection mode a click opens the detail screen. The footer text comes from
 * the flag set by setLoadCompleted, and it changes only when that row is bound again.
 */
package com.ralretor.dongji.ui.adapter.cloud.wallpaper;

import android.os.Environment;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloudwallpaper.CloudWallpaperVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.cloud.wallpaper.CloudWallpaperListActivity;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

public class CloudWallpaperListAdapter extends RecyclerView.Adapter<CloudWallpaperListAdapter.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. FOOT_VIEW always belongs to the last position.
     */
    private final int NORMAL_VIEW = 0;
    private final int FOOT_VIEW = 1;

    private CloudWallpaperListActivity activity;
    private ArrayList<CloudWallpaperVo> list;

    private String targetDir;

    private LazyHeaders lazyHeaders;

    /**
     * Read only while the footer is bound, so changing it has no visible effect until the footer
     * row is rebound.
     */
    private boolean isLoadCompleted = false;

    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    public CloudWallpaperListAdapter(CloudWallpaperListActivity activity, ArrayList<CloudWallpaperVo> list) {
        this.activity = activity;
        this.list = list;
        // Builds the cache directory path under the external storage root and creates it, along
        // with any missing parents, if it does not exist yet.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        targetDir = sdcard + "/dj/tmp/cache/wallpaper/";
        // The headers are read from the cache once per adapter, so a user id or key that changes
        // later is not seen by an adapter that already exists.
        String secureKey = CacheInfoTool.pickUserSecureKey();
        String token = MD5Tool.getMD5(secureKey);
        String userId = CacheInfoTool.pickUserId();
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", token)
                .build();
        File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public CloudWallpaperListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type gets its own layout, and the ViewHolder constructor uses the same type code to
        // decide which child views to look up.
        View v = null;
        if (viewType == NORMAL_VIEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_wallpaper, parent, false);
        } else if (viewType == FOOT_VIEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is counted by getItemCount. With 3 wallpapers the count is 4, so position 3
        // is the footer. With an empty list the count is 1 and only the footer shows.
        if (position == getItemCount() - 1) return FOOT_VIEW;
        return NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (getItemViewType(position) == NORMAL_VIEW) {
            String uploadTime = list.get(position).getUploadTime();
            // Takes the first eight characters of the upload time as the date part, so uploadTime
            // must have at least eight characters or substring throws.
            String curDate = uploadTime.substring(0, 8);
            String week = TimeUtil.ssDateToWeek(uploadTime);
            final String thumbUrl = list.get(position).getThumbUrl();
            int picHeight = list.get(position).getPicHeight();
            int picWidth = list.get(position).getPicWidth();
            String showDate = TimeUtil.formatDateAutoRemoveCurYear(curDate);

            holder.tvUploadDate.setText(showDate);
            holder.tvUploadWeek.setText(week);
            holder.tvPicSize.setText("尺寸：" + picWidth + " * " + picHeight);
            // The size text is always set, but a zero width or height hides the label instead of
            // showing a 0 dimension.
            if (picHeight == 0 || picWidth == 0) {
                holder.tvPicSize.setVisibility(View.GONE);
            } else {
                holder.tvPicSize.setVisibility(View.VISIBLE);
            }
            // GlideUrl attaches the userId and token headers to the thumbnail request.
            GlideUrl glideUrl = new GlideUrl(thumbUrl, lazyHeaders);
            Glide.with(activity)
                    .load(glideUrl)
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // rlTop is made visible only after a thumbnail loads. Returning false
                            // still lets Glide place the image into ivPic itself. No branch here
                            // hides it again.
                            if (resource != null) {
                                holder.rlTop.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    })
                    .into(holder.ivPic);
            // A selected tile gets a 12px padding over a dark background, which looks like a
            // frame. Every branch sets the padding and background explicitly because holders are
            // recycled and would otherwise keep another row's look.
            if (list.get(position).isShowChk()) {
                holder.ivChk.setVisibility(View.VISIBLE);
                if (list.get(position).isSel()) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
                    holder.ivPic.setPadding(12, 12, 12, 12);
                    holder.ivPic.setBackgroundResource(R.color.gray_dark);
                } else {
                    holder.ivChk.setImageResource(R.drawable.checkbox_off);
                    holder.ivPic.setPadding(0, 0, 0, 0);
                    holder.ivPic.setBackgroundResource(R.color.white);
                }
            } else {
                holder.ivChk.setVisibility(View.GONE);
                holder.ivPic.setPadding(0, 0, 0, 0);
                holder.ivPic.setBackgroundResource(R.color.white);
            }
            holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.setSelModel(position);
                    return true;
                }
            });
            // The click listener is replaced on each bind, so it always refers to the position
            // this holder was last bound to.
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode the views are updated directly without a rebind. The next
                    // click reads isSel from the list again, so the toggle flips only if the
                    // activity's setSelStatus updates that item.
                    if (list.get(position).isShowChk()) {
                        if (list.get(position).isSel()) {
                            holder.ivChk.setImageResource(R.drawable.checkbox_off);
                            holder.ivPic.setPadding(0, 0, 0, 0);
                            holder.ivPic.setBackgroundResource(R.color.white);
                            activity.setSelStatus(position, false);
                        } else {
                            holder.ivChk.setImageResource(R.drawable.checkbox_on);
                            holder.ivPic.setPadding(12, 12, 12, 12);
                            holder.ivPic.setBackgroundResource(R.color.gray_dark);
                            activity.setSelStatus(position, true);
                        }
                    } else {
                        activity.gotoDetailActivity(position);
                    }
                }
            });
        } else if (getItemViewType(position) == FOOT_VIEW) {
            // Footer row: a spinner with a loading message until loading is marked complete, then
            // the spinner is hidden and a completion message is shown.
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
        // A null list gives zero rows, not even the footer. An empty list still gives the footer
        // alone.
        if (list == null) return 0;
        return list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the fields for the holder's own view type are filled in, and the rest stay null. Normal
     * rows never touch the footer fields, and the footer never touches the row fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;

        RelativeLayout rlTop;
        ImageView ivPic;
        TextView tvUploadDate;
        TextView tvUploadWeek;
        ImageView ivChk;
        TextView tvPicSize;

        public ViewHolder(View v, int flag) {
            super(v);
            if (flag == NORMAL_VIEW) {
                rlTop = (RelativeLayout) v.findViewById(R.id.rl_top);
                ivPic = (ImageView) v.findViewById(R.id.iv_pic);
                tvUploadDate = (TextView) v.findViewById(R.id.tv_upload_date);
                tvUploadWeek = (TextView) v.findViewById(R.id.tv_upload_week);
                ivChk = (ImageView) v.findViewById(R.id.iv_chk);
                tvPicSize = (TextView) v.findViewById(R.id.tv_size);
            } else if (flag == FOOT_VIEW) {
                llFooter = (LinearLayout) v;
                pbLoadMore = (ProgressBar) v.findViewById(R.id.pb_load);
                tvLoadMore = (TextView) v.findViewById(R.id.tv_load);
            }
        }
    }

}
