/*
 * Binds uploads that are not yet finished to list rows. A numeric upload status picks the percent
 * text, its colour and the label of an operation button. Tapping that button calls back into the
 * owning fragment, either to retry the file or to remove it from the queue, keyed by the file
 * path. Rows are reused through a ViewHolder kept in the view tag. The adapter reads the caller's
 * list directly by position.
 */
package com.ralretor.dongji.ui.adapter.upload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.upload.UploadingFile;
import com.ralretor.dongji.ui.frgmt.load.UploadFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class UploadingFileListAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private UploadFragment frgmt;
    private ArrayList<UploadingFile> uploadingItems;
    private int clrTxtBlack;
    private int clrTxtGray;
    private int clrTxtRed;
    private class ViewHolder {
        ImageView ivIc;
        TextView tvName;
        TextView tvSize;
        TextView tvPath;
        TextView tvPercent;
        ImageView ivChk;
        TextView tvOperation;
    }
    public UploadingFileListAdapter(UploadFragment frgmt, ArrayList<UploadingFile> uploadingItems) {
        layoutInflater = LayoutInflater.from(frgmt.getContext());
        this.frgmt = frgmt;
        this.uploadingItems = uploadingItems;
        // The three text colours are resolved once and reused by the status switch in getView.
        this.clrTxtBlack = frgmt.getResources().getColor(R.color.txt_black);
        this.clrTxtGray = frgmt.getResources().getColor(R.color.txt_gray);
        this.clrTxtRed = frgmt.getResources().getColor(R.color.red);
    }

    @Override
    public int getCount() {
        return uploadingItems.size();
    }

    @Override
    public UploadingFile getItem(int position) {
        return uploadingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lv_uploading_file, null);
            holder = new ViewHolder();
            holder.ivIc = convertView.findViewById(R.id.iv_icon);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvSize = convertView.findViewById(R.id.tv_size);
            holder.tvPath = convertView.findViewById(R.id.tv_path);
            holder.tvOperation = convertView.findViewById(R.id.tv_operation);
            holder.tvPercent = convertView.findViewById(R.id.tv_percent);
            holder.ivChk = convertView.findViewById(R.id.iv_chk);
            // The tag lets recycled rows reuse these looked-up views.
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        UploadingFile file = uploadingItems.get(position);
        String fileName = file.getFileName();
        String fileSize = file.getFileSize();
        String filePath = file.getFilePath();
        // A percent of -1 hides the percent text entirely; any other value shows it.
        int percent = file.getPercent();
        // Only statuses 2, 3 and 4 are handled below. Any other value leaves the percent text, its
        // colour and the button exactly as the recycled row last had them.
        int status = file.getUploadStatus();
        int fileInc = FileTypeUtil.parseAllFileFormat(filePath);
        holder.ivIc.setImageResource(fileInc);
        holder.tvName.setText(fileName);
        holder.tvSize.setText(fileSize);
        holder.tvPath.setText(filePath);
        //控制显示选择框
        if (uploadingItems.get(position).isShowChk()){
            holder.ivChk.setVisibility(View.VISIBLE);
        }else {
            holder.ivChk.setVisibility(View.GONE);
        }
        //控制选择框选中与否
        if (uploadingItems.get(position).isSelect()){
            // Both checkbox images are set explicitly so a reused row never keeps the previous
            // item's checked state.
            holder.ivChk.setImageResource(R.drawable.checkbox_on);
        }else {
            holder.ivChk.setImageResource(R.drawable.checkbox_off);
        }
        if (percent == -1){
            holder.tvPercent.setVisibility(View.GONE);
        }else {
            holder.tvPercent.setVisibility(View.VISIBLE);
        }
        //上传状态
        switch (status){
            //上传中
            case 2:
                // For example, a percent of 45 shows as "45%" in black.
                holder.tvPercent.setText(percent+"%");
                holder.tvPercent.setTextColor(clrTxtBlack);
                // The label is still set to remove even though the button is hidden, so the
                // listener below maps to removal if the button is ever shown.
                holder.tvOperation.setText("移除");
                holder.tvOperation.setVisibility(View.GONE);
                break;
            //排队中
            case 3:
                // A queued item shows grey queue text in place of a number, and the remove button
                // is visible.
                holder.tvPercent.setText("排队中...");
                holder.tvPercent.setTextColor(clrTxtGray);
                holder.tvOperation.setText("移除");
                holder.tvOperation.setVisibility(View.VISIBLE);
                break;
            //上传失败
            case 4:
                // A failed item shows red failure text and turns the button into a retry action.
                holder.tvPercent.setText("上传失败");
                holder.tvPercent.setTextColor(clrTxtRed);
                holder.tvOperation.setText("重试");
                holder.tvOperation.setVisibility(View.VISIBLE);
                break;
        }

        // The label is captured at bind time, and the listener acts on this captured text rather
        // than on the live view. For example, status 4 captures the retry text, so a tap calls
        // reTryTask(filePath); a label matching neither string does nothing.
        String strBtnTxt = holder.tvOperation.getText().toString();
        // Setting a listener replaces the one from the row's previous binding, so a recycled row
        // never acts on an old file path.
        holder.tvOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strBtnTxt.equals("重试")){
                    frgmt.reTryTask(filePath);
                }else if (strBtnTxt.equals("移除")){
                    frgmt.removeWaitingTask(filePath);
                }
            }
        });

        return convertView;
    }
}
