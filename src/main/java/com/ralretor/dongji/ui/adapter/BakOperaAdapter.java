/*
 * Feeds a ListView with ExportOpera entries, inflating one row per entry that shows the entry's
 * icon and title. Rows are reused through the ViewHolder kept in each view's tag. The list is held
 * by reference, so the caller's list stays the data source.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ExportOpera;

import java.util.ArrayList;

public class BakOperaAdapter extends BaseAdapter {

    private Context                 context;
    private LayoutInflater          layoutInflater;
    private ArrayList<ExportOpera> operas;

    public BakOperaAdapter(Context context, ArrayList<ExportOpera> strOperas) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        this.operas = strOperas;
    }

    @Override
    public int getCount() {
        return operas.size();
    }

    @Override
    public Object getItem(int position) {
        return operas.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_lv_export_opera_dlg, null);
            holder = new ViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_opera_icon);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_opera_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivIcon.setImageResource(operas.get(position).getIconID());
        holder.tvTitle.setText(operas.get(position).getTitle());

        // SDK版本低于(ICS)Android4.0就单独设置textview颜色
        if (CustomApp.getInstance().getSysVerCode() < 14) {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black_gray));
        }

        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView  tvTitle;
    }
}
