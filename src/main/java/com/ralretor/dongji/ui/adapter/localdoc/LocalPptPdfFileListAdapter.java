/*
 * Renders the PptFragment's LocalDocFileVo list as item_rv_local_file rows, each with the file
 * name, path and a format icon. The bind step turns the item's upload status into view visibility.
 * Status 0 shows either the checkbox or the upload button, depending on the item's selection-mode
 * flag, and statuses 1 to 4 show a backed-up flag or a colored status label instead. User input is
 * passed back to PptFragment: a tap toggles selection or opens the file through FileBrowser, a
 * long press selects the item or resets selection mode, and the upload controls call selFile.
 * Listeners capture the position and flags of the bind that created them, so item changes need a
 * rebind to affect taps.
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
import com.ralretor.dongji.ui.frgmt.localdoc.PptFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class LocalPptPdfFileListAdapter extends RecyclerView.Adapter<LocalPptPdfFileListAdapter.ViewHolder>{

    private ArrayList<LocalDocFileVo> list;

    private PptFragment fragment;
    /**
     * Despite the name, this holds the color value itself, as getColor returns it, and is used
     * only in setTextColor.
     */
    private int whiteColorResId; // 白色
    private int redColorResId; // 红色

    public LocalPptPdfFileListAdapter(PptFragment fragment, ArrayList<LocalDocFileVo> list) {
        this.fragment = fragment;
        this.list = list;

        // Looking both colors up once keeps binds cheap; it assumes the fragment is attached at
        // construction so that getResources succeeds.
        whiteColorResId = fragment.getResources().getColor(R.color.white);
        redColorResId = fragment.getResources().getColor(R.color.red);
    }

    @Override
    public LocalPptPdfFileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_local_file, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The API check runs per created holder: Lollipop and later get the ripple drawable, and
        // earlier releases fall back to the selector.
        if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundResource(R.drawable.ripple_bg_white);
        } else {
            view.setBackgroundResource(R.drawable.sel_item);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(LocalPptPdfFileListAdapter.ViewHolder holder, final int posi) {
        // The name and path are shown as stored; only the icon lookup below uses a lowercased
        // copy.
        String fileName = list.get(posi).getFileName();
        final String filePath = list.get(posi).getFilePath();
        holder.tvName.setText(fileName);
        holder.tvPath.setText(filePath);

        // The lowercased path is used to choose the icon; browseDoc gets the original path.
        final String tmpPath = filePath.toLowerCase();
        int icResId = FileTypeUtil.parseDocFileFormat(tmpPath);
        holder.ivIcon.setImageResource(icResId);

        // Snapshots of the item's flags are taken here for the listeners; they do not follow later
        // edits to the item.
        final boolean isShowChk = list.get(posi).isShowChk();
        final boolean isSel = list.get(posi).isSel();
        int uploadStatus = list.get(posi).getUploadStatus();
        // Since holders are reused across items, each status branch resets the visibility of all
        // views it controls; other values skip the switch and leave the old state showing.
        switch (uploadStatus) {
            case 0: // 未上传
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.GONE);

                // In selection mode the checkbox replaces the upload button and its background; in
                // normal mode the reverse holds.
                if(isShowChk) {
                    holder.ivChk.setVisibility(View.VISIBLE);
                    holder.btnUpload.setVisibility(View.GONE);
                    holder.rlBk.setVisibility(View.GONE);
                } else {
                    holder.ivChk.setVisibility(View.GONE);
                    holder.btnUpload.setVisibility(View.VISIBLE);
                    holder.rlBk.setVisibility(View.VISIBLE);
                }
                // The checkbox picture is kept in step with isSel regardless of whether the
                // checkbox is visible.
                if(isSel) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
                } else {
                    holder.ivChk.setImageResource(R.drawable.checkbox_off);
                }
                break;
            case 1: // 成功
                // Status 1 shows just the backed-up flag and hides every other status view.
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
                // Uploading and waiting share the white label color; only failure below uses red.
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
                // With selection shown, a tap asks the fragment for the flipped state, so an
                // unselected row sends changeData(posi, true). Without it, the tap opens the file
                // at its original-case path.
                if(isShowChk) {
                    if(isSel) {
                        fragment.changeData(posi, false);
                    } else {
                        fragment.changeData(posi, true);
                    }
                } else {
                    FileBrowser.getInstance(fragment.getContext())
                            .browseDoc(filePath);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // This check rereads the live item rather than the bind-time flag. Returning true
                // below stops the same gesture from also triggering the tap listener.
                if(list.get(posi).isShowChk()) { // 当前为选中状态
                    // 重置
                    fragment.resetDefStatus();
                } else { // 当前未选中状态
                    // 切换当前选中项为选中状态
                    fragment.selFile(posi);
                }

                return true;
            }
        });

        // The area behind the upload button and the button itself both route to selFile, so either
        // target selects the item.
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
        // Reports zero items when no list was supplied.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they identify slots in the list, not particular files.
        return position;
    }

    /**
     * Holds references to the row's views, resolved once at inflation, for reuse on every bind.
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
