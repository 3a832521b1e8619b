/*
 * Binds VoFile entries for the file chooser. Folders, a back entry and ordinary files each get
 * their own icon and controls, and picture and video files load thumbnails through Glide from the
 * current directory path plus the name. The mode is fixed at construction: multi-choose mode shows
 * checkboxes and per-file upload status, while single mode shows a preview button that opens xls,
 * xlsx, vcf or csv files through FileBrowser. Selection and upload state live on each VoFile and
 * are read from the item at each bind.
 */
package com.ralretor.dongji.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.bean.vo.VoFile;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

/** 文件列表的适配器 **/
public class LocalFileListAdapter extends BaseAdapter {

	/**
	 * The concrete activity type is needed for getCurDirPath, for its curPath field and as the
	 * Glide request owner.
	 */
	private FileChooseActivity activity;
	private ArrayList<VoFile> list;
	private LayoutInflater layoutInflater;
	/**
	 * Set only by the constructor; it decides between rows with a checkbox and upload status and
	 * rows with a preview button.
	 */
	private boolean isMulChooseMode = false;// 是否为多选模式
	/**
	 * Despite the ResId suffix, these hold resolved colour values from getColor, which
	 * setTextColor takes directly.
	 */
	private int whiteColorResId;
	private int redColorResId;

