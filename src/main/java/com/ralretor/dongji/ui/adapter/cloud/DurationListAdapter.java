/*
 * Binds DurationItem entries to grid cells inflated from item_gv_duration, with views cached in a
 * ViewHolder kept in the view tag. Each bind shows the duration text and colors it red with a
 * check mark when the item is selected, or gray without one. It sizes the text by its length and
 * shows a recommend badge for recommended items. The two text colors are resolved once in the
 * constructor and reused on every bind.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.DurationItem;

import java.util.ArrayList;

public class DurationListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Resolved from resources in the constructor, so getView does no resource lookups.
	 */
	private int clrTxtRed;
	private int clrTxtGray;
	private Activity activity;

	private ArrayList<DurationItem> items;

	public DurationListAdapter(Activity activity, ArrayList<DurationItem> items) {
		super();
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.items = items;
		
		this.clrTxtRed = activity.getResources().getColor(R.color.txt_red);
		this.clrTxtGray = activity.getResources().getColor(R.color.txt_gray);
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
			convertView = layoutInflater.inflate(R.layout.item_gv_duration, null);  
			viewHolder = new ViewHolder();
			viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.tvRecommend = (TextView) convertView.findViewById(R.id.tv_recommend);
			viewHolder.ivSel = (ImageView) convertView.findViewById(R.id.iv_sel);
			
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// getDuration must not return null, since its length is read below.
		String strDuration = items.get(position).getDuration();
		viewHolder.tvDuration.setText(strDuration);
		
		if (items.get(position).isSel()) {
			viewHolder.tvDuration.setTextColor(clrTxtRed);
			viewHolder.ivSel.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.tvDuration.setTextColor(clrTxtGray);
			viewHolder.ivSel.setVisibility(View.GONE);
		}
		
		// Longer labels get a smaller font so they fit the cell
		if (strDuration.length() >= 4) {
			// The threshold counts characters: a three-character label stays at 16sp and a
			// four-character one gets 12sp. Both branches set the size so a recycled cell never
			// keeps the other size.
			viewHolder.tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		else {
			viewHolder.tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		
		// The badge visibility is reset on each bind, because a recycled cell may have shown a
		// recommended item.
		if (items.get(position).isRecommend()) {
			viewHolder.tvRecommend.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.tvRecommend.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	class ViewHolder {
		private TextView tvDuration;
		private TextView tvRecommend;
		private ImageView ivSel;
	}
}
