/*
 * Binds a list of local audio records to ListView rows and reuses inflated rows through a
 * ViewHolder kept in each row's tag. Each row shows the name, path and formatted size, plus the
 * duration when it is nonzero. The record's upload status code decides which controls appear: 0
 * shows either a checkbox in multi-select mode or the upload controls, 1 shows a backed-up flag,
 * and 2 to 4 show a status text. Tapping the upload button or its surrounding layout passes the
 * row's position to the owning activity through setSelModel.
 */
package com.ralretor.dongji.ui.adapter.localaudio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localaudio.LocalAudioVo;
import com.ralretor.dongji.ui.activity.local.audio.LocalAudioListActivity;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class LocalAudioListAdapter extends BaseAdapter {
	/**
	 * Owning screen; its setSelModel receives the position of a row whose upload control was
	 * tapped.
	 */
	private LocalAudioListActivity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Backing records, shared with the caller by reference, so positions index straight into the
	 * caller's list.
	 */
	private ArrayList<LocalAudioVo> list;
	/**
	 * Holds the resolved color value from getColor rather than a resource id, so it can go
	 * straight to setTextColor; used for uploading and waiting text.
	 */
	private int whiteColorResId;
	/**
	 * Resolved red color value, used only for the upload-failed text.
	 */
	private int redColorResId;
	
	public LocalAudioListAdapter(LocalAudioListActivity activity,ArrayList<LocalAudioVo> list) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.list = list;
		// Colors are resolved once here, so getView needs no resource lookup per row.
		this.whiteColorResId = activity.getResources().getColor(R.color.white);
		this.redColorResId = activity.getResources().getColor(R.color.red);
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
		// The position doubles as the id, so ids shift whenever records are inserted or removed
		// before a row.
		return position;
	}

	@Override
	public View getView(final int posi, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are cached in the tag; a recycled row gets its holder back through
		// getTag.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_lv_local_audio, null);
			holder = new ViewHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvPath = (TextView)convertView.findViewById(R.id.tv_path);
			holder.tvFileSize = (TextView)convertView.findViewById(R.id.tv_file_size);
			holder.tvDuration = (TextView)convertView.findViewById(R.id.tv_duration);
			holder.ivChk = (ImageView)convertView.findViewById(R.id.iv_chk);
			holder.ivBackupedFlag = (ImageView)convertView.findViewById(R.id.iv_backuped_flag);
			holder.rlUpload = (RelativeLayout)convertView.findViewById(R.id.rl_upload);
			holder.btnUpload = (Button)convertView.findViewById(R.id.btn_upload);
			holder.tvUploadStatus = (TextView)convertView.findViewById(R.id.tv_upload_status);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every value is read from the record at this position on each bind, because a recycled
		// row may still show another record's data.
		String fileName = list.get(posi).getFileName();
		long fileLen = list.get(posi).getFileLen();
		long duration = list.get(posi).getDuration();
		boolean showChk = list.get(posi).isShowChk();
		String path = list.get(posi).getPath();
		boolean sel = list.get(posi).isSel();
		int uploadStatus = list.get(posi).getUploadStatus();
		
		// For codes 0 to 4, each branch sets the visibility of all five status views, so a
		// recycled row never keeps controls from its earlier status.
		switch(uploadStatus){
		case 0:{
			//未上传
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.GONE);
			
			// In multi-select mode the checkbox replaces the upload controls; otherwise the button
			// and its layout appear so a single file can be chosen.
			if(showChk){
				//显示多选框
				holder.ivChk.setVisibility(View.VISIBLE);
				holder.btnUpload.setVisibility(View.GONE);
				holder.rlUpload.setVisibility(View.GONE);
				
				if(sel){
					//选中
					holder.ivChk.setImageResource(R.drawable.checkbox_on);
				}else{
					holder.ivChk.setImageResource(R.drawable.checkbox_off);
				}
				
			}else{
				holder.ivChk.setVisibility(View.GONE);
				holder.btnUpload.setVisibility(View.VISIBLE);
				holder.rlUpload.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 1:{
			//上传成功
			holder.ivBackupedFlag.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setVisibility(View.GONE);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlUpload.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		}
		case 2:{
			//正在上传
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setText(R.string.uploading);
			// The color is set along with the text because a recycled row may still carry the red
			// failure color from an earlier bind.
			holder.tvUploadStatus.setTextColor(whiteColorResId);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlUpload.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		}
		case 3:{
			//等待上传
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setText(R.string.waiting);
			holder.tvUploadStatus.setTextColor(whiteColorResId);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlUpload.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		}
		case 4:{
			//上传失败
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setText(R.string.upload_fail);
			holder.tvUploadStatus.setTextColor(redColorResId);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlUpload.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		}
		}
		

		holder.tvName.setText(fileName);
		holder.tvFileSize.setText(FileSizeUtil.formetFileSize(fileLen));
		holder.tvPath.setText(path);
		
		// A duration of zero hides the field rather than showing a zero time.
		if(duration != 0){
			holder.tvDuration.setVisibility(View.VISIBLE);
			holder.tvDuration.setText(TimeUtil.longTimeParse(duration));
		}else{
			holder.tvDuration.setVisibility(View.GONE);
		}
		

		//上传按钮:单选
		holder.btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setSelModel(posi);
			}
		});
		// The surrounding layout forwards to the same call, so a tap on either area selects this
		// row.
		holder.rlUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setSelModel(posi);
			}
			
		});
		
		return convertView;
	}
	
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		TextView tvName;
		TextView tvPath;
		TextView tvFileSize;
		TextView tvDuration;
		ImageView ivChk;
		ImageView ivBackupedFlag;
		RelativeLayout rlUpload;
		Button btnUpload;
		TextView tvUploadStatus;
	}
}
