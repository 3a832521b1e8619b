/*
 * Fills item_rv_local_file rows from the OtherDocFragment's list of LocalDocFileVo. Each row shows
 * the name, the path and an icon chosen from the lowercased path. The integer upload status (0 not
 * uploaded, 1 done, 2 uploading, 3 waiting, 4 failed) picks which views are visible. Status 0
 * additionally switches between selection mode, which shows the checkbox, and normal mode, which
 * shows the upload button and its background. A tap either toggles selection through the fragment
 * or opens the file with FileBrowser. A long press enters or leaves selection mode, and the upload
 * controls ask the fragment to select the item. The fragment holds the selection logic, and this
 * adapter only reports positions and desired states to it.
 */
package com.ralretor.dongji.ui.adapter.localdoc;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.bean.vo.localdoc.LocalDocFileVo;
import com.ralretor.dongji.ui.frgmt.localdoc.OtherDocFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class LocalOtherDocFileListAdapter extends RecyclerView.Adapter<LocalOtherDocFileListAdapter.ViewHolder> {

    private ArrayList<LocalDocFileVo> list;

    private OtherDocFragment fragment;
    /**
     * This is a resolved color integer, not a resource id, because it is fed directly into
     * setTextColor.
     */
    private int whiteColorResId; // 白色
    private int redColorResId; // 红色

    public LocalOtherDocFileListAdapter(OtherDocFragment fragment, ArrayList<LocalDocFileVo> list) {
        this.fragment = fragment;
        this.list = list;

        // Resolving the colors once here spares each bind a resource lookup, but it requires the
        // fragment to be attached when the adapter is built.
        whiteColorResId = fragment.getResources().getColor(R.color.white);
        redColorResId = fragment.getResources().getColor(R.color.red);
    }

    @Override
    public LocalOtherDocFileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false so the RecyclerView itself adds it and the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_local_file, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The background is set at creation rather than at bind because it depends only on the
        // system version: ripple from Lollipop on, the selector drawable before that.
        if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundResource(R.drawable.ripple_bg_white);
        } else {
            view.setBackgroundResource(R.drawable.sel_item);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(LocalOtherDocFileListAdapter.ViewHolder holder, final int posi) {
        // The item is fetched by position several times below; the list must not shrink between
        // notification and bind, or get(posi) throws.
        String fileName = list.get(posi).getFileName();
        final String filePath = list.get(posi).getFilePath();
        holder.tvName.setText(fileName);
        holder.tvPath.setText(filePath);

        // The lowercased path picks the icon. browseDoc opens the original path.
        final String tmpPath = filePath.toLowerCase();
        int icResId = FileTypeUtil.parseDocFileFormat(tmpPath);
        holder.ivIcon.setImageResource(icResId);

        // These are captured as finals for the anonymous listeners, which freezes them at their
        // values from this bind.
        final boolean isShowChk = list.get(posi).isShowChk();
        final boolean isSel = list.get(posi).isSel();
        int uploadStatus = list.get(posi).getUploadStatus();
        // Every branch writes each status view it cares about, because a recycled holder may still
        // show another status; unlisted values leave the views untouched.
        switch (uploadStatus) {
            case 0: // 未上传
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.GONE);

                // Selection mode swaps the upload button and its background for the checkbox, so a
                // row never shows both.
                if (isShowChk) {
                    holder.ivChk.setVisibility(View.VISIBLE);
                    holder.btnUpload.setVisibility(View.GONE);
                    holder.rlBk.setVisibility(View.GONE);
                } else {
                    holder.ivChk.setVisibility(View.GONE);
                    holder.btnUpload.setVisibility(View.VISIBLE);
                    holder.rlBk.setVisibility(View.VISIBLE);
                }
                // The checkbox drawable is updated on every status-0 bind, even in normal mode
                // where the checkbox stays hidden.
                if (isSel) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
                } else {
                    holder.ivChk.setImageResource(R.drawable.checkbox_off);
                }
                break;
            case 1: // 成功
                // An uploaded file shows only the backed-up flag; the status text, button and
                // checkbox are all hidden.
                holder.ivBackupedFlag.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setVisibility(View.GONE);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 2: // 上传中
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.uploading);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 3: // 等待上传
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.waiting);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 4: // 失败
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_fail);
                // Red marks failure; the uploading and waiting labels both use white.
                holder.tvUploadStatus.setTextColor(redColorResId);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Because isShowChk and isSel are the bind-time copies, a tap on a row that has
                // not been rebound since its item changed acts on the old state, e.g. it may send
                // true for an item that is already selected.
                if (isShowChk) {
                    if (isSel) {
                        fragment.changeData(posi, false);
                    } else {
                        fragment.changeData(posi, true);
                    }
                } else {
                    // Outside selection mode, the tap hands the unmodified path to FileBrowser,
                    // which is created from the fragment's context.
                    FileBrowser.getInstance(fragment.getContext())
                            .browseDoc(filePath);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // The mode is read live from the list here rather than from the bind-time copy. A
                // long press in selection mode resets everything, and outside it selects this
                // item.
                if (list.get(posi).isShowChk()) { // 当前为选中状态
                    // 重置
                    fragment.resetDefStatus();
                } else { // 当前未选中状态
                    // 切换当前选中项为选中状态
                    fragment.selFile(posi);
                }

                // Returning true marks the long press handled, so the tap listener is skipped for
                // this gesture.
                return true;
            }
        });

        // rlBk is the area around the upload button; clicks on it and on the button lead to the
        // same selFile call.
        holder.rlBk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                fragment.selFile(posi);
            }
        });

        holder.btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.selFile(posi);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow positions rather than files.
        return position;
    }

    /**
     * Finds the eight child views once when a row is created, and the bind method then reads these
     * fields directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvName;
        TextView tvPath;
        ImageView ivChk;
        ImageView ivBackupedFlag;
        RelativeLayout rlBk;
        Button btnUpload;
        TextView tvUploadStatus;

        public ViewHolder(View view) {
            super(view);

            ivIcon = view.findViewById(R.id.iv_ic);
            tvName = view.findViewById(R.id.tv_title);
            tvPath = view.findViewById(R.id.tv_path);
            ivChk= view.findViewById(R.id.iv_chk);
            ivBackupedFlag = view.findViewById(R.id.iv_backuped_flag);
            rlBk = view.findViewById(R.id.rl_bk);
            btnUpload = view.findViewById(R.id.btn_upload);
            tvUploadStatus = view.findViewById(R.id.tv_upload_status);
        }
    }
}
