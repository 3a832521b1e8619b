/*
 * Shows payment options as grid cells inflated from item_gv_pay, each with the option's image and
 * a selection mark, with views cached in a ViewHolder kept in the view tag. Each bind sets the
 * image from the item's resource id and shows the mark only when the item's sel flag is true.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.PayWay;

import java.util.ArrayList;

public class PayWayListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	
	private ArrayList<PayWay> items;
	
	public PayWayListAdapter(Activity activity, ArrayList<PayWay> items) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_gv_pay, null);  
			viewHolder = new ViewHolder();
			viewHolder.ivSel = (ImageView) convertView.findViewById(R.id.iv_sel);
			viewHolder.ivPayWay = (ImageView) convertView.findViewById(R.id.iv_pay);
			
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// getImgResId must be a valid drawable resource id, since it is passed to
		// setImageResource.
		viewHolder.ivPayWay.setImageResource(items.get(position).getImgResId());
		// Visibility is set in both branches, so a recycled cell never keeps the mark of the item
		// it showed before.
		if (items.get(position).isSel()) {
			viewHolder.ivSel.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.ivSel.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	class ViewHolder {
		private ImageView ivPayWay;
		private ImageView ivSel;
	}
}
