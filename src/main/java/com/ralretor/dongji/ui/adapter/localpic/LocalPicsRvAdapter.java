/*
 * Displays local pictures grouped by date, one row per group with a header and a nested
 * three-column grid, and keeps a two-level selection state across all groups. Each LocalPicsVo
 * group carries selModel and selAll flags, and each LocalPicVo carries showChk and sel flags. The
 * methods here change those flags directly on the shared list, and most then call
 * notifyDataSetChanged so onBindViewHolder redraws the headers from them. Each row's
 * LocalPicRvAdapter receives this adapter, the list and the holder. Totals go to the activity
 * through setSelCount. selectedFileLen is refreshed only by countAllUnUploadPics, so call it
 * before getSelectedFileLen.
 */
package com.ralretor.dongji.ui.adapter.localpic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicsVo;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;
import com.ralretor.dongji.ui.view.NoAlphaItemAnimator;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

public class LocalPicsRvAdapter extends RecyclerView.Adapter<LocalPicsRvAdapter.ViewHolder> {
    /**
     * Byte total of the selected, visible, not-uploaded picture files. It is reset and recomputed
     * only inside countAllUnUploadPics, so it is stale until that runs.
     */
    private long selectedFileLen = 0;
    private LocalPicListActivity activity;
    private ArrayList<LocalPicsVo> list;
    /**
     * A single decoration instance shared by every holder's inner grid. It is built in the
     * constructor because the ViewHolder constructor reads it.
     */
    private GridSpacingItemDecoration decoration;

