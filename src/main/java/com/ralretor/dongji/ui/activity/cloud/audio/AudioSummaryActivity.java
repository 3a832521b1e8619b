/*
 * Shows one cloud-stored audio file, described by Intent extras, and lets the user download, play,
 * pause, cancel or delete it on the server. initData reads the extras, checks whether a file with
 * the parsed name already exists in a folder on external storage, and registers statusUpdater with
 * DownloadMgr. The download callbacks then swap the action button and the progress row, matching
 * each task by URL. The button's label decides whether a click downloads or plays, and
 * downloadTaskId links the status callbacks to pause and cancel. The updater stays registered
 * until onDestroy.
 */
package com.ralretor.dongji.ui.activity.cloud.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.audio.DelAudioRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.audio.CloudAudioCacheDataTool;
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
import com.ralretor.dongji.utils.AudioFileUtils;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 云端音频详情
 */
public class AudioSummaryActivity extends BaseGestureActivity {

    /**
     * Holds this screen as the Context that the listeners, dialogs and tools below use.
     */
    private Activity activity;

    private ImageButton ibBack;
    private ImageButton ibMore;
    private ImageView ivCover;
    private TextView tvName;
    private TextView tvFileSize;
    private TextView tvDuration;
    private Button btnDownload;

    /**
     * Progress row shown in place of btnDownload while a download is queued, running or failed;
     * the two are switched together throughout.
     */
    private LinearLayout llDownloading;
    private ProgressBar pb;
    private TextView tvPercent;

    // 服务器音频地址
    private String audioUrl;
    private String audioName;
    /**
     * Size in bytes from the "file_len" extra, 0 when absent. It is shown as the size and passed
     * to the cache cleanup after a server delete.
     */
    private long fileLen;

    // 文件下载后的本地存储地址
    private String audioFileDir;

    /**
     * Zero means no task id has been seen for audioUrl yet; resolveTaskId relies on that.
     */
    private int downloadTaskId;

