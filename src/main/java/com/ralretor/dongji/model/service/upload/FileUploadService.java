/*
 * Keeps an upload queue running in the background and shows its progress as a status-bar
 * notification. onCreate posts the notification and registers a listener with the UploadMgr
 * singleton. Each start intent whose cmd is "cmd_add_task" adds the listed files that the manager
 * does not already hold. The listener records finished uploads in the database, restarts failed
 * uploads whose file still exists, and refreshes the succeeded/total count. When all uploads
 * complete or are cancelled, or a removal leaves nothing pending, a finished notice replaces the
 * progress one. The service then stops itself one second later unless a newer start request
 * arrived.
 */
package com.ralretor.dongji.model.service.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.ShowTransferRedDot;
import com.ralretor.dongji.model.db.po.UploadRec;
import com.ralretor.dongji.model.db.upload.UploadRecService;
import com.ralretor.dongji.ui.activity.TranslateListActivity;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FileUploadService extends Service {


    private Context ctx;
    private NotificationManager mgr;
    private Notification.Builder uploadingBuilder;
    private Notification notification;
    /**
     * Also the request code of both PendingIntents and the id for every notify and cancel call.
     */
    private int notificationId = 100002;
    private String CHANNEL_ID = "com.ralretor.dongji.fileupload";
    private String CHANNEL_NAME = "文件上传";
    /**
     * Written by onStartCommand and read by the delayed hide thread, so it is volatile.
     */
    private volatile int lastStartId;
    @Override
    public void onCreate() {
        super.onCreate();
        this.ctx = this;
        this.mgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Posting here sets uploadingBuilder before the listener is registered, so the listener
        // callbacks can reuse the builder.
        showNotification();
        UploadMgr.getInstance(ctx).addUpdater(onFileUploadStatusListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if(intent != null) {
            if (intent.hasExtra("cmd")) {
                String cmd = intent.getStringExtra("cmd");
                if (cmd.equals("cmd_add_task")) {
                    //获取任务列表，添加上传队列
                    ArrayList<UploadTaskBean> taskList = (ArrayList<UploadTaskBean>) intent.getSerializableExtra("taskList");
                    if (taskList != null) {
                        boolean createNew = false;
                        for (UploadTaskBean bean : taskList) {
                            int fileType = bean.getFileType();
                            String filePath = bean.getFilePath();
                            String fileName = bean.getFileName();
                            String saveName = bean.getCloudDirName();
                            // Files already queued, matched by path, are skipped, so a repeated
                            // request adds nothing and does not repost the notification.
                            if(!UploadMgr.getInstance(ctx).isContain(filePath)) {
                                UploadMgr.getInstance(ctx).addUploadTask(new File(filePath), fileType, saveName);
                                createNew = true;
                            }
                        }
                        if(createNew) {
                            //展示通知栏
                            showNotification();
                        }
                    }
                }
            }
            // A non-null intent returns START_NOT_STICKY, so the system does not recreate the
            // service after killing it; a null intent falls back to the base default.
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before all tasks are cancelled, so this service receives no
        // callbacks from that cancellation; the notification is removed last.
        UploadMgr.getInstance(ctx).removeUpdater(onFileUploadStatusListener);
        UploadMgr.getInstance(ctx).cancelAllUploadTask();
        this.mgr.cancel(notificationId);
    }

    /**
     * Only success, failure, completion, cancellation and removal are acted on; waiting and
     * progress events are ignored.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> waitUploadList) {

        }
        @Override
        public void onFileUploadSuccessed(UploadTaskBean bean) {
            //记录到数据库
            UploadRec rec = new UploadRec();
            rec.setFileName(bean.getFileName());
            rec.setFilePath(bean.getFilePath());
            rec.setUploadTime(System.currentTimeMillis());
            UploadRecService service = new UploadRecService(ctx);
            // Each success is saved as an UploadRec with the current time, and then the count is
            // rewritten, so 3 succeeded of 7 gives "( 3 / 7 )".
            service.addRec(rec);
            //更新通知栏
            int sucTasksCount = UploadMgr.getInstance(ctx).getUploadSucTasksCount();
            int totalTaskSize = UploadMgr.getInstance(ctx).getUploadTasks().size();
            uploadingBuilder.setContentText("文件上传中... ( " + sucTasksCount + " / " + (totalTaskSize)+ " )");
            notification = uploadingBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mgr.notify(notificationId, notification);
        }

        @Override
        public void onFileUploadFailed(UploadTaskBean bean) {
            // A failed upload is restarted straight away with no retry limit, so a file that
            // always fails keeps being retried. A file that no longer exists stays failed.
            if (new File(bean.getFilePath()).exists()) {
                UploadMgr.getInstance(FileUploadService.this.ctx).restartUploadTask(bean.getFilePath());
            }
        }

        @Override
        public void onFileUploadUploading(UploadTaskBean bean, int progress) {

        }

        @Override
        public void onAllFileUploadCompleted() {
            hideNotification();
        }

        @Override
        public void onAllFileUploadCanceled() {
            hideNotification();
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean bean) {
            //更新通知栏
            int sucTasksCount = UploadMgr.getInstance(ctx).getUploadSucTasksCount();
            int totalTaskSize = UploadMgr.getInstance(ctx).getUploadTasks().size();
            // The notification is hidden when no task is left or every remaining task has
            // succeeded: counts of 2 of 2 hide it, while 2 of 4 repost the text.
            if(totalTaskSize == 0) {
                //隐藏通知栏
                hideNotification();
            } else {
                if(sucTasksCount == totalTaskSize) {
                    //隐藏通知栏
                    hideNotification();
                } else {
                    // The builder text changes here, and the notification is rebuilt before it is
                    // re-posted.
                    uploadingBuilder.setContentText("文件上传中... ( " + sucTasksCount + " / " + (totalTaskSize) + " )");
                    notification = uploadingBuilder.build();
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    mgr.notify(notificationId, notification);
                }
            }
        }
    };

    private void sendRedDotBroadcast(boolean upStatus) {
        EventBus.getDefault().post(new ShowTransferRedDot(upStatus));
    }

    /**
     * Builds a fresh progress builder on each call and keeps it in uploadingBuilder for later
     * text-only updates; tapping opens TranslateListActivity with index 1.
     */
    private void showNotification() {
        //发送一个广播，让首页有个小红点闪动
        sendRedDotBroadcast(true);
        //开启的意图
        Intent intent = new Intent(ctx, TranslateListActivity.class);
        intent.putExtra("index",1);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, this.notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so this runs on every show
            // and on every hide; lights, vibration and sound are off.
            NotificationChannel channel = new NotificationChannel(this.CHANNEL_ID, this.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            this.mgr.createNotificationChannel(channel);
            this.uploadingBuilder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            this.uploadingBuilder = new Notification.Builder(ctx);
        }
        int sucTasksCount = UploadMgr.getInstance(ctx).getUploadSucTasksCount();
        int totalTaskSize = UploadMgr.getInstance(ctx).getUploadTasks().size();
        notification = uploadingBuilder
                .setAutoCancel(true)
                .setContentTitle("东极云盘")
                .setContentText("文件上传中... ( " + sucTasksCount + " / " + (totalTaskSize)+ " )")
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.upload_anim)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .build();
        // Assigning flags replaces every flag that build() set, so only FLAG_AUTO_CANCEL remains
        // on the posted notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mgr.notify(notificationId, notification);
    }

    /**
     * Sends the red-dot-off event, then replaces the progress notification with a non-ongoing
     * "upload finished" notice. The notice is built from a local builder, so uploadingBuilder is
     * left untouched.
     */
    private void hideNotification() {
        //发送一个广播，让首页关闭小红点
        sendRedDotBroadcast(false);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notificationId, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder uploadSucBuilder = null;
        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.CHANNEL_ID, this.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            this.mgr.createNotificationChannel(channel);
            uploadSucBuilder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            uploadSucBuilder = new Notification.Builder(ctx);
        }

        notification = uploadSucBuilder
                .setAutoCancel(true)
                .setContentTitle("东极云盘")
                .setContentText("上传完毕")
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_upload)
                .setWhen(System.currentTimeMillis())
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mgr.notify(notificationId, notification);
        // The finished notice stays for one second, then it is cancelled and the service stops
        // itself, unless a newer start request arrived meanwhile.
        final int hideStartId = lastStartId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if (hideStartId == lastStartId) {
                        FileUploadService.this.mgr.cancel(notificationId);
                    }
                    // This call runs even when a newer start arrived, because stopSelf(int)
                    // ignores an id that is no longer the latest, and the service stays up in that
                    // case.
                    FileUploadService.this.stopSelf(hideStartId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
