/*
 * Fills a ListView with one row per ContactDetailInfo, showing its title and content. For items of
 * type 0 or 1 it also shows call and SMS buttons that pass the content, as a number, to the system
 * dialer or an SMS composer. Rows are recycled through a ViewHolder kept in the view's tag, so
 * getView rebinds text, visibility and every listener on each call. Long-pressing the content
 * copies it to the clipboard through DeviceUtil and shows a toast.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ContactDetailInfo;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

import java.util.ArrayList;

/** 联系人资料适配器 **/
public class ContactDetailInfoListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Used to copy to the clipboard, show toasts and start the dial or SMS activities; the
	 * inflater is also created from it.
	 */
	private Context context;
	/**
	 * The backing rows; getCount, getItem and getView index straight into this list, so positions
	 * must stay within its size.
	 */
	private ArrayList<ContactDetailInfo> list;

	public ContactDetailInfoListAdapter(Context context, ArrayList<ContactDetailInfo> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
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
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when the ListView offers no recycled view; otherwise the holder
		// cached in the tag saves repeated findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_contact_detail, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ibCall = (ImageButton) convertView.findViewById(R.id.ib_call);
			holder.ibSms = (ImageButton) convertView.findViewById(R.id.ib_sms);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = list.get(position).getTitle();
		String content = list.get(position).getContent();
		holder.tvTitle.setText(title);
		holder.tvContent.setText(content);

		final int itemType = list.get(position).getItemType();
		// Only types 0 and 1 get call and SMS buttons, and every other type hides them with GONE
		// so they take no space. Both branches set visibility because a recycled row may carry the
		// other state.
		if (itemType == 0 || itemType == 1) {
			holder.ibCall.setVisibility(View.VISIBLE);
			holder.ibSms.setVisibility(View.VISIBLE);
		} else {
			holder.ibCall.setVisibility(View.GONE);
			holder.ibSms.setVisibility(View.GONE);
		}

		// Listeners are reattached on every bind, so a recycled row acts on its new position
		// rather than on the one it was first created for.
		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ContactDetailInfo item = list.get(position);
				String content = item.getContent();
				// Null or empty content is not copied and no toast appears; returning false
				// reports the long click as not consumed.
				if (content != null && content.length() > 0) {
					DeviceUtil.copy(item.getContent(), context);
					Toaster.show(context, item.getContent() + " " + "已复制至系统粘贴板");
				}
				return false;
			}
		});

		holder.ibCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = list.get(position).getTitle();
				// itemType is the value captured when this listener was set, so the check matches
				// the visibility chosen in the same bind.
				if (itemType == 0 || itemType == 1) {
					String content = list.get(position).getContent();
					if (content != null && content.length() > 0) {
						// ACTION_DIAL opens the dialer prefilled with the content as a tel: number
						// without placing the call; NEW_TASK is needed because the context may not
						// be an Activity.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		});
		holder.ibSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = list.get(position).getTitle();
				if (itemType == 0 || itemType == 1) {
					String content = list.get(position).getContent();
					if (content != null && content.length() > 0) {
						// ACTION_VIEW with an smsto: URI opens an SMS composer addressed to the
						// content, with NEW_TASK for the same reason as the dial intent.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + content));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		});

		// Ripple backgrounds are applied only when the app's reported system version code is 21 or
		// higher; below that the buttons keep the layout's background.
		if (CustomApp.getInstance().getSysVerCode() >= 21) {// 5.0对波纹效果适配
			holder.ibCall.setBackgroundResource(R.drawable.ripple_bg_white);
			holder.ibSms.setBackgroundResource(R.drawable.ripple_bg_white);
		}

		return convertView;
	}

	/**
	 * Caches the four row views that are looked up once per inflated row.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		ImageButton ibCall;
		ImageButton ibSms;
	}

}
