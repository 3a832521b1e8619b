/*
 * Adapts a list of directory path strings to rows that each show one TextView, reusing rows
 * through a ViewHolder kept in the view tag. getItem is narrowed to String so callers get the path
 * without a cast, and getItemId returns the position.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;

import java.util.ArrayList;

public class ChooseDirListAdapter extends BaseAdapter {

    private LayoutInflater   layoutInflater;
    private ArrayList<String> albumNames;

    public ChooseDirListAdapter(Context context, ArrayList<String> albumNames) {
        this.layoutInflater = LayoutInflater.from(context);
        this.albumNames = albumNames;
    }

    @Override
    public int getCount() {
        return albumNames.size();
    }

    @Override
    public String getItem(int position) {
        return albumNames.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_lv_choose_dir, null);
            holder = new ViewHolder();

            holder.tvName = convertView.findViewById(R.id.tv_dir_path);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row shows the list's string as it is, so each path appears exactly as it was passed
        // in.
        holder.tvName.setText(albumNames.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView  tvName;
        ImageView ivAlbum;
    }
}
