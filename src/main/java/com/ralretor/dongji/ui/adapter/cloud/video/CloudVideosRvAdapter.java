/*
 * Lists groups of videos by date. Each row shows the date, the weekday, an optional select-all or
 * cancel button and a nested RecyclerView of that day's videos, and one footer row at the end
 * shows the loading state. The constructor builds the Glide headers once, from the cached user id
 * and the MD5 of the user key. It hands them to a new CloudVideoRvAdapter that each bind creates
 * for its group. Every nested list gets the same GridSpacingItemDecoration instance when its
 * holder is created, and select-all actions go to CloudVideoActivity by group index.
 */
package com.ralretor.dongji.ui.adapter.cloud.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;
import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideosVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoActivity;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudVideosRvAdapter extends RecyclerView.Adapter<CloudVideosRvAdapter.ViewHolder> {

    private LazyHeaders lazyHeaders;

    private CloudVideoActivity activity;
    /**
     * One instance is created in the constructor and shared by every nested list, so it must exist
     * before any holder is created.
     */
    private GridSpacingItemDecoration decoration;

    private ArrayList<CloudVideosVo> list;

    private final int NORMAL_VIEW=0;//普通的条目
    private final int FOOT_VIEW=1;//脚布局

    /**
     * Read only when the footer is bound; setLoadCompleted does not notify the adapter, so the
     * caller must trigger a rebind.
     */
    private boolean isLoadCompleted=false;//用于判断是否接受完数据

    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    public CloudVideosRvAdapter(CloudVideoActivity activity, ArrayList<CloudVideosVo> list) {
        this.activity = activity;
        this.list = list;

        decoration = new GridSpacingItemDecoration(1, 6,false);

        String userKey = CacheInfoTool.pickUserSecureKey();
        // The token header is the MD5 of the cached user secure key; both headers go to every
        // nested adapter.
        String tocken = MD5Tool.getMD5(userKey);
        String userId = CacheInfoTool.pickUserId();

        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)//用户id
                .addHeader("token", tocken)//用户key的MD5
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType==NORMAL_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_videos, parent, false);
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        }

        return new ViewHolder(view,viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount adds one, so the last position is the footer; with 2 groups, positions 0
        // and 1 are groups and 2 is the footer.
        if(position==getItemCount()-1){
            return FOOT_VIEW;
        }else{
            return NORMAL_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int grpPosition) {
        if(getItemViewType(grpPosition)==NORMAL_VIEW) {
            String date = list.get(grpPosition).getDate();
            String weekDay = list.get(grpPosition).getWeekDay();

            ArrayList<CloudVideoVo> cloudVideoVos = list.get(grpPosition).getCloudVideoVos();

            // A new nested adapter is made on each bind so it always holds the group index of the
            // row it is shown in.
            CloudVideoRvAdapter cloudVideoRvAdapter = new CloudVideoRvAdapter(lazyHeaders, activity, grpPosition, cloudVideoVos);


            // TimeUtil formats the group's date string before display.
            String formotDate = TimeUtil.formatDateAutoRemoveCurYear(date);

            holder.tvDate.setText(formotDate);
            holder.tvWeekDay.setText(weekDay);
            holder.rvPic.setAdapter(cloudVideoRvAdapter);


            boolean selModel = list.get(grpPosition).isSelModel();
            boolean selAll = list.get(grpPosition).isSelAll();
            // The select button appears only while the group is in selection mode; its label shows
            // cancel when every item is selected and select-all otherwise.
            if (selModel) {
                holder.tvSel.setVisibility(View.VISIBLE);

                if (selAll) {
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
                    // isSelAll is read again at click time instead of using the bind-time value,
                    // then the choice is passed to the activity.
                    if (list.get(grpPosition).isSelAll()) {
                        activity.cancelSelAll(grpPosition);
                    } else {
                        activity.selAll(grpPosition);
                    }
                }
            });
        }else if(getItemViewType(grpPosition)==FOOT_VIEW) {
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
        // One extra slot holds the footer; a null list gives no rows at all.
        return null == list ? 0 : list.size()+1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //日期分组条目布局
        TextView tvDate;
        TextView tvWeekDay;
        TextView tvSel;
        RecyclerView rvPic;


        //底部脚布局
        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;



        public ViewHolder( View itemView,int viewType) {
            super(itemView);
            if(viewType==NORMAL_VIEW) {
                tvDate = itemView.findViewById(R.id.tv_date);
                tvWeekDay = itemView.findViewById(R.id.tv_week_day);
                tvSel = itemView.findViewById(R.id.tv_sel);
                rvPic = itemView.findViewById(R.id.rv_pic);
                // The layout manager, decoration and animator are set once per holder rather than
                // per bind, so rebinding does not add the decoration again; span count 1 gives a
                // single column.
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);

                rvPic.setLayoutManager(layoutManager);
                rvPic.addItemDecoration(decoration);
                // With no item animator, nested cells change without the default change animation
                // when they are rebound.
                rvPic.setItemAnimator(null);
            }else if(viewType==FOOT_VIEW){
                llFooter= (LinearLayout)itemView;
                pbLoadMore = itemView.findViewById(R.id.pb_load);
                tvLoadMore = itemView.findViewById(R.id.tv_load);
            }
        }
    }
}
