/*
 * Shows one cloud document's details (type icon, name, size, upload time) and drives its download,
 * opening and deletion from a single action button whose label doubles as its state. The intent
 * extras fill the fields in initData, which also checks for a local copy and for a queued
 * download. It then registers statusUpdater with DownloadMgr, whose callbacks redraw the button,
 * progress bar and percent text for the task whose URL matches fileUrl. onDestroy unregisters the
 * updater. Deleting posts a request to the file server and, on success, returns the deleted name
 * to the caller and clears cached list data.
 */
package com.ralretor.dongji.ui.activity.cloud.doc;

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

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.FileBrowser;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.doc.CloudDocCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.DownloadTool;
import com.ralretor.dongji.model.tool.FileNameTool;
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
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

public class DocSummaryActivity extends BaseGestureActivity {

    /**
     * Same object as this, kept so anonymous listeners and HTTP callbacks can pass the activity
     * without qualifying this.
     */
    private Activity activity;

    private ImageButton ibBack, ibMore;
    private ImageView ivTypeFlag; // 文件类型标志
    private TextView tvFileName, tvFileSize, tvUploadDate, tvPercent;
    private Button btnOperation;
    private LinearLayout llDownloading;
    private ProgressBar pb;

    /**
     * Last known id of this file's task, captured in pending, progress and error; findTaskId falls
     * back to it (0 if no callback has fired yet).
     */
    private int downloadTaskId; // 下载任务的ID
    private long fileSize;
    private String fileUrl, fileServerName, fileDir; // 非根目录：文件的上级目录路径
    /**
     * Local folder under external storage where downloaded documents live; scanDoc and the
     * existence check in initData both build paths from it.
     */
    private String docDir; // 存储路径：非根目录：存储路径的上级目录路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_doc_summary);