    // audio 封面
    private Bitmap coverBmp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_audio_summary);
        activity = AudioSummaryActivity.this;
        // initView must run first because initData writes into the views that findView looks up.
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar)
                .init();
        findView();
        setListener();
        // Default state: action button visible, progress row hidden. isInDownloadList may override
        // it when the file is already queued.
        btnDownload.setVisibility(View.VISIBLE);
        tvPercent.setText("");
        llDownloading.setVisibility(View.GONE);
    }

    private void initData() {
        audioUrl = getIntent().getStringExtra("url");
        audioName = getIntent().getStringExtra("file_name");
        fileLen = getIntent().getLongExtra("file_len", 0);

        String dateTime = getIntent().getStringExtra("date_time");
        long duration = getIntent().getLongExtra("duration", 0);

        // The display name, the local existence check, playAudio, startDownload and
        // cancelDownloadAudio all use this same parsed name, so they agree on one file.
        String fileRealName = FileNameTool.parseAudioRealName(audioName);
        tvName.setText(fileRealName);
        tvFileSize.setText("大小：" + FileSizeUtil.formetFileSize(fileLen));

        // A missing "duration" extra reads as 0 and hides the duration row.
        if (duration == 0) {
            tvDuration.setVisibility(View.GONE);
        } else {
            tvDuration.setVisibility(View.VISIBLE);
            tvDuration.setText("时长：" + TimeUtil.longTimeParse(duration));
        }

        // Folder where the existing local copy is looked for; playAudio and cancelDownloadAudio
        // rebuild paths from it.
        audioFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "东极云盘" + File.separator + "音频";

        // 根据文件名判断文件是否已存在
        File audioFile = new File(audioFileDir, fileRealName);
        // Only an existing regular file counts, so a directory with the same name still leaves the
        // download label.
        if (audioFile.exists() && audioFile.isFile()) {
            btnDownload.setText("播放");
            coverBmp = AudioFileUtils.createAlbumArt(audioFile.getAbsolutePath());
            if (coverBmp != null) {
                ivCover.setImageBitmap(coverBmp);
                // The cover is forced to a 112dp square only when album art was extracted;
                // otherwise the layout's own image and size stay.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        DeviceUtil.dp2px(activity, 112), DeviceUtil.dp2px(activity, 112));
                ivCover.setLayoutParams(params);
            }
        } else {
            btnDownload.setText("下载");
        }

        // Runs after the label is chosen, so a queued download hides the button whatever the label
        // says.
        isInDownloadList();

        // Needed for the callbacks below to reach this screen; onDestroy removes it again.
        DownloadMgr.getImpl().addUpdater(statusUpdater);
    }

    /**
     * 此音频是否在下载队列里。在则显示下载状态
     */
    private void isInDownloadList() {
        ArrayList<BaseDownloadTask> tasks = DownloadMgr.getImpl().getWaitingDownloadList();
        // An empty queue returns at once and leaves the default UI.
        if (tasks.size() == 0) return;
        // Membership is decided by URL, the same key that the status callbacks match on.
        boolean isContained = DownloadTool.isContain(tasks, audioUrl);
        if (isContained) {
            btnDownload.setVisibility(View.GONE);
            llDownloading.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            tvPercent.setText("排队中...");
        }
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        ibMore = findViewById(R.id.ib_more);
        ivCover = findViewById(R.id.iv_thumb);
        tvName = findViewById(R.id.tv_name);
        tvFileSize = findViewById(R.id.tv_file_size);
        tvDuration = findViewById(R.id.tv_duration);
        btnDownload = findViewById(R.id.btn_down);

        llDownloading = findViewById(R.id.ll_download);
        tvPercent = findViewById(R.id.tv_percent);
        pb = findViewById(R.id.pb_load);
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
                // The label is the state here. The initData, completed, paused and removed paths
                // set it, and any label other than the download or resume text plays the local
                // file.
                String operate = btnDownload.getText().toString();
                if (operate.equals("下载")) {
                    download();
                } else if (operate.equals("继续下载")) {
                    download();
                } else {
                    playAudio();
                }
            }
        });
        llDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error text set by the error callback selects the dialog with a retry button;
                // any other text gets the pause button.
                String percent = tvPercent.getText().toString();
                if (percent.equals("网络异常")) {
                    showCancelDownDlg(true);
                } else {
                    showCancelDownDlg(false);
                }

            }
        });
    }

    private void playAudio() {
        String destFolder = audioFileDir;
        String fileName = FileNameTool.parseAudioRealName(audioName);
        // Rebuilt the same way as in the initData existence check, so play opens the file that
        // made the label read play.
        String destFilePath = destFolder + File.separator + fileName;
        MediaPlayTool.playAudio(activity ,destFilePath);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // A single-task list, because downloadFiles takes a list.
        ArrayList<DownloadTaskBean> tasks = new ArrayList<>();
        DownloadTaskBean task = new DownloadTaskBean();
        task.setFileType(5);
        task.setOutputFileName(FileNameTool.parseAudioRealName(audioName));
        task.setUrl(audioUrl);
        tasks.add(task);
        DownloadMgr.getImpl().downloadFiles(activity, tasks);
    }

    private void download() {
        // Without a URL nothing happens and the UI stays as it was.
        if (audioUrl == null) return;
        // The UI switches at once, before any status callback arrives.
        tvPercent.setText("下载中...");
        btnDownload.setVisibility(View.GONE);
        llDownloading.setVisibility(View.VISIBLE);
        startDownload();
    }

    /**
     * Each callback ignores tasks whose URL differs from audioUrl, so events of other downloads
     * leave this screen untouched.
     */
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(audioUrl)) {
                downloadTaskId = task.getId();
                tvPercent.setText("下载中...");
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            if (task.getUrl().equals(audioUrl)) {
                downloadTaskId = task.getId();
                tvPercent.setText("下载中...");
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(audioUrl)) {
                downloadTaskId = task.getId();
                tvPercent.setText("下载中...");
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(audioUrl)) {
                double ratio = totalBytes / 2147483647d;
                if (ratio > 1) {
                    totalBytes = Integer.MAX_VALUE;
                    soFarBytes = (int)(soFarBytes / ratio);
                }
                // Visibility is set again on every tick so the progress row and bar come back
                // after the error callback hid the bar.
                btnDownload.setVisibility(View.GONE);
                llDownloading.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
                // Multiplying by 1.0 makes the division floating point rather than integer.
                // Example: 3,000,000 of 12,000,000 bytes gives 0.25, which becomes 25%.
                int percent = (int) ((soFarBytes * 1.0 / totalBytes) * 100);
                tvPercent.setText("下载中  " + percent + "%");
                // The task id is recorded by each status callback for this url. Pause and
                // cancel use it, or look the task up in the waiting list when none has arrived.
                downloadTaskId = task.getId();
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getUrl().equals(audioUrl)) {
                // Restoring the play label lets the next button click play instead of downloading
                // again.
                btnDownload.setText("播放");
                btnDownload.setVisibility(View.VISIBLE);
                llDownloading.setVisibility(View.GONE);
                tvPercent.setText("");

                // The cover is read from the path the task reports, not from audioFileDir.
                String downloadAudioPath = task.getTargetFilePath();
                File destAudioFile = new File(downloadAudioPath);

                coverBmp = AudioFileUtils.createAlbumArt(destAudioFile.getAbsolutePath());
                if (coverBmp != null) {
                    ivCover.setImageBitmap(coverBmp);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            DeviceUtil.dp2px(activity, 112), DeviceUtil.dp2px(activity, 112));
                    ivCover.setLayoutParams(params);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(audioUrl)) {
                // The resume label routes the next click back through download().
                btnDownload.setText("继续下载");
                btnDownload.setVisibility(View.VISIBLE);
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getUrl().equals(audioUrl)) {
                // The progress row stays visible with this text, so tapping it opens the retry
                // dialog.
                tvPercent.setText("网络异常");
                pb.setVisibility(View.GONE);
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void removed(BaseDownloadTask task) {
            if (task.getUrl().equals(audioUrl)) {
                // Resets to the download label so the file can be fetched again.
                btnDownload.setText("下载");
                btnDownload.setVisibility(View.VISIBLE);
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * With true the neutral button retries the download; with false it pauses it. The positive
     * button cancels in both cases.
     */
    private void showCancelDownDlg(boolean isSetNeutralButton) {
        if (isSetNeutralButton) {
            // 下载失败时：显示重试
            CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "取消下载音频文件？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    cancelDownloadAudio();
                }
            });

            dialog.setNegativeButton("返回").setPositiveButton("取消")
                    .setTitle("提示").setNeutralButton("重试")
                    .setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            download();
                        }
                    }).show();
        } else {
            CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "取消下载音频文件？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    cancelDownloadAudio();
                }
            });

            dialog.setNegativeButton("返回").setPositiveButton("取消")
                    .setTitle("提示").setNeutralButton("暂停")
                    .setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            pauseTask();
                        }
                    }).show();
        }
    }

    /**
     * 暂停文件下载
     */
    private void pauseTask() {
        downloadTaskId = resolveTaskId();
        FileDownloader.getImpl().pause(downloadTaskId);
    }

    /**
     * Falls back to searching the waiting list by URL. Example: no callback yet, so the id is 0,
     * and a queued task for audioUrl has id 42, so 42 is returned; with no match, 0 is returned.
     */
    private int resolveTaskId() {
        if (downloadTaskId != 0) return downloadTaskId;
        for (BaseDownloadTask t : DownloadMgr.getImpl().getWaitingDownloadList()) {
            if (t.getUrl().equals(audioUrl)) return t.getId();
        }
        return downloadTaskId;
    }

    /**
     * 取消下载音频
     */
    private void cancelDownloadAudio() {
        // The task is paused and dropped from the failed and paused lists, and its URL is recorded
        // as removed, before the target file is cleared.
        downloadTaskId = resolveTaskId();
        FileDownloader.getImpl().pause(downloadTaskId);
        DownloadMgr.getImpl().delTaskFromFailDownloadList(downloadTaskId);
        DownloadMgr.getImpl().delTaskFromPauseDownloadList(downloadTaskId);
        DownloadMgr.getImpl().addRemovedTaskUrl(audioUrl);

        // Built from the same folder and parsed name as playAudio.
        String destFilePath = audioFileDir + File.separator + FileNameTool.parseAudioRealName(audioName);
        FileDownloader.getImpl().clear(downloadTaskId, destFilePath);
    }

    /**
     * 显示更多菜单（删除音频）
     */
    private void showMore() {
        ArrayList<String> menus = new ArrayList<>();
        menus.add("删除音频");
        final MenuPop menuPop = new MenuPop(activity, menus);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();
                // Position 0 is the only menu entry, the delete item.
                if (position == 0) {
                    // 文件下载中，禁止删除
                    if (DownloadMgr.getImpl().isDownloading(audioUrl)) {
                        Toaster.show(activity, "文件下载中，请下载完成后删除");
                        return;
                    }
                    showDelAudioDlg();
                }
            }
        });
    }

    private void showDelAudioDlg() {
        CommonDialog dialog = new CommonDialog(activity, R.style.dialog, "确认删除该音频？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delAudio();
            }
        });
        dialog.setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除选中的音频
     */
    private void delAudio() {
        ArrayList<String> delFileNameList = new ArrayList<>();
        ArrayList<Long> delFileLenList = new ArrayList<>();
        delFileNameList.add(audioName);
        delFileLenList.add(fileLen);

        if (delFileNameList.size() == 0) return;

        ProgressDlg.getInstance().show(activity, "正在删除音频...", true);

        // The server receives the stored name list, which holds only audioName.
        String postData = RequestParamBuilder.buildDelAudioParams(delFileNameList);
        String url = new FileServerInterface().getDelAudioAddr();
        RequestHttpClient.post(activity, url, postData, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A null response returns without a toast or result.
                if (response == null) return;

                DelAudioRespon respon = ResponseParser.parseDelAudioRespon(response);
                // A return code of 0 means the server deleted the file; any other code shows the
                // server's message.
                if (respon.getRetCode() == 0) {
                    Toaster.show(activity, "音频已删除");

                    // Hands the deleted file's server name back to the caller with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("file_server_name", audioName);
                    setResult(Activity.RESULT_OK, intent);

                    final CustomApp app = CustomApp.getInstance();
                    app.setAudioUsedCapacity(respon.getUsedCapacity());

                    // 已经无音频文件，则移除音频CacheData
                    if (respon.getUsedCapacity() == 0) {
                        CacheInfoTool.removeCloudAudioListCacheData();
                    } else {
                        CloudAudioCacheDataTool.removeCloudAudioListCacheData(delFileLenList);
                    }

                    // The shared list is created on first use before the name is appended.
                    if (Common.deletedAudioFileNames == null) {
                        Common.deletedAudioFileNames = new ArrayList<>();
                    }
                    Common.deletedAudioFileNames.add(audioName);

                    // Finishes only after setResult, so the caller receives the result.
                    finish();
                } else {
                    Toaster.show(activity, respon.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String error) {
                Toaster.show(activity, error);
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog shown before the request.
                ProgressDlg.getInstance().dismiss();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs back() so the cover bitmap is released. The method returns true for every key,
        // so every key event is reported as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true;
    }

    private void back() {
        // The image is cleared before recycle so the view no longer draws the recycled bitmap.
        if (coverBmp != null) {
            ivCover.setImageDrawable(null);
            coverBmp.recycle();
            coverBmp = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops status callbacks from reaching this screen once it is destroyed.
        DownloadMgr.getImpl().removeUpdater(statusUpdater);
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture takes the same path as the back button and key.
        back();
    }
}
