/*
 * Shows the details of one cloud-stored video whose fields arrive as Intent extras, and lets the
 * user download, play or delete it. Download progress comes from a shared download manager: an
 * updater is registered at the end of initData and removed in onDestroy, and each callback acts
 * only when the task URL equals videoUrl. The download button's label doubles as page state, so
 * every click handler reads that text to choose between starting, continuing or playing. Deleting
 * posts to the file server, then updates cached lists and a shared list of deleted names, and
 * returns RESULT_OK with the encoded name.
 */
package com.ralretor.dongji.ui.activity.cloud.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.task.DownloadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.video.DelVideoRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.video.CloudVideoCacheDataTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.tool.MediaPlayTool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Back navigation goes through back() from three places: the toolbar button, the hardware back key
 * and the base class's back gesture.
 */
public class CloudVideoSummaryActivity extends BaseGestureActivity {
	private Activity activity;

	private ImageButton ibBack;
	private ImageButton ibMore;
	private ImageView ivThumb;
	private TextView tvName;
	private TextView tvFileSize;
	private TextView tvFileUploadTime;
	private TextView tvDuration;
	private Button btnDownload;
	private LinearLayout llDownloading;
	private TextView tvPercent;
	private ProgressBar pbLoading;
	private ImageView ivPlay;

	/**
	 * Carries userId and an MD5 of the user's secure key; only the thumbnail request sends these
	 * headers.
	 */
	private LazyHeaders lazyHeaders;
	/**
	 * Compared with each download task's URL to pick out callbacks for this video; a null value
	 * never matches, because equals is called on the task's URL.
	 */
	private String videoUrl;
	/**
	 * The local copy is expected at videoFileDir plus videoOriginalName, and the existence check
	 * and playVideo build the same path.
	 */
	private String videoFileDir;
	private String videoOriginalName;
	private String videoEncodeName;
	private String uploadTime;
	private String modifiedTime;
	/**
	 * Used only for the size label; it is zero when the extra is absent.
	 */
	private long fileLen;