    public LocalPicsRvAdapter(LocalPicListActivity activity, ArrayList<LocalPicsVo> list) {
        this.activity = activity;
        this.list = list;
        decoration = new GridSpacingItemDecoration(3, 6, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_local_pics, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int grpPosi) {
        // All header values are read from the group at grpPosi on each bind. Every view state is
        // set in both branches below because holders are recycled between groups.
        String dateStr = list.get(grpPosi).getDate();
        String weekDay = list.get(grpPosi).getWeekDay();
        ArrayList<LocalPicVo> localPicVos = list.get(grpPosi).getLocalPicVos();
        boolean showBkBtn = list.get(grpPosi).isShowBkBtn();
        boolean isAllPicBackuped = isAllPicBackuped(localPicVos);

        // A fresh inner adapter is built on every bind and given grpPosi and this holder, so its
        // callbacks reach the right group and header.
        LocalPicRvAdapter adapter = new LocalPicRvAdapter(list, this, activity, grpPosi, localPicVos, holder);
        adapter.setHasStableIds(true);
        String displayDateStr = TimeUtil.formatLocalFileDate(dateStr);
        holder.tvDate.setText(displayDateStr);
        holder.tvWeekDay.setText(weekDay);
        holder.rvPic.setAdapter(adapter);

        boolean selModel = list.get(grpPosi).isSelModel();
        boolean selAll = list.get(grpPosi).isSelAll();

        // A fully uploaded group is drawn as out of selection mode. Only these local copies are
        // cleared; the stored flags in the list stay unchanged.
        if (isAllPicBackuped) {
            selModel = false;
            selAll = false;
        }

        // In selection mode the header shows the select toggle and hides upload. Outside it,
        // upload appears only when the group's showBkBtn flag is set.
        if (selModel) {
            holder.tvSel.setVisibility(View.VISIBLE);
            holder.tvUpload.setVisibility(View.GONE);
            if (selAll) {
                holder.tvSel.setText("取消");
            } else {
                holder.tvSel.setText("全选");
            }
        } else {
            holder.tvSel.setVisibility(View.GONE);
            if (showBkBtn) {
                holder.tvUpload.setVisibility(View.VISIBLE);
            } else {
                holder.tvUpload.setVisibility(View.GONE);
            }
        }

        holder.tvSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag at click time rather than the value captured at bind,
                // which the uploaded-group override above may have cleared.
                boolean selAll = list.get(grpPosi).isSelAll();
                if (selAll) {
                    cancelSelAll(grpPosi);
                } else {
                    selAll(grpPosi);
                }
            }
        });

        holder.tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelModel(grpPosi);
            }
        });

        // A fully uploaded group gets a disabled gray 60dp upload label and the backed-up badge.
        // Any other group gets an enabled blue 40dp label with the badge hidden.
        if (isAllPicBackuped) {
            holder.tvUpload.setEnabled(false);
            holder.tvUpload.setText("已上传");
            holder.tvUpload.setTextColor(activity.getResources().getColor(R.color.txt_gray));
            ViewGroup.LayoutParams layoutParams = holder.tvUpload.getLayoutParams();
            layoutParams.width = DeviceUtil.dp2px(activity, 60);
            holder.tvUpload.setLayoutParams(layoutParams);
            holder.ivBackuped.setVisibility(View.VISIBLE);
        } else {
            holder.tvUpload.setEnabled(true);
            holder.tvUpload.setText("上传");
            holder.tvUpload.setTextColor(activity.getResources().getColor(R.color.blue));
            ViewGroup.LayoutParams layoutParams = holder.tvUpload.getLayoutParams();
            layoutParams.width = DeviceUtil.dp2px(activity, 40);
            holder.tvUpload.setLayoutParams(layoutParams);
            holder.ivBackuped.setVisibility(View.GONE);
        }

    }

    public long getSelectedFileLen() {
        return selectedFileLen;
    }

    /**
     * Toggles selection mode from a tapped picture. While the activity is refreshing it only shows
     * a toast. Leaving selection mode restores every picture to selected with hidden checkboxes,
     * and selCount counts all of them. Entering it shows checkboxes everywhere and selects only
     * picture picPosi of groupPosi. For example, a tap on picture 1 of a three-picture group 0
     * leaves sel as [false, true, false] and selCount as 1.
     */
    public void setSelModel(int groupPosi, int picPosi, ViewHolder holder) {
        if (activity.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        int selCount = 0;

        if (list.get(groupPosi).isSelModel()) {
            activity.hideBkBtn();
            for (LocalPicsVo vo : list) {
                vo.setSelModel(false);
                vo.setSelAll(true);
                ArrayList<LocalPicVo> localPicVos = vo.getLocalPicVos();
                for (LocalPicVo localPicVo : localPicVos) {
                    selCount += 1;
                    localPicVo.setSel(true);
                    localPicVo.setShowChk(false);
                }
            }
        } else {
            activity.showBkBtn();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).setSelModel(true);
                ArrayList<LocalPicVo> localPicVos = list.get(i).getLocalPicVos();

                // A one-picture group starts fully selected only when it is the tapped group,
                // since its single picture is the one being selected.
                if (localPicVos.size() == 1) {
                    if (i == groupPosi) {
                        list.get(i).setSelAll(true);
                    } else {
                        list.get(i).setSelAll(false);
                    }
                } else {
                    list.get(i).setSelAll(false);
                }

                if (i == groupPosi) {
                    int picSize = localPicVos.size();
                    for (int j = 0; j < picSize; j++) {
                        localPicVos.get(j).setShowChk(true);
                        if (j == picPosi) {
                            localPicVos.get(j).setSel(true);
                            selCount += 1;
                        } else {
                            localPicVos.get(j).setSel(false);
                        }
                    }
                } else {
                    for (LocalPicVo localPicVo : localPicVos) {
                        localPicVo.setShowChk(true);
                        localPicVo.setSel(false);
                    }
                }
            }

        }

        // Recomputes the tapped group's header toggle. Selected pictures are compared with the
        // count of not-uploaded ones, and equality marks the group fully selected. For example, 4
        // pictures with 1 uploaded and 3 selected gives 3 == 3.
        ArrayList<LocalPicVo> localPicVos = list.get(groupPosi).getLocalPicVos();

        int selPicCount = 0;
        for (LocalPicVo localPicVo : localPicVos) {
            if (localPicVo.isSel()) {
                selPicCount++;
            }
        }

        if (selPicCount == countUnloadPic(localPicVos)) {
            list.get(groupPosi).setSelAll(true);
            holder.tvSel.setText("取消");
        } else {
            list.get(groupPosi).setSelAll(false);
            holder.tvSel.setText("全选");
        }

        // The boolean passed with the count is true only when at least one picture is counted.
        if (selCount > 0) {
            activity.setSelCount(selCount, true);
        } else {
            activity.setSelCount(selCount, false);
        }
        notifyDataSetChanged();
    }

    // Counts pictures whose upload status is not 1 (not yet uploaded)
    private int countUnloadPic(ArrayList<LocalPicVo> list) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (LocalPicVo localPicVo : list) {
            if (localPicVo.getUploadStatus() != 1) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Returns every group to the non-selection state, like the exit branch of setSelModel, but
     * without calling hideBkBtn or setSelCount on the activity.
     */
    public void resetData() {
        for (LocalPicsVo vo : list) {
            vo.setSelAll(true);
            vo.setSelModel(false);
            ArrayList<LocalPicVo> localPicVos = vo.getLocalPicVos();
            for (LocalPicVo localPicVo : localPicVos) {
                localPicVo.setShowChk(false);
                localPicVo.setSel(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles selection mode from a group's upload button. It uses the same exit branch as the
     * picture-tap version, but on entry no picture is preselected, except in one case below.
     */
    private void setSelModel(int groupPosi) {
        if (activity.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }
        int selCount = 0;

        if (list.get(groupPosi).isSelModel()) {
            activity.hideBkBtn();
            for (LocalPicsVo vo : list) {
                vo.setSelModel(false);
                vo.setSelAll(true);
                ArrayList<LocalPicVo> localPicVos = vo.getLocalPicVos();
                for (LocalPicVo localPicVo : localPicVos) {
                    selCount += 1;
                    localPicVo.setSel(true);
                    localPicVo.setShowChk(false);
                }
            }
        } else {
            activity.showBkBtn();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).setSelAll(false);
                ArrayList<LocalPicVo> localPicVos = list.get(i).getLocalPicVos();

                list.get(i).setSelModel(true);
                // Only when the clicked group holds exactly one picture is that picture
                // preselected, so selCount is 1 there and 0 otherwise.
                if (groupPosi == i && localPicVos.size() == 1) {
                    localPicVos.get(0).setShowChk(true);
                    localPicVos.get(0).setSel(true);
                    list.get(i).setSelAll(true);
                    selCount += 1;
                } else {
                    for (LocalPicVo localPicVo : localPicVos) {
                        localPicVo.setShowChk(true);
                        localPicVo.setSel(false);
                    }
                    list.get(i).setSelAll(false);
                }
            }

        }

        // No header text is recomputed here; notifyDataSetChanged redraws it from the stored
        // flags.
        if (selCount > 0) {
            activity.setSelCount(selCount, true);
        } else {
            activity.setSelCount(selCount, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only for a non-empty list in which every picture has status 1. A null or empty
     * group returns false, so it is drawn as not uploaded.
     */
    private boolean isAllPicBackuped(ArrayList<LocalPicVo> list) {
        if (list == null) {
            return false;
        }
        int size = list.size();
        if (size == 0) {
            return false;
        }
        int count = 0;
        for (LocalPicVo localPicVo : list) {
            if (localPicVo.getUploadStatus() == 1) {
                count++;
            }
        }
        if (count == size) {
            return true;
        }
        return false;
    }

    /**
     * Marks every picture in the group selected, uploaded ones included. The count sent to the
     * activity comes from countSelPic, which skips uploaded pictures.
     */
    private void selAll(int groupPosi) {
        list.get(groupPosi).setSelAll(true);
        ArrayList<LocalPicVo> localPicVos = list.get(groupPosi).getLocalPicVos();
        for (LocalPicVo localPicVo : localPicVos) {
            localPicVo.setSel(true);
            localPicVo.setShowChk(true);
        }

        notifyDataSetChanged();

        int selCount = countSelPic();
        activity.setSelCount(selCount, true);
    }

    /**
     * Clears the group's selection but leaves the checkboxes shown, so the group stays in
     * selection mode.
     */
    private void cancelSelAll(int groupPosi) {
        list.get(groupPosi).setSelAll(false);
        ArrayList<LocalPicVo> localPicVos = list.get(groupPosi).getLocalPicVos();
        for (LocalPicVo localPicVo : localPicVos) {
            localPicVo.setSel(false);
            localPicVo.setShowChk(true);
        }

        notifyDataSetChanged();

        int selCount = countSelPic();
        if (selCount > 0) {
            activity.setSelCount(selCount, true);
        } else {
            activity.setSelCount(selCount, false);
        }
    }

    /**
     * Handles one checkbox change. It updates that picture, sets the header toggle text through
     * the holder directly without notifying, and then reports the total across all groups, using
     * isChecked as the flag.
     */
    public void setSelStatus(int groupPosi, int picPosi, boolean isChecked, ViewHolder holder) {
        list.get(groupPosi).getLocalPicVos().get(picPosi).setSel(isChecked);
        ArrayList<LocalPicVo> localPicVos = list.get(groupPosi).getLocalPicVos();

        int selPicCount = 0;
        for (LocalPicVo localPicVo : localPicVos) {
            if (localPicVo.isSel()) {
                selPicCount++;
            }
        }

        if (selPicCount == countUnloadPic(localPicVos)) {
            list.get(groupPosi).setSelAll(true);
            holder.tvSel.setText("取消");
        } else {
            list.get(groupPosi).setSelAll(false);
            holder.tvSel.setText("全选");
        }

        int selCount = countSelPic();

        activity.setSelCount(selCount, isChecked);
    }

    /**
     * Counts selected pictures across all groups, skipping status 1 and any null picture list.
     */
    public int countSelPic() {
        int selCount = 0;
        ArrayList<LocalPicVo> picList = null;

        for (LocalPicsVo vo : list) {
            picList = vo.getLocalPicVos();
            if (picList != null) {
                for (LocalPicVo localPicVo : picList) {
                    if (localPicVo.isSel()) {
                        if (localPicVo.getUploadStatus() == 1) {
                            continue;
                        }
                        selCount++;
                    }
                }
            }
        }

        return selCount;
    }

    /**
     * Returns the number of not-uploaded pictures whether or not they are selected. As a side
     * effect it sums the on-disk lengths of those that are both checked and showing a checkbox.
     * Paths that do not exist or are not regular files add nothing.
     */
    public int countAllUnUploadPics() {
        selectedFileLen = 0;
        ArrayList<LocalPicVo> picList = null;
        ArrayList<String> path = new ArrayList<>();
        int selCount = 0;

        for (LocalPicsVo vo : list) {
            picList = vo.getLocalPicVos();
            if (vo != null) {
                for (LocalPicVo localPicVo : picList) {
                    if (localPicVo.getUploadStatus() != 1) {
                        selCount += 1;

                        if (localPicVo.isShowChk() && localPicVo.isSel()) {
                            path.add(localPicVo.getPicPath());
                        }
                    }
                }
            }
        }

        if (path.size() > 0) {
            File file = null;
            for (String str : path) {
                file = new File(str);
                if (file.exists() && file.isFile()) {
                    selectedFileLen += file.length();
                }
            }
        }

        return selCount;
    }

    /**
     * Puts every group into selection mode with all pictures selected and checkboxes shown. The
     * returned count excludes uploaded pictures, although they are selected too.
     */
    public int selAllPics() {
        int selCount = 0;
        ArrayList<LocalPicVo> picList = null;

        for (LocalPicsVo vo : list) {
            vo.setSelAll(true);
            vo.setSelModel(true);
            picList = vo.getLocalPicVos();
            if (vo != null) {
                for (LocalPicVo localPicVo : picList) {
                    if (localPicVo.getUploadStatus() != 1) {
                        selCount += 1;
                    }
                    localPicVo.setShowChk(true);
                    localPicVo.setSel(true);
                }
            }
        }

        notifyDataSetChanged();

        return selCount;
    }

    /**
     * Keeps every group in selection mode but clears all picture selections.
     */
    public void unSelAllPics() {
        ArrayList<LocalPicVo> picList = null;

        for (LocalPicsVo vo : list) {
            vo.setSelAll(false);
            vo.setSelModel(true);
            picList = vo.getLocalPicVos();
            if (vo != null) {
                for (LocalPicVo localPicVo : picList) {
                    localPicVo.setShowChk(true);
                    localPicVo.setSel(false);
                }
            }
        }

        notifyDataSetChanged();
    }

    public ArrayList<LocalPicsVo> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Item ids equal positions, so an id follows a row's index, not its group.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inner class because its constructor reads the adapter's activity and shared decoration.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvWeekDay;
        TextView tvSel;
        TextView tvUpload;
        ImageView ivBackuped;
        RecyclerView rvPic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvWeekDay = itemView.findViewById(R.id.tv_week_day);
            tvSel = itemView.findViewById(R.id.tv_sel);
            tvUpload = itemView.findViewById(R.id.tv_upload);
            ivBackuped = itemView.findViewById(R.id.iv_backuped);
            rvPic = itemView.findViewById(R.id.rv_pic);
            // The layout manager, animator and decoration are set once when the holder is created,
            // not on each bind, so the decoration is never added twice to the same grid. Change
            // animations are turned off on the grid's item animator.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            rvPic.setLayoutManager(layoutManager);
            rvPic.setItemAnimator(new NoAlphaItemAnimator());
            ((SimpleItemAnimator) rvPic.getItemAnimator()).setSupportsChangeAnimations(false);
            rvPic.addItemDecoration(decoration);
        }
    }
}
