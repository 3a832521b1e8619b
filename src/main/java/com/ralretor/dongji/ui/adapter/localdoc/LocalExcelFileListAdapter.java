/*
 * Binds each LocalDocFileVo in the Excel fragment's list to an item_rv_local_file row that shows
 * the file name, path, a type icon and the upload state. The item's upload status decides which of
 * these is visible: the backed-up flag, the status text, the upload button with its background
 * area, and the checkbox. Only status 0 can show the checkbox or the upload button. Taps and long
 * presses call back into ExcelFragment through changeData, selFile and resetDefStatus. The flags a
 * tap reads are captured at bind time, so a row reflects a changed item only after it is bound
 * again.
 */
package com.ralretor.dongji.ui.adapter.localdoc;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.bean.vo.localdoc.LocalDocFileVo;
import com.ralretor.dongji.ui.frgmt.localdoc.ExcelFragment;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.util.ArrayList;

public class LocalExcelFileListAdapter extends RecyclerView.Adapter<LocalExcelFileListAdapter.ViewHolder>{

	private ArrayList<LocalDocFileVo> list;

	private ExcelFragment fragment;
	/**
	 * Holds the resolved color value that getColor returns, not a resource id; it is passed
	 * straight to setTextColor for the uploading and waiting labels.
	 */
	private int whiteColorResId; // 白色
	private int redColorResId; // 红色

	public LocalExcelFileListAdapter(ExcelFragment fragment, ArrayList<LocalDocFileVo> list) {
		this.fragment = fragment;
		this.list = list;
		
		// Both colors are resolved once here so every bind reuses them, which means the fragment
		// must already be attached when the adapter is constructed.
		whiteColorResId = fragment.getResources().getColor(R.color.white);
		redColorResId = fragment.getResources().getColor(R.color.red);
	}

	@Override
	public LocalExcelFileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_rv_local_file, parent, false);
		ViewHolder holder = new ViewHolder(view);
		// Lollipop or later gets the ripple background, and older versions get the selector
		// drawable; the choice is made once per inflated row, not on each bind.
		if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
			view.setBackgroundResource(R.drawable.ripple_bg_white);
		} else {
			view.setBackgroundResource(R.drawable.sel_item);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(LocalExcelFileListAdapter.ViewHolder holder, final int posi) {
		// posi indexes the list directly, so the list must hold at least posi + 1 entries when
		// this row is bound.
		String fileName = list.get(posi).getFileName();
		final String filePath = list.get(posi).getFilePath();
		holder.tvName.setText(fileName);
		holder.tvPath.setText(filePath);
		
		// The lowercased path is used to pick the icon; the original path is handed to browseDoc on
		// click.
		final String tmpPath = filePath.toLowerCase();
		int icResId = FileTypeUtil.parseDocFileFormat(tmpPath);
		holder.ivIcon.setImageResource(icResId);

		// These are copies taken at bind time, and the tap listener below uses the copies rather
		// than rereading the item.
		final boolean isShowChk = list.get(posi).isShowChk();
		final boolean isSel = list.get(posi).isSel();
		int uploadStatus = list.get(posi).getUploadStatus();
		// Holders are recycled, so each case sets every status view itself; a status outside 0 to
		// 4 changes no visibility and the row keeps what its previous bind set.
		switch (uploadStatus) {
		case 0: // 未上传
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.GONE);

			if(isShowChk) {
				holder.ivChk.setVisibility(View.VISIBLE);
				holder.btnUpload.setVisibility(View.GONE);
				holder.rlBk.setVisibility(View.GONE);
			} else {
				holder.ivChk.setVisibility(View.GONE);
				holder.btnUpload.setVisibility(View.VISIBLE);
				holder.rlBk.setVisibility(View.VISIBLE);
			}
			// The checkbox image follows isSel even while the checkbox is hidden.
			if(isSel) {
				holder.ivChk.setImageResource(R.drawable.checkbox_on);
			} else {
				holder.ivChk.setImageResource(R.drawable.checkbox_off);
			}
			break;
		case 1: // 成功
			holder.ivBackupedFlag.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setVisibility(View.GONE);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlBk.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		case 2: // 上传中
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setText(R.string.uploading);
			holder.tvUploadStatus.setTextColor(whiteColorResId);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlBk.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		case 3: // 等待上传
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setText(R.string.waiting);
			holder.tvUploadStatus.setTextColor(whiteColorResId);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlBk.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		case 4: // 失败
			holder.ivBackupedFlag.setVisibility(View.GONE);
			holder.tvUploadStatus.setVisibility(View.VISIBLE);
			holder.tvUploadStatus.setText(R.string.upload_fail);
			// Failure is the only status drawn in red.
			holder.tvUploadStatus.setTextColor(redColorResId);
			holder.btnUpload.setVisibility(View.GONE);
			holder.rlBk.setVisibility(View.GONE);
			holder.ivChk.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In selection mode a tap sends the opposite of isSel, e.g. a selected row calls
				// changeData(posi, false); otherwise it opens the original-case path.
				if(isShowChk) {
					if(isSel) {
						fragment.changeData(posi, false);
					} else {
						fragment.changeData(posi, true);
					}
				} else {
					FileBrowser.getInstance(fragment.getContext())
							.browseDoc(filePath);
				}
			}
		});
		
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Unlike the tap listener, this rereads isShowChk from the list when pressed.
				// Returning true consumes the press so the tap listener does not fire as well.
				if(list.get(posi).isShowChk()) { // 当前为选中状态
					// 重置
					fragment.resetDefStatus();
				} else { // 当前未选中状态
					// 切换当前选中项为选中状态
					fragment.selFile(posi);
				}
				
				return true;
			}
		});
		
		// The upload area and the upload button both call selFile, the same call a long press
		// makes outside selection mode.
		holder.rlBk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fragment.selFile(posi);
			}
		});
		
		holder.btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.selFile(posi);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are shown.
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is the adapter position, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}
	
	/**
	 * Looks up the row's child views once per inflation so that binding never repeats
	 * findViewById.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		ImageView ivIcon;
		TextView tvName;
		TextView tvPath;
		ImageView ivChk;
		ImageView ivBackupedFlag;
		RelativeLayout rlBk;
		Button btnUpload;
		TextView tvUploadStatus;

		public ViewHolder(View view) {
			super(view);

			ivIcon = view.findViewById(R.id.iv_ic);
			tvName = view.findViewById(R.id.tv_title);
			tvPath = view.findViewById(R.id.tv_path);
			ivChk= view.findViewById(R.id.iv_chk);
			ivBackupedFlag = view.findViewById(R.id.iv_backuped_flag);
			rlBk = view.findViewById(R.id.rl_bk);
			btnUpload = view.findViewById(R.id.btn_upload);
			tvUploadStatus = view.findViewById(R.id.tv_upload_status);
		}
	}
}