	public LocalFileListAdapter(FileChooseActivity activity, ArrayList<VoFile> list, boolean isMulChooseMode) {
		layoutInflater = LayoutInflater.from(activity);
		this.list = list;
		this.activity = activity;
		this.isMulChooseMode = isMulChooseMode;
		whiteColorResId = activity.getResources().getColor(R.color.white);
		redColorResId = activity.getResources().getColor(R.color.red);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lv_local_file, null);
			holder = new ViewHolder();
			holder.chkSel = (CheckBox) convertView.findViewById(R.id.chk_sel);
			holder.ivIc = (ImageView) convertView.findViewById(R.id.iv_ic);
			holder.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			holder.btnPreView = (Button) convertView.findViewById(R.id.btn_pre_view);
			holder.ivBackupedFlag = (ImageView) convertView.findViewById(R.id.iv_backuped_flag);
			holder.tvUploadStatus = (TextView) convertView.findViewById(R.id.tv_upload_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String fileName = list.get(position).getName();
		holder.tvName.setText(fileName);
		int fileType = list.get(position).getFileType();
		// Folders (type 0) and the back entry (type 1) get a fixed icon and no checkbox or video
		// badge; the preview button is INVISIBLE, so it keeps its space.
		if (fileType == 0) {// 文件夹
			holder.ivIc.setImageResource(R.drawable.folder);
			holder.btnPreView.setVisibility(View.INVISIBLE);
			holder.chkSel.setVisibility(View.GONE);
			holder.ivVideoFlag.setVisibility(View.GONE);
		} else if (fileType == 1) {// 返回箭头
			holder.ivIc.setImageResource(R.drawable.back_pre);
			holder.btnPreView.setVisibility(View.INVISIBLE);
			holder.chkSel.setVisibility(View.GONE);
			holder.ivVideoFlag.setVisibility(View.GONE);
		} else if (fileType == 2) {// 普通文件
			// The full path is the directory path joined directly to the name, so getCurDirPath
			// has to end with a separator for the thumbnail path to resolve.
			String fullPath = activity.getCurDirPath() + list.get(position).getName();
			// The video check runs first; a video gets a Glide thumbnail plus the video badge, and
			// a picture gets the same loading without the badge.
			if (FileTypeUtil.isVideoFileByName(fileName)) {
				Glide.with(activity).load(fullPath).into(holder.ivIc);
				holder.ivIc.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ivVideoFlag.setVisibility(View.VISIBLE);
			} else if (FileTypeUtil.isPicFileByName(fileName)) {
				Glide.with(activity).load(fullPath).into(holder.ivIc);
				holder.ivIc.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ivVideoFlag.setVisibility(View.GONE);
			} else {// 其它类型文件不加载图片
				// Any other file gets a static icon chosen by FileTypeUtil from the name, with
				// FIT_CENTER so it is not cropped.
				int resId = FileTypeUtil.parseDocFileFormat(fileName);
				holder.ivVideoFlag.setVisibility(View.GONE);
				holder.ivIc.setImageResource(resId);
				holder.ivIc.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			// Only ordinary files reach this; in multi-choose mode the checkbox takes the place of
			// the preview button.
			if (isMulChooseMode) {// 多选备份模式
				holder.chkSel.setVisibility(View.VISIBLE);
				holder.btnPreView.setVisibility(View.GONE);
			} else {// 其他模式
				holder.chkSel.setVisibility(View.GONE);
				holder.btnPreView.setVisibility(View.VISIBLE);
			}

		}

		// Status codes: 0 shows nothing and stays selectable; 1 shows the uploaded badge and
		// disables the checkbox; 2 (uploading) and 3 (waiting) show white text; 4 (failed) shows
		// red text. A value outside 0-4 matches no case and changes none of these views.
		if (isMulChooseMode) {// 多选时显示已上传标记, 上传状态
			// 设置上传状态标志, 已备份
			int uploadStatus = list.get(position).getUploadStatus();
			switch (uploadStatus) {
			case 0:
				holder.ivBackupedFlag.setVisibility(View.GONE);
				holder.tvUploadStatus.setVisibility(View.GONE);
				holder.chkSel.setEnabled(true);
				break;

			case 1:// 已上传完成
				holder.ivBackupedFlag.setVisibility(View.VISIBLE);
				holder.tvUploadStatus.setVisibility(View.GONE);
				holder.chkSel.setEnabled(false);// 已备份禁止选中
				break;

			case 2:// 上传中
				holder.ivBackupedFlag.setVisibility(View.GONE);
				holder.tvUploadStatus.setVisibility(View.VISIBLE);
				holder.tvUploadStatus.setText(R.string.uploading);
				holder.tvUploadStatus.setTextColor(whiteColorResId);
				holder.chkSel.setEnabled(true);
				break;

			case 3:// 等待中
				holder.ivBackupedFlag.setVisibility(View.GONE);
				holder.tvUploadStatus.setVisibility(View.VISIBLE);
				holder.tvUploadStatus.setText(R.string.waiting);
				holder.tvUploadStatus.setTextColor(whiteColorResId);
				holder.chkSel.setEnabled(true);
				break;

			case 4:// 上传失败
				holder.ivBackupedFlag.setVisibility(View.GONE);
				holder.tvUploadStatus.setVisibility(View.VISIBLE);
				holder.tvUploadStatus.setText(R.string.upload_fail);
				holder.tvUploadStatus.setTextColor(redColorResId);
				holder.chkSel.setEnabled(true);
				break;
			}

		} else {// 单选时隐藏上传状态
			// The name is lowercased so extension matching ignores case, and other extensions do
			// nothing on click. The preview path is built from activity.curPath, while the
			// thumbnail path above uses getCurDirPath.
			holder.btnPreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileBrowser fileBrowser = FileBrowser.getInstance(activity);
					String fileName2 = fileName.toLowerCase();
					if (fileName2.endsWith(".xls") || fileName2.endsWith(".xlsx")) {
						fileBrowser.browseXls(activity.curPath + fileName);
					} else if (fileName2.endsWith(".vcf")) {
						fileBrowser.browseVcf(activity.curPath + fileName);
					} else if (fileName2.endsWith(".csv")) {
						fileBrowser.browseCsv(activity.curPath + fileName);
					}
				}
			});
			// Single mode never shows the upload status text.
			holder.tvUploadStatus.setVisibility(View.GONE);
		}

		// 设置选中状态
		if (list.get(position).isSel()) {
			// The checked state is written on every bind in both directions, so a recycled
			// checkbox never keeps another item's tick, even while it is hidden.
			holder.chkSel.setChecked(true);
		} else {
			holder.chkSel.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Caches the seven row views that are looked up once per inflated row.
	 */
	class ViewHolder {
		CheckBox chkSel;
		ImageView ivIc;
		ImageView ivVideoFlag;
		TextView tvName;
		Button btnPreView;
		ImageView ivBackupedFlag;
		TextView tvUploadStatus;// 上传状态: 上传中,等待中..
	}
}
