/*
 * Lists the device's local PPT/PDF document files, shows each one's upload state, and passes the
 * user's selections to the hosting LocalDocActivity. initData reads cached file entries, sorts
 * them, drops paths that no longer exist, and builds one LocalDocFileVo per file. Its status comes
 * from the upload queue, and a cloud match overrides that. localAllFilelist is the master list,
 * and localCurrentFilelist is the filtered view bound to the adapter. Both lists hold the same
 * item objects, so a status set through either list is seen by both. An upload listener is
 * registered at the end of initData and removed in onDestroy, and it keeps statuses current as the
 * upload manager reports progress.
 */
package com.ralretor.dongji.ui.frgmt.localdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.bean.vo.localdoc.LocalDocFileVo;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.ui.activity.local.doc.LocalDocActivity;
import com.ralretor.dongji.ui.adapter.localdoc.LocalPptPdfFileListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
** 本地文档-PPT文档Fragment
*/
public class PptFragment extends Fragment {
	/**
	 * Inflated once and reused, so the lists and adapter survive repeated onCreateView calls.
	 */
	private View view;
	private RecyclerView rvFiles;
	private ImageView ivEmpt;
	private TextView tvEmpt;
	private LocalPptPdfFileListAdapter adapter;
	private LocalDocActivity activity;
	/**
	 * Replaced by a fresh filtered list on each show call; its items are references to the same
	 * objects held in localAllFilelist.
	 */
	private ArrayList<LocalDocFileVo> localCurrentFilelist;
	private ArrayList<LocalDocFileVo> localAllFilelist;//本地全部文件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused View may still be attached to its old container; it is detached because a View
		// can have only one parent. Without this, adding it again would throw. initView and
		// initData therefore run only once.
		if (view == null) {
			view = inflater.inflate(R.layout.frgmt_ppt_pdf, container, false);
			// The cast assumes the fragment is hosted by LocalDocActivity; any other host throws
			// ClassCastException here.
			activity = (LocalDocActivity) getActivity();
			initView();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		findView();
		setListener();
		rvFiles.setLayoutManager(new LinearLayoutManager(activity));
	}

	/*
	** 加载全部文件
	 */
	public void showAllFile() {
		// Stays null when initData found no files, so the show methods do nothing in that case.
		if (localAllFilelist == null){
			return;
		}
		localCurrentFilelist = new ArrayList<>();
		localCurrentFilelist.addAll(localAllFilelist);
		// A new adapter is built for each filter instead of notifying the old one.
		adapter = new LocalPptPdfFileListAdapter(this,localCurrentFilelist);
		rvFiles.setAdapter(adapter);
	}

	/*
	 * 加载未上传的文件
	 * */
	public void showUnUploadFile() {
		if (localAllFilelist == null){
			return;
		}

		localCurrentFilelist = new ArrayList<>();
		// Keeps statuses 0 (not uploaded), 2 (uploading), 3 (waiting) and 4 (failed), and drops 1
		// (uploaded). The switch has no default case, so any other value is also dropped.
		for (LocalDocFileVo file : localAllFilelist){
			int upStatus = file.getUploadStatus();
			switch (upStatus){
				case 0://未上传
					localCurrentFilelist.add(file);
					break;
				case 1://已上传
					break;
				case 2://正在上传
					localCurrentFilelist.add(file);
					break;
				case 3://等待上传
					localCurrentFilelist.add(file);
					break;
				case 4://上传失败
					localCurrentFilelist.add(file);
					break;
			}
		}
		adapter = new LocalPptPdfFileListAdapter(this,localCurrentFilelist);
		rvFiles.setAdapter(adapter);
	}

	/*
	 * 加载已上传的文件
	 * */
	public void showUploadedFile() {
		if (localAllFilelist == null){
			return;
		}

		localCurrentFilelist = new ArrayList<>();
		for (LocalDocFileVo file : localAllFilelist){
			if(file.getUploadStatus() != 1){
				continue;
			}
			localCurrentFilelist.add(file);
		}
		adapter = new LocalPptPdfFileListAdapter(this,localCurrentFilelist);
		rvFiles.setAdapter(adapter);
	}

	/*
	 * 通知本地文档文件已上传
	 * */
	public void notifyBackupedFile(ArrayList<DocFileItem> existFiles){
		// Marks items as uploaded when a cloud item has the same original name and byte length.
		// For example, cloud "a.pptx" of 2048 bytes marks a local "a.pptx" of 2048 bytes with
		// status 1. Only items in the current filtered list are checked.
		if(existFiles == null){
			return;
		}

		if(existFiles.size() == 0){
			return;
		}

		if(localCurrentFilelist == null){
			return;
		}

		if(localCurrentFilelist.size() == 0){
			return;
		}

		for (DocFileItem existFile : existFiles){
			String origName = existFile.getFileOriginalName();
			long len = existFile.getLen();
			for (LocalDocFileVo localFile : localCurrentFilelist){
				String localFileName = localFile.getFileName();
				long localFileLen = localFile.getFileLen();
				if(localFileLen == len && localFileName.equals(origName)){
					localFile.setUploadStatus(1);
				}
			}
		}

		// Safe to call here because the adapter is always assigned together with
		// localCurrentFilelist.
		adapter.notifyDataSetChanged();
	}

