/*
 * Shows call log entries as rows inflated from item_lv_cloud_calllog. Each row shows a name or
 * number, a letter avatar, a duration in seconds, a formatted date, a call type label with an
 * icon, and an optional checkbox. Child views are cached in a ViewHolder kept in the view tag. On
 * each bind, every view is set from the entry's name, number, duration, date and type, and from
 * its select and showChk flags. The activity is used only to load drawables.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.ui.activity.cloud.calllog.CloudCalllogActivity;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudCalllogListAdapter extends BaseAdapter {
	private CloudCalllogActivity activity;
	private LayoutInflater layoutInflater;
	
	private ArrayList<CloudCalllog> list;
	
	public CloudCalllogListAdapter(CloudCalllogActivity activity, ArrayList<CloudCalllog> list) {
		super();
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_cloud_calllog, null);  
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_num);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.ivChk = (ImageView) convertView.findViewById(R.id.iv_chk);
			viewHolder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String name = list.get(position).getName();
		String phoneNum = list.get(position).getPhoneNumber();
		String duration = list.get(position).getDuration();
		String date = list.get(position).getDate();
		String type = list.get(position).getType();
		
		// Without a name the number is shown as the name, so the separate number line is hidden
		if (name == null || (name != null && name.length() == 0)) {
			viewHolder.tvPhone.setVisibility(View.GONE);
			name = phoneNum;
		}
		else {
			viewHolder.tvPhone.setVisibility(View.VISIBLE);
		}
		
		// This is still empty when both the name and the number are null or empty, so the avatar
		// is cleared and not given a first character.
		if (name == null || (name != null && name.length() < 1)) {
			viewHolder.tvName.setText("");
			viewHolder.avatarView.setTextAndColorSeed("", "");
		}
		else {
			viewHolder.tvName.setText(name);
			// The first character becomes the avatar text, and the whole name is passed as the
			// color seed.
			viewHolder.avatarView.setTextAndColorSeed(name.substring(0, 1), name);
		}
		// The number is set even when tvPhone is hidden, so the row holds current data if it is
		// shown again.
		viewHolder.tvPhone.setText(phoneNum);
		// The duration string gets the seconds suffix 秒, so "45" shows as "45秒".
		viewHolder.tvDuration.setText(duration + "秒");
		viewHolder.tvDate.setText(TimeUtil.formatSmsCalllogTime(date));
		
		Drawable drawable;
		// type must be non-null. "1" is labelled incoming (接入), "2" outgoing (拨出), "3" missed
		// (未接), and any other value falls to hung up (挂断). The duration is shown only for the
		// first two.
		if (type.equals("1")) {
			viewHolder.tvType.setText("接入");
			drawable = activity.getResources().getDrawable(R.drawable.ic_call_received_grey);
			viewHolder.tvDuration.setVisibility(View.VISIBLE);
		}
		else if (type.equals("2")) {
			viewHolder.tvType.setText("拨出");
			drawable = activity.getResources().getDrawable(R.drawable.ic_call_made_grey);
			viewHolder.tvDuration.setVisibility(View.VISIBLE);
		}
		else if (type.equals("3")) {
			viewHolder.tvType.setText("未接");
			drawable = activity.getResources().getDrawable(R.drawable.ic_call_missed_grey);
			// INVISIBLE, unlike GONE, keeps the space the duration takes in the row.
			viewHolder.tvDuration.setVisibility(View.INVISIBLE);
		}
		else {
			viewHolder.tvType.setText("挂断");
			drawable = activity.getResources().getDrawable(R.drawable.ic_call_end_grey);
			viewHolder.tvDuration.setVisibility(View.INVISIBLE);
		}
		
		// setCompoundDrawables draws with the drawable's current bounds, so they must be set first
		// or the icon has no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.tvType.setCompoundDrawables(drawable, null, null, null);
		
		// The check image and its visibility are set on every bind. The checkbox only appears
		// while the entry's showChk flag is set.
		if (list.get(position).isSelect()) {
			viewHolder.ivChk.setImageResource(R.drawable.checkbox_on);
		}
		else {
			viewHolder.ivChk.setImageResource(R.drawable.checkbox_off);
		}

		if (list.get(position).isShowChk()) {
			viewHolder.ivChk.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.ivChk.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	class ViewHolder {
		private TextView tvName;
		private TextView tvPhone;
		private TextView tvDate;
		private TextView tvDuration;
		private TextView tvType;
		private ImageView ivChk;
		private AvatarImageView avatarView;
	}
}
