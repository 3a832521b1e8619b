/*
 * Backs a list with one row per string in the given list, inflating item_lv_choose_dir and showing
 * the string in its tv_dir_path text. Rows are recycled through convertView, and a ViewHolder kept
 * in the view's tag means findViewById runs only when a new row is inflated.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;

import java.util.ArrayList;

/**
 * Lists the dialog's item names, one row per entry, and shares the caller's list rather than a
 * copy.
 */
public class CommonListDlgAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private ArrayList<String> albumNames;
	
	public CommonListDlgAdapter(Context aContext, ArrayList<String> aFiles) {
		layoutInflater = LayoutInflater.from(aContext);
		this.albumNames = aFiles;
	}
	
	@Override
	public int getCount() {
		return albumNames.size();
	}

	@Override
	public String getItem(int position) {
		return albumNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the shared list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_choose_dir, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_dir_path);
			
			// The tag is read back when a recycled row is rebound.
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(albumNames.get(position));
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView ivAlbum;
		TextView tvName;
	}
}
