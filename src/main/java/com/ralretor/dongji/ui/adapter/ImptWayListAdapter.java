/*
 * Shows import options as rows, each with an icon and a title taken from the resource ids of an
 * ImptWay. The list passed in is kept by reference. Each row is inflated once, and its ViewHolder
 * is stored as the view's tag, so a reused row only rebinds its two views.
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
import com.ralretor.dongji.model.bean.vo.ImptWay;

import java.util.ArrayList;

/**
 * 导入方式列表适配器：图标 + 标题
 */
public class ImptWayListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<ImptWay> ways;

    public ImptWayListAdapter(Context context, ArrayList<ImptWay> ways) {
        layoutInflater = LayoutInflater.from(context);
        // Kept by reference, so later changes to this list show after notifyDataSetChanged.
        this.ways = ways;
    }

    @Override
    public int getCount() {
        return ways.size();
    }

    @Override
    public Object getItem(int position) {
        return ways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse; a reused row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lv_impt_way, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both values are resource ids, so the icon and the text are resolved from resources on
        // each bind.
        holder.ivIcon.setImageResource(ways.get(position).getIcId());
        holder.tvTitle.setText(ways.get(position).getTitleId());
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
    }
}
