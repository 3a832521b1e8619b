/*
 * Lists contact export records, showing each export's date and path, an import button for
 * spreadsheet, CSV and vCard paths, and a share button when the file is on disk. An import click
 * opens the ImptCfmDlg confirmation with the activity's importListener, so the adapter needs the
 * concrete ContactRecsListActivity rather than a plain Context. Records flagged as not present
 * locally are shown in grey, and their import button is disabled and labelled as deleted. Colour
 * state lists are looked up once in the constructor and reused for every row.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.ContactExportRec;
import com.ralretor.dongji.ui.activity.ContactRecsListActivity;
import com.ralretor.dongji.ui.view.ImptCfmDlg;
import com.ralretor.dongji.utils.ShareUtil;
import com.ralretor.dongji.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

/** 联系人导出记录适配器 **/

public class ContactRecsListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ContactExportRec> items;
	/**
	 * Needed as the concrete activity both to build the dialog and to reach its importListener
	 * field.
	 */
	private ContactRecsListActivity activity;
	/**
	 * Grey is used for both text views of missing records; the other two colours style the path
	 * and time of present records.
	 */
	private ColorStateList cslGray;
	private ColorStateList cslBlackGray;
	private ColorStateList cslBlackTxt;

	public ContactRecsListAdapter(ContactRecsListActivity activity, ArrayList<ContactExportRec> items) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.items = items;
		cslGray = activity.getResources().getColorStateList(R.color.gray);
		cslBlackGray = activity.getResources().getColorStateList(R.color.black_gray);
		cslBlackTxt = activity.getResources().getColorStateList(R.color.txt_gray);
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
			convertView = layoutInflater.inflate(R.layout.item_lv_expt_rec_contact, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvPath = (TextView) convertView.findViewById(R.id.tv_path);
			holder.btnImpt = (Button) convertView.findViewById(R.id.btn_impt);
			holder.btnShare = (Button) convertView.findViewById(R.id.btn_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The export time is sliced by fixed indices, in the shape yyyy-MM-dd: year 0-3, month
		// 5-6, day 8-9. It must have at least ten characters, or substring throws
		// StringIndexOutOfBoundsException.
		String time = items.get(position).getExptTime();
		String year = time.substring(0, 4);
		String month = time.substring(5, 7);
		String day = time.substring(8, 10);
		holder.tvTime.setText("备份于:" + year + "年" + month + "月" + day + "日");

		final String strPath = items.get(position).getExptPath();
		// Only the displayed text goes through removePathLine; the raw path is kept for import and
		// share.
		holder.tvPath.setText(StringUtil.removePathLine(strPath));

		// isLocalExist comes from the record, not from a filesystem check here, so it is decided
		// separately from the share button's own exists test below.
		if (items.get(position).isLocalExist()) {
			holder.btnImpt.setText("导入");
			holder.btnImpt.setEnabled(true);
			holder.tvPath.setTextColor(cslBlackGray);
			holder.tvTime.setTextColor(cslBlackTxt);
		} else {
			holder.btnImpt.setText("已删");
			holder.btnImpt.setEnabled(false);
			holder.tvPath.setTextColor(cslGray);
			holder.tvTime.setTextColor(cslGray);
		}

		// Extension matching is case-sensitive, so a path ending in .VCF hides the import button.
		// When the button is visible, the branch above may still have disabled it.
		if (strPath.endsWith(".xls") || strPath.endsWith(".xlsx") || strPath.endsWith(".csv") || strPath.endsWith(".vcf")) {
			holder.btnImpt.setVisibility(View.VISIBLE);
			holder.btnImpt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImptCfmDlg impt = ImptCfmDlg.getInstance(activity);
					// The dialog receives the path captured for this bind, so a recycled row
					// imports the file it currently shows.
					impt.show(0, "导入联系人", strPath, activity.importListener);
				}
			});
		} else {
			holder.btnImpt.setVisibility(View.GONE);
		}

		// The disk is checked at each bind, so the share button follows files deleted since the
		// list was built; directories and missing paths hide it with GONE.
		final File file = new File(strPath);
		if (file.exists() && file.isFile()) {
			holder.btnShare.setVisibility(View.VISIBLE);
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareUtil.shareFile(activity, file);
				}
			});
		} else {
			holder.btnShare.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's two text views and two buttons after the first inflation.
	 */
	class ViewHolder {
		TextView tvTime;
		TextView tvPath;
		Button btnImpt;
		Button btnShare;
	}

}
