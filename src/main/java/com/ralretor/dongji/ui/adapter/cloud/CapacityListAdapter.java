/*
 * Binds a list of CapacityItem entries to cells inflated from item_gv_capacity. Each cell caches
 * its child views in a ViewHolder kept in the view tag, so findViewById runs only when a cell is
 * first inflated. On each bind the three texts are set, and then one of three looks is chosen from
 * the item's enable and sel flags. The adapter keeps the caller's list rather than a copy, so
 * changes to that list or its items show on the next bind.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.CapacityItem;

import java.util.ArrayList;

public class CapacityListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	
	private ArrayList<CapacityItem> items;
	
	public CapacityListAdapter(Activity activity, ArrayList<CapacityItem> items) {
		super();
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The row position serves as the id, so an item's id changes whenever items before it are
	 * inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A null parent means the inflated root's layout params from the XML are not applied.
			convertView = layoutInflater.inflate(R.layout.item_gv_capacity, null);  
			viewHolder = new ViewHolder();
			viewHolder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
			viewHolder.tvCapacity = (TextView) convertView.findViewById(R.id.tv_capacity);
			viewHolder.tvSub = (TextView) convertView.findViewById(R.id.tv_sub);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.ivSel = (ImageView) convertView.findViewById(R.id.iv_sel);
			
			convertView.setTag(viewHolder);
		} 
		else {
			// A recycled cell reuses the holder stored by setTag above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every text, color and visibility is set on every bind because a recycled cell still
		// carries the look of the item it showed before.
		viewHolder.tvCapacity.setText(items.get(position).getCapacity());
		viewHolder.tvSub.setText(items.get(position).getSub());
		viewHolder.tvDesc.setText(items.get(position).getDesc());
		
		// sel only counts for enabled items, so a disabled item with sel true still gets the tint
		// gray look and no check mark.
		if (items.get(position).isEnable()) {
			if (items.get(position).isSel()) {
				viewHolder.tvCapacity.setTextColor(activity.getResources().getColor(R.color.txt_red));
				viewHolder.tvSub.setTextColor(activity.getResources().getColor(R.color.txt_red));
				viewHolder.tvDesc.setTextColor(activity.getResources().getColor(R.color.txt_gray));
				viewHolder.ivSel.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.tvCapacity.setTextColor(activity.getResources().getColor(R.color.txt_gray));
				viewHolder.tvSub.setTextColor(activity.getResources().getColor(R.color.txt_gray));
				viewHolder.tvDesc.setTextColor(activity.getResources().getColor(R.color.txt_gray));
				viewHolder.ivSel.setVisibility(View.GONE);
			}
			// White must be set again here since a recycled cell may still have the gray_thin
			// background of a disabled item.
			viewHolder.llContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
		else {
			viewHolder.tvCapacity.setTextColor(activity.getResources().getColor(R.color.txt_gray_tint));
			viewHolder.tvSub.setTextColor(activity.getResources().getColor(R.color.txt_gray_tint));
			viewHolder.tvDesc.setTextColor(activity.getResources().getColor(R.color.txt_gray_tint));
			viewHolder.ivSel.setVisibility(View.GONE);
			viewHolder.llContainer.setBackgroundColor(activity.getResources().getColor(R.color.gray_thin));
		}

		return convertView;
	}
	
	class ViewHolder {
		private LinearLayout llContainer;
		private TextView tvCapacity;
		private TextView tvSub;
		private TextView tvDesc;
		private ImageView ivSel;
	}
}
