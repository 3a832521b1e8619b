/*
 * Shows a full-width picker at the bottom of the screen, listing directory names under a title
 * with an optional no-choice row, and passes the chosen index to a listener. It follows the same
 * shared-instance pattern as ChooseAlbumDlg: getInstance sets the activity, buildDlg creates the
 * Dialog, and show or dismiss need that Dialog to exist.
 */
package com.ralretor.dongji.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.adapter.ChooseDirListAdapter;

import java.util.ArrayList;

public class ChooseDocDirDlg {

	private static ChooseDocDirDlg instance = new ChooseDocDirDlg();
	private Activity activity;
	private Dialog dlg;
	private ItemClickListener itemClickListener;
	
	private ChooseDocDirDlg() {
		
	}
	
	/**
	 * Returns the one shared instance after pointing it at the given activity.
	 */
	public static ChooseDocDirDlg getInstance(Activity activity) {
		instance.activity = activity;
		return instance;
	}
	
	public void show() {
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The attributes are changed after show() so they apply to the shown window, giving it
		// full display width and bottom gravity.
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = dm.widthPixels;
		params.gravity = Gravity.BOTTOM;
		dlg.getWindow().setAttributes(params);
	}
	
	public void dismiss() {
		dlg.dismiss();
	}
	
	public void buildDlg(String title, ArrayList<String> dirNames, boolean isShowNotChosenButton) {
		View rootView = activity.getLayoutInflater().inflate(R.layout.dlg_choose_dir, null);
		
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_dlg_title);
		tvTitle.setText(title);
		
		ListView lvDir = (ListView) rootView.findViewById(R.id.lv_dir);
		
		final RelativeLayout rlNotChooseAnyOne = (RelativeLayout) rootView.findViewById(R.id.rl_not_choose_any_one);
		// Ripple backgrounds are set only from Lollipop on; older versions keep the layout's own
		// backgrounds.
		if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
			lvDir.setSelector(R.drawable.ripple_bg_white);
			rlNotChooseAnyOne.setBackgroundResource(R.drawable.ripple_bg);
		}
		
		if(isShowNotChosenButton) {
			rlNotChooseAnyOne.setVisibility(View.VISIBLE);
			rlNotChooseAnyOne.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					
					// The listener is called directly here, so setItemClickListener must have been
					// called before the user can tap.
					itemClickListener.onNotChooseAnyOneItemClick();
				}
			});
		} else {
			rlNotChooseAnyOne.setVisibility(View.GONE);
		}
		
		// The index passed to onItemClick is the list position, matching the order of dirNames; a
		// null or empty list leaves the list without an adapter.
		if( dirNames != null && dirNames.size() > 0) {
			lvDir.setAdapter(new ChooseDirListAdapter(activity, dirNames));
			
			lvDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dlg.dismiss();
					itemClickListener.onItemClick(position);
				}
			});
		}
		
		dlg = new Dialog(activity, R.style.DialogStyle);
		dlg.setContentView(rootView);
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public interface ItemClickListener {
		public void onItemClick(int position);
		public void onNotChooseAnyOneItemClick();
	}
	
}
