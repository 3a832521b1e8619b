/*
 * Lists export records of contacts, SMS and call logs, showing each one's month and day, its path
 * and a type icon, and a share button when the exported file still exists on disk. Rows are
 * recycled through a ViewHolder in the view tag, and every bind resets the icon, the button's
 * visibility and its share listener.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ExportRec;
import com.ralretor.dongji.utils.ShareUtil;
import com.ralretor.dongji.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

/** 导出记录适配器 **/

public class RecsListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ExportRec> items;
	private Context ctx;
	private String sdCardRoot;

	public RecsListAdapter(Context ctx, ArrayList<ExportRec> items) {
		this.ctx = ctx;
		layoutInflater = LayoutInflater.from(ctx);
		this.items = items;
		sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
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

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_expt_rec, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvPath = (TextView) convertView.findViewById(R.id.tv_path);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.btnShare = (Button) convertView.findViewById(R.id.btn_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time is sliced by fixed indices, with the month at 5-6 and the day at 8-9, so it
		// needs at least ten characters; only the month and day are displayed.
		String time = items.get(position).getExptTime();
		String year = time.substring(0, 4);
		String month = time.substring(5, 7);
		String day = time.substring(8, 10);
		holder.tvTime.setText(month + "月" + day + "日");

		String exptPath = items.get(position).getExptPath();
		holder.tvPath.setText(StringUtil.removePathLine(exptPath));

		String type = items.get(position).getType();
		// Type strings are compared case-sensitively; any value other than CONTACT or SMS gets the
		// call-log icon, and a null type throws here.
		if (type.equals("CONTACT")) {
			holder.ivType.setImageResource(R.drawable.ic_contact);
		} else if (type.equals("SMS")) {
			holder.ivType.setImageResource(R.drawable.ic_sms);
		} else {// 通话记录
			holder.ivType.setImageResource(R.drawable.ic_callog);
		}

		// Missing files and directories hide the share button as INVISIBLE, which keeps its space
		// in the layout.
		final File file = new File(exptPath);
		if (file.exists() && file.isFile()) {
			holder.btnShare.setVisibility(View.VISIBLE);
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing is handed to ShareUtil with the file captured for this bind.
					ShareUtil.shareFile(ctx, file);
				}
			});
		} else {
			holder.btnShare.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvPath;
		ImageView ivType;
		Button btnShare;
	}

}
