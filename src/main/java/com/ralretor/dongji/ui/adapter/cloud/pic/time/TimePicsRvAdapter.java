/*
 * Shows a vertical list of dated picture groups, each bound to a nested three-column grid backed
 * by TimePicRvAdapter, with one footer row at the end that reports load-more state. Selection
 * state lives on the shared CloudPicsVo list itself: each group has select-mode and all-selected
 * flags, and each picture has selected and show-checkbox flags. After most selection changes, the
 * whole list is scanned again and the selected-picture total is pushed to the fragment with
 * setSelCount. Delete and download results arrive as lists of encoded names, are matched in every
 * group, and are followed by one full refresh. Each child grid adapter receives this adapter, the
 * fragment, its group position, its holder and request headers that are built once.
 */
package com.ralretor.dongji.ui.adapter.cloud.pic.time;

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
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.ui.frgmt.album.TimeFrgmt;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class TimePicsRvAdapter extends RecyclerView.Adapter<TimePicsRvAdapter.ViewHolder> {

    /**
     * Owned by the caller and changed in place here (flags and deletions), so the caller's list
     * and this adapter always see the same data.
     */
    private ArrayList<CloudPicsVo> list;
    private TimeFrgmt fragment;
    /**
     * Path under external storage, built once and handed to every child grid adapter.
     */
    private String targetDir;
    /**
     * One decoration instance is shared by every nested grid; it is added once per holder in the
     * ViewHolder constructor, not on bind.
     */
    private GridSpacingItemDecoration decoration;
    private final int NORMAL_VIEW = 0;
    private final int FOOT_VIEW = 1;
    /**
     * Headers carrying the user id and an MD5 of the user key, built once in the constructor and
     * reused for every group's child adapter.
     */
    private LazyHeaders lazyHeaders;
    /**
     * Controls only the footer text and spinner; the setter does not notify, so the caller must
     * refresh for the footer to change.
     */
    private boolean isLoadCompleted = false;

    /**
     * Takes effect the next time the footer row is bound.
     */
    public void setLoadCompleted(boolean loadCompleted) {
        isLoadCompleted = loadCompleted;
    }

    public TimePicsRvAdapter(TimeFrgmt fragment, ArrayList<CloudPicsVo> list) {
        this.fragment = fragment;
        this.list = list;
        targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/tmp/cache/pic/";
        decoration = new GridSpacingItemDecoration(3, 6, false);
        String md5Token = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        String userId = CacheInfoTool.pickUserId();
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", md5Token)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == NORMAL_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cloud_pics, parent, false);
        } else if (viewType == FOOT_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_rv, parent, false);
        }
        return new ViewHolder(view, viewType);
    }

    /**
     * The last position is always the footer. For example, 3 groups give 4 items and position 3 is
     * the footer; an empty group list gives one item, position 0, which is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int grpPosi) {
        if (getItemViewType(grpPosi) == NORMAL_VIEW) {
            // The top padding view is shown only for the first group.
            if (grpPosi == 0) {
                holder.vTopPadding.setVisibility(View.VISIBLE);
            } else {
                holder.vTopPadding.setVisibility(View.GONE);
            }
            String picsDate = list.get(grpPosi).getDate();
            String weekDay = list.get(grpPosi).getWeekDay();
            ArrayList<CloudPicVo> cloudPicVos = list.get(grpPosi).getCloudPicVos();
            // A new child adapter is created on every bind, so a recycled holder's grid always
            // reflects the current group's pictures and its position.
            TimePicRvAdapter picRvAdapter = new TimePicRvAdapter(lazyHeaders, this, fragment, grpPosi, cloudPicVos, targetDir, holder);
            picsDate = TimeUtil.formatDateAutoRemoveCurYear(picsDate);
            holder.tvDate.setText(picsDate);
            holder.tvWeekDay.setText(weekDay);
            holder.rvPic.setAdapter(picRvAdapter);

            // The corner label appears only in select mode and shows cancel when the group is
            // fully selected, otherwise select-all.
            boolean isSelModel = list.get(grpPosi).isSelModel();
            boolean isSelAll = list.get(grpPosi).isSelAll();
            if (isSelModel) {
                holder.tvSel.setVisibility(View.VISIBLE);
                if (isSelAll) {
                    holder.tvSel.setText("取消");
                } else {
                    holder.tvSel.setText("全选");
                }
            } else {
                holder.tvSel.setVisibility(View.GONE);
            }
            holder.tvSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is read from the list at click time, not when bound, so a label
                    // changed by setSelStatus without a rebind still toggles correctly.
                    if (list.get(grpPosi).isSelAll()) {
                        cancelSelAll(grpPosi);
                    } else {
                        selAll(grpPosi);
                    }
                }
            });
        } else {
            if (getItemViewType(grpPosi) == FOOT_VIEW) {
                if (isLoadCompleted) {
                    holder.pbLoadMore.setVisibility(View.GONE);
                    holder.tvLoadMore.setText("加载完毕");
                } else {
                    holder.pbLoadMore.setVisibility(View.VISIBLE);
                    holder.tvLoadMore.setText("正在加载...");
                }

            }
        }
    }

    /**
     * Selects every picture in one group, keeps checkboxes visible, redraws, and then reports the
     * total selected across all groups.
     */
    private void selAll(int grpPosi) {
        int selCount = 0;
        list.get(grpPosi).setSelAll(true);
        ArrayList<CloudPicVo> cloudPicVos = list.get(grpPosi).getCloudPicVos();
        for (CloudPicVo picVo : cloudPicVos) {
            picVo.setSel(true);
            picVo.setShowChk(true);
        }
        notifyDataSetChanged();
        selCount = countSelPic();
        fragment.setSelCount(selCount);
    }

    /**
     * Clears every picture in one group but leaves checkboxes visible, so select mode stays on.
     */
    private void cancelSelAll(int grpPosi) {
        int selCount = 0;
        list.get(grpPosi).setSelAll(false);
        ArrayList<CloudPicVo> cloudPicVos = list.get(grpPosi).getCloudPicVos();
        for (CloudPicVo picVo : cloudPicVos) {
            picVo.setSel(false);
            picVo.setShowChk(true);
        }
        notifyDataSetChanged();
        selCount = countSelPic();
        fragment.setSelCount(selCount);
    }

    /**
     * Counts selected pictures in all groups and skips groups with a null picture list.
     */
    public int countSelPic() {
        int selCount = 0;
        for (CloudPicsVo cloudPicsVo : list) {
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    if (picVo.isSel()) {
                        selCount += 1;
                    }
                }
            }
        }
        return selCount;
    }

    /**
     * Toggles select mode for the whole list. It is ignored with a toast while the fragment is
     * refreshing. Leaving select mode restores the default state (all flags selected, checkboxes
     * hidden) and reports the full picture count. Entering it selects only the tapped picture.
     */
    public void setSelModel(int groupPosi, int picPosi) {
        if (fragment.isRefreshing()) {
            Toaster.show(fragment.getActivity(), R.string.data_syncing);
            return;
        }
        int selCount = 0;
        // The tapped group's flag decides the direction for every group, because all groups enter
        // and leave select mode together.
        if (list.get(groupPosi).isSelModel()) {
            // Exit path: all pictures become selected with checkboxes hidden, and selCount ends as
            // the total number of pictures.
            fragment.hideBatchLayout();
            for (CloudPicsVo cloudPicsVo : list) {
                cloudPicsVo.setSelModel(false);
                cloudPicsVo.setSelAll(true);
                ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
                for (CloudPicVo picVo : cloudPicVos) {
                    selCount += 1;
                    picVo.setSel(true);
                    picVo.setShowChk(false);
                }
            }
        } else {
            fragment.showBatchLayout();
            int picsCount = list.size();
            for (int i = 0; i < picsCount; i++) {
                list.get(i).setSelModel(true);
                ArrayList<CloudPicVo> cloudPicVos = list.get(i).getCloudPicVos();
                // One selected picture is the whole group only when the group has exactly one
                // picture. For example, tapping the only picture in group 2 marks group 2
                // all-selected, while the other groups are not.
                if (cloudPicVos.size() == 1) {
                    if (i == groupPosi) {
                        list.get(i).setSelAll(true);
                    } else {
                        list.get(i).setSelAll(false);
                    }
                } else {
                    list.get(i).setSelAll(false);
                }
                // Only picture picPosi in the tapped group starts selected, so selCount is 1 if
                // picPosi is in range.
                if (i == groupPosi) {
                    int picCount = cloudPicVos.size();
                    for (int j = 0; j < picCount; j++) {
                        cloudPicVos.get(j).setShowChk(true);
                        if (j == picPosi) {
                            cloudPicVos.get(j).setSel(true);
                            selCount += 1;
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
        fragment.setSelCount(selCount);
        notifyDataSetChanged();
    }

    /**
     * Updates one picture and then fixes the group label directly on the given holder without
     * notifying, which avoids rebuilding the child grid.
     */
    public void setSelStatus(int grpPosi, int picPosi, boolean isSel, ViewHolder holder) {
        list.get(grpPosi).getCloudPicVos().get(picPosi).setSel(isSel);
        ArrayList<CloudPicVo> cloudPicVos = list.get(grpPosi).getCloudPicVos();
        int selCount = 0;
        for (CloudPicVo picVo : cloudPicVos) {
            if (picVo.isSel()) {
                selCount += 1;
            }
        }
        // The label switches to cancel once every picture in the group is selected. It switches
        // back to select-all only when the group was marked all-selected, so an unchanged label is
        // not rewritten.
        if (selCount == cloudPicVos.size()) {
            list.get(grpPosi).setSelAll(true);
            holder.tvSel.setText("取消");
        } else {
            if (list.get(grpPosi).isSelAll()) {
                list.get(grpPosi).setSelAll(false);
                holder.tvSel.setText("全选");
            }
        }
        // The group-local count above is replaced by the count across all groups before it is
        // reported.
        selCount = countSelPic();
        fragment.setSelCount(selCount);
    }

    /**
     * Puts every group in select mode with all pictures selected, and returns the number of
     * pictures it marked, skipping null lists.
     */
    public int selAllPics() {
        int totalCount = 0;
        for (CloudPicsVo cloudPicsVo : list) {
            cloudPicsVo.setSelAll(true);
            cloudPicsVo.setSelModel(true);
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                for (CloudPicVo picVo : cloudPicVos) {
                    totalCount += 1;
                    picVo.setShowChk(true);
                    picVo.setSel(true);
                }
            }
        }
        notifyDataSetChanged();
        return totalCount;
    }

    /**
     * Clears all selections but keeps select mode and checkboxes on.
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
     * Counts all pictures, treating a null group list as zero.
     */
    public int countAllPics() {
        int totalCount = 0;
        for (CloudPicsVo cloudPicsVo : list) {
            ArrayList<CloudPicVo> cloudPicVos = cloudPicsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                totalCount += cloudPicVos.size();
            }
        }
        return totalCount;
    }

    /**
     * Returns to the non-select default: every picture is flagged selected with its checkbox
     * hidden. Unlike the exit path of setSelModel, this does not hide the batch layout or report a
     * count.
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

    /**
     * Applies each deletion to the data first and refreshes once at the end.
     */
    public void notifyPicDelSuc(ArrayList<String> picEncodeNames) {
        for (String encodeName : picEncodeNames) {
            delPicItem(encodeName);
        }
        notifyDataSetChanged();
    }

    public void notifyPicDownloadSuc(ArrayList<String> picEncodeNames) {
        for (String encodeName : picEncodeNames) {
            picDownloadSuc(encodeName);
        }
        notifyDataSetChanged();
    }

    /**
     * Searches every group and, in each group that has a match, flags the first picture with that
     * name as downloaded (status 1).
     */
    private void picDownloadSuc(String picEncodeName) {
        int grpCount = list.size();
        for (int i = 0; i < grpCount; i++) {
            CloudPicsVo picsVo = list.get(i);
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                int picItemIndex = findPicItemIndex(cloudPicVos, picEncodeName);
                if (picItemIndex >= 0) {
                    picsVo.getCloudPicVos().get(picItemIndex).setDownloadStatus(1);
                }
            }
        }
    }


    /**
     * Removes the first picture with the given name from each group. During the same pass it
     * records the index of a group whose list is null or now empty, and after the loop it removes
     * the group at the last index recorded, if any.
     */
    private void delPicItem(String picEncodeName) {
        int grpCount = list.size();
        int delGrpPosition = -1;
        for (int i = 0; i < grpCount; i++) {
            CloudPicsVo picsVo = list.get(i);
            ArrayList<CloudPicVo> cloudPicVos = picsVo.getCloudPicVos();
            if (cloudPicVos != null) {
                int picItemIndex = findPicItemIndex(cloudPicVos, picEncodeName);
                if (picItemIndex >= 0) {
                    picsVo.getCloudPicVos().remove(picItemIndex);
                }
            }
            if (cloudPicVos == null) {
                delGrpPosition = i;
            } else {
                if (cloudPicVos != null && cloudPicVos.size() == 0) {
                    delGrpPosition = i;
                }
            }
        }
        if (delGrpPosition >= 0) {
            list.remove(delGrpPosition);
        }
    }

    /**
     * Single-name form of notifyPicDelSuc, with its own refresh.
     */
    public void delPicItemSuc(String picEncodeName) {
        delPicItem(picEncodeName);
        notifyDataSetChanged();
    }


    /**
     * Returns the index of the first picture whose encoded name equals the given one, or -1 for a
     * null or empty list, a null name, or no match.
     */
    private int findPicItemIndex(ArrayList<CloudPicVo> cloudPicVos, String picEncodeName) {
        if (cloudPicVos == null) {
            return -1;
        }
        if (cloudPicVos.size() == 0) {
            return -1;
        }
        if (picEncodeName == null) {
            return -1;
        }
        for (int i = 0; i < cloudPicVos.size(); i++) {
            String encodeName = cloudPicVos.get(i).getPicEncodeName();
            if (encodeName != null && encodeName.equals(picEncodeName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer; a null list yields no rows at all, not even the footer.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the fields for its view type are set; the footer fields are null in group holders, and
     * the group fields are null in footer holders.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View vTopPadding;
        TextView tvDate;
        TextView tvWeekDay;
        RecyclerView rvPic;
        TextView tvSel;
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
                // The three-column grid, the removed animator and the shared decoration are set
                // once per created holder; adding the decoration on bind would stack it on reused
                // holders.
                rvPic.setLayoutManager(new GridLayoutManager(TimePicsRvAdapter.this.fragment.getContext(), 3));
                rvPic.setItemAnimator(null);
                rvPic.addItemDecoration(decoration);
            } else if (viewType == FOOT_VIEW) {
                llFooter = (LinearLayout) itemView;
                pbLoadMore = itemView.findViewById(R.id.pb_load);
                tvLoadMore = itemView.findViewById(R.id.tv_load);
            }


        }
    }
}
