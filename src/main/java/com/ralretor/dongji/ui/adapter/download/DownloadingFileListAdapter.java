/*
 * Fills a ListView with downloads that are still in progress. Each row shows a file icon, name,
 * size and save path, an optional checkbox, a status label and an action button. The download
 * status decides the label, its colour and the button text. That button text then decides which
 * DownloadFragment method (pause, continue, retry or remove) the click calls with the row's task
 * id. Text colours are resolved once in the constructor, and recycled views keep their child
 * lookups in a holder stored in the tag.
 */
package com.ralretor.dongji.ui.adapter.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.download.DownloadingFile;
import com.ralretor.dongji.ui.frgmt.load.DownloadFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class DownloadingFileListAdapter extends BaseAdapter {
    private DownloadFragment frgmt;
    private LayoutInflater layoutInflater;
    private ArrayList<DownloadingFile> items;

    private int clrTxtBlack;
    private int clrTxtGray;
    private int clrTxtRed;

    public DownloadingFileListAdapter(DownloadFragment f, ArrayList<DownloadingFile> items) {
        this.frgmt = f;
        this.layoutInflater = LayoutInflater.from(f.getActivity());
        this.items = items;
        // Colours are looked up once through the fragment's resources, so the fragment must be
        // attached when the adapter is created.
        clrTxtBlack = f.getResources().getColor(R.color.txt_black);
        clrTxtGray = f.getResources().getColor(R.color.txt_gray);
        clrTxtRed = f.getResources().getColor(R.color.red);
    }

    public int getCount() {
        return items.size();
    }

    public DownloadingFile getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows are inflated without a parent and cache their child views in the tag. Recycled
        // rows reuse that holder.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_lv_downloading_file, null);
            holder = new ViewHolder();
            holder.ivIc = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvSize = (TextView) view.findViewById(R.id.tv_size);
            holder.tvPath = (TextView) view.findViewById(R.id.tv_path);
            holder.tvOperation = (TextView) view.findViewById(R.id.tv_operation);
            holder.tvPercent = (TextView) view.findViewById(R.id.tv_percent);
            holder.ivChk = (ImageView) view.findViewById(R.id.iv_chk);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DownloadingFile detail = items.get(i);
        String strFileShowName = detail.getFileShowName();
        String strFileSize = detail.getFileSize();
        String strFilePath = detail.getFilePath();
        int percent = detail.getPercent();
        int downloadStatus = detail.getDownloadStatus();

        int resId = FileTypeUtil.parseAllFileFormat(strFilePath);
        holder.ivIc.setImageResource(resId);
        holder.tvName.setText(strFileShowName);
        holder.tvSize.setText(strFileSize);
        holder.tvPath.setText("保存至：" + strFilePath);
        // Checkbox image and visibility are both set on every bind so a recycled row does not keep
        // the previous item's selection state.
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

        // Status codes: 2 running, 3 queued, 4 failed, 5 paused
        switch (downloadStatus) {
            case 4:
                holder.tvPercent.setText("下载失败");
                holder.tvPercent.setTextColor(clrTxtRed);
                holder.tvOperation.setText("重试");
                break;
            case 5:
                holder.tvPercent.setText("暂停");
                holder.tvPercent.setTextColor(clrTxtGray);
                holder.tvOperation.setText("开始");
                break;
            case 3:
                holder.tvPercent.setText("排队中...");
                holder.tvPercent.setTextColor(clrTxtGray);
                holder.tvOperation.setText("移除");
                break;
            case 2:
                holder.tvPercent.setText(percent + "%");
                holder.tvPercent.setTextColor(clrTxtBlack);
                holder.tvOperation.setText("暂停");
                break;
        }
        // The label is captured once the switch has run and drives the click. For example, status
        // 5 sets the button to 开始, so a click calls continueTask(taskId). The status is not
        // checked again when clicked, so the action matches the last bind.
        final String strBtnTxt = holder.tvOperation.getText().toString();
        final long taskId = detail.getTaskId();
        // A new listener replaces the old one on each bind, so a recycled row never keeps the task
        // id of a previous item.
        holder.tvOperation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (strBtnTxt.equals("暂停")) {
                    frgmt.pauseTask(taskId);
                } else if (strBtnTxt.equals("开始")) {
                    frgmt.continueTask(taskId);
                } else if (strBtnTxt.equals("重试")) {
                    frgmt.reTryTask(taskId);
                } else if (strBtnTxt.equals("移除")) {
                    frgmt.removeTask(taskId);
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView ivIc;
        TextView tvName;
        TextView tvSize;
        TextView tvPath;
        TextView tvPercent;
        TextView tvOperation;
        ImageView ivChk;
    }
}
