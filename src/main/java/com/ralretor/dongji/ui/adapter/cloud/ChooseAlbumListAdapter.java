/*
 * Shows album names as rows inflated from item_lv_choose_album, with each row's TextView cached in
 * a ViewHolder kept in the view tag, so lookups happen only on first inflation.
 */
package com.ralretor.dongji.ui.adapter.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;

import java.util.ArrayList;

public class ChooseAlbumListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	private ArrayList<String> albumNames;
	
	public ChooseAlbumListAdapter(Context context, ArrayList<String> albumNames) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.albumNames = albumNames;
	}

	@Override
	public int getCount() {
		return albumNames.size();
	}

	/**
	 * This returns the name string itself, narrowing BaseAdapter's Object return type so callers
	 * need no cast.
	 */
	@Override
	public String getItem(int position) {
		return albumNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_choose_album, null);  
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_album_name);
			
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The name is reset on every bind because a recycled row still shows the text of its
		// previous position.
		viewHolder.tvName.setText(albumNames.get(position));

		return convertView;
	}
	
	class ViewHolder {
		private TextView tvName;
		private ImageView ivAlbum;
	}
}
