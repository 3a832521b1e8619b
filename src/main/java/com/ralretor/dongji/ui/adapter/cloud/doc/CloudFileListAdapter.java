/*
 * A ListView adapter for a cloud document browser, where each CloudDocFileVo row is a go-up entry,
 * a folder or a document, with a selection checkbox and a download-status label. getView reuses
 * row views through a tagged ViewHolder and rebinds every view from the item at that position. The
 * item's fileType picks the icon and the text: folders show getDirName, documents get an icon from
 * FileTypeUtil based on the file name, and the go-up row always hides its checkbox.
 */
package com.ralretor.dongji.ui.adapter.cloud.doc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileListActivity;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class CloudFileListAdapter extends BaseAdapter {
    private CloudFileListActivity activity;
    private ArrayList<CloudDocFileVo> list;
    private LayoutInflater layoutInflater;
    /**
     * These are color values resolved in the constructor, not resource ids, and they are passed
     * directly to setTextColor.
     */
    private int whiteColorResId;
    private int redColorResId;

    public CloudFileListAdapter(CloudFileListActivity activity, ArrayList<CloudDocFileVo> list) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.list = list;
        this.activity = activity;
        this.whiteColorResId = activity.getResources().getColor(R.color.white);
        this.redColorResId = activity.getResources().getColor(R.color.red);
    }

    @Override
    public int getCount() {
        // There is one row per list element and no header or footer, so adapter positions are the
        // same as list indices.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle, and its holder is stored as
        // the tag so later binds can skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lv_cloud_file, null);
            holder = new ViewHolder();
            holder.ivIc = (ImageView) convertView.findViewById(R.id.iv_ic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivChk = (ImageView) convertView.findViewById(R.id.iv_chk);
            holder.tvDownloadStatus = (TextView) convertView.findViewById(R.id.tv_download_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind resets the checkbox image and visibility, because a recycled row may still
        // show another item's state.
        if (this.list.get(position).isSelect()) {
            holder.ivChk.setImageResource(R.drawable.checkbox_on);
        } else {
            holder.ivChk.setImageResource(R.drawable.checkbox_off);
        }
        if (this.list.get(position).isShowChk()) {
            holder.ivChk.setVisibility(View.VISIBLE);
        } else {
            holder.ivChk.setVisibility(View.GONE);
        }
        // Type 1 is a folder, 2 is a document and 0 is the go-up entry. The go-up branch hides the
        // checkbox after the isShowChk step above, so that step must come first or it would show
        // the checkbox again.
        int fileType = this.list.get(position).getFileType();
        if (fileType == 1) {
            holder.ivIc.setImageResource(R.drawable.folder);
            holder.tvName.setText(this.list.get(position).getDirName());
            holder.ivIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (fileType == 2) {
            String fileOriginalName = this.list.get(position).getFileOriginalName();
            // The document icon resource comes from FileTypeUtil, which works from the original
            // file name and not from fileType.
            int docIcRsId = FileTypeUtil.parseDocFileFormat(fileOriginalName);
            holder.ivIc.setImageResource(docIcRsId);
            holder.tvName.setText(fileOriginalName);
        } else if (fileType == 0) {
            holder.ivIc.setImageResource(R.drawable.back_pre);
            holder.tvName.setText("返回上一级");
            holder.ivChk.setVisibility(View.GONE);
            holder.ivIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Statuses 1 to 3 show a white label (downloaded, downloading, queued) and 4 shows a red
        // failure label; 0 hides the label, and other values leave the recycled view unchanged.
        int downloadStatus = this.list.get(position).getDownloadStatus();
        switch (downloadStatus) {
            case 0:
                holder.tvDownloadStatus.setVisibility(View.GONE);
                break;
            case 1:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("已下载");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);
                break;
            case 2:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载中");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);
                break;
            case 3:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("排队中");
                holder.tvDownloadStatus.setTextColor(whiteColorResId);
                break;
            case 4:
                holder.tvDownloadStatus.setVisibility(View.VISIBLE);
                holder.tvDownloadStatus.setText("下载失败");
                holder.tvDownloadStatus.setTextColor(redColorResId);
                break;
        }
        return convertView;
    }

    /**
     * This caches the row's looked-up views and is kept in the row view's tag.
     */
    class ViewHolder {
        ImageView ivIc;
        TextView tvName, tvDownloadStatus;
        ImageView ivChk;
    }
}
