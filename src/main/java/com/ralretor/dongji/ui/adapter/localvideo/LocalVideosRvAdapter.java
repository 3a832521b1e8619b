/*
 * Lists local videos grouped by day. Each row shows the date, the weekday, a select-all or upload
 * button, and a nested four-column grid driven by a fresh LocalVideoRvAdapter. Row state lives in
 * the LocalVideosVo items: selection mode, select-all and the upload button flag are read on every
 * bind. Button taps only call back into LocalVideoListActivity, which makes the changes. A day
 * whose videos all have upload status 1 is forced out of selection mode and shows a disabled "已上传"
 * button with a backed-up mark.
 */
package com.ralretor.dongji.ui.adapter.localvideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideosVo;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class LocalVideosRvAdapter extends RecyclerView.Adapter<LocalVideosRvAdapter.ViewHolder> {

    private LocalVideoListActivity activity;
    private ArrayList<LocalVideosVo> list;
    /**
     * One decoration instance is created here and added to every nested grid. ViewHolder reads it
     * from the adapter, so it must exist before the first onCreateViewHolder call.
     */
    private GridSpacingItemDecoration decoration;

    public LocalVideosRvAdapter(LocalVideoListActivity activity, ArrayList<LocalVideosVo> list) {
        this.activity = activity;
        this.list = list;
        this.decoration = new GridSpacingItemDecoration(4, 6, false);
    }

    @Override
    public LocalVideosRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_local_videos, parent, false);
        LocalVideosRvAdapter.ViewHolder vh = new LocalVideosRvAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(LocalVideosRvAdapter.ViewHolder holder, int grpPosi) {

        String date = list.get(grpPosi).getDate();
        String weekDay = list.get(grpPosi).getWeekDay();
        ArrayList<LocalVideoVo> localVideoVos = list.get(grpPosi).getLocalVideoVos();
        boolean showBkBtn = list.get(grpPosi).isShowBkBtn();
        // Computed once per bind and used twice below: to cancel selection mode and to switch the
        // upload button's look.
        boolean isAllBackuped = isAllVideoBackuped(localVideoVos);

        //主界面item的数据初始化
        LocalVideoRvAdapter localVideoRvAdapter = new LocalVideoRvAdapter(this.activity, grpPosi, localVideoVos);

        String month_day = TimeUtil.formatLocalFileDate(date);

        holder.tvDate.setText(month_day);
        holder.tvWeekDay.setText(weekDay);
        // A new inner adapter is built on every bind, so the nested grid always shows this day's
        // current list. grpPosi is passed in so the inner adapter's callbacks can name this group.
        holder.rvVideo.setAdapter(localVideoRvAdapter);

        boolean selModel = list.get(grpPosi).isSelModel();
        boolean selAll = list.get(grpPosi).isSelAll();

        // For example, a day of three videos that all have status 1 shows neither "全选" nor "取消",
        // even if its item still has selModel set.
        if(isAllBackuped) {

            selModel = false;
            selAll = false;
        }

        // In selection mode, the upload button is hidden and tvSel shows "取消" when all videos are
        // selected and "全选" otherwise. Outside selection mode, tvUpload follows the item's
        // showBkBtn flag.
        if(selModel) { // 多选模式，显示“全选”、“取消”按钮

            holder.tvSel.setVisibility(View.VISIBLE);
            holder.tvUpload.setVisibility(View.GONE);

            if(selAll) {

                holder.tvSel.setText("取消");
            } else {

                holder.tvSel.setText("全选");
            }
        } else {

            holder.tvSel.setVisibility(View.GONE);

            if(showBkBtn) {

                holder.tvUpload.setVisibility(View.VISIBLE);
            } else {

                holder.tvUpload.setVisibility(View.GONE);
            }
        }

        holder.tvSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isSelAll is read from the item when the click happens, not from the bind-time
                // selAll, which may have been forced to false above.
                if(list.get(grpPosi).isSelAll()) { // 取消全选

                    activity.cancelSelAll(grpPosi);
                } else { // 全选

                    activity.selAll(grpPosi);
                }

            }
        });

        holder.tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks the activity to put this day into selection mode. The button is disabled
                // for a fully backed-up day, so this only runs for days that still have videos to
                // upload.
                activity.setSelModel(grpPosi);
            }
        });

        if(isAllBackuped) {

            holder.tvUpload.setEnabled(false);
            holder.tvUpload.setText("已上传");
            holder.tvUpload.setTextColor(activity.getResources().getColor(R.color.txt_gray));

            ViewGroup.LayoutParams params = holder.tvUpload.getLayoutParams();
            // The button is 60dp wide for "已上传" and 40dp wide for "上传" in the other branch. Each
            // branch sets the width, text, color and enabled state, so a recycled row does not
            // carry the other row's look.
            params.width = DeviceUtil.dp2px(activity, 60);
            holder.tvUpload.setLayoutParams(params);

            holder.ivBackuped.setVisibility(View.VISIBLE);
        } else {

            holder.tvUpload.setEnabled(true);
            holder.tvUpload.setText("上传");
            holder.tvUpload.setTextColor(activity.getResources().getColor(R.color.blue));

            ViewGroup.LayoutParams params = holder.tvUpload.getLayoutParams();
            params.width = DeviceUtil.dp2px(activity, 40);
            holder.tvUpload.setLayoutParams(params);

            holder.ivBackuped.setVisibility(View.GONE);
        }
    }

    /**
     * 判断某天视频，是否全都已上传
     */
    private boolean isAllVideoBackuped(ArrayList<LocalVideoVo> list) {

        int backupedCount = 0; // 已备份计数器

        // Null and empty lists count as not backed up, so an empty day keeps its upload button
        // enabled. For example, statuses 1, 1 and 0 give 2 of 3 backed up, which returns false.
        if(list == null) {
            return false;
        }

        int totalCount = list.size();

        if(totalCount == 0) {
            return false; // 长度为零，直接返回false
        }

        for (LocalVideoVo oneVideo : list) {

            if(oneVideo.getUploadStatus() == 1) {

                backupedCount++;
            }
        }

        if(backupedCount == totalCount) {

            return true;
        }

        return false;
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
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;
        TextView tvWeekDay;
        TextView tvSel; // 全选、取消 文本
        TextView tvUpload; // 上传 
        ImageView ivBackuped;
        RecyclerView rvVideo;

        public ViewHolder(View itemview) {
            super(itemview);

            tvDate = itemview.findViewById(R.id.tv_date);
            tvWeekDay = itemview.findViewById(R.id.tv_week_day);
            tvSel = itemview.findViewById(R.id.tv_sel);
            tvUpload = itemview.findViewById(R.id.tv_upload);
            ivBackuped = itemview.findViewById(R.id.iv_backuped);
            rvVideo = itemview.findViewById(R.id.rv_video);

            // ViewHolder is an inner class, so it takes activity and decoration from the adapter.
            // Each nested grid gets four columns.
            GridLayoutManager linearlayoutManager = new GridLayoutManager(activity, 4);
            rvVideo.setLayoutManager(linearlayoutManager);
            rvVideo.addItemDecoration(decoration);

            // With no item animator, changes in the nested grid are applied without animation.
            rvVideo.setItemAnimator(null);
        }
    }
}
