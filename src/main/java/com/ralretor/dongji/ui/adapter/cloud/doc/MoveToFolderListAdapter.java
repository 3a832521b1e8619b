/*
 * Feeds a ListView of move/copy destinations from a CloudFolder list the caller owns. getView
 * reuses rows through a ViewHolder kept in each row's tag, then chooses icon and text per entry:
 * fileType 0 gets the back icon with the fixed "返回上一级" label, and any other value gets the folder
 * icon with getDirName. The adapter holds the caller's list reference, so changes the caller makes
 * appear after notifyDataSetChanged.
 */
package com.ralretor.dongji.ui.adapter.cloud.doc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudFolder;

import java.util.ArrayList;

/**
 * 移动/复制文档时的目标目录列表：fileType 0 为返回上一级，1 为文件夹
 */
public class MoveToFolderListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * The same list object the caller passed in.
     */
    private ArrayList<CloudFolder> list;

    public MoveToFolderListAdapter(Activity activity, ArrayList<CloudFolder> list) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the ListView does not supply layout params for the
            // row root.
            convertView = layoutInflater.inflate(R.layout.item_lv_cloud_file, null);
            holder = new ViewHolder();
            holder.ivIc = (ImageView) convertView.findViewById(R.id.iv_ic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the views found when it was first inflated, which skips
            // findViewById.
            holder = (ViewHolder) convertView.getTag();
        }
        // Every fileType other than 0 is treated as a folder.
        if (list.get(position).getFileType() == 0) {
            holder.ivIc.setImageResource(R.drawable.back_pre);
            holder.tvName.setText("返回上一级");
        } else {
            holder.ivIc.setImageResource(R.drawable.folder);
            holder.tvName.setText(list.get(position).getDirName());
        }
        return convertView;
    }

    /**
     * Caches the icon and title views of one row.
     */
    class ViewHolder {
        ImageView ivIc;
        TextView tvName;
    }
}
