/*
 * Adapts a list of same-name contacts into rows that show an avatar, the contact name and a phone
 * number, reusing rows through a ViewHolder kept in the view tag. RmvDuplListAdapter uses it as
 * the nested list inside each name-group row.
 */
package com.ralretor.dongji.ui.adapter.localcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localcontact.ChildDuplNameItem;

import java.util.ArrayList;

public class DuplNameListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layoutInflater;
	private ArrayList<ChildDuplNameItem> items;
	
	public DuplNameListAdapter(Context ctx,ArrayList<ChildDuplNameItem> items) {
		this.ctx = ctx;
		layoutInflater = LayoutInflater.from(ctx);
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
		ViewHolder holder;
		// Rows are inflated only when none is recycled; later binds reuse the cached holder.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_lv_rmv_dupl_name_child, null);
			holder = new ViewHolder();
			holder.ivAvatar = (AvatarImageView)convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvPhoneNum = (TextView)convertView.findViewById(R.id.tv_phone_num);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		String contactName = items.get(position).getContactName();
		String phoneNum = items.get(position).getPhoneNum();
		
		// A null or empty name gives the avatar empty text and an empty seed. Otherwise the avatar
		// draws the first character and uses the full name as its color seed, so "Anna" shows "A".
		if(contactName == null || contactName.length() < 1){
			holder.tvName.setText("");
			holder.ivAvatar.setTextAndColorSeed("", "");
		}else{
			holder.tvName.setText(contactName);
			holder.ivAvatar.setTextAndColorSeed(contactName.substring(0, 1), contactName);
		}
		
		holder.tvName.setText(contactName);
		holder.tvPhoneNum.setText(phoneNum);
		
		return convertView;
	}
	
	class ViewHolder{
		AvatarImageView ivAvatar;
		TextView tvName;
		TextView tvPhoneNum;
	}
}
