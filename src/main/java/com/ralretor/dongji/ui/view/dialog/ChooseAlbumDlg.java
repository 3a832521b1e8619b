/*
 * Shows a full-width album picker at the bottom of the screen, with a title, a list of album
 * names, a create-album row and an optional no-album row, and reports taps to one listener. One
 * shared instance is reused: getInstance swaps in the caller's activity, buildDlg inflates the
 * layout and creates a new Dialog, and show or dismiss act on that Dialog, so buildDlg must run
 * before either. The listener lives on the shared instance and is read at tap time, so it may be
 * set before or after buildDlg and stays set for later callers.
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
import com.ralretor.dongji.ui.adapter.cloud.ChooseAlbumListAdapter;

import java.util.ArrayList;

public class ChooseAlbumDlg {

	/**
	 * Created once and never replaced, so every caller shares its activity, dialog and listener
	 * fields.
	 */
	private static ChooseAlbumDlg instance = new ChooseAlbumDlg();
	private Activity activity;
	private Dialog dlg;
	private ItemClickListener itemClickListener;
	
	private ChooseAlbumDlg() {
		
	}
	
	/**
	 * Overwrites the activity of the shared instance, so a later call from another screen
	 * redirects the next buildDlg and show.
	 */
	public static ChooseAlbumDlg getInstance(Activity activity) {
		instance.activity = activity;
		return instance;
	}
	
	public void show() {
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		
		// Width and gravity are applied after show(): the window spans the display's full pixel
		// width and sits at the bottom.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = dm.widthPixels;
		params.gravity = Gravity.BOTTOM;
		dlg.getWindow().setAttributes(params);
	}
	
	public void dismiss() {
		dlg.dismiss();
	}
	
	public void buildDlg(String title, ArrayList<String> albumNames, boolean isShowNotChosenButton) {
		View rootView = activity.getLayoutInflater().inflate(R.layout.dlg_choose_album, null);
		
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_dlg_title);
		tvTitle.setText(title);
		
		ListView lvAlbum = (ListView) rootView.findViewById(R.id.lv_album);
		
		final RelativeLayout rlNotChooseAnyOne = (RelativeLayout) rootView.findViewById(R.id.rl_not_choose_any_one);
		RelativeLayout rlCreateNewAbulm = (RelativeLayout) rootView.findViewById(R.id.rl_create_new_album);
		
		if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
			lvAlbum.setSelector(R.drawable.ripple_bg_white);
			rlCreateNewAbulm.setBackgroundResource(R.drawable.ripple_bg_white);
			rlNotChooseAnyOne.setBackgroundResource(R.drawable.ripple_bg);
		}
		
		// Unlike the other rows, this one leaves the dialog open when tapped.
		rlCreateNewAbulm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener != null) {
					itemClickListener.onCreateAlbumItemClick();
				}
			}
		});
		
		if(isShowNotChosenButton) {
			rlNotChooseAnyOne.setVisibility(View.VISIBLE);
			rlNotChooseAnyOne.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					
					if(itemClickListener != null) {
						itemClickListener.onNotChooseAnyOneItemClick();
					}
				}
			});
		} else {
			rlNotChooseAnyOne.setVisibility(View.GONE);
		}
		
		// With a null or empty list, no adapter or item listener is attached and the list shows
		// nothing.
		if( albumNames != null && albumNames.size() > 0) {
			lvAlbum.setAdapter(new ChooseAlbumListAdapter(activity, albumNames));
			
			lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					dlg.dismiss();
					if(itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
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
		public void onCreateAlbumItemClick();
	}
	
}
