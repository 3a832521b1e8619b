/*
 * Shows SMS conversations as rows inflated from item_lv_sms_bak. Each row shows the contact name
 * or number, a letter avatar, the message count, a preview of the latest message with its date,
 * and an optional checkbox. Child views are cached in a ViewHolder kept in the view tag. On each
 * bind, the display name is looked up from the phone number through ContactPicker, and the rest
 * comes from the Sms entry's fields and flags.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.vo.Sms;
import com.ralretor.dongji.ui.activity.cloud.sms.CloudSmsActivity;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CloudSmsRecsListAdapter extends BaseAdapter {
	private CloudSmsActivity activity;
	private LayoutInflater layoutInflater;
	
	private ArrayList<Sms> list;
	
	public CloudSmsRecsListAdapter(CloudSmsActivity activity, ArrayList<Sms> list) {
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
			convertView = layoutInflater.inflate(R.layout.item_lv_sms_bak, null);  
			viewHolder = new ViewHolder();
			viewHolder.tvChatName = (TextView) convertView.findViewById(R.id.tv_chat_item_lv_sms_bak);
			viewHolder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_num_item_lv_sms_bak);
			
			viewHolder.tvLastBody = (TextView) convertView.findViewById(R.id.tv_last_sms_body);
			viewHolder.tvLastDate = (TextView) convertView.findViewById(R.id.tv_last_sms_date);
			
			viewHolder.ivChk = (ImageView) convertView.findViewById(R.id.iv_chk);
			viewHolder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
			
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String phoneNumber = list.get(position).getChatPhoneNum();
		// The lookup runs on every bind, once per row shown.
		String contactName = ContactPicker.
				getInstance(activity).getContactNameByPhoneNum(phoneNumber);
	
		// When no contact name is found, the raw phone number is the title and the avatar is
		// cleared.
		if (contactName == null || (contactName != null && contactName.length() < 1)) {
			viewHolder.tvChatName.setText(phoneNumber);
			viewHolder.avatarView.setTextAndColorSeed("", "");
		} 
		else {
			// The first character becomes the avatar text, with the full name as the color seed.
			viewHolder.avatarView.setTextAndColorSeed(contactName.substring(0, 1), contactName);
			viewHolder.tvChatName.setText(contactName);
		}
		
		int totaNum = list.get(position).getTotalNum();
		// The count is wrapped as "(N条短信)", meaning N messages, so 12 shows as "(12条短信)".
		viewHolder.tvTotalNum.setText("(" + totaNum + "条短信)");
		
		if (list.get(position).isSelect()) {
			viewHolder.ivChk.setImageResource(R.drawable.checkbox_on);
		}
		else {
			viewHolder.ivChk.setImageResource(R.drawable.checkbox_off);
		}
		
		String lastestSmsbody = list.get(position).getLastestSmsbody();
		// The preview is shown only for a non-empty latest body. Otherwise both the body and the
		// date are hidden.
		if (lastestSmsbody != null && lastestSmsbody.length() > 0) {
			viewHolder.tvLastBody.setVisibility(View.VISIBLE);
			viewHolder.tvLastDate.setVisibility(View.VISIBLE);
			String strType = list.get(position).getStrType();
			// A strType of "2" prefixes the body with 您：("You:"). A null or any other value shows
			// the body bare.
			if (strType != null && strType.equals("2")) {
				viewHolder.tvLastBody.setText("您：" + lastestSmsbody);
			} 
			else {
				viewHolder.tvLastBody.setText(lastestSmsbody);
			}
			
			String lastestSmsDate = list.get(position).getLastestSmsDate();
			// The date text is written only when the date string is non-empty.
			if (lastestSmsDate != null && lastestSmsDate.length() > 0) {
				String formatSmsDate = TimeUtil.formatSmsCalllogTime(lastestSmsDate);
				viewHolder.tvLastDate.setText(formatSmsDate);
			}
		}
		else {
			viewHolder.tvLastBody.setVisibility(View.GONE);
			viewHolder.tvLastDate.setVisibility(View.GONE);
		}
		
		// The checkbox appears only while the entry's showChk flag is set.
		if (list.get(position).isShowChk()) {
			viewHolder.ivChk.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.ivChk.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	class ViewHolder {
		private TextView tvChatName;
		private TextView tvTotalNum;
		
		private TextView tvLastBody;
		private TextView tvLastDate;
		
		private ImageView ivChk;
		private AvatarImageView avatarView;
	}
}
