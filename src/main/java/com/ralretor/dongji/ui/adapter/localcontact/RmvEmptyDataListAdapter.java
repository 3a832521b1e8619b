/*
 * Lists EmptyContactItem records with an avatar, name, phone number and checkbox, reusing rows
 * through a ViewHolder kept in the view tag. A tap on a row flips that record's chk flag and icon,
 * and countSelItems then reports to the owning activity whether all records are checked. selAll
 * and cancelSelAll change every flag and rebind the rows.
 */
package com.ralretor.dongji.ui.adapter.localcontact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localcontact.EmptyContactItem;
import com.ralretor.dongji.ui.activity.local.contact.ContactEmptyListActivity;

import java.util.ArrayList;

public class RmvEmptyDataListAdapter extends BaseAdapter {
	private ContactEmptyListActivity activity;
	private LayoutInflater layoutInflater;
	private ArrayList<EmptyContactItem> items;
	
	public RmvEmptyDataListAdapter(ContactEmptyListActivity activity, ArrayList<EmptyContactItem> items) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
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
		final ViewHolder holder;
		// A row is inflated only when none is recycled; otherwise the holder cached in the tag is
		// reused.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_lv_rmv_empty, null);
			holder = new ViewHolder();
			holder.ivAvatar = (AvatarImageView)convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvPhoneNum = (TextView)convertView.findViewById(R.id.tv_phone_num);
			holder.ivChk = (ImageView)convertView.findViewById(R.id.iv_chk);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		String contactName = items.get(posi).getContactName();
		String phoneNum = items.get(posi).getPhoneNum();
		boolean chk = items.get(posi).isChk();
		
		// A null or empty name gives a blank avatar; otherwise the avatar draws the first
		// character and uses the full name as its color seed.
		if(contactName == null || contactName.length() < 1){
			holder.tvName.setText("");
			holder.ivAvatar.setTextAndColorSeed("", "");
		}else{
			holder.tvName.setText(contactName);
			holder.ivAvatar.setTextAndColorSeed(contactName.substring(0, 1), contactName);
		}
		
		holder.tvName.setText(contactName);
		holder.tvPhoneNum.setText(phoneNum);
		// The icon is set in both branches, so a recycled row never keeps the previous record's
		// checkbox state.
		if(chk){
			holder.ivChk.setImageResource(R.drawable.checkbox_on);
		}else{
			holder.ivChk.setImageResource(R.drawable.checkbox_off);
		}
		
		
		final ViewHolder hold = holder;
		// The listener is replaced on every bind, so posi matches the record the row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current flag is read at click time, so repeated taps alternate correctly
				// without a rebind.
				if(items.get(posi).isChk()){
					hold.ivChk.setImageResource(R.drawable.checkbox_off);
					items.get(posi).setChk(false);
				}else{
					hold.ivChk.setImageResource(R.drawable.checkbox_on);
					items.get(posi).setChk(true);
				}
				
				countSelItems();
			}
		});
		
		return convertView;
	}
	
	
	
	/**
	 * Returns the live list, so callers see the chk flags as the user has set them.
	 */
	public ArrayList<EmptyContactItem> getItems() {
		return items;
	}

	/**
	 * Reports true only when every record is checked; with 5 records and 4 checked it reports
	 * false, and an empty list reports true.
	 */
	private void countSelItems() {
		int count = 0;
		for(EmptyContactItem item:items){
			if(item.isChk()){
				count++;
			}
		}
		
		if(count == items.size()){
			activity.setSelAllTxt(true); //全选
		}else{
			activity.setSelAllTxt(false); //取消全选
		}
	}

	/**
	 * Checks every record and rebinds the visible rows; the activity's select-all text is not
	 * updated here.
	 */
	public void selAll(){
		for(EmptyContactItem item:items){
			item.setChk(true);
		}
		
		this.notifyDataSetChanged();
	}
	
	public void cancelSelAll(){
		for(EmptyContactItem item:items){
			item.setChk(false);
		}
		
		this.notifyDataSetChanged();
	}


	class ViewHolder{
		AvatarImageView ivAvatar;
		TextView tvName;
		TextView tvPhoneNum;
		ImageView ivChk;
	}
}
