/*
 * Shows payment records as rows holding a formatted pay time and the money value, reusing recycled
 * rows through a ViewHolder kept in the view tag.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.PayRec;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

/** 支付纪录适配器 **/
public class PayRecListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<PayRec> payRecs;

	public PayRecListAdapter(Context context, ArrayList<PayRec> payRecs) {
		layoutInflater = LayoutInflater.from(context);
		this.payRecs = payRecs;
	}

	@Override
	public int getCount() {
		return payRecs.size();
	}

	@Override
	public Object getItem(int position) {
		return payRecs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; the holder then caches the two
		// text views for later binds.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_pay_rec, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_yuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind reformats the record's pay time through TimeUtil.formatDate; no formatted
		// value is stored on the record.
		String time = TimeUtil.formatDate(payRecs.get(position).getPayTime());
		holder.tvTime.setText(time);
		holder.tvMoney.setText(payRecs.get(position).getMoney());
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvMoney;
	}

}
