/*
 * Shows two kinds of duplicate-contact groups in one list and tracks which groups are checked.
 * Items of type 0 are ContentDuplItem rows that show a contact and its duplicated content. Items
 * of type 1 are NameDuplItem rows that hold a nested list of same-name contacts, which
 * DuplNameListAdapter renders. A tap flips the item's chk flag and icon at once, and countSelItems
 * then tells the owning activity whether every item is checked. selAll and cancelSelAll set all
 * flags and rebind.
 */
package com.ralretor.dongji.ui.adapter.localcontact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localcontact.ChildDuplNameItem;
import com.ralretor.dongji.model.bean.vo.localcontact.ContentDuplItem;
import com.ralretor.dongji.model.bean.vo.localcontact.DuplItem;
import com.ralretor.dongji.model.bean.vo.localcontact.NameDuplItem;
import com.ralretor.dongji.ui.activity.local.contact.ContactRmvDuplActivity;
import com.ralretor.dongji.utils.ListViewHeightResetUtil;

import java.util.ArrayList;

public class RmvDuplListAdapter extends BaseAdapter {
	/**
	 * getItemViewType must return values from 0 to this count minus one for ListView recycling to
	 * work.
	 */
	private static final int ITEM_TYPE_COUNT = 2;
	private static final int ITEM_TYPE_CONTENT = 0;
	private static final int ITEM_TYPE_NAME = 1;
	private ContactRmvDuplActivity activity;
	private LayoutInflater layoutInflater;
	private ArrayList<DuplItem> items;
	
	public RmvDuplListAdapter(ContactRmvDuplActivity activity, ArrayList<DuplItem> items) {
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
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps the item's own type code to a view type; any other code yields -1, and getView
		// rejects that by throwing.
		int itemType = items.get(position).getItemType();
		if(itemType == 0){
			return ITEM_TYPE_CONTENT;
		}else if(itemType == 1){
			return ITEM_TYPE_NAME;
		}else{
			return -1;
		}
	}


