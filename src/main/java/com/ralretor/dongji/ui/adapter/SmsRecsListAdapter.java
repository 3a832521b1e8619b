/*
 * Lists SMS export records for SmsRecsListActivity, where each record has an export path, a time
 * string and an exists flag. Paths ending in ".csv" count as files and get an import button, and
 * other paths count as folders and get none. The share button appears only when the path names an
 * existing regular file at bind time. An import click opens the import confirmation dialog with
 * activity.importListener when CustomApp reports a version code below 19 or the activity's
 * isSysDefSmsApp flag is set. Otherwise it calls activity.chooseApp, first showing
 * SetDefSmsAppDialog while the cached tip flag is true.
 */
package com.ralretor.dongji.ui.adapter;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.SmsExportRec;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.ui.activity.SmsRecsListActivity;
import com.ralretor.dongji.ui.view.ImptCfmDlg;
import com.ralretor.dongji.ui.view.dialog.SetDefSmsAppDialog;
import com.ralretor.dongji.utils.ShareUtil;
import com.ralretor.dongji.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 短信导出记录列表适配器
 */
public class SmsRecsListAdapter extends BaseAdapter {
	private SmsRecsListActivity activity;
	private LayoutInflater layoutInflater;
	private ArrayList<SmsExportRec> items;
	/**
	 * getItemViewType returns only 0 or 1, matching this count of two.
	 */
	private final int ITEM_TYPE_COUNT = 2;
	private final int ITEM_TYPE_FILE = 0;
	private final int ITEM_TYPE_FOLDER = 1;
	/**
	 * The three colour lists are loaded once here and shared by every row; a record's isExist flag
	 * picks which of them each row uses.
	 */
	private ColorStateList cslGray;
	private ColorStateList cslBlackGray;
	private ColorStateList cslBlackTxt;
	
	public SmsRecsListAdapter(SmsRecsListActivity activity, ArrayList<SmsExportRec> items) {
		super();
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
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		String strPath = items.get(position).getExptPath();
		int type;
		// 以.csv结尾的视为文件，其余视为文件夹
		if (strPath.endsWith(".csv")) {
			type = ITEM_TYPE_FILE;
		} else {
			type = ITEM_TYPE_FOLDER;
		}
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {//初始化视图
			convertView = layoutInflater.inflate(R.layout.item_lv_expt_rec_sms, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvPath = (TextView)convertView.findViewById(R.id.tv_path);
			holder.btnImpt = (Button)convertView.findViewById(R.id.btn_impt);
			holder.btnShare = (Button) convertView.findViewById(R.id.btn_share);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		String exptTime = items.get(position).getExptTime();
		// This assumes a "YYYY-MM-DD..." layout: characters 0–3 are the year, 5–6 the month and
		// 8–9 the day, and a string shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		String year = exptTime.substring(0, 4);
		String month = exptTime.substring(5, 7);
		String day = exptTime.substring(8, 10);
		holder.tvTime.setText("备份于:"+year+"年"+month+"月"+day+"日");
		// Declared final so the click listeners below can capture the path.
		final String strPath = items.get(position).getExptPath();
		holder.tvPath.setText(StringUtil.removePathLine(strPath));
		
		if (items.get(position).isExist()) {//按钮文字显示
			holder.btnImpt.setText("导入");
			holder.btnImpt.setEnabled(true);
			holder.tvPath.setTextColor(cslBlackGray);
			holder.tvTime.setTextColor(cslBlackTxt);
		}else {
			// A record whose file no longer exists keeps its row, but the import button is
			// disabled with the label "已删" and both texts turn grey.
			holder.btnImpt.setText("已删");
			holder.btnImpt.setEnabled(false);
			holder.tvPath.setTextColor(cslGray);
			holder.tvTime.setTextColor(cslGray);
		}
		
		if (strPath.endsWith(".csv")) {//csv文件
			holder.btnImpt.setVisibility(View.VISIBLE);
			// The listener is set again on each bind because a recycled row would otherwise keep
			// the previous record's path.
			holder.btnImpt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CustomApp.getInstance().getSysVerCode()<19) {
						ImptCfmDlg.getInstance(activity).show(1, "导入短信", strPath,
								activity.importListener);
					} else {
						if (activity.isSysDefSmsApp) {
							ImptCfmDlg.getInstance(activity).show(1, "导入短信", strPath,
									activity.importListener);
						}else {
							// While the cached tip flag is true, the dialog is shown first;
							// pressing its button dismisses it, calls chooseApp, and when
							// isApplyLter is true stores false so later clicks go straight to
							// chooseApp.
							if (CacheInfoTool.pickIsNeedSmsAppTip()) {
								new SetDefSmsAppDialog(activity, R.style.dialog, new SetDefSmsAppDialog.OnSetBtnClickListener() {
									@Override
									public void onClick(Dialog dialog, boolean isApplyLter) {
										dialog.dismiss();
										activity.chooseApp();
										if (isApplyLter) {
											CacheInfoTool.saveIsNeedSmsAppTip(false);
										}
									}
								}).show();
							} else {
								activity.chooseApp();
							}
						}
					}
				}
			});
		}else {//文件夹
			holder.btnImpt.setVisibility(View.GONE);
		}
		
		// Whether the file exists is checked on disk at each bind, separately from the record's
		// isExist flag, which only drives the import button and colours.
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
	
	class ViewHolder{
		TextView tvTime;
		TextView tvPath;
		Button btnImpt;
		Button btnShare;
	}

}
