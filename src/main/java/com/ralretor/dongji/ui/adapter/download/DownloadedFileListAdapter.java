/*
 * Fills a ListView with files that have finished downloading. Each row shows an icon that
 * FileTypeUtil picks from the file path, the display name, the size, the download date and the
 * save location, plus a checkbox that appears only when the item's isShowChk is set. Rows reuse
 * recycled views through a holder kept in the view's tag, so every bind sets each field again.
 */
package com.ralretor.dongji.ui.adapter.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.download.DownloadCompletedFile;
import com.ralretor.dongji.ui.frgmt.load.DownloadFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class DownloadedFileListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<DownloadCompletedFile> items;

    /**
     * Only the fragment's activity is used, to get a LayoutInflater, so the fragment must be
     * attached when the adapter is created.
     */
    public DownloadedFileListAdapter(DownloadFragment frgmt, ArrayList<DownloadCompletedFile> items) {
        this.layoutInflater = LayoutInflater.from(frgmt.getActivity());
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public DownloadCompletedFile getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated without a parent and its child lookups are cached in the tag.
        // Recycled rows take the holder from the tag and skip findViewById.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_lv_downloaded_file, null);
            holder = new ViewHolder();
            holder.ivIc = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_down_date);
            holder.tvSize = (TextView) view.findViewById(R.id.tv_size);
            holder.tvPath = (TextView) view.findViewById(R.id.tv_path);
            holder.ivChk = (ImageView) view.findViewById(R.id.iv_chk);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DownloadCompletedFile detail = items.get(i);
        String strFileShowName = detail.getFileShowName();
        String strFileSize = detail.getFileSize();
        String strFilePath = detail.getFilePath();
        String strFileDownDate = detail.getDownDate();

        int resId = FileTypeUtil.parseAllFileFormat(strFilePath);
        holder.ivIc.setImageResource(resId);
        holder.tvName.setText(strFileShowName);
        holder.tvSize.setText(strFileSize);
        holder.tvPath.setText("保存至：" + strFilePath);
        holder.tvDate.setText(strFileDownDate);
        // Both the checkbox image and its visibility are set on every bind, because a recycled row
        // would otherwise show the state of the item it held before.
        if (items.get(i).isSelect()) {
            holder.ivChk.setImageResource(R.drawable.checkbox_on);
        } else {
            holder.ivChk.setImageResource(R.drawable.checkbox_off);
        }
        if (items.get(i).isShowChk()) {
            holder.ivChk.setVisibility(View.VISIBLE);
        } else {
            holder.ivChk.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        ImageView ivIc;
        TextView tvName;
        TextView tvSize;
        TextView tvDate;
        TextView tvPath;
        ImageView ivChk;
    }
}