	@Override
	public View getView(final int posi, View convertView, ViewGroup parent) {
		// convertView is not used, so each bind inflates a fresh row and builds a new holder that
		// is never stored in a tag.
		View itemView = null;
		ContentViewHolder contentViewHolder = null;
		
		int itemViewType = getItemViewType(posi);
		switch (itemViewType) {
		case ITEM_TYPE_CONTENT:{
			itemView = layoutInflater.inflate(R.layout.item_lv_rmv_dupl_info, null);
			contentViewHolder = new ContentViewHolder();
			contentViewHolder.ivAvatar = (AvatarImageView)itemView.findViewById(R.id.iv_avatar);
			contentViewHolder.tvName = (TextView)itemView.findViewById(R.id.tv_name);
			contentViewHolder.tvDuplContent = (TextView)itemView.findViewById(R.id.tv_dupl_content);
			contentViewHolder.ivChk = (ImageView)itemView.findViewById(R.id.iv_chk);
			
			// The cast relies on every item of type 0 being a ContentDuplItem.
			ContentDuplItem contentDuplItem = (ContentDuplItem)items.get(posi);
			
			String contactName = contentDuplItem.getContactName();
			String duplContent = contentDuplItem.getDuplContent();
			boolean chk = contentDuplItem.isChk();
			
			// Same avatar rule as the nested adapter: a null or empty name gives a blank avatar,
			// otherwise the avatar shows the first character.
			if(contactName == null || contactName.length() < 1){
				contentViewHolder.tvName.setText("");
				contentViewHolder.ivAvatar.setTextAndColorSeed("", "");
			}else{
				contentViewHolder.tvName.setText(contactName);
				contentViewHolder.ivAvatar.setTextAndColorSeed(contactName.substring(0, 1), contactName);
			}
			
			contentViewHolder.tvName.setText(contactName);
			contentViewHolder.tvDuplContent.setText(duplContent);
			if(chk){
				contentViewHolder.ivChk.setImageResource(R.drawable.checkbox_on);
			}else{
				contentViewHolder.ivChk.setImageResource(R.drawable.checkbox_off);
			}
			
			// contentViewHolder is reassigned and so is not effectively final; this final copy
			// lets the listener reach the checkbox icon.
			final ContentViewHolder contentViewHolderTmp = contentViewHolder;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read from the list at click time, not from the bound value, so
					// repeated taps toggle correctly; the icon changes directly, without a rebind.
					if(items.get(posi).isChk()){
						contentViewHolderTmp.ivChk.setImageResource(R.drawable.checkbox_off);
						items.get(posi).setChk(false);
					}else{
						contentViewHolderTmp.ivChk.setImageResource(R.drawable.checkbox_on);
						items.get(posi).setChk(true);
					}
					
					countSelItems();
				}
			});
			break;
		}
		case ITEM_TYPE_NAME:{
			itemView = layoutInflater.inflate(R.layout.item_lv_rmv_dupl_name, null);
			final NameViewHolder nameViewHolder = new NameViewHolder();
			nameViewHolder.lvItems = (ListView)itemView.findViewById(R.id.lv_items);
			nameViewHolder.ivChk = (ImageView)itemView.findViewById(R.id.iv_chk);
			
			// The cast relies on every item of type 1 being a NameDuplItem.
			NameDuplItem nameDuplItem = (NameDuplItem)items.get(posi);
			ArrayList<ChildDuplNameItem> childDuplNameItems = nameDuplItem.getChildDuplNameItems();
			boolean chk = nameDuplItem.isChk();
			
			// The nested list gets an adapter only when the group has children, and
			// ListViewHeightResetUtil then sizes it from those children.
			if(childDuplNameItems != null && childDuplNameItems.size() > 0){
				DuplNameListAdapter adapter = new DuplNameListAdapter(activity,childDuplNameItems);
				nameViewHolder.lvItems.setAdapter(adapter);
				
				ListViewHeightResetUtil.setListViewHeightBasedOnChildren(nameViewHolder.lvItems);
			}
			
			if(chk){
				nameViewHolder.ivChk.setImageResource(R.drawable.checkbox_on);
			}else{
				nameViewHolder.ivChk.setImageResource(R.drawable.checkbox_off);
			}
			
			// A tap on any nested contact toggles the whole group's flag; the child position is
			// ignored.
			nameViewHolder.lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View childView,
						int position, long id) {
					if(items.get(posi).isChk()){
						nameViewHolder.ivChk.setImageResource(R.drawable.checkbox_off);
						items.get(posi).setChk(false);
					}else{
						nameViewHolder.ivChk.setImageResource(R.drawable.checkbox_on);
						items.get(posi).setChk(true);
					}
					
					countSelItems();
				}
			});
			// The group checkbox performs the same toggle as a tap on the nested list.
			nameViewHolder.ivChk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(posi).isChk()){
						nameViewHolder.ivChk.setImageResource(R.drawable.checkbox_off);
						items.get(posi).setChk(false);
					}else{
						nameViewHolder.ivChk.setImageResource(R.drawable.checkbox_on);
						items.get(posi).setChk(true);
					}
					
					countSelItems();
				}
			});
			break;
		}
		default:
			// Reached when getItemViewType returned -1 for an unknown item type.
			throw new IllegalArgumentException();
		}
		
		return itemView;
	}
	
	
	
	/**
	 * Reports true only when every item is checked; with 3 items and 2 checked it reports false,
	 * and an empty list reports true because 0 equals 0.
	 */
	private void countSelItems() {
		int count = 0;
		for(DuplItem item:items){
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
	 * Checks every item and rebinds the visible rows so their icons match; it does not call
	 * countSelItems.
	 */
	public void selAll(){
		for(DuplItem item:items){
			item.setChk(true);
		}
		
		this.notifyDataSetChanged();
	}
	
	public void cancelSelAll(){
		for(DuplItem item:items){
			item.setChk(false);
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so callers read and change the same chk flags the rows display.
	 */
	public ArrayList<DuplItem> getItems() {
		return this.items;
	}
	
	
	class ContentViewHolder{
		AvatarImageView ivAvatar;
		TextView tvName;
		TextView tvDuplContent;
		ImageView ivChk;
	}
	
	class NameViewHolder{
		ListView lvItems;
		ImageView ivChk;
	}


}
