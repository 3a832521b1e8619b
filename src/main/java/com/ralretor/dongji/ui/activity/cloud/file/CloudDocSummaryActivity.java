/*
 * Shows one cloud document, whose details arrive as Intent extras, and lets the user download,
 * open or delete it. onCreate binds the views and reads the extras. It picks the action label by
 * checking for a local copy, asks the download manager whether this URL is queued or running, and
 * registers a status listener that onDestroy removes. The listener, the action button and the
 * downloading row share view state: the button's text decides which action a tap runs, and the
 * progress text decides which cancel dialog opens. Deleting posts to the file server and, on
 * success, returns the result to the caller, updates the cached capacity and lists, and closes the
 * screen.
 */
package com.ralretor.dongji.ui.activity.cloud.file;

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
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.doc.CloudDocCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.tool.MediaPlayTool;
import com.ralretor.dongji.model.tool.PicScanTool;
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
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件：
 * 下载、删除
 */
public class CloudDocSummaryActivity extends BaseGestureActivity {

    /**
     * Set in onCreate to this screen; used as the Context for dialogs, toasts, the menu and the
     * download and HTTP calls, including from the anonymous listeners.
     */
    private Activity activity;

    private String fileOriginalName;            // 文件原始名称
    /**
     * Sent as the only name in the delete request, put in the result Intent and appended to
     * Common.deletedDocFileEncodeNameList after a successful delete.
     */
    private String fileEncodeName;              // 服务端文件编码名称
    private String uploadTime;                  // 上传时间
    private long fileSize;                  // 文件大小（字节）

    /**
     * Identifies this file to the download manager: every listener callback compares the task's
     * URL with it using equals, so callbacks for other URLs change nothing. download() returns at
     * once when it is null.
     */
    private String fileUrl;                     // 文件下载地址
    /**
     * Remote folder sent with the delete request; delDoc appends a trailing slash when it is
     * missing.
     */
    private String fileDir;                     // 文件所在目录
    /**
     * Built in initData; both the existence check for the "打开" label and scanDoc use docDir joined
     * with the original name, with no subfolder.
     */
    private String docDir;                      // 本地文档目录

    private String thumbRelativePath;           // 缩略图相对路径

    private ImageButton ibBack;
    private ImageButton ibMore;

    private ImageView ivTypeFlag;

    private TextView tvFileName;                // 文件名
    private TextView tvFileSize;                // 文件大小
    private TextView tvUploadDate;              // 上传时间

    /**
     * Its text also serves as state: "下载" and "继续下载" start a download, and any other text opens
     * the local copy.
     */
    private Button btnOperation;                // 操作按钮

    /**
     * Shown in place of the button while a task is queued or running; tapping it offers cancel
     * plus either pause or retry.
     */
    private LinearLayout llDownloading;         // 正在下载布局
    private TextView tvPercent;                 // 下载进度
    private ProgressBar pbLoading;              // 加载等待条

    /**
     * Taken from the download manager when the page opens on a queued or running task, then from
     * each callback for this file's URL; 0 when there is none. Pause and cancel pass it.
     */
    private long downloadTaskId;                // 下载任务id

