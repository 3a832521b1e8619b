/*
 * Lists the categories of used cloud storage, each with an icon, a title, a subtitle, a loading
 * spinner and a delete button, in rows inflated from item_lv_cloud_used_capacity. Rows cache their
 * views in a ViewHolder kept in the view tag. An item's loading flag switches between a busy state
 * and a ready state, and its showDelBtn flag controls whether the delete button appears. A click
 * on delete calls back into CloudCapacityActivity.delCloudData with the row's position.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.UsedCapacityItem;
import com.ralretor.dongji.ui.activity.cloud.acc.CloudCapacityActivity;

import java.util.ArrayList;

public class CloudCapacityListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private CloudCapacityActivity activity;

	private ArrayList<UsedCapacityItem> items;

	public CloudCapacityListAdapter(CloudCapacityActivity activity, ArrayList<UsedCapacityItem> items) {
		super();
		layoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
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
	public View getView(final int posi, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_cloud_used_capacity, null);
			viewHolder = new ViewHolder();
			viewHolder.ivIC = (ImageView) convertView.findViewById(R.id.iv_ic);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_sub);
			viewHolder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			viewHolder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);

			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		} 
		
		int resId = items.get(posi).getResId();
		String title = items.get(posi).getTitle();
		String subTitle = items.get(posi).getSubTitle();
		
		viewHolder.ivIC.setImageResource(resId);
		viewHolder.tvTitle.setText(title);
		viewHolder.tvSubTitle.setText(subTitle);
		
		// While loading, the spinner replaces the subtitle, and the delete button is disabled with
		// the label 查询中... ("querying..."). Otherwise it is enabled as 删除数据 ("delete data").
		if (items.get(posi).isLoading()) {
			viewHolder.tvSubTitle.setVisibility(View.GONE);
			viewHolder.pbLoading.setVisibility(View.VISIBLE);
			
			viewHolder.tvDel.setEnabled(false);
			viewHolder.tvDel.setText("查询中...");
		}
		else {
			viewHolder.tvSubTitle.setVisibility(View.VISIBLE);
			viewHolder.pbLoading.setVisibility(View.GONE);
			
			viewHolder.tvDel.setEnabled(true);
			viewHolder.tvDel.setText("删除数据");
		}
		
		// Visibility is set apart from the loading state, so a hidden button can still have been
		// disabled or relabelled above.
		if (items.get(posi).isShowDelBtn()) {
			viewHolder.tvDel.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.tvDel.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, replacing the one a recycled row had. The click
		// therefore reports the position this row was last bound to.
		viewHolder.tvDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.delCloudData(posi);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private ImageView ivIC;
		private TextView tvTitle;
		private TextView tvSubTitle;
		private ProgressBar pbLoading;
		private TextView tvDel;
	}
}
