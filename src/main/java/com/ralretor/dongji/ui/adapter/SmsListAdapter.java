/*
 * Fills the SMS conversation list of LocalSmsActivity with one row per Sms entry, reusing recycled
 * rows through a ViewHolder stored as the view's tag. Each row shows the contact name looked up by
 * phone number through ContactPicker, falling back to the number, plus the message count, a
 * preview of the latest message with its formatted date, and a checkbox. The checkbox image
 * follows isSelect and its visibility follows isShowChk. Because rows are recycled, each branch
 * sets the same views its other branch sets, so no row keeps another row's state.
 */
package com.ralretor.dongji.ui.adapter;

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
import com.ralretor.dongji.ui.activity.local.sms.LocalSmsActivity;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

/**
 * 短信会话列表适配器
 */
public class SmsListAdapter extends BaseAdapter {
	private ArrayList<Sms> list;
	private LayoutInflater layoutInflater;
	/**
	 * Kept as the context passed to ContactPicker on every bind.
	 */
	private LocalSmsActivity activity;
	public SmsListAdapter(LocalSmsActivity activity, ArrayList<Sms> list){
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
		ViewHolder holder ;
		if (convertView == null) {//初始化视图
			convertView = layoutInflater.inflate(R.layout.item_lv_sms_bak, null);
			holder = new ViewHolder();
			holder.tvChatName = (TextView)convertView.findViewById(R.id.tv_chat_item_lv_sms_bak);
			holder.tvTotalNum = (TextView)convertView.findViewById(R.id.tv_num_item_lv_sms_bak);
			holder.tvLastBody = (TextView) convertView.findViewById(R.id.tv_last_sms_body);
			holder.tvLastDate = (TextView) convertView.findViewById(R.id.tv_last_sms_date);
			holder.ivChk = (ImageView) convertView.findViewById(R.id.iv_chk);
			holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
			// Storing the holder as the tag lets later binds of a recycled row skip the
			// findViewById calls.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//填充数据
		String phone = list.get(position).getChatPhoneNum();
		// The contact lookup runs on every bind, not once per list entry.
		String contactName = ContactPicker.getInstance(activity).getContactNameByPhoneNum(phone);
		if (contactName==null || contactName.length() < 1) {
			holder.tvChatName.setText(phone);
			// Both the text and the seed are empty, so unnamed conversations share one blank
			// avatar.
			holder.avatarView.setTextAndColorSeed("", "");
		}else {
			holder.avatarView.setTextAndColorSeed(contactName.substring(0, 1), contactName);
			holder.tvChatName.setText(contactName);
			
		}
		int totalNum = list.get(position).getTotalNum();
		// For example, a totalNum of 5 shows "(5条短信)".
		holder.tvTotalNum.setText("("+totalNum+"条短信)");
		
		if (list.get(position).isSelect()) {//已选择
			holder.ivChk.setImageResource(R.drawable.checkbox_on);
		}else {
			holder.ivChk.setImageResource(R.drawable.checkbox_off);
		}
		//赋值最后一条短信正文
		String body = list.get(position).getLastestSmsbody();
		if (body != null && body.length() > 0) {
			holder.tvLastBody.setVisibility(View.VISIBLE);
			holder.tvLastDate.setVisibility(View.VISIBLE);
			String strType = list.get(position).getStrType();
			if (strType != null && strType.equals("2")) {//最后一条是我发送的短信则加前缀
				// For example, a body of "ok" whose type is "2" shows "您：ok".
				holder.tvLastBody.setText("您："+body);
			}else {
				holder.tvLastBody.setText(body);
			}
			
			//最后一条短信日期
			String lastDateStr = list.get(position).getLastestSmsDate();
			if (lastDateStr != null && lastDateStr.length() > 0) {
				String lastDate =TimeUtil.formatSmsCalllogTime(lastDateStr);
				holder.tvLastDate.setText(lastDate);
			}
			
		}else {
			// With no latest body, both the preview and its date are hidden, so a recycled row
			// does not show the previous conversation's text.
			holder.tvLastBody.setVisibility(View.GONE);
			holder.tvLastDate.setVisibility(View.GONE);
		}
		
		if (list.get(position).isShowChk()) {
			holder.ivChk.setVisibility(View.VISIBLE);
		}else {
			holder.ivChk.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTotalNum;
		TextView tvChatName;
		TextView tvLastBody;
		TextView tvLastDate;
		ImageView ivChk;
		AvatarImageView avatarView;
	}

}