        initView();
        initData();
    }

    private void initView() {
        activity = this;
        // Anchors the immersive status bar to the toolbar so the title area is padded below the
        // status bar.
        immersionBar.titleBar(R.id.toolbar).init();

        findView();
        setListener();

        // Starts in the idle layout: action button shown, progress row hidden; initData and the
        // download callbacks switch between the two.
        btnOperation.setVisibility(View.VISIBLE);
        tvPercent.setText("");
        llDownloading.setVisibility(View.GONE);
    }

    private void initData() {
        fileServerName = getIntent().getStringExtra("file_server_name");
        // The first 14 characters of the server name are taken as the upload time, so a name
        // shorter than 14 characters (or a missing extra) throws here.
        String uploadTime = fileServerName.substring(0, 14);

        getIntent().getLongExtra("thumb_url", 0L); // 结果未使用
        fileSize = getIntent().getLongExtra("file_size", 0L);
        fileUrl = getIntent().getStringExtra("url");
        fileDir = getIntent().getStringExtra("file_dir");

        // 截取结果未被使用，fileDir保持原值
        if (fileDir.startsWith("dj_doc_root")) {
            fileDir.substring(11);
        }

        // The display name and the local file name are both derived from the server name, so the
        // same string is used for the label, the download output name and the path opened by
        // scanDoc.
        String fileRealName = FileNameTool.parseDocRealName(fileServerName); // 文件在本地存储的名字
        int resId = FileTypeUtil.parseDocFileFormat(fileRealName);

        ivTypeFlag.setImageResource(resId);
        tvFileName.setText(fileRealName);
        tvFileSize.setText("大小：" + FileSizeUtil.formetFileSize(fileSize));
        tvUploadDate.setText("上传时间：" + TimeUtil.formatDate(uploadTime));

        docDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "东极云盘" + File.separator + "文档";
        String fileTempDir = "";
        // Strips the "dj_doc_root/" prefix and ensures a trailing slash, e.g. "dj_doc_root/a/b"
        // becomes "a/b/"; the bare root or any other value leaves it empty.
        if (!fileDir.equals("dj_doc_root") && fileDir.startsWith("dj_doc_root/")) {
            fileTempDir = fileDir.substring(12); // 12是dj_doc_root/的长度
            if (!fileTempDir.endsWith("/")) {
                fileTempDir = fileTempDir + "/";
            }
        }
        File targetFile = new File(docDir, fileRealName);

        // The button text set here is what its click handler later compares against, so changing
        // these labels requires changing the checks in setListener too.
        if (targetFile.exists() && targetFile.isFile()) {
            // 本地已下载该文件
            btnOperation.setText("打开");
        } else {
            // 本地未有此文件
            btnOperation.setText("下载");
        }

        // Runs after the label is chosen so a queued task overrides it with the "queued" progress
        // row.
        isInDownloadList();

        // Registration must be undone in onDestroy, otherwise the manager keeps calling back into
        // views of a finished activity.
        DownloadMgr.getImpl().addUpdater(statusUpdater);
    }

    private void isInDownloadList() {
        // An empty waiting list returns early, leaving the layout chosen from the local file
        // check.
        ArrayList<BaseDownloadTask> list = DownloadMgr.getImpl().getWaitingDownloadList();
        if (list.size() == 0) {
            return;
        }

        if (DownloadTool.isContain(list, fileUrl)) {
            btnOperation.setVisibility(View.GONE);
            llDownloading.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            tvPercent.setText("排队中...");
        }
    }

    /**
     * Every callback filters on task.getUrl().equals(fileUrl), since the manager reports all tasks
     * and only this document's events should touch the views.
     */
    private DownloadMgr.DownloadStatusUpdater statusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(fileUrl)) {
                downloadTaskId = task.getId();
                tvPercent.setText("下载中...");
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            if (task.getUrl().equals(fileUrl)) {
                tvPercent.setText("下载中...");
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(fileUrl)) {
                tvPercent.setText("下载中...");
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(fileUrl)) {
                // Percent is soFarBytes over totalBytes times 100, truncated: 512 of 2048 bytes
                // shows 25%.
                double d = totalBytes;
                // 总大小超出int范围时按比例缩小
                double temp = d / Integer.MAX_VALUE;
                if (temp > 1) {
                    totalBytes = Integer.MAX_VALUE;
                    soFarBytes = (int) (soFarBytes / temp);
                }

                // Re-applies the downloading layout on each progress event so a task started
                // elsewhere also switches this screen out of the idle state.
                btnOperation.setVisibility(View.GONE);
                llDownloading.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
                tvPercent.setText("下载中  " + (int) (soFarBytes * 1.0 / totalBytes * 100) + "%");

                // The task id is also captured here, as in pending and error.
                downloadTaskId = task.getId();
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getUrl().equals(fileUrl)) {
                // Switching the label to "打开" makes the next button press open the file through
                // scanDoc instead of downloading again.
                btnOperation.setText("打开");
                btnOperation.setVisibility(View.VISIBLE);
                llDownloading.setVisibility(View.GONE);
                tvPercent.setText("");
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(fileUrl)) {
                // The "继续下载" label routes the next press back to download(), which submits the
                // task again.
                btnOperation.setText("继续下载");
                btnOperation.setVisibility(View.VISIBLE);
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getUrl().equals(fileUrl)) {
                downloadTaskId = task.getId();
                // This exact text is what the progress row's click handler checks to offer retry
                // instead of pause.
                tvPercent.setText("网络异常");
                pb.setVisibility(View.GONE);
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void removed(BaseDownloadTask task) {
            if (task.getUrl().equals(fileUrl)) {
                // Restores the initial "download" state after the task is removed from the
                // manager.
                btnOperation.setText("下载");
                btnOperation.setVisibility(View.VISIBLE);
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        pb = (ProgressBar) findViewById(R.id.pb_load);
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

        btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch is by visible label: both download labels start a download, any other
                // text (the open label) opens the local file.
                String content = btnOperation.getText().toString();

                if (content.equals("下载")) {
                    download();
                } else if (content.equals("继续下载")) {
                    download();
                } else {
                    scanDoc();
                }
            }
        });

        llDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the dialog variant from the status text: after an error the neutral
                // button retries, otherwise it pauses.
                String text = tvPercent.getText().toString();
                if (text.equals("网络异常")) {
                    showCancelDownDlg(true);
                } else {
                    showCancelDownDlg(false);
                }
            }
        });
    }

    private void showCancelDownDlg(boolean isError) {
        if (isError) {
            new CommonDialog(this, R.style.dialog, "取消下载文档？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();

                    cancelDownloadDoc();
                }
            }).setNegativeButton("返回").setPositiveButton("取消").setTitle("提示").setNeutralButton("重试").setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();

                    download();
                }
            }).show();
        } else {
            new CommonDialog(this, R.style.dialog, "取消下载文档？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();

                    cancelDownloadDoc();
                }
            }).setNegativeButton("返回").setPositiveButton("取消").setTitle("提示").setNeutralButton("暂停").setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();

                    pauseTask();
                }
            }).show();
        }
    }

    /**
     * 取消下载任务
     */
    private void cancelDownloadDoc() {
        // Looks the id up again before acting because the stored id may be stale or never set if
        // no callback has arrived.
        downloadTaskId = findTaskId();
        FileDownloader.getImpl().pause(downloadTaskId);
        // Drops the task from the failed and paused lists after pausing so the manager no longer
        // lists it for resuming.
        DownloadMgr.getImpl().delTaskFromFailDownloadList(downloadTaskId);
        DownloadMgr.getImpl().delTaskFromPauseDownloadList(downloadTaskId);

        // Records the URL as removed in DownloadMgr before the task is cleared.
        DownloadMgr.getImpl().addRemovedTaskUrl(fileUrl); // 记录已移除任务的地址

        String fileRealName = FileNameTool.parseDocRealName(fileServerName);
        String fileTempName = FileNameTool.parseDocRealName(fileRealName);
        // The clear path is built from fileDir, the cloud-side directory from the intent, and the
        // parsed name.
        String path = fileDir + File.separator + fileTempName;
        FileDownloader.getImpl().clear(downloadTaskId, path);
    }

    /**
     * 暂停下载任务
     */
    private void pauseTask() {
        downloadTaskId = findTaskId();
        FileDownloader.getImpl().pause(downloadTaskId);
    }

    private int findTaskId() {
        // Prefers the id from the manager's waiting list, matched by URL; if the file is not
        // queued, returns the last id captured by the callbacks.
        for (BaseDownloadTask task : DownloadMgr.getImpl().getWaitingDownloadList()) {
            if (task.getUrl().equals(fileUrl)) {
                return task.getId();
            }
        }
        return downloadTaskId;
    }

    /**
     * 扫描打开文档文件
     */
    private void scanDoc() {
        String fileRealName = FileNameTool.parseDocRealName(fileServerName);
        // Same location checked in initData, so it opens the file whose presence set the "open"
        // label.
        String path = docDir + File.separator + fileRealName;

        FileBrowser browser = FileBrowser.getInstance(this);
        browser.browseDoc(path);
    }

    /**
     * 下载文档文件
     */
    private void download() {
        // Without a URL nothing is queued and the layout stays unchanged.
        if (fileUrl == null) {
            return;
        }

        // Switches to the downloading layout immediately instead of waiting for the manager's
        // first callback.
        tvPercent.setText("下载中...");
        btnOperation.setVisibility(View.GONE);
        llDownloading.setVisibility(View.VISIBLE);

        startDownload();
    }

    /**
     * 执行下载操作
     */
    private void startDownload() {
        ArrayList<DownloadTaskBean> list = new ArrayList<>();

        DownloadTaskBean taskBean = new DownloadTaskBean();

        // Queues one task with type 3, the parsed real name as output file and an empty sub
        // directory.
        taskBean.setFileType(3);
        taskBean.setOutputFileName(FileNameTool.parseDocRealName(fileServerName));
        taskBean.setUrl(fileUrl);
        taskBean.setSubDir("");

        list.add(taskBean);

        DownloadMgr.getImpl().downloadFiles(activity, list);
    }

    private void showMore() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("删除文档");
        final MenuPop menuPop = new MenuPop(this, arrayList);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                menuPop.dismiss();
                // Only one menu entry exists, so position 0 is delete; it is refused while the
                // manager reports this URL as downloading.
                if (position == 0) {
                    boolean downloading = DownloadMgr.getImpl().isDownloading(fileUrl);
                    if (downloading) {
                        Toaster.show(activity, "文件下载中，请下载完成后删除");
                        return;
                    }
                    showDelDocDlg();
                }
            }
        });
    }

    private void showDelDocDlg() {
        new CommonDialog(this, R.style.dialog, "确认删除该文档？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delDoc();
            }
        }).setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * 删除文档
     */
    private void delDoc() {
        ProgressDlg.getInstance().show(activity, "正在删除...", true);
        ArrayList<String> nameList = new ArrayList<>();
        final ArrayList<Long> delFileLenList = new ArrayList<Long>();
        nameList.add(fileServerName);
        delFileLenList.add(fileSize);

        String currentDir = null;

        // A null or empty fileDir sends a null directory; otherwise a trailing "/" is added, e.g.
        // "docs" becomes "docs/".
        if (fileDir != null && fileDir.length() > 0) {
            currentDir = fileDir.endsWith("/") ? fileDir : fileDir + "/";  // 目录路径补上结尾的"/"
        }

        String params = RequestParamBuilder.buildDelDocParams(currentDir, null, nameList);
        String delDocAddr = new FileServerInterface().getDelDocAddr();

        RequestHttpClient.post(activity, delDocAddr, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A null response returns with no message and no result set.
                if (response == null) {
                    return;
                }

                DelDocRespon respon = ResponseParser.parseDelDocRespon(response);
                int retCode = respon.getRetCode();

                // Return code 0 means the server deleted the file; any other code shows the
                // server's message and keeps the screen open.
                if (retCode == 0) {
                    Toaster.show(activity, "文档已删除");
                    Intent data = new Intent();
                    // The caller receives the deleted server name and the raw response through the
                    // result intent.
                    data.putExtra("file_server_name", fileServerName); // 将删除的文档返回到上一界面
                    data.putExtra("json_string", response);
                    setResult(Activity.RESULT_OK, data);

                    CustomApp app = CustomApp.getInstance();
                    app.setDocUsedCapacity(respon.getUsedCapacity());

                    // When used capacity drops to 0 the whole cached doc list is removed;
                    // otherwise only entries matching the deleted file sizes are removed.
                    if (respon.getUsedCapacity() == 0) {
                        CacheInfoTool.removeCloudDocListCacheData();
                    } else {
                        CloudDocCacheDataTool.removeCloudDocListCacheData(delFileLenList);
                    }

                    // The shared list is created on first use, then the name is appended so other
                    // screens can see which documents were deleted.
                    if (Common.deletedDocFileNames == null) {
                        Common.deletedDocFileNames = new ArrayList<>();
                    }
                    Common.deletedDocFileNames.add(fileServerName);
                    finish();
                } else {
                    Toaster.show(activity, "" + respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String error_msg) {
                Toaster.show(activity, error_msg);
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog shown at the start of delDoc.
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so only back is acted on and all keys are reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
