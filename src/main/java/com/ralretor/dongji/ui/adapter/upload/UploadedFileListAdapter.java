/*
 * Binds completed uploads to list rows. Each row shows a type icon chosen from the file path, plus
 * the name, size, path and upload date, and a checkbox image driven by the item's flags. The
 * adapter keeps the list passed to its constructor, not a copy, and every count and row lookup
 * reads that list by position. Inflated rows are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.ralretor.dongji.ui.adapter.upload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.upload.UploadCompletedFile;
import com.ralretor.dongji.ui.frgmt.load.UploadFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class UploadedFileListAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private UploadFragment frgmt;
    private ArrayList<UploadCompletedFile> uploadCompletedCItems;
    private int clrTxtBlack;
    private int clrTxtGray;
    private int clrTxtRed;
    private class ViewHolder {
        ImageView ivIc;
        TextView tvName;
        TextView tvDate;
        TextView tvSize;
        TextView tvPath;
        ImageView ivChk;
    }
    public UploadedFileListAdapter(UploadFragment frgmt, ArrayList<UploadCompletedFile> uploadCompletedCItems) {
        // The fragment must already be attached, because both its context and its resources are
        // read here.
        layoutInflater = LayoutInflater.from(frgmt.getContext());
        this.frgmt = frgmt;
        this.uploadCompletedCItems = uploadCompletedCItems;
        // The colours are resolved once at construction rather than on every bind.
        this.clrTxtBlack = frgmt.getResources().getColor(R.color.txt_black);
        this.clrTxtGray = frgmt.getResources().getColor(R.color.txt_gray);
        this.clrTxtRed = frgmt.getResources().getColor(R.color.red);
    }

    @Override
    public int getCount() {
        return uploadCompletedCItems.size();
    }

    @Override
    public UploadCompletedFile getItem(int position) {
        return uploadCompletedCItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves when items are inserted or removed ahead of it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the item layout's root layout_*
            // attributes get no parent params at inflate time.
            convertView = layoutInflater.inflate(R.layout.item_lv_uploaded_file, null);
            holder = new ViewHolder();
            holder.ivIc = convertView.findViewById(R.id.iv_icon);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvDate = convertView.findViewById(R.id.tv_upload_date);
            holder.tvSize = convertView.findViewById(R.id.tv_size);
            holder.tvPath = convertView.findViewById(R.id.tv_path);
            holder.ivChk = convertView.findViewById(R.id.iv_chk);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else{
            // This cast works only because every row this adapter creates is tagged with a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        UploadCompletedFile uploadCompletedFile = uploadCompletedCItems.get(position);
        String fileName = uploadCompletedFile.getFileName();
        String fileSize = uploadCompletedFile.getFileSize();
        String filePath = uploadCompletedFile.getFilePath();
        String datetime = uploadCompletedFile.getUploadDate();
        // The icon resource is picked from the full path, not the display name.
        int fileInc = FileTypeUtil.parseAllFileFormat(filePath);
        holder.ivIc.setImageResource(fileInc);
        holder.tvName.setText(fileName);
        holder.tvSize.setText(fileSize);
        holder.tvPath.setText(filePath);
        holder.tvDate.setText(datetime);
        //控制显示选择框
        if (uploadCompletedCItems.get(position).isShowChk()){
            holder.ivChk.setVisibility(View.VISIBLE);
        }else {
            // Both branches must run because a recycled row still carries the previous item's
            // checkbox visibility; the same applies to the image below.
            holder.ivChk.setVisibility(View.GONE);
        }
        //控制选择框选中与否
        if (uploadCompletedCItems.get(position).isSelect()){
            holder.ivChk.setImageResource(R.drawable.checkbox_on);
        }else {
            holder.ivChk.setImageResource(R.drawable.checkbox_off);
        }

        return convertView;
    }
}