	/*
	 * 选择文件
	 * */
	public void selFile(int position) {
		// Selection is refused while the activity is refreshing data.
		if(activity.isRefreshing()){
			Toaster.show(activity, R.string.data_syncing);
			return;
		}
		// position indexes the adapter's list, which is localCurrentFilelist. Already-uploaded
		// files cannot be selected.
		int upStatus = localCurrentFilelist.get(position).getUploadStatus();
		if(upStatus == 1){
			return;
		}

		localCurrentFilelist.get(position).setSel(true);

		String selPath = localCurrentFilelist.get(position).getFilePath();

		// The first selection puts the whole list into check mode by showing a checkbox on every
		// row.
		for (LocalDocFileVo file : localCurrentFilelist){
			file.setShowChk(true);
		}

		adapter.notifyDataSetChanged();

		activity.addFile(selPath);
	}

	public void resetDefStatus(){
		activity.resetDefStatus();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Each callback updates the master list first. When the activity's title string equals the
	 * constant below, it returns before refreshing the adapter; otherwise it updates the matching
	 * current item and refreshes.
	 */
	private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
		@Override
		public void onFileUploadWaiting(ArrayList<UploadTaskBean> tasks) {
			if(tasks == null){
				return;
			}

			for (UploadTaskBean task : tasks){
				String filePath = task.getFilePath();
				int allfilePos = findFileItemIndex(localAllFilelist,filePath);

				if(allfilePos >= 0){
					localAllFilelist.get(allfilePos).setUploadStatus(3);
				}
			}

			// Because the items are shared, the master update above has already changed any
			// matching current item. This return only skips the adapter refresh.
			if(activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")){
				return;
			}

			boolean updt = false;
			for (UploadTaskBean task : tasks){
				String filePath = task.getFilePath();
				int curPos = findFileItemIndex(localCurrentFilelist,filePath);

				if(curPos >= 0){
					localCurrentFilelist.get(curPos).setUploadStatus(3);
					updt = true;
				}
			}

			if(updt){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFileUploadUploading(UploadTaskBean task, int upPercent) {
			if(task == null){
				return;
			}

			String filePath = task.getFilePath();

			int allfilePos = findFileItemIndex(localAllFilelist,filePath);

			// True only when the file first enters status 2. Repeated progress callbacks then
			// cause no refresh, and upPercent is not used.
			boolean statusChanged = false;
			if(allfilePos >= 0){
				statusChanged = localAllFilelist.get(allfilePos).getUploadStatus() != 2;
				localAllFilelist.get(allfilePos).setUploadStatus(2);
			}

			if(activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")){
				return;
			}

			int curPos = findFileItemIndex(localCurrentFilelist,filePath);

			if(curPos >= 0){
				if(statusChanged || localCurrentFilelist.get(curPos).getUploadStatus() != 2) {
					localCurrentFilelist.get(curPos).setUploadStatus(2);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFileUploadSuccessed(UploadTaskBean task) {
			if(task == null){
				return;
			}

			String filePath = task.getFilePath();

			int allfilePos = findFileItemIndex(localAllFilelist,filePath);

			if(allfilePos >= 0){
				localAllFilelist.get(allfilePos).setUploadStatus(1);
			}

			if(activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")){
				return;
			}

			int curPos = findFileItemIndex(localCurrentFilelist,filePath);

			if(curPos >= 0){
				localCurrentFilelist.get(curPos).setUploadStatus(1);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFileUploadFailed(UploadTaskBean task) {
			if(task == null){
				return;
			}

			String filePath = task.getFilePath();

			int allfilePos = findFileItemIndex(localAllFilelist,filePath);

			if(allfilePos >= 0){
				localAllFilelist.get(allfilePos).setUploadStatus(4);
			}

			if(activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")){
				return;
			}

			int curPos = findFileItemIndex(localCurrentFilelist,filePath);

			if(curPos >= 0){
				localCurrentFilelist.get(curPos).setUploadStatus(4);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFileUploadRemoved(UploadTaskBean task) {
			if(task == null){
				return;
			}

			String filePath = task.getFilePath();

			int allfilePos = findFileItemIndex(localAllFilelist,filePath);

			if(allfilePos >= 0){
				localAllFilelist.get(allfilePos).setUploadStatus(0);
			}

			if(activity.getShowItemTitleStr().equals("\u4ec5\u663e\u793a\u5df2\u4e0a\u4f20")){
				return;
			}

			int curPos = findFileItemIndex(localCurrentFilelist,filePath);

			if(curPos >= 0){
				localCurrentFilelist.get(curPos).setUploadStatus(0);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onAllFileUploadCanceled() {

		}

		@Override
		public void onAllFileUploadCompleted() {

		}
	};

	private void initData() {
		FileCacheInfoHelper fcih = new FileCacheInfoHelper(activity);
		List<FileItem> pptItemList = fcih.pickPptPdfDocFiles();
		// With no files, the empty-state views are shown and both lists, the adapter and the
		// listener registration stay unset.
		if (pptItemList == null || (pptItemList != null && pptItemList.size() == 0)) {
			ivEmpt.setVisibility(View.VISIBLE);
			tvEmpt.setVisibility(View.VISIBLE);
			return;
		}
		ivEmpt.setVisibility(View.GONE);
		tvEmpt.setVisibility(View.GONE);

		// Sorts in place; the cast assumes the helper returns an ArrayList.
		ObjSortTool.sortLocalDocFiles((ArrayList<FileItem>) pptItemList);

		ArrayList<UploadTaskBean> bkupFileList = UploadMgr.getInstance(activity).getUploadTasks();

		localAllFilelist = new ArrayList<>();
		for (FileItem ppt : pptItemList) {
			String path = ppt.getPath();
			File file = new File(path);
			// Cached entries whose path is missing or is not a regular file are skipped.
			if(!file.exists() || !file.isFile()){
				continue;
			}
			LocalDocFileVo fileVo = new LocalDocFileVo();
			String name = ppt.getFileName();
			fileVo.setFileName(name);
			fileVo.setFilePath(path);
			long len = file.length();
			fileVo.setFileLen(len);
			fileVo.setSel(false);
			// Status precedence is: default 0, then the state of a queued task with the same path
			// (the last match wins), then 1 if a cloud file matches by name and length.
			fileVo.setUploadStatus(0);

			if(bkupFileList != null && bkupFileList.size() > 0){
				for (UploadTaskBean task : bkupFileList){
					if(task.getFilePath().equals(path)){
						fileVo.setUploadStatus(task.getUploadState());
					}
				}
			}

			ArrayList<DocFileItem> cloudFiles = activity.getCloudFileList();
			if(cloudFiles != null && cloudFiles.size() > 0){
				for (DocFileItem cloudFile : cloudFiles){
					String cloudFileName = cloudFile.getFileOriginalName();
					long cloudFileLen = cloudFile.getLen();
					if(len == cloudFileLen && name.equals(cloudFileName)){
						fileVo.setUploadStatus(1);
					}
				}
			}

			fileVo.setShowChk(false);
			localAllFilelist.add(fileVo);
		}

		localCurrentFilelist = new ArrayList<>();
		localCurrentFilelist.addAll(localAllFilelist);

		adapter = new LocalPptPdfFileListAdapter(PptFragment.this,localCurrentFilelist);
		// Stable ids are set only on this first adapter; the adapters built by the show methods do
		// not set them.
		adapter.setHasStableIds(true);
		rvFiles.setAdapter(adapter);

		// Registered only after both lists exist, so callbacks can find items by path.
		UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);
	}

	/**
	 * Toggles one row's selection and mirrors the change into the activity's selected-path set via
	 * addFile or removeFile.
	 */
	public void changeData(int position,boolean isSelected) {
		localCurrentFilelist.get(position).setSel(isSelected);
		adapter.notifyDataSetChanged();
		String selPath = localCurrentFilelist.get(position).getFilePath();
		if(isSelected){
			activity.addFile(selPath);
		}else{
			activity.removeFile(selPath);
		}
	}

	private void findView() {
		rvFiles = view.findViewById(R.id.rv_files);
		ivEmpt = view.findViewById(R.id.iv_empty);
		tvEmpt = view.findViewById(R.id.tv_empty);
	}

	private void setListener() {

	}

	/*
	 * 重设选择模式
	 * */
	public void resetSelModel(){
		if(localCurrentFilelist == null){
			return;
		}

		if(localCurrentFilelist.size() == 0){
			return;
		}

		for (LocalDocFileVo file : localCurrentFilelist){
			file.setSel(false);
			file.setShowChk(false);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the listener so the upload manager stops calling into this fragment after it
		// is destroyed.
		UploadMgr.getInstance(activity).removeUpdater(onFileUploadStatusListener);
	}

	/**
	 * Linear search by file path that returns the first matching index, or -1 for a null list, a
	 * null target or no match. Entries with a null path are skipped.
	 */
	private int findFileItemIndex(ArrayList<LocalDocFileVo> fileList, String targPath) {
		if(targPath == null){
			return -1;
		}

		if(fileList == null){
			return -1;
		}

		int total = fileList.size();
		for (int i = 0; i < total; i++) {
			String path = fileList.get(i).getFilePath();
			if(path == null){
				continue;
			}
			if (path.equals(targPath)) {
				return i;
			}
		}
		return -1;
	}
}
