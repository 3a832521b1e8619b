/*
 * Runs Aria downloads for the signed-in user and mirrors their progress in one status-bar
 * notification. A start intent whose cmd is "cmd_add_task" carries a list of DownloadTaskBean.
 * Each bean is routed by file type into a category folder and handed to the DownloadMgr singleton,
 * and then the notification is posted. Aria then calls the annotated handlers through the
 * generated listener proxy. Each handler first forwards the event to DownloadMgr, then rewrites
 * the completed/total count or hides the notification. lastStartId is shared with the delayed hide
 * thread, so a newer start request keeps the notification and the service alive.
 */
package com.ralretor.dongji.model.service.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.ShowTransferRedDot;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.download.DownloadRecService;
import com.ralretor.dongji.model.db.po.DownloadRec;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.TranslateListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadService extends Service {

    private Context ctx;
    private String token;
    private String userId;
    private String picFileDir;

    private DownloadMgr downloadMgr;
    private String videoFileDir;
    private String docFileDir;
    private String audioFileDir;
    private NotificationManager mgr;
    private Notification.Builder downloadingBuilder;
    private Notification notification;
    /**
     * Also used as the PendingIntent request code and as the id for every notify and cancel call.
     */
    private int notificationId = 100001;
    private String CHANNEL_ID = "com.ralretor.dongji.filedownload";
    private String CHANNEL_NAME = "文件下载";
    /**
     * Written by onStartCommand on the main thread and read by the delayed hide thread, so it is
     * volatile.
     */
    private volatile int lastStartId;


    @Override
    public void onCreate() {
        super.onCreate();
        this.ctx = this;
        this.downloadMgr = DownloadMgr.getImpl();
        // Registers this service with Aria so that its @Download handlers receive task events;
        // onDestroy unregisters it.
        Aria.download(ctx).register();
        this.userId = CacheInfoTool.pickUserId();
        // Each download task gets the MD5 of the cached secure key as its token, not the key
        // itself.
        this.token = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        // Every download folder sits under the external storage root, with one subfolder each for
        // photos, videos, documents and audio.
        String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "东极云盘";
        this.picFileDir = pathName + File.separator + "照片";
        this.videoFileDir = pathName + File.separator + "视频";
        this.docFileDir = pathName + File.separator + "文档";
        this.audioFileDir = pathName + File.separator + "音频";
        this.mgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is recorded before any work, so a hide already scheduled sees the newer id and
        // leaves the notification posted.
        lastStartId = startId;
        if(intent != null) {
            if (intent.hasExtra("cmd")) {
                String cmd = intent.getStringExtra("cmd");
                if (cmd.equals("cmd_add_task")) {
                    // The notification is shown once after the whole list is queued, not once per
                    // bean; a missing list queues nothing and shows nothing.
                    ArrayList<DownloadTaskBean> taskList = (ArrayList<DownloadTaskBean>) intent.getSerializableExtra("taskList");
                    if (taskList != null) {
                        for (DownloadTaskBean bean : taskList) {
                            int fileType = bean.getFileType();
                            String url = bean.getUrl();
                            String fileName = bean.getOutputFileName();
                            String subDirName = bean.getSubDir();
                            createDownTask(url, fileType, fileName, subDirName);

                        }
                        //展示通知栏
                        showNotification();
                    }
                }
            }
        }
        // This returns the base Service default, unlike the upload service, which returns
        // START_NOT_STICKY for a non-null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isContain(List<DownloadEntity> downloadingList, String url) {
        if (url != null && downloadingList != null && downloadingList.size() > 0) {
            for (DownloadEntity entity : downloadingList) {
                if (entity.getUrl().equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the output path from the category folder: type 2 with name a.mp4 gives videoFileDir +
     * "/a.mp4". File types other than 1, 2, 3 and 5 fall through the switch and queue nothing.
     */
    private void createDownTask(String url, int fileType, String fileName, String subDirName) {
        switch (fileType) {
            case 1: //图片
                downloadMgr.createDownloadTask(userId, token, url, picFileDir + "/" + fileName);
                break;
            case 2: //视频
                downloadMgr.createDownloadTask(userId, token, url, videoFileDir + "/" + fileName);
                break;
            case 3: //文档
                // subDirName is joined straight onto the file name with no separator added, so a
                // sub-folder must carry its own trailing slash, as in "work/" + "a.pdf".
                downloadMgr.createDownloadTask(userId, token, url, docFileDir + "/" + subDirName + fileName);
                break;
            case 5: //音乐
                downloadMgr.createDownloadTask(userId, token, url, audioFileDir + "/" + fileName);
                break;
        }
    }


    /**
     * Creates a fresh builder on each call and keeps it in downloadingBuilder, which
     * refreshNotification and taskComplete later reuse to change only the text.
     */
    private void showNotification() {
        //发送一个广播，让首页有个小红点闪动
        EventBus.getDefault().post(new ShowTransferRedDot(true));
        //开启的意图
        Intent intent = new Intent(ctx, TranslateListActivity.class);
        intent.putExtra("index",0);
        // Tapping opens TranslateListActivity with index 0; the request code is the notification
        // id.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, this.notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so this runs on every show;
            // lights, vibration and sound are all turned off.
            NotificationChannel channel = new NotificationChannel(this.CHANNEL_ID, this.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            this.mgr.createNotificationChannel(channel);
            this.downloadingBuilder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            this.downloadingBuilder = new Notification.Builder(ctx);
        }
        //当前下载完成多少个文件
        List<DownloadEntity> completedList = this.downloadMgr.getDownloadCompletedList();
        int downloadCompletedTaskSize = 0;
        if(completedList != null) {
            downloadCompletedTaskSize = completedList.size();
        }
        // The total comes from Aria's task list, while the completed count comes from DownloadMgr;
        // with 2 completed of 5 the text reads "( 2 / 5 )".
        int totalTaskSize = getTotalTaskSize();
        notification = downloadingBuilder
                .setAutoCancel(true)
                .setContentTitle("东极云盘")
                .setContentText("文件下载中... ( " + downloadCompletedTaskSize + " / " + totalTaskSize + " )")
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.download_anim)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .build();
        // Assigning flags replaces every flag that build() set, so only FLAG_AUTO_CANCEL remains
        // on the posted notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mgr.notify(notificationId, notification);
    }

    /**
     * Counts every task Aria holds for this service, whatever its state; a null list counts as
     * zero.
     */
    private int getTotalTaskSize() {
        List<DownloadEntity> list = Aria.download(this).getTaskList();
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * The 300 ms delay runs on a background thread before the notification is cancelled and, when
     * isStopSelf is true, the service is stopped, unless a newer start request arrived meanwhile.
     */
    private void hideNotification(boolean isStopSelf) {
        //发送一个广播，让首页关闭小红点
        EventBus.getDefault().post(new ShowTransferRedDot(false));
        // Snapshot of the start id at scheduling time, compared with the live value once the delay
        // ends.
        final int hideStartId = lastStartId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    if (hideStartId == lastStartId) {
                        FileDownloadService.this.mgr.cancel(notificationId);
                    }
                    if(isStopSelf) {
                        // stopSelf(int) stops the service only if hideStartId is still the newest
                        // start id, so a request received during the delay keeps it running.
                        FileDownloadService.this.stopSelf(hideStartId);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the handler callbacks, then clears every task held by the DownloadMgr singleton.
        Aria.download(ctx).unRegister();
        DownloadMgr.getImpl().clearAllTask();
    }

    @Download.onPre
    void onPre(DownloadTask task) {
        Log.i("--->", "onPre");
        // DownloadMgr is told first, even about a null task; only a non-null task refreshes the
        // notification.
        this.downloadMgr.notifyTaskOnPre(task);

        if (task == null) {
            return;
        }

        refreshNotification();

    }

    @Download.onTaskStart
    void taskStart(DownloadTask task) {
        Log.i("--->", "taskStart");
        this.downloadMgr.notifyTaskStart(task);
    }

    /**
     * Hides the notification and asks the service to stop when Aria holds no tasks; otherwise it
     * rewrites the count, so 1 completed of 3 gives "( 1 / 3 )".
     */
    private void refreshNotification() {
        List<DownloadEntity> completedList = downloadMgr.getDownloadCompletedList();
        int completedSize  = 0;
        if(completedList != null) {
            completedSize = completedList.size();
        }
        int totalTaskSize = getTotalTaskSize();
        if(totalTaskSize == 0) {
            hideNotification(true);
        } else {
            // The builder text changes here, and the notification is rebuilt before it is re-posted.
            this.downloadingBuilder.setContentText("文件下载中... ( " + completedSize + " / " + totalTaskSize + " )");
            notification = this.downloadingBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mgr.notify(notificationId, notification);
        }
    }

    @Download.onTaskResume
    void taskResume(DownloadTask task) {
        Log.i("--->", "taskResume");
        this.downloadMgr.notifyTaskResume(task);

        if (task == null) {
            return;
        }

        refreshNotification();

    }

    @Download.onTaskRunning
    void running(DownloadTask task) {
        Log.i("--->", "running");
        // Progress ticks reach only DownloadMgr; the notification text is not changed here.
        this.downloadMgr.notifyTaskRunning(task);

        if (task == null) {
            return;
        }

        DownloadEntity entity = task.getDownloadEntity();
        String url = entity.getUrl();
        String path = entity.getFilePath();
        String key = entity.getServerFileName();
        long completeTime = entity.getCompleteTime();
        String fileName = entity.getFileName();
        long fileSize = entity.getFileSize();
        int progress = entity.getPercent();   // 当前进度0~100
        long speed = entity.getSpeed();    // 下载速度
    }

    @Download.onWait
    void onWait(DownloadTask task) {
        Log.i("--->", "onWait");
        // Waiting is passed to DownloadMgr only and leaves the notification as it is.
        this.downloadMgr.notifyTaskOnWait(task);
    }

    @Download.onTaskStop
    void taskStop(DownloadTask task) {
        Log.i("--->", "taskStop");
        this.downloadMgr.notifyTaskStop(task);

        if (task == null) {
            return;
        }

        // A stop checks DownloadMgr's downloading list; when that list is empty the notification
        // is hidden, but the service is not asked to stop.
        List<DownloadEntity> downloadingList = this.downloadMgr.getDownloadingList(true);
        if(downloadingList == null || downloadingList.size() <= 0) {
            hideNotification(false);
        }

    }

    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {
        Log.i("--->", "taskCancel");
        this.downloadMgr.notifyTaskCancel(task);

        if(task == null) {
            return;
        }


        // A cancel checks Aria's running tasks instead; with none running it hides the
        // notification and also asks the service to stop.
        List<DownloadEntity> downloadingList = Aria.download(ctx).getDRunningTask();
        if(downloadingList == null || (downloadingList != null && downloadingList.size() == 0)) {
            hideNotification(true);
        }
    }

    @Download.onTaskFail
    void taskFail(DownloadTask task) {
        Log.i("--->", "taskFail" + task);
        this.downloadMgr.notifyTaskFail(task);

        if (task == null) {
            return;
        }

        // A failure with no running tasks hides the notification but leaves the service running.
        List<DownloadEntity> downloadingList = Aria.download(ctx).getDRunningTask();
        if(downloadingList == null || (downloadingList != null && downloadingList.size() == 0)) {
            hideNotification(false);
        }

    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        Log.i("--->", "taskComplete");
        this.downloadMgr.notifyTaskComplete(task);

        if (task == null) {
            return;
        }

        // The completed file's name and path are saved as a DownloadRec with the current time
        // before the counts are refreshed.
        DownloadEntity entity = task.getDownloadEntity();
        //记录下载完成的文件到数据库
        DownloadRec rec = new DownloadRec();
        rec.setFileName(entity.getFileName());
        rec.setFilePath(entity.getFilePath());
        rec.setDownloadTime(System.currentTimeMillis());
        DownloadRecService service = new DownloadRecService(ctx);
        service.addRec(rec);
        //更新通知栏,当前下载完成多少个文件
        List<DownloadEntity> completedList = downloadMgr.getDownloadCompletedList();
        int downloadCompletedTaskSize = 0;
        if(completedList != null) {
            downloadCompletedTaskSize = completedList.size();
        }
        // If Aria holds no tasks, the notification is hidden straight away; when every task is
        // complete, such as 4 of 4, the final count is posted first and then the hide schedules
        // the stop.
        int totalTaskSize = this.getTotalTaskSize();
        if(totalTaskSize == 0) {
            hideNotification(true);
        } else {
            this.downloadingBuilder.setContentText("文件下载中... ( " + downloadCompletedTaskSize + " / " + totalTaskSize + " )");
            notification = this.downloadingBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mgr.notify(notificationId, notification);
            if(downloadCompletedTaskSize == totalTaskSize) {
                hideNotification(true);
            }
        }
    }



}
