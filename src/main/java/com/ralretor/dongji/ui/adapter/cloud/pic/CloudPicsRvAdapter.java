/*
 * Drives the outer list of the cloud picture screen: one row per date group plus a trailing footer
 * that shows either loading or done, with each row hosting a CloudPicRvAdapter for its pictures.
 * This adapter owns all selection state, kept in the shared CloudPicsVo and CloudPicVo objects:
 * selection mode and select-all per group, checkbox visibility and the selected flag per picture.
 * Child adapters call setSelModel and setSelStatus, while the activity calls the bulk methods and
 * the delete and download notifications. After most changes the adapter refreshes with
 * notifyDataSetChanged and reports the selected count to the activity. The request headers built
 * once in the constructor are shared by every child thumbnail load.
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
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicActivity;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudPicsRvAdapter extends RecyclerView.Adapter<CloudPicsRvAdapter.ViewHolder> {
    private CloudPicActivity activity;
    private ArrayList<CloudPicsVo> list;
    /**
     * View types: every position except the last is a group row, and the last is the footer.
     */
    private final int NORMAL_VIEW = 0;
    private final int FOOT_VIEW = 1;
    private boolean isLoadCompleted = false;
    private String targetDir;
    private GridSpacingItemDecoration decoration;
    private LazyHeaders lazyHeaders;

    public CloudPicsRvAdapter(CloudPicActivity activity, ArrayList<CloudPicsVo> list) {
        this.activity = activity;
        this.list = list;
        // Built from the external storage root and handed to each child adapter.
        this.targetDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dj/tmp/cache/pic/";
        // One decoration is created once and added to every group row's inner grid.
        decoration = new GridSpacingItemDecoration(1, 6, false);

        // The token header is the MD5Tool digest of the cached user secure key, and it is sent
        // with the cached user id on every thumbnail load.
        String byteKey = CacheInfoTool.pickUserSecureKey();
        String hexKey = MD5Tool.getMD5(byteKey);
        String userId = CacheInfoTool.pickUserId();
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId",userId)
                .addHeader("token",hexKey)
                .build();
    }

    /**
     * The flag is read only when the footer binds, and this setter does not notify the adapter, so
     * the footer text changes only at its next bind.
     */
    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    @Override
    public CloudPicsRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type chooses the layout and also decides which views the ViewHolder looks up.
        if (viewType == FOOT_VIEW){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pics, parent, false);
        }
        // 创建一个ViewHolder
        CloudPicsRvAdapter.ViewHolder viewHolder = new CloudPicsRvAdapter.ViewHolder(view,viewType);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With n groups getItemCount is n+1, so position n is the footer; for 3 groups, positions
        // 0 to 2 are groups and position 3 is the footer.
        if (position == getItemCount()-1){
            return FOOT_VIEW;
        }else {
            return NORMAL_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final CloudPicsRvAdapter.ViewHolder holder, final int grpPosi) {
        //ITEM
        if (getItemViewType(grpPosi)== NORMAL_VIEW) {
            holder.vTopPadding.setVisibility(View.GONE);
            String date = list.get(grpPosi).getDate();
            String weekDay = list.get(grpPosi).getWeekDay();
            ArrayList<CloudPicVo> cloudPicVos = list.get(grpPosi).getCloudPicVos();
            // A new child adapter is created on every bind and wired with this group's position
            // and this holder, so selection taps can reach back here.
            CloudPicRvAdapter adapter = new CloudPicRvAdapter(lazyHeaders, CloudPicsRvAdapter.this, activity, grpPosi, cloudPicVos, targetDir,holder);
            String s = TimeUtil.formatDateAutoRemoveCurYear(date);
            holder.tvDate.setText(s);
            holder.tvWeekDay.setText(weekDay);
            holder.rvPic.setAdapter(adapter);
            boolean selModel = list.get(grpPosi).isSelModel();
            boolean selAll = list.get(grpPosi).isSelAll();

            // The header toggle shows only in selection mode; it reads 取消 when the whole group is
            // selected and 全选 otherwise.
            if (selModel) {
                holder.tvSel.setVisibility(View.VISIBLE);
                if (selAll) {
                    holder.tvSel.setText("取消");
                }else {
                    holder.tvSel.setText("全选");
                }
            }else {
                holder.tvSel.setVisibility(View.GONE);
            }

            holder.tvSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group's selAll flag at click time decides the direction, not the value
                    // seen when the row was bound.
                    if (list.get(grpPosi).isSelAll()) {
                        cancelSelAll(grpPosi);
                    }else {
                        selAll(grpPosi);
                    }
                }
            });
        }else if (getItemViewType(grpPosi)==FOOT_VIEW) {
            if (isLoadCompleted) {
                holder.pbLoadMore.setVisibility(View.GONE);
                holder.tvLoadMore.setText("加载完毕");
            }else {
                holder.pbLoadMore.setVisibility(View.VISIBLE);
                holder.tvLoadMore.setText("正在加载...");
            }
        }
    }

    /**
     * Marks the group and each of its pictures selected and visible, rebinds everything, then
     * reports the total across all groups.
     */
    private void selAll(int grpPosition) {
        list.get(grpPosition).setSelAll(true);
        for (CloudPicVo cloudPicVo:
             list.get(grpPosition).getCloudPicVos()) {
            cloudPicVo.setSel(true);
            cloudPicVo.setShowChk(true);

        }
        notifyDataSetChanged();
        int selPicCount = countSelPic();
        activity.setSelCount(selPicCount);
    }

    private void cancelSelAll(int grpPosition) {
        list.get(grpPosition).setSelAll(false);
        for (CloudPicVo cloudPicVo:
             list.get(grpPosition).getCloudPicVos()) {
            cloudPicVo.setSel(false);
            // Checkboxes stay visible when clearing, so the group remains in selection mode.
            cloudPicVo.setShowChk(true);
        }
        notifyDataSetChanged();
        int selPicCount = countSelPic();
        activity.setSelCount(selPicCount);
    }

    /**
     * Walks every group, skips null picture lists and counts selected pictures; callers use it
     * after a single change so the activity shows the full total.
     */
    public int countSelPic() {
        int count = 0;
        for (CloudPicsVo grp: list) {
            ArrayList<CloudPicVo> cloudPicVos = grp.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo cvo: cloudPicVos) {
                    if (cvo.isSel()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Toggles selection mode for the whole list based on the clicked group's current mode, since
     * all groups switch together.
     */
    public void setSelModel(int clickedGrpPosi, int clickedPic) {
        int count = 0;
        if (list.get(clickedGrpPosi).isSelModel()) {//close selModel
            // Leaving selection mode restores the default state: checkboxes hidden and every
            // picture and group flagged selected, so count ends as the total number of pictures.
            activity.hideBatchLayout();

            for (CloudPicsVo grp : list) {
                grp.setSelModel(false);
                grp.setSelAll(true);

                ArrayList<CloudPicVo> cloudPicVos = grp.getCloudPicVos();
                for (CloudPicVo picVo : cloudPicVos) {
                    picVo.setSel(true);
                    picVo.setShowChk(false);
                    count++;
                }
            }

        } else {//open selModel
            // Entering selection mode selects only the long-pressed picture; every other picture
            // gets a visible, cleared checkbox.
            activity.showBatchLayout();

            int endGrp = list.size();
            for (int i = 0; i < endGrp; i++) {
                list.get(i).setSelModel(true);
                ArrayList<CloudPicVo> cloudPicVos = list.get(i).getCloudPicVos();
                int inside = cloudPicVos.size();

                // A group starts as select-all only when it has one picture and it is the clicked
                // group. For example, a long-pressed single-picture group becomes fully selected,
                // while a three-picture group does not.
                if (inside == 1) {
                    if (i == clickedGrpPosi) {
                        list.get(i).setSelAll(true);
                    } else {
                        list.get(i).setSelAll(false);
                    }
                } else {
                    list.get(i).setSelAll(false);
                }

                if (i == clickedGrpPosi) {
                    for (int j = 0; j < inside; j++) {
                        cloudPicVos.get(j).setShowChk(true);
                        if (j == clickedPic) {
                            cloudPicVos.get(j).setSel(true);
                            count++;
                        } else {
                            cloudPicVos.get(j).setSel(false);
                        }
                    }
                } else {
                    for (CloudPicVo picVo : cloudPicVos) {
                        picVo.setShowChk(true);
                        picVo.setSel(false);
                    }
                }
            }
        }

        // count is 1 after opening and the total picture count after closing.
        activity.setSelCount(count);
        notifyDataSetChanged();
    }

    /**
     * A child calls this after it has already redrawn the picture. The method stores the flag,
     * then counts the selected pictures in this group to keep the select-all flag and the header
     * text in step without a full rebind.
     */
    public void setSelStatus(int grpPosition, int posi,boolean isSel,ViewHolder viewHolder) {
        list.get(grpPosition).getCloudPicVos().get(posi).setSel(isSel);
        ArrayList<CloudPicVo> cloudPicVos = list.get(grpPosition).getCloudPicVos();
        int count = 0;
        for (CloudPicVo c:cloudPicVos) {
            if (c.isSel()) {
                count++;
            }
        }

        // For example, selecting the last unselected picture of 4 makes count 4, so the group
        // becomes select-all and shows 取消.
        if (count == cloudPicVos.size()) {
            list.get(grpPosition).setSelAll(true);
            viewHolder.tvSel.setText("取消");
        }else {
            // Only a group that was select-all flips back, so the header text is rewritten only on
            // that transition.
            if (list.get(grpPosition).isSelAll()) {
                list.get(grpPosition).setSelAll(false);
                viewHolder.tvSel.setText("全选");
            }
        }

        int selPicCount = countSelPic();
        activity.setSelCount(selPicCount);
    }

    /**
     * Selects every picture in every group, turns on selection mode everywhere and returns the
     * picture count so the caller can show it.
     */
    public int selAllPics() {
        int count = 0;
        for (CloudPicsVo cloudPicsVo : list) {
            cloudPicsVo.setSelAll(true);
            cloudPicsVo.setSelModel(true);
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    count++;
                    picVo.setShowChk(true);
                    picVo.setSel(true);
                }
            }
        }
        notifyDataSetChanged();
        return count;
    }

    /**
     * Clears every selection but keeps selection mode and the checkboxes on.
     */
    public void unSelAllPics() {
        for (CloudPicsVo cloudPicsVo : list) {
            cloudPicsVo.setSelAll(false);
            cloudPicsVo.setSelModel(true);
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    picVo.setShowChk(true);
                    picVo.setSel(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sums the pictures across all groups, counting null lists as zero.
     */
    public int countAllPics() {
        int count = 0;
        for (CloudPicsVo cloudPicsVo : list) {
            ArrayList<CloudPicVo> apps = cloudPicsVo.getCloudPicVos();
            if (apps != null) {
                count += apps.size();
            }
        }
        return count;
    }

    /**
     * Reaches the same end state as closing selection mode through setSelModel, but without
     * calling the activity.
     */
    public void resetDefStatus() {
        for (CloudPicsVo cloudPicsVo : list) {
            cloudPicsVo.setSelModel(false);
            cloudPicsVo.setSelAll(true);

            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            for (CloudPicVo picVo : cloudPicVos) {
                picVo.setSel(true);
                picVo.setShowChk(false);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<CloudPicsVo> getList() {
        return list;
    }

    /**
     * Each name is removed in turn, then one refresh covers all of them.
     */
    public void notifyPicDelSuc(ArrayList<String> picEncodeNameList) {
        for (String s :picEncodeNameList) {
            delPicItem(s);
        }

        notifyDataSetChanged();
    }

    public void notifyPicDownloadSuc(ArrayList<String> picEncodeNameList) {
        for (String s :picEncodeNameList) {
            picDownloadSuc(s);
        }

        notifyDataSetChanged();
    }

    /**
     * Searches every group, so a name present in several groups is marked downloaded in each;
     * status 1 is the downloaded label in the child adapter.
     */
    private void picDownloadSuc(String encodeName) {
        int grpCount = list.size();
        for (int j=0;j<grpCount;j++) {
            CloudPicsVo cloudPicsVo = list.get(j);
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                int posi = findPicItemIndex(cloudPicVos,encodeName);
                if (posi>=0) {
                    cloudPicsVo.getCloudPicVos().get(posi).setDownloadStatus(1);
                }
            }
        }
    }

    /**
     * Removes the matching picture from each group, then notes groups left null or empty.
     * removeGrpIndex ends with the last such group, and that group is removed after the loop so
     * the indices used during the scan stay valid.
     */
    private void delPicItem(String encodeName) {
        int removeGrpIndex = -1;
        int grpCount = list.size();
        for (int j=0;j<grpCount;j++) {
            CloudPicsVo cloudPicsVo = list.get(j);
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                int posi = findPicItemIndex(cloudPicVos,encodeName);
                if (posi>=0) {
                    cloudPicsVo.getCloudPicVos().remove(posi);
                }
            }

            if (cloudPicVos == null){
                removeGrpIndex = j;
            } else if (cloudPicVos != null) {
                if (cloudPicVos.size() == 0) {
                    removeGrpIndex = j;
                }
            }
        }
        if (removeGrpIndex>=0) {
            list.remove(removeGrpIndex);
        }
    }

    /**
     * Single-name form of notifyPicDelSuc.
     */
    public void delPicItemSuc(String encodeName) {
        delPicItem(encodeName);
        notifyDataSetChanged();
    }

    /**
     * Returns the first index whose encoded name equals encodeName, or -1 when the list is null or
     * empty or has no match.
     */
    private int findPicItemIndex(ArrayList<CloudPicVo> picList,String encodeName) {
        if (picList == null) {
            return -1;
        }else if (picList.size()==0) {
            return -1;
        }else {
            for (int i=0;i<picList.size();i++) {
                if (picList.get(i).getPicEncodeName().equals(encodeName)) {
                    return i;
                }
            }

            return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer; a null list yields no items at all, footer included.
        return list == null ? 0 : list.size()+1;
    }

    /**
     * Holds either group-row views or footer views, and the fields of the other kind stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View vTopPadding;
        TextView tvDate;
        TextView tvWeekDay;
        TextView tvSel;
        RecyclerView rvPic;

        LinearLayout llFooter;
        ProgressBar pbLoadMore;
        TextView tvLoadMore;

        public ViewHolder(View view, int viewType) {
            super(view);
            if (viewType == NORMAL_VIEW)  {
                vTopPadding = view.findViewById(R.id.v_top_padding);
                tvDate = (TextView) view.findViewById(R.id.tv_date);
                tvWeekDay = (TextView) view.findViewById(R.id.tv_week_day);
                tvSel = (TextView) view.findViewById(R.id.tv_sel);
                rvPic = (RecyclerView) view.findViewById(R.id.rv_pic);
                // Each group's pictures are laid out in a one-column grid with no item animator,
                // sharing the adapter's decoration.
                rvPic.setLayoutManager(new GridLayoutManager(activity, 1));
                rvPic.setItemAnimator(null);
                rvPic.addItemDecoration(decoration);
            } else if (viewType == FOOT_VIEW) {
                llFooter = (LinearLayout) view;
                pbLoadMore = (ProgressBar) view.findViewById(R.id.pb_load);
                tvLoadMore = (TextView) view.findViewById(R.id.tv_load);
            }
        }
    }
}