	/**
	 * 文件下载状态更新器。
	 * 用以接收下载状态，并设置UI
	 */
	private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
		// Queued-but-preparing and started states both hide the button and show the spinner row
		// with a generic text, since no percentage is known yet.
		@Override
		public void onPre(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setVisibility(View.GONE);
				llDownloading.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				tvPercent.setText("下载中...");
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		@Override
		public void taskStart(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setVisibility(View.GONE);
				llDownloading.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				tvPercent.setText("下载中...");
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		// Resume and running show the entity's percent, for example "下载中  42%", and overwrite the
		// previous text on each call.
		@Override
		public void taskResume(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setVisibility(View.GONE);
				llDownloading.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				int percent = task.getDownloadEntity().getPercent();
				tvPercent.setText("下载中  " + percent + "%");
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		@Override
		public void running(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setVisibility(View.GONE);
				llDownloading.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				int percent = task.getDownloadEntity().getPercent();
				tvPercent.setText("下载中  " + percent + "%");
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		@Override
		public void onWait(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setVisibility(View.GONE);
				llDownloading.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				tvPercent.setText("排队中...");
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		// After a stop the button reads the continue label, so the next click calls continueTask
		// with the id recorded here.
		@Override
		public void taskStop(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setText("继续下载");
				btnDownload.setVisibility(View.VISIBLE);
				tvPercent.setText("");
				llDownloading.setVisibility(View.GONE);
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		// A cancel restores the plain download label, so a later click starts a new task through
		// download().
		@Override
		public void taskCancel(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setText("下载");
				btnDownload.setVisibility(View.VISIBLE);
				tvPercent.setText("");
				llDownloading.setVisibility(View.GONE);
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		// Only this callback guards against a null task. Its error text is read back by the status
		// row's click handler, so both strings must match exactly for the retry dialog to appear.
		@Override
		public void taskFail(DownloadTask task) {
			if (task == null) {
				return;
			}
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setVisibility(View.GONE);
				llDownloading.setVisibility(View.VISIBLE);
				tvPercent.setText("网络异常");
				pbLoading.setVisibility(View.GONE);
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}

		// The play label makes both the button and the thumbnail start playback of the local file.
		@Override
		public void taskComplete(DownloadTask task) {
			if (task.getDownloadEntity().getUrl().equals(videoUrl)) {
				btnDownload.setText("播放");
				btnDownload.setVisibility(View.VISIBLE);
				llDownloading.setVisibility(View.GONE);
				tvPercent.setText("");
				ivPlay.setVisibility(View.VISIBLE);
				downloadTaskId = task.getDownloadEntity().getId();
			}
		}
	};

	/**
	 * initView must run before initData, because initData writes into the views that findView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_video_summary);
		activity = this;

		initView();
		initData();
	}

	/**
	 * Sets the default idle state; initData and isInDownloadList may replace it right away.
	 * immersionBar is supplied by the base activity.
	 */
	private void initView() {
		immersionBar.titleBar(R.id.toolbar).init();
		findView();
		setListener();
		btnDownload.setVisibility(View.VISIBLE);
		tvPercent.setText("");
		llDownloading.setVisibility(View.GONE);
	}

	/**
	 * Reads all extras, fills the labels, then picks the button state in this order: the local
	 * file first, then the manager's queue, then live callbacks.
	 */
	private void initData() {
		String secureKey = CacheInfoTool.pickUserSecureKey();
		String md5Token = MD5Tool.getMD5(secureKey);
		String userId = CacheInfoTool.pickUserId();

		lazyHeaders = new LazyHeaders.Builder().addHeader("userId", userId).addHeader("token", md5Token).build();

		videoUrl = getIntent().getStringExtra("url");
		String thumbUrl = getIntent().getStringExtra("thumb_url");

		videoEncodeName = getIntent().getStringExtra("file_encode_name");
		videoOriginalName = getIntent().getStringExtra("file_original_name");
		uploadTime = getIntent().getStringExtra("upload_time");
		modifiedTime = getIntent().getStringExtra("file_last_modified");
		fileLen = getIntent().getLongExtra("file_len", 0L);

		// A duration of 0, which is also the default when the extra is missing, hides the duration
		// label.
		long duration = getIntent().getLongExtra("duration", 0);
		tvName.setText(videoOriginalName);
		tvFileSize.setText("大小：" + FileSizeUtil.formetFileSize(fileLen));
		String formatTime = TimeUtil.formatDate(uploadTime);
		// When formatting yields null or an empty string, the label keeps its layout text.
		if (formatTime != null && formatTime.length() > 0) {
			tvFileUploadTime.setText("上传日期：" + formatTime);
		}
		if (duration == 0) {
			tvDuration.setVisibility(View.GONE);
		} else {
			tvDuration.setVisibility(View.VISIBLE);
			tvDuration.setText("时长：" + TimeUtil.longTimeParse(duration));
		}
		Glide.with(activity).load(new GlideUrl(thumbUrl, lazyHeaders)).into(ivThumb);

		// The folder sits directly under external storage, with fixed folder names.
		videoFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "东极云盘" + File.separator + "视频";

		File videoFile = new File(videoFileDir, videoOriginalName);
		// Only a regular file counts as downloaded; a directory with the same name leaves the
		// download label in place.
		if (videoFile.exists() && videoFile.isFile()) {
			btnDownload.setText("播放");
			ivPlay.setVisibility(View.VISIBLE);
		} else {
			btnDownload.setText("下载");
			ivPlay.setVisibility(View.GONE);
		}

		// Runs after the file check, so a queued or running task hides the button whatever label
		// it holds.
		isInDownloadList();

		// Registered only after the UI is set up; a status change made earlier is reflected only
		// by the isInDownloadList snapshot.
		DownloadMgr.getImpl().addUpdater(statusUpdater);
	}

	/**
	 * 到下载队列检查该任务是否排队或下载中
	 */
	private void isInDownloadList() {
		// The id is taken before the state checks, so the dialogs opened from the status row act
		// on the task that is already in progress. Waiting is tested before downloading, so a task
		// reported as both shows the queued text.
		downloadTaskId = DownloadMgr.getImpl().findRunningTaskId(videoUrl);
		if (DownloadMgr.getImpl().isTaskWaiting(videoUrl)) {
			btnDownload.setVisibility(View.GONE);
			llDownloading.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.VISIBLE);
			tvPercent.setText("排队中...");
		} else if (DownloadMgr.getImpl().isDownloading(videoUrl)) {
			btnDownload.setVisibility(View.GONE);
			llDownloading.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.VISIBLE);
			tvPercent.setText("下载中...");
		}
	}

	private void findView() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibMore = (ImageButton) findViewById(R.id.ib_more);
		ivThumb = (ImageView) findViewById(R.id.iv_thumb);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvFileSize = (TextView) findViewById(R.id.tv_file_size);
		tvFileUploadTime = (TextView) findViewById(R.id.tv_upload_time);
		tvDuration = (TextView) findViewById(R.id.tv_duration);
		btnDownload = (Button) findViewById(R.id.btn_down);
		llDownloading = (LinearLayout) findViewById(R.id.ll_download);
		tvPercent = (TextView) findViewById(R.id.tv_percent);
		pbLoading = (ProgressBar) findViewById(R.id.pb_load);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
	}

	private void setListener() {
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		ibMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore();
			}
		});
		// Dispatch is driven by the label text: the download label starts a task, the continue
		// label resumes downloadTaskId, and any other text, including the play label, plays the
		// local file.
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String btnText = btnDownload.getText().toString();
				if (btnText.equals("下载")) {
					download();
				} else if (btnText.equals("继续下载")) {
					DownloadMgr.getImpl().continueTask(downloadTaskId);
				} else {
					playVideo();
				}
			}
		});
		// The thumbnail plays only when the label is exactly the play text, and ignores taps in
		// every other state.
		ivThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String btnText = btnDownload.getText().toString();
				if (btnText.equals("播放")) {
					playVideo();
				}
			}
		});
		// The status row offers retry when its text is the network-error string, and pause
		// otherwise.
		llDownloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String statusInfo = tvPercent.getText().toString();
				if (statusInfo.equals("网络异常")) {
					showCancelDownDlg(true);
				} else {
					showCancelDownDlg(false);
				}
			}
		});
	}

	/**
	 * Playback is handed to MediaPlayTool with the same path whose existence initData checked.
	 */
	private void playVideo() {
		String videoPath = videoFileDir + File.separator + videoOriginalName;
		MediaPlayTool.playVideo(activity, videoPath);
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// Wraps this single video in a one-item list, with a fixed file type code and the original
		// name as the output name.
		ArrayList<DownloadTaskBean> taskBeans = new ArrayList<DownloadTaskBean>();
		DownloadTaskBean taskBean = new DownloadTaskBean();
		taskBean.setFileType(2);
		taskBean.setOutputFileName(videoOriginalName);
		taskBean.setUrl(videoUrl);
		taskBeans.add(taskBean);

		DownloadMgr.getImpl().downloadFiles(activity, taskBeans);
	}

	/**
	 * 点击"下载"之后的行为
	 */
	private void download() {
		// With a null URL nothing changes. Otherwise the UI switches to the downloading state
		// before the manager replies, and later callbacks overwrite it.
		if (videoUrl == null) { // 视频url不存在
			return;
		}
		tvPercent.setText("下载中...");
		btnDownload.setVisibility(View.GONE);
		llDownloading.setVisibility(View.VISIBLE);

		startDownload();
	}

	/**
	 * Taken from the download manager when the page opens on a queued or running task, then from
	 * each status callback for this URL; zero when there is none. Continue, cancel, retry and
	 * pause all pass this value unchanged.
	 */
	private long downloadTaskId;

	/**
	 * 显示取消下载对话框
	 */
	private void showCancelDownDlg(boolean isNetworkError) {
		// Both variants cancel the task from the positive button. Only the neutral button differs:
		// retry after a network error, pause otherwise.
		if (isNetworkError) {
			CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "取消下载视频文件？", new CommonDialog.OnPositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					DownloadMgr.getImpl().cancelTask(downloadTaskId);
				}
			});
			dialog.setNegativeButton("返回").setPositiveButton("取消").setTitle("提示").setNeutralButton("重试").setOnNeutralListener(new CommonDialog.OnNeutralListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					DownloadMgr.getImpl().reTryTask(downloadTaskId);
				}
			});
			dialog.show();
		} else {
			CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "取消下载视频文件？", new CommonDialog.OnPositiveListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					DownloadMgr.getImpl().cancelTask(downloadTaskId);
				}
			});
			dialog.setNegativeButton("返回").setPositiveButton("取消").setTitle("提示").setNeutralButton("暂停").setOnNeutralListener(new CommonDialog.OnNeutralListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					DownloadMgr.getImpl().pauseTask(downloadTaskId);
				}
			});
			dialog.show();
		}
	}

	/**
	 * The menu holds one entry, so position 0 is the delete action. Deletion is refused while the
	 * manager reports this URL as downloading.
	 */
	private void showMore() {
		final ArrayList<String> dataList = new ArrayList<String>();
		dataList.add("删除视频");

		final MenuPop menuPop = new MenuPop(activity, dataList);
		menuPop.showMenu(ibMore);
		menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuPop.dismiss();
				if (position == 0) {
					if (DownloadMgr.getImpl().isDownloading(videoUrl)) {
						Toaster.show(activity, R.string.file_can_not_delete);
					} else {
						showDelVideoDlg();
					}
				}
			}
		});
	}

	/**
	 * 显示删除视频对话框
	 */
	private void showDelVideoDlg() {
		CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "确认删除该视频？", new CommonDialog.OnPositiveListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				delVideo();
			}
		});
		dialog.setTitle("提示").setPositiveButton("删除").show();
	}

	/**
	 * 删除视频
	 */
	private void delVideo() {
		// The request carries a one-element list built from videoEncodeName.
		final ArrayList<String> delVideoEncodeNames = new ArrayList<String>();
		delVideoEncodeNames.add(videoEncodeName);
		if (delVideoEncodeNames.size() == 0) {
			return;
		}
		ProgressDlg.getInstance().show(activity, "正在删除视频...", true);
		String params = FileSvrRequestParamBuilder.buildDelVideoParams(delVideoEncodeNames);
		String deleteVideoAddr = FileServerInterface.getDelVideoAddr();
		// Each callback returns early once the activity is finishing, so no toast or dialog call
		// is made on a closing page.
		RequestHttpClient.post(activity, deleteVideoAddr, params, new HttpResponseCallback() {
			@Override
			public void onSuccess(String response) {
				if (isFinishing()) {
					return;
				}
				if (response == null) {
					return;
				}
				DelVideoRespon delVideoRespon = ResponseParser.parseDelVideoRespon(response);
				// A retCode of 0 means the server deleted the video. The result intent lets the
				// caller drop the entry by its encoded name.
				if (delVideoRespon.getRetCode() == 0) {
					Toaster.show(activity, "视频已删除");
					Intent intent = new Intent();
					intent.putExtra("file_encode_name", videoEncodeName);
					setResult(RESULT_OK, intent);

					CustomApp.getInstance().setVideoUsedCapacity(delVideoRespon.getUsedCapacity());
					// Zero used capacity means no videos remain, so the whole cached list is
					// dropped; otherwise only the deleted name is removed from it.
					if (delVideoRespon.getUsedCapacity() == 0) {
						CacheInfoTool.removeCloudVideoListCacheData();
					} else { // 移除指定文件
						CloudVideoCacheDataTool.removeCloudVideoListCacheData(delVideoEncodeNames);
					}
					// The shared list is created on first use and may collect names from several
					// deletions.
					if (Common.deletedVideoFileEncodeNames == null) {
						Common.deletedVideoFileEncodeNames = new ArrayList<String>();
					}
					Common.deletedVideoFileEncodeNames.add(videoEncodeName);
					// Dismissed here because finish() makes the onFinish guard return early, which
					// would leave the dialog showing.
					ProgressDlg.getInstance().dismiss();
					finish();
				} else {
					// The string concatenation turns the server message into a String before it is
					// shown.
					Toaster.show(activity, "" + delVideoRespon.getRetMsg());
				}
			}

			@Override
			public void onFailure(String error) {
				if (isFinishing()) {
					return;
				}
				Toaster.show(activity, error);
			}

			@Override
			public void onFinish() {
				if (isFinishing()) {
					return;
				}
				ProgressDlg.getInstance().dismiss();
			}
		});
	}

	/**
	 * Returns true for every key, so no key event reaches the default handling; back keys finish
	 * the page through back().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return true;
	}

	private void back() {
		finish();
	}

	/**
	 * Unregistering stops the manager from calling into this activity's views once it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadMgr.getImpl().removeUpdater(statusUpdater);
	}

	/**
	 * The swipe gesture behaves like the back button.
	 */
	@Override
	protected void onBackPreviousGesture() {
		back();
	}
}
