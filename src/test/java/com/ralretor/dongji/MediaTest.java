package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.service.download.FileDownloadService;
import com.ralretor.dongji.model.service.upload.FileUploadService;
import com.ralretor.dongji.model.thumb.VideoThumbMgr;
import com.ralretor.dongji.ui.activity.local.audio.LocalAudioListActivity;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import stubserver.CloudServer;
import stubserver.StoredFile;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * A media file the test writes (bytes of its own, last modified on that day); the phone's media
     * framework (the host) knows its duration.
     */
    private static File media(String path, int size, int durationMs, String day) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        bytes[0] = (byte) size;
        Files.write(f.toPath(), bytes);
        f.setLastModified(new SimpleDateFormat("yyyyMMdd").parse(day).getTime());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f;
    }

    /** The file lists the start's file scan caches (FileScanAnsyTask, then saveVideoFiles/saveAudioFiles). */
    private static void scanned(boolean video, File... files) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem();
            item.setFileName(f.getName());
            item.setPath(f.getPath());
            item.setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(f.lastModified()));
            items.add(item);
        }
        FileCacheInfoHelper helper = new FileCacheInfoHelper(RuntimeEnvironment.getApplication());
        if (video) {
            helper.saveVideoFiles(items);
        } else {
            helper.saveAudioFiles(items);
        }
    }

    /** A video or audio file the stand-in holds for the user, as its upload would have kept it. */
    private static StoredFile stored(User u, String type, String name, int size, long duration, String uploadDay)
            throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = type;
        f.fileOriginalName = name;
        f.fileEncodeName = server.store.users.size() + name;
        f.relativePath = u.userId + "/" + type + "/" + f.fileEncodeName;
        f.thumbRelativePath = f.relativePath;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        Files.write(f.file.toPath(), new byte[size]);
        f.length = size;
        f.duration = duration;
        f.lastModified = uploadDay + "120000";
        f.uploadTime = uploadDay + "120000";
        synchronized (server.store) {
            server.store.files.add(f);
        }
        return f;
    }

    private static List<StoredFile> cloud(User u, String type) {
        return CloudServer.get().store.files(u, type);
    }

    /** The view at that adapter position, after a layout pass. */
    private static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the service the app just asked for (Robolectric starts none by itself). */
    private static void runService(Class<? extends android.app.Service> cls) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    /** On Wi-Fi, with the storage permission granted at start and room on the phone for downloads. */
    private static void readyToDownload() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void localVideosShowDurationAndThumbnailAndTheChosenOneReachesTheCloud() throws Exception {
        User u = TestSupport.signIn(true);
        File trip = media("DCIM/Camera/trip.mp4", 150 * 1024, 65000, "20240502");
        File older = media("DCIM/Camera/older.mp4", 160 * 1024, 3000, "20240501");
        scanned(true, trip, older);

        LocalVideoListActivity activity = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        SwipeRefreshLayout srl = activity.findViewById(R.id.srl_loading);
        VideoThumbMgr thumbs = new VideoThumbMgr();
        TestSupport.waitFor(() -> !srl.isRefreshing() && thumbs.getThumbnail("trip.mp4") != null);
        RecyclerView days = activity.findViewById(R.id.rv_videos);
        View day = item(days, 0);
        View video = item(day.findViewById(R.id.rv_video), 0);
        assertEquals("01:05", text(video, R.id.tv_duration));
        TestSupport.waitFor(() -> ((ImageView) video.findViewById(R.id.iv_pic)).getDrawable() != null);

        // 该天的“上传”：选中这一天的视频，再点底部的上传
        day.findViewById(R.id.tv_upload).performClick();
        activity.findViewById(R.id.btn_upload).performClick();
        runService(FileUploadService.class);
        TestSupport.waitFor(() -> cloud(u, "video").size() == 1);

        StoredFile f = cloud(u, "video").get(0);
        assertEquals("trip.mp4", f.fileOriginalName);
        assertEquals(65000, f.duration);
        assertEquals(trip.length(), f.length);
        assertTrue(f.thumbRelativePath.contains("/thumb/"));
        assertTrue(new File(CloudServer.get().dataDir, f.thumbRelativePath).length() > 0);
    }
}
