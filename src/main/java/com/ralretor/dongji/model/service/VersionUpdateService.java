/*
 * Downloads an APK from the "url" extra of the start intent, shows its progress in a notification,
 * and installs it through ApkUtil.installApk only when its signing certificates match this app's.
 * onStartCommand hands the URL to downloadNewFile, which checks the network and the isDownloading
 * flag, posts the first notification and starts downFile. The async handler then reuses the same
 * builder and notification id to show percentages, deletes the file on failure or signature
 * mismatch, and in onFinish removes the notification and stops the service. The builder,
 * notification, lastCount and isDownloading fields are shared between the start path and these
 * callbacks.
 */
package com.ralretor.dongji.model.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.ApkUtil;
import com.ralretor.dongji.utils.NetworkUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class VersionUpdateService extends Service {

    private NotificationManager mgr;
    private Notification notification;
    private Notification.Builder builder;
    /**
     * Serves as the notification id, as the PendingIntent request code and, through downFile's
     * pid, as part of the temporary APK file name.
     */
    private int notificationId = 1071;
    private String CHANNEL_ID = "com.ralretor.dj.newversion";
    private String CHANNEL_NAME = "版本更新";
    /**
     * Last whole percentage shown, so onProgress re-posts the notification only when the integer
     * value changes rather than on every progress callback.
     */
    private int lastCount = 0;
    /**
     * Set after a download starts, so repeated start commands are ignored. It is cleared in
     * onSuccess and in onDestroy, which follows the stopSelf call in onFinish.
     */
    private boolean isDownloading = false;
    private Context ctx;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        lastCount = 0;
        ctx = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may deliver a null intent when it restarts the service; this start is stopped
        // and START_NOT_STICKY keeps it from being recreated again.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra("url");
        this.downloadNewFile(url);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDownloading = false;
    }

    private void downloadNewFile(String url) {

        if (!NetworkUtil.networkStatusOK(ctx)) {
            Toaster.show(ctx, "网络连接不可用，请检查~~~");
            this.stopSelf();
            return;
        }

        // While a download is in progress, a new start command returns here and its URL is
        // dropped.
        if (isDownloading) {
            return;
        }

        final Intent contentIntent = new Intent();
        final PendingIntent contentPendingIntent = PendingIntent.getActivity(ctx, notificationId, contentIntent, 0);


        // From Android O a notification must belong to a channel. This one has high importance but
        // no lights, vibration or sound, so the frequent progress updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            mgr.createNotificationChannel(mChannel);

            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }

        notification = builder.setAutoCancel(true).setContentTitle("东极云盘").setContentText("版本升级").setLargeIcon(
                BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher)).setContentIntent(contentPendingIntent)
                .setSmallIcon(R.drawable.download_anim).setWhen(
                        System.currentTimeMillis()).build();
        // Assigning replaces every flag set by the builder with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = contentPendingIntent;
        mgr.notify(notificationId, notification);
        // client.get is asynchronous, so downFile returns at once and the flag is set before any
        // callback runs.
        downFile(url, notificationId);
        isDownloading = true;
    }


    private void downFile(String url, final int pid) {
        AsyncHttpClient client = new AsyncHttpClient();
        File tempDir = new File(Environment.getExternalStorageDirectory(), "/dj/download/");
        if (!tempDir.exists() && !tempDir.isDirectory()) {
            tempDir.mkdirs();
        }

        // The name depends only on pid, so each update writes to the same file, and any copy left
        // from an earlier run is deleted first.
        final File downFile = new File(Environment.getExternalStorageDirectory(), "/dj/download/" + "tmp_" + pid
                + ".apk");
        if (downFile.exists()) {
            downFile.delete();
        }
        // Up to 2 retries, with a 10000 ms timeout per attempt.
        client.setMaxRetriesAndTimeout(2, 10000);
        client.get(url, new FileAsyncHttpResponseHandler(downFile) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                if (downFile.exists()) {
                    downFile.delete();
                }
                Toaster.show(ctx, "下载失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                // The file is checked against this app's signatures before it is installed. A
                // mismatch is handled like a failed download.
                if (isSignedLikeThisApp(downFile)) {
                    ApkUtil.installApk(downFile, ctx);
                } else {
                    if (downFile.exists()) {
                        downFile.delete();
                    }
                    Toaster.show(ctx, "下载失败");
                }
                isDownloading = false;
            }

            @Override
            public void onProgress(long bytesWritten, long totalCount) {
                super.onProgress(bytesWritten, totalCount);
                // Example: 3,500,000 of 7,000,000 bytes gives 0.5 × 100 = 50, and the text reads
                // "50%".
                int count = (int) (bytesWritten * 1.0 / totalCount * 100);
                if (lastCount != count) {
                    builder.setContentText("版本升级 " + count + "%");
                    notification = builder.build();
                    mgr.notify(pid, notification);
                    lastCount = count;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or failure. It removes the progress notification and
                // stops the service, which triggers onDestroy.
                mgr.cancel(pid);
                VersionUpdateService.this.stopSelf();
            }
        });
    }

    /**
     * Compares the two signature arrays as sets, so order and duplicates are ignored. Returns
     * false when the archive cannot be parsed, when either side has no signatures, or when this
     * package cannot be found.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || self.signatures == null || self.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(self.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
