/*
 * Shows the details of one cloud video taken from the launching intent (name, size, duration,
 * thumbnail) and lets the user download, play, pause, cancel or delete it. onCreate builds the
 * views, then initData fills them, checks whether the file already exists in the local video
 * folder and whether a task for the same URL is queued, and registers statusUpdater with
 * DownloadMgr; onDestroy unregisters it. The download button's text is the shared state: the click
 * handlers branch on it, and the updater callbacks rewrite it as the task for videoUrl is pending,
 * in progress, paused, completed, failed or removed. Deleting posts the file name to the file
 * server and, on success, returns it as the activity result and finishes.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.video.DelVideoRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.video.CloudVideoCacheDataTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.DownloadTool;
import com.ralretor.dongji.model.tool.FileNameTool;
import com.ralretor.dongji.model.tool.MediaPlayTool;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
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
 * 云视频信息
 */
public class VideoSummaryActivity extends BaseGestureActivity {

    private ImageButton ibBack;
    private ImageButton ibMore;
    private ImageView ivThumb;
    private TextView tvName;
    private TextView tvFileSize;
    private TextView tvDuration;
    private Button btnDownload;
    private ImageView ivPlay;
    private LinearLayout llDownloading;
    private ProgressBar pb;
    private TextView tvPercent;

