/*
 * Binds a list of local document entries to rows showing name, path, a type icon and an upload
 * state, and routes row gestures back to the owning WordFragment. Each row's look comes from the
 * entry's upload status and, for status 0 only, from its show-checkbox and selected flags. A plain
 * tap either asks the fragment to toggle selection through changeData, when checkboxes are shown,
 * or opens the file through FileBrowser. Long presses, the rlBk area and the upload button call
 * the fragment's selFile or resetDefStatus. The list is held by reference, not copied, so changes
 * made to it show up on the next bind.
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
import com.ralretor.dongji.ui.frgmt.localdoc.WordFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class LocalWordFileListAdapter extends RecyclerView.Adapter<LocalWordFileListAdapter.ViewHolder> {

    /**
     * Held by reference; the positions this adapter passes to the fragment index into this same
     * list.
     */
    private ArrayList<LocalDocFileVo> list;
    private WordFragment fragment;
    /**
     * Holds the color value resolved by getColor, which goes straight to setTextColor; the red one
     * is used only for the failed-upload label.
     */
    private int whiteColorResId;
    private int redColorResId;

    public LocalWordFileListAdapter(WordFragment fragment, ArrayList<LocalDocFileVo> list) {
        this.fragment = fragment;
        this.list = list;
        // Colors are resolved once here rather than on every bind, so the fragment must be able to
        // supply resources when the adapter is built.
        whiteColorResId = fragment.getResources().getColor(R.color.white);
        redColorResId = fragment.getResources().getColor(R.color.red);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_local_file, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Ripple drawables need Lollipop or later, so older versions fall back to a selector
        // background.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.ripple_bg_white);
        } else {
            v.setBackgroundResource(R.drawable.sel_item);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int posi) {
        String fileName = list.get(posi).getFileName();
        final String filePath = list.get(posi).getFilePath();
        holder.tvName.setText(fileName);
        holder.tvPath.setText(filePath);
        // The lowercased path is used to pick the icon; the original path is used to open the file.
        final String tmpPath = filePath.toLowerCase();

        // parseDocFileFormat returns a drawable resource id that is set directly as the icon;
        // because it gets the lowercased path, REPORT.DOCX and report.docx give the same icon.
        int parseDocFileFormat = FileTypeUtil.parseDocFileFormat(tmpPath);
        holder.ivIcon.setImageResource(parseDocFileFormat);

        // Both flags are read once per bind, and the click listener below uses these captured
        // values, while the long-click listener rereads the list at the time of the press.
        final boolean isShowChk = list.get(posi).isShowChk();
        final boolean isSel = list.get(posi).isSel();
        int uploadStatus = list.get(posi).getUploadStatus();
        // Statuses 1 to 4 hide the checkbox and upload controls: 1 shows the backed-up flag, 2 and
        // 3 a white label, and 4 a red failure label. Only status 0 offers selection or upload.
        // Any other value changes none of these views, so a recycled row keeps what its previous
        // binding set.
        switch (uploadStatus) {
            case 1:
                holder.ivBackupedFlag.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setVisibility(View.GONE);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 2:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.uploading);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 3:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.waiting);
                holder.tvUploadStatus.setTextColor(whiteColorResId);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 4:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.VISIBLE);
                holder.tvUploadStatus.setText(R.string.upload_fail);
                holder.tvUploadStatus.setTextColor(redColorResId);
                holder.btnUpload.setVisibility(View.GONE);
                holder.rlBk.setVisibility(View.GONE);
                holder.ivChk.setVisibility(View.GONE);
                break;
            case 0:
                holder.ivBackupedFlag.setVisibility(View.GONE);
                holder.tvUploadStatus.setVisibility(View.GONE);
                // In checkbox mode the upload button and rlBk are hidden so the row acts only as a
                // selection item; otherwise they are shown and the checkbox is hidden.
                if (isShowChk) {
                    holder.ivChk.setVisibility(View.VISIBLE);
                    holder.btnUpload.setVisibility(View.GONE);
                    holder.rlBk.setVisibility(View.GONE);
                } else {
                    holder.ivChk.setVisibility(View.GONE);
                    holder.btnUpload.setVisibility(View.VISIBLE);
                    holder.rlBk.setVisibility(View.VISIBLE);
                }
                // The checkbox image is set from isSel whether or not the checkbox is visible.
                if (isSel) {
                    holder.ivChk.setImageResource(R.drawable.checkbox_on);
                } else {
                    holder.ivChk.setImageResource(R.drawable.checkbox_off);
                }
        }

        // In checkbox mode a tap asks the fragment to flip this position, e.g. isSel true leads to
        // changeData(posi, false). Otherwise the tap opens the file using its original-case path.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowChk) {
                    if (isSel) {
                        fragment.changeData(posi, false);
                    } else {
                        fragment.changeData(posi, true);
                    }
                } else {
                    FileBrowser.getInstance(fragment.getContext()).browseDoc(filePath);
                }
            }
        });
        // Outside checkbox mode a long press calls selFile for this row, and inside it calls
        // resetDefStatus. Returning true consumes the event, so no plain click follows the long
        // press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (list.get(posi).isShowChk()) {
                    fragment.resetDefStatus();
                } else {
                    fragment.selFile(posi);
                }
                return true;
            }
        });
        // rlBk and the upload button both call selFile with this position, the same call a long
        // press makes outside checkbox mode.
        holder.rlBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    /**
     * Finds each child view once per inflated row, so later binds do not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        ImageView ivBackupedFlag;
        TextView tvName;
        TextView tvPath;
        ImageView ivChk;
        RelativeLayout rlBk;
        Button btnUpload;
        TextView tvUploadStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_ic);
            tvName = (TextView) itemView.findViewById(R.id.tv_title);
            tvPath = (TextView) itemView.findViewById(R.id.tv_path);
            ivChk = (ImageView) itemView.findViewById(R.id.iv_chk);
            ivBackupedFlag = (ImageView) itemView.findViewById(R.id.iv_backuped_flag);
            rlBk = (RelativeLayout) itemView.findViewById(R.id.rl_bk);
            btnUpload = (Button) itemView.findViewById(R.id.btn_upload);
            tvUploadStatus = (TextView) itemView.findViewById(R.id.tv_upload_status);
        }
    }
}