    /**
     * Added to the download manager at the end of initData and removed in onDestroy. Each callback
     * first compares the task's URL with fileUrl, then updates the views and stores the task's id,
     * so a later pause or cancel targets the most recently reported task for this file.
     */
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void onPre(DownloadTask task) {
            // Pre-start, start and resume all show the same busy state with no percentage yet.
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                pbLoading.setVisibility(View.VISIBLE);
                tvPercent.setText("下载中...");
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskStart(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                pbLoading.setVisibility(View.VISIBLE);
                tvPercent.setText("下载中...");
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                pbLoading.setVisibility(View.VISIBLE);
                tvPercent.setText("下载中...");
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void running(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                pbLoading.setVisibility(View.VISIBLE);
                // The percentage is shown as given; for example, 42 becomes "下载中  42%", with two
                // spaces.
                int progress = task.getPercent();
                tvPercent.setText("下载中  " + progress + "%");
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void onWait(DownloadTask task) {
            // Waiting shows only "..." here, unlike the "排队中..." label that isInDownloadList shows
            // for a queued task when the screen opens.
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                pbLoading.setVisibility(View.VISIBLE);
                tvPercent.setText("...");
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            // A stopped task brings the button back as "继续下载", which the click handler routes to
            // download() again; the downloading row is hidden.
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                pbLoading.setVisibility(View.VISIBLE);
                btnOperation.setText("继续下载");
                btnOperation.setVisibility(View.VISIBLE);
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            // Cancelling resets the label to "下载"; the cancelled task's id is still stored.
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                btnOperation.setText("下载");
                btnOperation.setVisibility(View.VISIBLE);
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskFail(DownloadTask task) {
            // This is the only callback that checks for a null task.
            if (task == null) {
                return;
            }
            // The row stays visible with "网络异常", and that exact text makes a tap on the row open
            // the dialog variant with retry instead of pause.
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                tvPercent.setText("网络异常");
                pbLoading.setVisibility(View.GONE);
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskComplete(DownloadTask task) {
            // Completion switches the label to "打开", so the next tap calls scanDoc on the local
            // copy.
            if (task.getDownloadEntity().getUrl().equals(fileUrl)) {
                btnOperation.setText("打开");
                btnOperation.setVisibility(View.VISIBLE);
                llDownloading.setVisibility(View.GONE);
                tvPercent.setText("");
                downloadTaskId = task.getDownloadEntity().getId();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views that findView
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_doc_summary);
        activity = CloudDocSummaryActivity.this;
        initView();
        initData();
    }

    private void initView() {
        // Adds status-bar padding to the toolbar through the base class's immersionBar.
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();
        // Default state before any download status is known; isInDownloadList may replace it.
        btnOperation.setVisibility(View.VISIBLE);
        tvPercent.setText("");
        llDownloading.setVisibility(View.GONE);
    }

    private void initData() {
        // These extras are read with no fallback, except file_size, which defaults to 0.
        fileOriginalName = getIntent().getStringExtra("file_original_name");
        fileEncodeName = getIntent().getStringExtra("file_encode_name");
        uploadTime = getIntent().getStringExtra("upload_time");
        getIntent().getStringExtra("file_last_modified");
        fileSize = getIntent().getLongExtra("file_size", 0);
        fileUrl = getIntent().getStringExtra("url");
        thumbRelativePath = getIntent().getStringExtra("thumb_relative_path");
        fileDir = getIntent().getStringExtra("file_dir");

        if (fileDir.startsWith("dj_doc_root")) {
            fileDir.substring("dj_doc_root".length());
        }

        int typeResId = FileTypeUtil.parseDocFileFormat(fileOriginalName);
        ivTypeFlag.setImageResource(typeResId);
        tvFileName.setText(fileOriginalName);
        tvFileSize.setText("大小：" + FileSizeUtil.formetFileSize(fileSize));
        tvUploadDate.setText("上传日期：" + TimeUtil.formatDate(uploadTime));

        // The local folder is fixed on external storage, under a 东极云盘 folder with a 文档 subfolder;
        // the remote folder layout is not reproduced there.
        String parentDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "东极云盘"
                + File.separator + "文档";
        docDir = parentDirPath;

        if (!fileDir.equals("dj_doc_root") && fileDir.startsWith("dj_doc_root/")) {
            fileDir.substring("dj_doc_root/".length()).endsWith("/");
        }

        // Only a regular file counts; a directory with the same name leaves the label as "下载".
        File file = new File(docDir + File.separator, fileOriginalName);
        if (file.exists() && file.isFile()) {
            btnOperation.setText("打开");
        } else {
            btnOperation.setText("下载");
        }

        // Runs after the label is chosen, so a queued or running task hides the button whatever
        // its text.
        isInDownloadList();

        // The updater is added after the initial state is drawn, so later callbacks overwrite that
        // state.
        DownloadMgr.getImpl().addUpdater(statusUpdater);

    }

    private void isInDownloadList() {
        // The id is fetched before the status checks so that pause or cancel from the row works
        // before any callback arrives. Waiting is checked first, so a URL reported as both waiting
        // and downloading shows as queued. When neither check holds, the views keep initView's
        // defaults.
        downloadTaskId = DownloadMgr.getImpl().findRunningTaskId(fileUrl);
        if (DownloadMgr.getImpl().isTaskWaiting(fileUrl)) {         // 排队中
            btnOperation.setVisibility(View.GONE);
            llDownloading.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
            tvPercent.setText("排队中...");

        } else if (DownloadMgr.getImpl().isDownloading(fileUrl)) {      // 下载中
            btnOperation.setVisibility(View.GONE);
            llDownloading.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
            tvPercent.setText("下载中...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the manager stops updating this screen's views after it is
        // destroyed.
        DownloadMgr.getImpl().removeUpdater(statusUpdater);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibMore = (ImageButton) findViewById(R.id.ib_more);
        ivTypeFlag = (ImageView) findViewById(R.id.iv_type_flag);
        tvFileName = (TextView) findViewById(R.id.tv_doc_name);
        tvFileSize = (TextView) findViewById(R.id.tv_doc_size);
        tvUploadDate = (TextView) findViewById(R.id.tv_upload_date);

        btnOperation = (Button) findViewById(R.id.btn_operation);
        llDownloading = (LinearLayout) findViewById(R.id.ll_download);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        pbLoading = (ProgressBar)findViewById(R.id.pb_load);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore();
            }
        });
        btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch depends only on the current label, so any text other than the two
                // download labels, including "打开", opens the file.
                String btn = btnOperation.getText().toString();
                if (btn.equals("下载")) {      // 下载
                    download();
                } else if (btn.equals("继续下载")) {
                    download();
                } else {                        // 打开
                    scanDoc();
                }
            }
        });
        llDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog variant follows the progress text: exactly "网络异常" means the last
                // callback was a failure.
                String percent = tvPercent.getText().toString();
                if (percent.equals("网络异常")) {
                    showCancelDownDlg(true);
                } else {
                    showCancelDownDlg(false);
                }
            }
        });
    }

    /**
     * Both variants share the message, the "取消" positive action that cancels the task and the "返回"
     * negative button. They differ only in the neutral button, which retries through download()
     * after a failure and pauses the task otherwise.
     */
    private void showCancelDownDlg(boolean isNetworkError) {
        if (isNetworkError) {
            CommonDialog dlg = new CommonDialog(activity, R.style.dialog, "取消下载文档？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    cancelDownloadDoc();
                }
            });
            dlg.setNegativeButton("返回");
            dlg.setPositiveButton("取消");
            dlg.setTitle("提示");
            dlg.setNeutralButton("重试");
            dlg.setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    download();
                }
            });
            dlg.show();

        } else {
            CommonDialog dlg = new CommonDialog(activity, R.style.dialog, "取消下载文档？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    cancelDownloadDoc();
                }
            });
            dlg.setNegativeButton("返回");
            dlg.setPositiveButton("取消");
            dlg.setTitle("提示");
            dlg.setNeutralButton("暂停");
            dlg.setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    pauseTask();
                }
            });
            dlg.show();
        }
    }

    private void cancelDownloadDoc() {
        DownloadMgr.getImpl().cancelTask(downloadTaskId);
    }

    private void pauseTask() {
        DownloadMgr.getImpl().pauseTask(downloadTaskId);
    }

    /**
     * Chooses a viewer by checking the file name in this order: video, picture, audio. Anything
     * else goes to the document browser, and every viewer receives docDir joined with the original
     * name.
     */
    private void scanDoc() {
        String path = docDir + File.separator + fileOriginalName;
        if (FileTypeUtil.isVideoFileByName(fileOriginalName)) {
            // 扫描视频
            MediaPlayTool.playVideo(activity, path);

        } else if (FileTypeUtil.isPicFileByName(fileOriginalName)) {
            // 扫描图片
            PicScanTool.scan(activity, path);

        } else if (FileTypeUtil.isAudioFileByName(fileOriginalName)) {
            // 播放音频
            MediaPlayTool.playAudio(activity, path);

        } else {
            // 浏览文档
            FileBrowser.getInstance(activity).browseDoc(path);
        }
    }

    /**
     * Switches the views to the downloading state at once, before any callback, then queues the
     * task; later callbacks overwrite the text.
     */
    private void download() {
        if (fileUrl == null) {
            return;
        }
        tvPercent.setText("下载中...");
        btnOperation.setVisibility(View.GONE);
        llDownloading.setVisibility(View.VISIBLE);

        startDownload();

    }

    private void startDownload() {
        // Queues a one-item list whose output name is the original file name, with an empty
        // subfolder.
        ArrayList<DownloadTaskBean> taskList = new ArrayList<>();
        DownloadTaskBean task = new DownloadTaskBean();
        task.setFileType(3);
        task.setOutputFileName(fileOriginalName);
        task.setUrl(fileUrl);
        task.setSubDir("");
        taskList.add(task);
        DownloadMgr.getImpl().downloadFiles(activity, taskList);

    }

    /**
     * The menu holds a single entry, so position 0 is delete.
     */
    private void showMore() {
        final ArrayList<String> list = new ArrayList<>();
        list.add("删除文档");
        final MenuPop menuPop = new MenuPop(activity, list);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                menuPop.dismiss();
                if (pos == 0) {
                    // Deletion is refused only when the manager reports this URL as downloading;
                    // the waiting state is not checked here.
                    if (DownloadMgr.getImpl().isDownloading(fileUrl)) {
                        Toaster.show(activity, R.string.file_can_not_delete);
                        return;
                    }
                    showDelDocDlg();

                }
            }
        });
    }

    private void showDelDocDlg() {
        CommonDialog dlg = new CommonDialog(activity, R.style.dialog, "确认删除该文档？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delDoc();
            }
        });
        dlg.setTitle("提示");
        dlg.setPositiveButton("删除");
        dlg.show();
    }

    /**
     * Shows a progress dialog, then posts a delete request that names the encoded file inside
     * fileDir. A missing trailing slash is added, so "docs/a" is sent as "docs/a/", while a null
     * or empty fileDir sends null as the path.
     */
    private void delDoc() {
        ProgressDlg.getInstance().show(activity, "正在删除...", true);
        final ArrayList<String> fileNameList = new ArrayList<>();
        fileNameList.add(fileEncodeName);
        String path = null;
        if (fileDir != null && fileDir.length() > 0) {
            if (!fileDir.endsWith("/")) {
                path = fileDir + "/";
            } else {
                path = fileDir;
            }
        }
        String params = FileSvrRequestParamBuilder.buildDelDocParams(path, null, fileNameList);
        String url = FileServerInterface.getDelDocAddr();
        RequestHttpClient.post(activity, url, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // A reply that arrives while the screen is finishing, or a null reply, is dropped
                // with no effect.
                if (isFinishing()) {
                    return;
                }
                if (json == null) {
                    return;
                }
                DelDocRespon respon = ResponseParser.parseDelDocRespon(json);
                // A return code of 0 means success; any other code shows the server's message as a
                // toast.
                if (respon.getRetCode() == 0) {
                    Toaster.show(activity, "文档已删除");
                    Intent intent = new Intent();
                    intent.putExtra("file_encode_name", fileEncodeName);
                    intent.putExtra("json_string", json);
                    // The result carries the encoded name and the raw JSON reply back to the
                    // screen that started this one.
                    CloudDocSummaryActivity.this.setResult(Activity.RESULT_OK, intent);

                    CustomApp.getInstance().setDocUsedCapacity(respon.getUsedCapacity());
                    // When used capacity is 0, the whole cached document list is cleared;
                    // otherwise only the deleted name is removed from it.
                    if (respon.getUsedCapacity() == 0) {
                        CacheInfoTool.removeCloudDocListCacheData();
                    } else {
                        CloudDocCacheDataTool.removeCloudDocListCacheData(fileNameList);
                    }
                    // The shared list is created on first use before the encoded name is appended.
                    if (Common.deletedDocFileEncodeNameList == null) {
                        Common.deletedDocFileEncodeNameList = new ArrayList<>();
                    }
                    Common.deletedDocFileEncodeNameList.add(fileEncodeName);

                    // finish comes after setResult, so the result set above is delivered.
                    finish();

                } else {
                    Toaster.show(activity, "" + respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                // The failure message is shown as a toast unless the screen is finishing.
                Toaster.show(activity, message);
            }

            @Override
            public void onFinish() {
                // The progress dialog is dismissed only here, after success or failure, even if
                // the screen is already closing.
                ProgressDlg.getInstance().dismiss();
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key marks all keys as handled, so only Back does anything and
        // no key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * The Back button, the Back key and the base class's back gesture all end here, closing the
     * screen without setting a result.
     */
    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
