/*
 * A ListView adapter for the cloud document list opened from CloudFileRecListActivity, where each
 * CloudDocFileVo row is a go-up entry, a folder or a document, with a checkbox and a
 * download-status label. getView recycles row views through a tagged ViewHolder, then sets
 * selection, icon, name and status from the item at that position. Unlike the plain file list, a
 * folder row takes its name from getFileOriginalName. The holder also keeps a video-flag image,
 * which the folder and go-up rows hide.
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
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileRecListActivity;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class CloudFileRecListAdapter extends BaseAdapter {
    private CloudFileRecListActivity activity;
    private ArrayList<CloudDocFileVo> list;
    private LayoutInflater layoutInflater;
    /**
     * Color values resolved once here, not resource ids, and later given directly to setTextColor.
     */
    private int whiteColorResId;
    private int redColorResId;

    public CloudFileRecListAdapter(CloudFileRecListActivity context, ArrayList<CloudDocFileVo> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.activity = context;
        this.whiteColorResId = activity.getResources().getColor(R.color.white);
        this.redColorResId = activity.getResources().getColor(R.color.red);
    }

    @Override
    public int getCount() {
        // There is one row per element with no extra rows, so each position indexes the list
        // directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is passed in; its holder rides in the view
        // tag so that reused rows skip the lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lv_cloud_file, null);
            holder = new ViewHolder();
            holder.ivIc = (ImageView) convertView.findViewById(R.id.iv_ic);
            holder.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivChk = (ImageView) convertView.findViewById(R.id.iv_chk);
            holder.tvDownloadStatus = (TextView) convertView.findViewById(R.id.tv_download_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is read once and used both as a folder's title and as the input for the
        // document icon lookup.
        String fileOriginalName = list.get(position).getFileOriginalName();
        // The checkbox image and visibility are set on every bind so that a recycled row drops the
        // previous item's state.
        if (list.get(position).isSelect()) {
            holder.ivChk.setImageResource(R.drawable.checkbox_on);
        } else {
            holder.ivChk.setImageResource(R.drawable.checkbox_off);
        }
        if (list.get(position).isShowChk()) {
            holder.ivChk.setVisibility(View.VISIBLE);
        } else {
            holder.ivChk.setVisibility(View.GONE);
        }
        // Type 1 is a folder, 2 is a document and 0 is the go-up entry. The go-up branch hides the
        // checkbox after the isShowChk step, so that order must be kept.
        int fileType = list.get(position).getFileType();
        if (fileType == 1) {
            holder.ivIc.setImageResource(R.drawable.folder);
            holder.tvName.setText(fileOriginalName);
            holder.ivIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The video flag is hidden for folder rows here and for go-up rows below; the document
            // branch does not change its visibility.
            holder.ivVideoFlag.setVisibility(View.GONE);
        } else if (fileType == 2) {
            int docIcRsId = FileTypeUtil.parseDocFileFormat(fileOriginalName);
            holder.ivIc.setImageResource(docIcRsId);
            holder.tvName.setText(fileOriginalName);
        } else if (fileType == 0) {
            holder.ivIc.setImageResource(R.drawable.back_pre);
            holder.tvName.setText("返回上一级");
            holder.ivChk.setVisibility(View.GONE);
            holder.ivIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.ivVideoFlag.setVisibility(View.GONE);
        }
        int downloadStatus = list.get(position).getDownloadStatus();
        // Statuses 1 to 3 get a white label (downloaded, downloading, queued) and 4 gets a red
        // failure label; 0 hides the label, and other values leave it as the recycled view had it.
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
     * This holds the row's looked-up views, including the video flag that only this adapter uses,
     * and is stored as the row view's tag.
     */
    class ViewHolder {
        ImageView ivIc;
        ImageView ivVideoFlag;
        TextView tvName;
        ImageView ivChk;
        TextView tvDownloadStatus;
    }
}
