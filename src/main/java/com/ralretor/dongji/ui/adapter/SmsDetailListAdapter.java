/*
 * Turns a list of SmsDetail messages into a chat-style ListView, drawing each row in one of two
 * bubble layouts chosen by the message's info type. Types 0 and 2 use the right-hand layout with a
 * "我" avatar, and type 1 uses the left-hand layout with an avatar built from the contact name or
 * phone number. getItemViewType maps the info type to a view type, and getView switches on that
 * result to inflate and fill the row. The adapter keeps the constructor's list itself rather than
 * a copy, so each call reads whatever that list holds at the time.
 */
package com.ralretor.dongji.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.vo.SmsDetail;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class SmsDetailListAdapter extends BaseAdapter{
	private ArrayList<SmsDetail> items;
	private LayoutInflater inflater;
	/**
	 * BaseAdapter expects getItemViewType to return values from 0 to this count minus one, so the
	 * three constants below must stay within 0..2.
	 */
	private final int ITEM_TYPE_COUNT = 3;
	private final int ITEM_TYPE_MINE = 0;
	private final int ITEM_TYPE_OTHER = 1;
	private final int ITEM_TYPE_MY_OTHER = 2;

	public SmsDetailListAdapter(Activity activity, ArrayList<SmsDetail> items) {
		super();
		inflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SmsInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, an info type of 1 gives ITEM_TYPE_OTHER, which getView draws with the
		// left-hand layout.
		int type = items.get(position).getInfoType();
		if (type == 0) {
			return ITEM_TYPE_MINE;
		} else if (type == 1) {
			return ITEM_TYPE_OTHER;
		} else if (type == 2) {
			return ITEM_TYPE_MY_OTHER;
		}else {
			// Any info type outside 0–2 lands here, and getView's switch then matches no case and
			// returns the convertView it was given.
			return -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		// Each case inflates a fresh row with a null parent and fills a new holder, so nothing
		// depends on what convertView held before.
		switch (type) {
		case ITEM_TYPE_MY_OTHER:
			convertView = inflater.inflate(R.layout.item_lv_sms_right, null);
			RightViewHolder rightHolder = new RightViewHolder();
			rightHolder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_right_avatar);
			rightHolder.ivFail = (ImageView) convertView.findViewById(R.id.iv_right_txt_fail);
			rightHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_right_txt_content);
			rightHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_right_txt_send_time);
			
			String smsbody = items.get(position).getSmsbody();
			String date = items.get(position).getDate();
			
			// The text and the colour seed are both the same fixed string, so every outgoing row
			// gets an identical avatar.
			rightHolder.avatarView.setTextAndColorSeed("我", "我");
			rightHolder.tvContent.setText(smsbody);
			rightHolder.tvSendTime.setText(TimeUtil.formatSmsCalllogTime(date));
			
			break;
		case ITEM_TYPE_MINE:
			convertView = inflater.inflate(R.layout.item_lv_sms_right, null);
			RightViewHolder rightHolder2 = new RightViewHolder();
			rightHolder2.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_right_avatar);
			rightHolder2.ivFail = (ImageView) convertView.findViewById(R.id.iv_right_txt_fail);
			rightHolder2.tvContent = (TextView) convertView.findViewById(R.id.tv_right_txt_content);
			rightHolder2.tvSendTime = (TextView) convertView.findViewById(R.id.tv_right_txt_send_time);
			
			String smsbody2 = items.get(position).getSmsbody();
			String date2 = items.get(position).getDate();
			rightHolder2.avatarView.setTextAndColorSeed("我", "我");
			rightHolder2.tvContent.setText(smsbody2);
			rightHolder2.tvSendTime.setText(TimeUtil.formatSmsCalllogTime(date2));
			
			// Only type 0 hides the failure icon, while type 2 leaves it as the layout inflates
			// it.
			rightHolder2.ivFail.setVisibility(View.GONE);
			break;
		case ITEM_TYPE_OTHER:
			convertView = inflater.inflate(R.layout.item_lv_sms_left, null);
			LeftViewHolder leftViewHolder = new LeftViewHolder();
			leftViewHolder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_left_avatar);
			leftViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_left_txt_content);
			leftViewHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.tv_left_txt_receive_time);
			String smsbody1 = items.get(position).getSmsbody();
			String date1 = items.get(position).getDate();
			String name = items.get(position).getName();
			// If there is no name, the phone number is used instead, e.g. a null name with number
			// "5551234" gives avatar text "5" and seed "5551234".
			if (name == null) {
				name = items.get(position).getPhoneNumber();
			}
			// This guard keeps substring(0, 1) from throwing when both the name and the number are
			// empty or null.
			if (name==null || name.length() < 1) {
				leftViewHolder.avatarView.setTextAndColorSeed("", "");
			}else {
				leftViewHolder.avatarView.setTextAndColorSeed(name.substring(0, 1), name);
			}
			leftViewHolder.tvContent.setText(smsbody1);
			leftViewHolder.tvReceiveTime.setText(TimeUtil.formatSmsCalllogTime(date1));
			break;
		}
		return convertView;
	}
	
	private class LeftViewHolder{
		AvatarImageView avatarView;
		TextView tvContent;
		TextView tvReceiveTime;
	}
	private class RightViewHolder{
		AvatarImageView avatarView;
		ImageView ivFail;
		TextView tvContent;
		TextView tvSendTime;
	}

}
