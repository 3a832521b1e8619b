/*
 * Shows the cloud album as a vertical list of date groups, each holding a three-column grid of
 * photos, followed by one footer row that reports paging progress. Each group row gets a new
 * CloudAlbumPicRvAdapter on every bind, and this adapter hands it the group index, the photo list,
 * the cache path and the request headers it builds once in its constructor. Selection and the
 * select-all toggle are delegated to CloudAlbumPicActivity. The footer reflects isLoadCompleted,
 * which the caller sets and must follow with a rebind.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;
import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicsVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudAlbumPicActivity;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

/**
 * 文件夹内容适配器
 */
public class CloudAlbumPicsRvAdapter extends RecyclerView.Adapter<CloudAlbumPicsRvAdapter.ViewHolder> {
    /**
     * View type ids; onBindViewHolder compares against the literals 0 and 1, which must stay in
     * step with these values.
     */
    private final int NORMAL_VIEW = 0;
    private final int FOOT_VIEW = 1;

    private CloudAlbumPicActivity activity;
    private ArrayList<CloudPicsVo> list;
    private String targetDir;
    private GridSpacingItemDecoration decoration;
    private LazyHeaders lazyHeaders;

    public CloudAlbumPicsRvAdapter(CloudAlbumPicActivity activity, ArrayList<CloudPicsVo> list) {
        this.activity = activity;
        this.list = list;
        // Cache path under external storage, passed unchanged to every child adapter.
        targetDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/dj/tmp/cache/pic/";
        // 设置间隔格式
        decoration = new GridSpacingItemDecoration(3, 6, false);

        // 头部添加token
        String token = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        // The token header is the MD5 of the cached user key, and both headers ride on every
        // thumbnail load made by the child adapters.
        String userId = CacheInfoTool.pickUserId();
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", token)
                .build();
    }

    private boolean isLoadCompleted = false;

    /**
     * Only stores the flag; the footer text changes when the footer row is next bound, so the
     * caller must notify the adapter after calling this.
     */
    public void setLoadCompleted(boolean isLoadCompleted) {
        this.isLoadCompleted = isLoadCompleted;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = viewType == NORMAL_VIEW ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_album_pics, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position. With 3 groups the count is 4 and position 3 is
        // the footer; with an empty list position 0 is the footer and no group row is drawn.
        if (position == getItemCount() - 1)
            return FOOT_VIEW;
        return NORMAL_VIEW;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int grpPosi) {
        if (getItemViewType(grpPosi) == 0) {
            // 设置第一组的padding
            if (grpPosi == 0) {
                // Only the first group gets the top spacer, and the else branch clears it for
                // recycled holders.
                holder.vTopPadding.setVisibility(View.VISIBLE);
            } else {
                holder.vTopPadding.setVisibility(View.GONE);
            }
            String dateStr = list.get(grpPosi).getDate();
            String weekDayStr = list.get(grpPosi).getWeekDay();
            // 设置组内的适配器
            ArrayList<CloudPicVo> chdList = list.get(grpPosi).getCloudPicVos();
            // A fresh child adapter per bind carries grpPosi, so photo callbacks report the right
            // group even after the holder is recycled.
            CloudAlbumPicRvAdapter chdAdapter = new CloudAlbumPicRvAdapter(lazyHeaders,activity, grpPosi, chdList, targetDir);
            // 显示，若是今年则移除年
            String showDate = TimeUtil.formatDateAutoRemoveCurYear(dateStr);
            // Dates in the current year are shown without the year.
            holder.tvDate.setText(showDate);
            holder.tvWeekDay.setText(weekDayStr);

            holder.rvPic.setAdapter(chdAdapter);

        /* 设置文件夹的多选按钮 */
            final boolean selFlag = list.get(grpPosi).isSelModel();
            final boolean selAllFlag = list.get(grpPosi).isSelAll();
            // The select-all button shows only in selection mode; its label is "取消" (cancel) when
            // the whole group is selected and "全选" (select all) otherwise.
            if (selFlag) {
                holder.tvSel.setVisibility(View.VISIBLE);
                if (selAllFlag) {
                    holder.tvSel.setText("取消");
                } else {
                    holder.tvSel.setText("全选");
                }
            } else {
                holder.tvSel.setVisibility(View.GONE);
            }
            holder.tvSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read at click time, not the flag captured at bind, so the action
                    // follows the current model state.
                    if (list.get(grpPosi).isSelAll()) {
                        activity.cancelSelAll(grpPosi);
                    } else {
                        activity.selAll(grpPosi);
                    }
                }
            });
        } else if (getItemViewType(grpPosi) == 1) {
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
        // Adds one row for the footer; a null list gives 0 rows and no footer.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View vTopPadding;
        TextView tvDate, tvWeekDay, tvSel;
        RecyclerView rvPic;
        // 加载更多相关
        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == NORMAL_VIEW) {
                vTopPadding = itemView.findViewById(R.id.v_top_padding);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                tvWeekDay = (TextView) itemView.findViewById(R.id.tv_week_day);
                tvSel = (TextView) itemView.findViewById(R.id.tv_sel);

                rvPic = (RecyclerView) itemView.findViewById(R.id.rv_pic);
                // The three columns match the span count given to the shared decoration.
                rvPic.setLayoutManager(new GridLayoutManager(activity, 3));
                // The decoration is added once when the holder is created, not on bind, so
                // recycling never stacks spacing.
                rvPic.addItemDecoration(decoration);
                // With no item animator, changes in the grid appear without animation.
                rvPic.setItemAnimator(null);
            } else if (viewType == FOOT_VIEW) {
                // The footer layout's root view is the LinearLayout itself.
                llFooter = (LinearLayout) itemView;
                pbLoadMore = (ProgressBar) itemView.findViewById(R.id.pb_load);
                tvLoadMore = (TextView) itemView.findViewById(R.id.tv_load);

            }

        }
    }

}
