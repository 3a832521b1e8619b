/*
 * Shows the pictures of one group as thumbnails inside a row of the parent LocalPicsRvAdapter,
 * with upload-state overlays and selection checkboxes. Each bind loads the image with Glide, sets
 * the status label or backed-up flag from the picture's upload status, and draws the selected or
 * unselected look when checkboxes are showing. Checkbox taps and long presses go up to the parent
 * adapter with this group's position and the parent's ViewHolder, so the parent can track
 * selection across groups. A thumbnail tap flattens every group into one list, stores it in
 * CustomApp and opens LocalPicDetailActivity at the tapped picture's index.
 */
package com.ralretor.dongji.ui.adapter.localpic;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicsVo;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicDetailActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;

import java.util.ArrayList;

public class LocalPicRvAdapter extends RecyclerView.Adapter<LocalPicRvAdapter.ViewHolder> {

    private LocalPicListActivity activity;
    private ArrayList<LocalPicVo> list;
    /**
     * Holds all groups and is read only to build the flat list for the detail screen; list holds
     * just this group's pictures.
     */
    private ArrayList<LocalPicsVo> localPicsVos;
    /**
     * This group's index in the parent adapter, sent with every selection call together with the
     * picture's position inside the group.
     */
    private int grpPosition;
    private LocalPicsRvAdapter localPicsRvAdapter;
    /**
     * The parent row that hosts this adapter, handed back to the parent on every selection change.
     */
    private LocalPicsRvAdapter.ViewHolder parentHolder;
    private int whiteColorResId;
    private int redColorResId;

    public LocalPicRvAdapter(ArrayList<LocalPicsVo> localPicsVos,
                             LocalPicsRvAdapter localPicsRvAdapter,
                             LocalPicListActivity activity,
                             int grpPosition, ArrayList<LocalPicVo> list
            , LocalPicsRvAdapter.ViewHolder parentHolder) {
        this.localPicsVos = localPicsVos;
        this.localPicsRvAdapter = localPicsRvAdapter;
        this.activity = activity;
        this.grpPosition = grpPosition;
        this.list = list;
        this.parentHolder = parentHolder;
        // These hold resolved color values for setTextColor, not resource ids.
        whiteColorResId = activity.getResources().getColor(R.color.white);
        redColorResId = activity.getResources().getColor(R.color.red);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_local_pic, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int posi) {
        final String picPath = list.get(posi).getPicPath();
        // Starts from the stored flag, but status 1 below forces it off, so a backed-up picture
        // never shows a checkbox even in selection mode.
        boolean chkVisiable = list.get(posi).isShowChk();
        int uploadStatus = list.get(posi).getUploadStatus();
        // Status 0 hides both overlays, 1 shows only the backed-up flag, and 2 to 4 show a label:
        // white for uploading and waiting, red for failure. Other values leave the overlays as the
        // recycled row had them.
        switch (uploadStatus) {
            case 1:
                holder.ivBackupedFlag.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setVisibility(View.GONE);
                chkVisiable = false;
                break;
            case 2:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.uploading);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                break;
            case 3:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.waiting);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                break;
            case 4:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_fail);
                holder.tvUploadStatus.setTextColor(redColorResId);
                break;
            case 0:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.GONE);
                break;
        }
        final boolean finalChkVisiable = chkVisiable;
        // Calling Glide into on a reused view replaces the load started for that view's previous
        // item.
        Glide
                .with(activity)
                .load(picPath)
                .into(holder.ivPic);
        // The selected look is 12-pixel padding on a dark gray background plus the selection flag.
        // Both other branches reset padding, background and flag, so a recycled row does not keep
        // the selected look.
        if (finalChkVisiable) {
            holder.ivChk.setVisibility(View.VISIBLE);
            if (list.get(posi).isSel()) {
                holder.ivChk.setImageResource(R.drawable.checkbox_on);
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
            holder.ivChk.setVisibility(View.GONE);
            holder.ivPic.setPadding(0, 0, 0, 0);
            holder.ivPic.setBackgroundResource(R.color.white);
            holder.ivSelFlag.setVisibility(View.GONE);
        }

        // Redraws this row at once and reports the new state to the parent. The state is read from
        // the list on each tap, e.g. isSel false draws checkbox_on and calls
        // setSelStatus(grpPosition, posi, true, parentHolder). Backed-up pictures with status 1
        // ignore the tap.
        holder.ivChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(posi).getUploadStatus() != 1) {
                    if (list.get(posi).isSel()) {
                        holder.ivChk.setImageResource(R.drawable.checkbox_off);
                        holder.ivPic.setPadding(0, 0, 0, 0);
                        holder.ivPic.setBackgroundResource(R.color.white);
                        localPicsRvAdapter.setSelStatus(grpPosition, posi, false, parentHolder);
                        holder.ivSelFlag.setVisibility(View.GONE);
                    } else {
                        holder.ivChk.setImageResource(R.drawable.checkbox_on);
                        holder.ivPic.setPadding(12, 12, 12, 12);
                        holder.ivPic.setBackgroundResource(R.color.gray_dark);
                        localPicsRvAdapter.setSelStatus(grpPosition, posi, true, parentHolder);
                        holder.ivSelFlag.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The detail screen gets the pictures of all groups, so the starting index is found by
        // path in the flat list rather than taken from posi; findIndex gives -1 if the path is not
        // there.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalPicDetailActivity.class);
                ArrayList<LocalPicVo> list = pickAllPics();
                CustomApp.getInstance().setLocalPics(list);
                int index = findIndex(picPath, list);
                intent.putExtra("index", index);
                activity.startActivity(intent);
            }
        });

        holder.ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Backed-up pictures cannot start selection; for the others the parent's
                // setSelModel gets this position. Returning true stops the same press from also
                // opening the detail screen.
                if (list.get(posi).getUploadStatus() != 1) {
                    localPicsRvAdapter.setSelModel(grpPosition, posi, parentHolder);
                }
                return true;
            }
        });

    }

    /**
     * Scans in order for an exact path match and returns the first one, or -1 for a null list or
     * no match; e.g. paths a, b, c with picPath b give 1.
     */
    private int findIndex(String picPath, ArrayList<LocalPicVo> list) {
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (list.get(i).getPicPath().equals(picPath)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Joins the groups in order, so a picture's flat index is the sizes of the earlier groups plus
     * its own position; e.g. groups of 3 and 5 put the second group's item 2 at index 5. With no
     * groups the result is empty.
     */
    private ArrayList<LocalPicVo> pickAllPics() {
        ArrayList<LocalPicVo> list = new ArrayList<>();
        if (localPicsVos != null && localPicsVos.size() > 0) {
            for (LocalPicsVo vo : localPicsVos) {
                list.addAll(vo.getLocalPicVos());
            }
        }
        return list;
    }


    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, not something tied to the picture.
        return position;
    }

    /**
     * Finds each child view once per inflated cell, so later binds do not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        ImageView ivChk;
        ImageView ivBackupedFlag;
        ImageView ivSelFlag;
        TextView tvUploadStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivChk = (ImageView) itemView.findViewById(R.id.iv_chk);
            ivBackupedFlag = (ImageView) itemView.findViewById(R.id.iv_backuped_flag);
            ivSelFlag = (ImageView) itemView.findViewById(R.id.iv_sel_flag);
            tvUploadStatus = (TextView) itemView.findViewById(R.id.tv_upload_status);
        }
    }
}