    private Activity activity;
    /**
     * Download URL from the intent; the queue lookup and every updater callback match tasks
     * against it by string equality, and download does nothing while it is null.
     */
    private String videoUrl;
    private int downloadTaskId; //当前要下载/下载中视频的任务id
    /**
     * Header set sent with the thumbnail request: the user id and the MD5 of the cached secure
     * key.
     */
    private LazyHeaders lazyHeaders;
    private String videoName; //完整的文件名
    private String videoFileDir; //视频存储的文件夹
    /**
     * Byte size from the intent; shown formatted on screen and passed to the cache cleanup after a
     * successful delete.
     */
    private long fileLen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_summary);
        activity = this;
        // initView must run first, because initData writes into the views that findView looks up.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Idle state to start with: button shown, progress row hidden; initData and
        // isInDownloadList may change it afterwards.
        btnDownload.setVisibility(View.VISIBLE);
        tvPercent.setText("");
        llDownloading.setVisibility(View.GONE);
    }

    private void initData() {
        // The token header is the MD5 of the cached secure key, not the key itself.
        String secureKey = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        String userId = CacheInfoTool.pickUserId();
        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", secureKey)
                .build();

        videoUrl = getIntent().getStringExtra("url");
        String thumbUrl = getIntent().getStringExtra("thumb_url");
        videoName = getIntent().getStringExtra("file_name");
        // Missing length or duration default to 0; a zero duration hides the duration row below.
        fileLen = getIntent().getLongExtra("file_len", 0);
        getIntent().getStringExtra("date_time");
        long duration = getIntent().getLongExtra("duration", 0);

        //实际文件名，eg:hello.mp4
        String showName = FileNameTool.parseVideoRealName(videoName);
        tvName.setText(showName);
        tvFileSize.setText("大小：" + FileSizeUtil.formetFileSize(fileLen));
        if (duration == 0) {
            tvDuration.setVisibility(View.GONE);
        } else {
            tvDuration.setVisibility(View.VISIBLE);
            tvDuration.setText("时长：" + TimeUtil.longTimeParse(duration));
        }

        // Wrapping the URL in a GlideUrl makes Glide send the headers with the image request.
        GlideUrl glideUrl = new GlideUrl(thumbUrl, lazyHeaders);
        Glide
                .with(activity)
                .load(glideUrl)
                .into(ivThumb);

        // The same folder plus the parsed real name is used for the existence check here, for
        // playVideo and for the file cleanup in cancelDownloadVideo, so these paths must be built
        // the same way.
        videoFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "东极云盘" + File.separator
                + "视频";
        File videoFile = new File(videoFileDir, showName);
        // Only an existing regular file switches the button to play mode; a directory of the same
        // name does not count.
        if (videoFile.exists() && videoFile.isFile()) {
            btnDownload.setText("播放");
            ivPlay.setVisibility(View.VISIBLE);
        } else {
            btnDownload.setText("下载");
            ivPlay.setVisibility(View.GONE);
        }

        //视频是否在排队中
        isInDownloadList();
        // Registered here and removed in onDestroy, so the callbacks stop reaching this screen
        // once it is destroyed.
        DownloadMgr.getImpl().addUpdater(statusUpdater);
    }

    /**
     * 视频是否在排队中
     */
    private void isInDownloadList() {
        // Only the waiting list is checked; for any other state the button keeps what initData set
        // until a callback for this URL arrives.
        ArrayList<BaseDownloadTask> allTasks = DownloadMgr.getImpl().getWaitingDownloadList();
        if (allTasks.size() == 0) {
            return;
        }
        boolean isContain = DownloadTool.isContain(allTasks, videoUrl);
        if (isContain) {
            // If several queued tasks share the URL, the loop keeps the id of the last one.
            for (BaseDownloadTask task : allTasks) {
                if (videoUrl.equals(task.getUrl())) {
                    downloadTaskId = task.getId();
                }
            }
            // A queued task replaces the button with the progress row labelled as waiting.
            btnDownload.setVisibility(View.GONE);
            llDownloading.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            tvPercent.setText("排队中...");
        }
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        ibMore = findViewById(R.id.ib_more);
        ivThumb = findViewById(R.id.iv_thumb);
        tvName = findViewById(R.id.tv_name);
        tvFileSize = findViewById(R.id.tv_file_size);
        tvDuration = findViewById(R.id.tv_duration);
        btnDownload = findViewById(R.id.btn_down);
        llDownloading = findViewById(R.id.ll_download);
        tvPercent = findViewById(R.id.tv_percent);
        pb = findViewById(R.id.pb_load);
        ivPlay = findViewById(R.id.iv_play);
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
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the state: both 下载 and 继续下载 start a download, and any
                // other text (播放) plays the local file.
                String content = btnDownload.getText().toString();
                if (content.equals("下载")) {
                    download();
                } else if (content.equals("继续下载")) {
                    //继续下载
                    download();
                } else {
                    playVideo();
                }
            }
        });
        ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the thumbnail plays only when the button is in play mode; in other
                // states it does nothing.
                String content = btnDownload.getText().toString();
                if (content.equals("播放")) {
                    playVideo();
                }
            }
        });
        llDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label picks the dialog: after an error it reads 网络异常 and the neutral button
                // retries; otherwise the neutral button pauses.
                String content = tvPercent.getText().toString();
                if (content.equals("网络异常")) {
                    showCancelDownDlg(true);
                } else {
                    showCancelDownDlg(false);
                }

            }
        });
    }

    private void playVideo() {
        // Plays the copy in the local video folder under the parsed real name, the same path that
        // initData checked.
        String playPath = videoFileDir + File.separator
                + FileNameTool.parseVideoRealName(videoName);
        MediaPlayTool.playVideo(activity, playPath);
    }

    private void startDownload() {
        ArrayList<DownloadTaskBean> taskBeans = new ArrayList<>();
        // One task bean per call, carrying the URL and the parsed real name as the output file
        // name.
        DownloadTaskBean taskBean = new DownloadTaskBean();
        taskBean.setFileType(2);
        taskBean.setOutputFileName(FileNameTool.parseVideoRealName(videoName));
        taskBean.setUrl(videoUrl);
        taskBeans.add(taskBean);
        DownloadMgr.getImpl().downloadFiles(activity, taskBeans);
    }

    /**
     * 从服务器下载视频
     */
    private void download() {
        // Without a URL nothing starts and the screen stays as it was.
        if (videoUrl == null) return;
        // The progress row is shown before the task starts; later callbacks overwrite the label
        // with the percentage or the paused or failed state.
        tvPercent.setText("下载中...");
        btnDownload.setVisibility(View.GONE);
        llDownloading.setVisibility(View.VISIBLE);
        startDownload();
    }

    private void showCancelDownDlg(boolean isNetWorkError) {
        if (isNetWorkError) {
            // Shown after a network error: positive cancels the task, neutral tries the download
            // again.
            new CommonDialog(activity, R.style.dialog, "取消下载视频文件？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    cancelDownloadVideo();
                }
            })
                    .setNegativeButton("返回")
                    .setPositiveButton("取消")
                    .setTitle("提示")
                    .setNeutralButton("重试")
                    .setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            download();
                        }
                    })
                    .show();
        } else {
            // Shown while queued or downloading: positive cancels the task, neutral pauses it.
            new CommonDialog(activity, R.style.dialog, "取消下载视频文件？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    cancelDownloadVideo();
                }
            }).setNegativeButton("返回")
                    .setPositiveButton("取消")
                    .setTitle("提示")
                    .setNeutralButton("暂停")
                    .setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            pauseTask();
                        }
                    })
                    .show();
        }

    }

    private void pauseTask() {
        // Pauses by id, so it acts on whichever task id was last captured from the queue or the
        // callbacks.
        FileDownloader.getImpl().pause(downloadTaskId);
    }

    private void cancelDownloadVideo() {
        //先暂停任务，移除url，才可以清空文件（清空下载前面的文件块）
        FileDownloader.getImpl().pause(downloadTaskId);
        // The task id is taken out of both the failed and the paused lists, so the cancelled task
        // does not stay in either.
        DownloadMgr.getImpl().delTaskFromFailDownloadList(downloadTaskId);
        DownloadMgr.getImpl().delTaskFromPauseDownloadList(downloadTaskId);

        DownloadMgr.getImpl().addRemovedTaskUrl(videoUrl);
        String filePath = videoFileDir + File.separator
                + FileNameTool.parseVideoRealName(videoName);
        // FileDownloader clear takes the task id and the target path; the path is rebuilt the same
        // way as in playVideo.
        FileDownloader.getImpl().clear(downloadTaskId, filePath);
    }

    /**
     * Each callback ignores tasks whose URL differs from videoUrl, so other downloads running in
     * the manager leave this screen untouched.
     */
    private DownloadMgr.DownloadStatusUpdater statusUpdater =
            new DownloadMgr.DownloadStatusUpdater() {
                @Override
                public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (task.getUrl().equals(videoUrl)) {
                        // pending, started and connected all refresh downloadTaskId, so pause and
                        // cancel work even when the task was not in the waiting list during
                        // initData.
                        downloadTaskId = task.getId();
                        tvPercent.setText("下载中...");
                    }
                }

                @Override
                public void started(BaseDownloadTask task) {
                    if (task.getUrl().equals(videoUrl)) {
                        downloadTaskId = task.getId();
                        tvPercent.setText("下载中...");
                    }
                }

                @Override
                public void connected(BaseDownloadTask task, String etag,
                        boolean isContinue, int soFarBytes, int totalBytes) {
                    if (task.getUrl().equals(videoUrl)) {
                        downloadTaskId = task.getId();
                        tvPercent.setText("下载中...");
                    }
                }

                @Override
                public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (task.getUrl().equals(videoUrl)) {
                        //比较totalBytes和int最大值
                        double result = totalBytes / (double) Integer.MAX_VALUE;
                        if (result > 1) {
                            //说明totalBytes比int最大值大，这里需要进行转换
                            totalBytes = Integer.MAX_VALUE;
                            soFarBytes = (int) (soFarBytes / result);
                        }
                        btnDownload.setVisibility(View.GONE);
                        llDownloading.setVisibility(View.VISIBLE);
                        pb.setVisibility(View.VISIBLE);
                        // The percentage is computed in doubles and then truncated: 3,000 of 8,000
                        // bytes gives 37.5, shown as 37%.
                        tvPercent.setText("下载中  "
                                + (int) (1.0 * soFarBytes / totalBytes * 100) + "%");
                        // The task id is also captured from the waiting list and the earlier
                        // callbacks, so pauseTask and cancelDownloadVideo act on this video's task.
                        downloadTaskId = task.getId();
                    }
                }

                @Override
                public void blockComplete(BaseDownloadTask task) {

                }

                @Override
                public void completed(BaseDownloadTask task) {
                    if (task.getUrl().equals(videoUrl)) {
                        // Completion puts the screen in play mode, the same state initData shows
                        // when the file already exists.
                        btnDownload.setText("播放");
                        btnDownload.setVisibility(View.VISIBLE);
                        llDownloading.setVisibility(View.GONE);
                        tvPercent.setText("");
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (task.getUrl().equals(videoUrl)) {
                        // A paused task brings back the button as 继续下载, which the click handler
                        // treats like 下载.
                        btnDownload.setText("继续下载");
                        btnDownload.setVisibility(View.VISIBLE);
                        tvPercent.setText("");
                        llDownloading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    if (task.getUrl().equals(videoUrl)) {
                        // An error keeps the progress row visible but hides the bar; this label
                        // text is what makes a tap on the row offer retry instead of pause.
                        tvPercent.setText("网络异常");
                        pb.setVisibility(View.GONE);
                    }
                }

                @Override
                public void warn(BaseDownloadTask task) {

                }

                @Override
                public void removed(BaseDownloadTask task) {
                    if (task.getUrl().equals(videoUrl)) {
                        //移除的任务可能是继续下载的任务，这里状态需要修改
                        btnDownload.setText("下载");
                        btnDownload.setVisibility(View.VISIBLE);
                        tvPercent.setText("");
                        llDownloading.setVisibility(View.GONE);
                    }
                }
            };

    private void showMore() {
        final ArrayList<String> pops = new ArrayList<>();
        pops.add("删除视频");
        // The menu has one item, so position 0 is the only one handled.
        final MenuPop menuPop = new MenuPop(activity, pops);

        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                menuPop.dismiss();
                if (position == 0) {
                    //删除视频
                    //视频在下载中，不可以删除
                    if (DownloadMgr.getImpl().isDownloading(videoUrl)) {
                        Toaster.show(activity, "文件下载中，请下载完成后删除");
                        return;
                    }
                    showDelVideoDlg();
                }
            }
        });
    }

    private void showDelVideoDlg() {
        // Confirmation step; only the positive button is set, and it starts the server delete.
        new CommonDialog(activity, R.style.dialog,
                "确认删除该视频？",
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        delVideo();
                    }
                }).setTitle("提示")
                .setPositiveButton("删除")
                .show();
    }

    /**
     * 删除云端视频
     */
    private void delVideo() {
        final ArrayList<String> resource = new ArrayList<>();
        // The request carries the full file name held in videoName, not the parsed display name.
        resource.add(videoName);

        final ArrayList<Long> delFileLenList = new ArrayList<>();
        // Lengths of the deleted files, handed to the cache tool on success when the used capacity
        // is not zero.
        delFileLenList.add(fileLen);

        if (resource.size() == 0) {
            return;
        }

        // The progress dialog is closed in onFinish.
        ProgressDlg.getInstance().show(activity, "正在删除视频...", true);
        String params = RequestParamBuilder.buildDelVideoParams(resource);
        FileServerInterface fsi = new FileServerInterface();
        String delVideoAddr = fsi.getDelVideoAddr();
        RequestHttpClient.post(activity, delVideoAddr, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A null response is dropped with no message and no result set.
                if (response == null) return;
                DelVideoRespon respon = ResponseParser.parseDelVideoRespon(response);
                int result = respon.getRetCode();
                // A return code of 0 means success; any other code shows the server's message and
                // keeps the screen open.
                if (result == 0) {
                    Toaster.show(activity, "视频已删除");
                    Intent intent = new Intent();
                    // The caller receives the deleted file name under the same key the intent used
                    // for it.
                    intent.putExtra("file_name", videoName);
                    setResult(Activity.RESULT_OK, intent);
                    CustomApp.getInstance().setVideoUsedCapacity(respon.getUsedCapacity());
                    // 更新已使用容量和缓存
                    if (respon.getUsedCapacity() == 0) {
                        // Zero used capacity clears the whole cached cloud video list; otherwise
                        // the cache tool gets only the deleted lengths.
                        CacheInfoTool.removeCloudVideoListCacheData();
                    } else {
                        CloudVideoCacheDataTool.removeCloudVideoListCacheData(delFileLenList);
                    }
                    //记录已删除的视频文件名
                    if (Common.deletedVideoFileNames == null) {
                        Common.deletedVideoFileNames = new ArrayList<>();
                    }
                    Common.deletedVideoFileNames.add(videoName);
                    finish();
                } else {
                    Toaster.show(activity, "" + respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                Toaster.show(activity, error);
            }

            @Override
            public void onFinish() {
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back(), the same path as the toolbar button and the back gesture.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        // Returning true for every key means keys other than back are consumed without default
        // handling.
        return true;
    }

    private void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the updater added in initData.
        DownloadMgr.getImpl().removeUpdater(statusUpdater);
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture finishes the screen like the back button.
        back();
    }

}
