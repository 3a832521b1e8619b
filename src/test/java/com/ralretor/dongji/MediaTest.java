/*
 * Drives the app's local and cloud video and audio screens end to end under Robolectric, against a
 * CloudServer running in the same process. Helpers write media files and register their durations
 * with ShadowMediaPlayer, seed the file-scan cache, place files in the server's store, and grant
 * permissions, storage space and a Wi-Fi network. Each test signs in through TestSupport, opens an
 * activity and clicks through its views, polling with TestSupport.waitFor for work on other
 * threads. Uploads and downloads also need runService, because the app only requests its service.
 * Downloads land in the app's folder on external storage, with one subfolder for video and one for
 * audio.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.service.download.FileDownloadService;
import com.ralretor.dongji.model.service.upload.FileUploadService;
import com.ralretor.dongji.model.thumb.VideoThumbMgr;
import com.ralretor.dongji.ui.activity.cloud.audio.CloudAudioListActivity;
import com.ralretor.dongji.ui.activity.cloud.audio.CloudAudioSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoRecActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoSummaryActivity;
import com.ralretor.dongji.ui.activity.local.audio.LocalAudioListActivity;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.CloudServer;
import stubserver.StoredFile;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Today's date in yyyyMMdd form; cloud upload times below are this plus HHmmss, so a file
     * stored with it counts as uploaded today.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * A media file the test writes, last modified on that day; the phone's media framework (the
     * host) knows its duration.
     */
    private static File media(String path, int size, int durationMs, String day) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // The parent folders are made first so the write succeeds for nested paths such as the
        // camera folder.
        f.getParentFile().mkdirs();
        // The content is all zero bytes, since only the length matters; for example, 150 * 1024
        // gives a 153600-byte file.
        Files.write(f.toPath(), new byte[size]);
        // The day string is parsed as midnight in the default time zone and set as the file's
        // modified time.
        f.setLastModified(new SimpleDateFormat("yyyyMMdd").parse(day).getTime());
        // Registers the duration under this path so a MediaPlayer prepared on it reports
        // durationMs; the second argument is a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f;
    }

    /** The file lists the start's file scan caches (FileScanAsyncTask, then saveVideoFiles/saveAudioFiles). */
    private static void scanned(boolean video, File... files) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem();
            item.setFileName(f.getName());
            item.setPath(f.getPath());
            // The modified time is stored in a colon-separated date form followed by the time, as
            // the cache keeps it.
            item.setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(f.lastModified()));
            items.add(item);
        }
        // Writing straight into the cache lets the list activity read these entries without
        // running a real scan.
        FileCacheInfoHelper helper = new FileCacheInfoHelper(RuntimeEnvironment.getApplication());
        if (video) {
            helper.saveVideoFiles(items);
        } else {
            helper.saveAudioFiles(items);
        }
    }

    /** A video or audio file the stand-in holds for the user, as its upload would have kept it. */
    private static StoredFile stored(User u, String type, String name, int size, long duration, String uploadTime)
            throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = type;
        f.fileOriginalName = name;
        // Prefixes the name with the current user count: with one user, beach.mp4 becomes
        // 1beach.mp4, and relativePath becomes userId/video/1beach.mp4 under dataDir.
        f.fileEncodeName = server.store.users.size() + name;
        f.relativePath = u.userId + "/" + type + "/" + f.fileEncodeName;
        // The thumbnail path is the file's own path, so a listing of this file finds non-empty
        // bytes there.
        f.thumbRelativePath = f.relativePath;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        Files.write(f.file.toPath(), new byte[size]);
        // The length matches the bytes written, which lets downloaded() wait for the local copy to
        // reach the same count.
        f.length = size;
        f.duration = duration;
        // Both times take the yyyyMMddHHmmss form the tests pass; for example, today() + "120000"
        // is noon today and lists ahead of today() + "110000".
        f.lastModified = uploadTime;
        f.uploadTime = uploadTime;
        // The add runs inside synchronized on the store, so it cannot interleave with other code
        // that locks the same object.
        synchronized (server.store) {
            server.store.files.add(f);
        }
        return f;
    }

    private static List<StoredFile> cloud(User u, String type) {
        // Used inside waits, so each call asks the store again for that user's files of the type
        // "video" or "audio".
        return CloudServer.get().store.files(u, type);
    }

    /** The downloaded file once the stand-in's bytes are all there. */
    private static File downloaded(String dir, StoredFile f) {
        // Builds the path from the app's folder, the named subfolder and the file's original name.
        File out = new File(Environment.getExternalStorageDirectory(), "东极云盘/" + dir + "/" + f.fileOriginalName);
        // Keeps polling until the local byte count equals the stored length, so a file that is
        // still being written does not end the wait.
        TestSupport.waitFor(() -> out.length() == f.length);
        return out;
    }

    /** The view at that adapter position, after a layout pass. */
    private static View item(RecyclerView rv, int position) {
        // Exact 1080x4000 specs leave room for every row these tests read; without measure and
        // layout, findViewHolderForAdapterPosition returns null for unbound rows and itemView
        // would throw.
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
        // Robolectric only records startService calls; this takes the next recorded one and checks
        // that it names the expected service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Creates the service with that intent and delivers onStartCommand with flags 0 and
        // startId 1, which sets off the transfer.
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    /** On Wi-Fi, with the storage permission granted at start and room on the phone for downloads. */
    private static void readyToDownload() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants network access and the app's launch permissions so the download path does not
        // stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        // Registers external storage with 1 << 20 blocks in total, of which 1 << 19 are free and
        // available, so a check for free space finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so a network check before downloading
        // passes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void localVideosShowDurationAndThumbnailAndTheChosenOneReachesTheCloud() throws Exception {
        // signIn(true), unlike the unpaid user's signIn(false) below, lets uploads go through.
        User u = TestSupport.signIn(true);
        // Two videos on consecutive days; trip lasts 65000 ms, which the list shows as 01:05 (65 s
        // is 1 min 5 s).
        File trip = media("DCIM/Camera/trip.mp4", 150 * 1024, 65000, "20240502");
        File older = media("DCIM/Camera/older.mp4", 160 * 1024, 3000, "20240501");
        scanned(true, trip, older);

        LocalVideoListActivity activity = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        SwipeRefreshLayout srl = activity.findViewById(R.id.srl_loading);
        // A separate VideoThumbMgr, used only to see when a thumbnail for trip.mp4 exists.
        VideoThumbMgr thumbs = new VideoThumbMgr();
        TestSupport.waitFor(() -> !srl.isRefreshing() && thumbs.getThumbnail("trip.mp4") != null);
        RecyclerView days = activity.findViewById(R.id.rv_videos);
        // Position 0 of the outer list is the day of the newest file, and trip.mp4 is its first
        // video.
        View day = item(days, 0);
        View video = item(day.findViewById(R.id.rv_video), 0);
        assertEquals("01:05", text(video, R.id.tv_duration));
        TestSupport.waitFor(() -> ((ImageView) video.findViewById(R.id.iv_pic)).getDrawable() != null);

        // 该天的“上传”：选中这一天的视频，再点底部的上传
        day.findViewById(R.id.tv_upload).performClick();
        activity.findViewById(R.id.btn_upload).performClick();
        // The upload starts only when the requested FileUploadService is run here.
        runService(FileUploadService.class);
        // The rows are fetched again on each poll, because rebinding after the upload can replace
        // the views found earlier.
        TestSupport.waitFor(() -> item((RecyclerView) item(days, 0).findViewById(R.id.rv_video), 0)
                .findViewById(R.id.iv_backuped_flag).getVisibility() == View.VISIBLE);
        assertEquals(1, cloud(u, "video").size());

        StoredFile f = cloud(u, "video").get(0);
        assertEquals("trip.mp4", f.fileOriginalName);
        // Duration and length must reach the server unchanged, and the server must hold a
        // non-empty thumbnail under a thumb folder.
        assertEquals(65000, f.duration);
        assertEquals(trip.length(), f.length);
        assertTrue(f.thumbRelativePath.contains("/thumb/"));
        assertTrue(new File(CloudServer.get().dataDir, f.thumbRelativePath).length() > 0);
    }

    @Test
    public void cloudVideosAreListedOneDownloadedAnotherDeleted() throws Exception {
        User u = TestSupport.signIn(true);
        // beach is at noon and party at 11:00 today, so beach, the later one, sits at position 0.
        StoredFile beach = stored(u, "video", "beach.mp4", 3000, 65000, today() + "120000");
        stored(u, "video", "party.mp4", 4000, 5000, today() + "110000");
        readyToDownload();

        CloudVideoActivity activity = Robolectric.buildActivity(CloudVideoActivity.class).setup().get();
        RecyclerView days = activity.findViewById(R.id.rv_videos);
        // The adapter appears only after the listing returns, so the test waits for it to report
        // two rows.
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 2);
        RecyclerView videos = item(days, 0).findViewById(R.id.rv_pic);
        assertEquals("beach.mp4", text(item(videos, 0), R.id.tv_file_name));
        // 65000 ms shows as 01:05.
        assertEquals("01:05", text(item(videos, 0), R.id.tv_duration));
        assertEquals("party.mp4", text(item(videos, 1), R.id.tv_file_name));

        // 长按进入选择模式（只选中长按的视频），下载
        item(videos, 0).findViewById(R.id.iv_pic).performLongClick();
        activity.findViewById(R.id.btn_down).performClick();
        // Once the service runs, downloaded() waits for every byte of beach.mp4 in the video
        // folder.
        runService(FileDownloadService.class);
        downloaded("视频", beach);
        // The row is looked up again because the status text is set on a rebound row.
        TestSupport.waitFor(() -> "已下载".equals(text(item((RecyclerView) item(days, 0).findViewById(R.id.rv_pic), 0),
                R.id.tv_download_status)));

        // 选中另一个，删除
        item((RecyclerView) item(days, 0).findViewById(R.id.rv_pic), 1).findViewById(R.id.iv_pic).performLongClick();
        activity.findViewById(R.id.btn_del).performClick();
        // The delete goes through only after the confirm dialog's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        TestSupport.waitFor(() -> cloud(u, "video").size() == 1);
        assertEquals("beach.mp4", cloud(u, "video").get(0).fileOriginalName);
        // The day's inner list must shrink to one video, matching what the server keeps.
        TestSupport.waitFor(() -> ((RecyclerView) item(days, 0).findViewById(R.id.rv_pic)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aCloudVideoIsDownloadedThenPlayedByThePhonesPlayer() throws Exception {
        User u = TestSupport.signIn(true);
        // A 3000 ms clip, which the summary page shows as 00:03.
        StoredFile f = stored(u, "video", "clip.mp4", 2048, 3000, today() + "090000");
        readyToDownload();
        CloudVideoActivity list = Robolectric.buildActivity(CloudVideoActivity.class).setup().get();
        RecyclerView days = list.findViewById(R.id.rv_videos);
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 2);
        // A plain click opens the summary page, which is built from the intent the list activity
        // started.
        item((RecyclerView) item(days, 0).findViewById(R.id.rv_pic), 0).findViewById(R.id.iv_pic).performClick();

        CloudVideoSummaryActivity summary = Robolectric.buildActivity(CloudVideoSummaryActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView btn = summary.findViewById(R.id.btn_down);
        assertEquals("时长：00:03", text(summary.getWindow().getDecorView(), R.id.tv_duration));
        // The same button downloads first; once the file is complete its label changes to play,
        // and the next click opens a viewer.
        assertEquals("下载", btn.getText().toString());
        btn.performClick();
        runService(FileDownloadService.class);
        File out = downloaded("视频", f);
        TestSupport.waitFor(() -> "播放".equals(btn.getText().toString()));

        // The cache is cleared before the click so that the content URI is built from this test's
        // storage path.
        freshFileProvider();
        btn.performClick();
        Intent play = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Reading through the content URI must give exactly the downloaded bytes, which shows the
        // URI resolves to that file.
        try (InputStream in = summary.getContentResolver().openInputStream(play.getData())) {
            assertArrayEquals(Files.readAllBytes(out.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void theVideoDayRecordListsThatDaysUploadsOnly() throws Exception {
        User u = TestSupport.signIn(true);
        stored(u, "video", "new.mp4", 1000, 2000, today() + "080000");
        // One upload today and one on an older day; the record page opened with today's date must
        // list only new.mp4.
        stored(u, "video", "old.mp4", 1000, 2000, "20240101080000");

        CloudVideoRecActivity activity = Robolectric.buildActivity(CloudVideoRecActivity.class,
                new Intent().putExtra("date", today())).setup().get();
        RecyclerView videos = activity.findViewById(R.id.rv_videos);
        TestSupport.waitFor(() -> videos.getAdapter() != null);
        assertEquals(2, videos.getAdapter().getItemCount()); // 一个视频和加载完毕的脚
        assertEquals("new.mp4", text(item(videos, 0), R.id.tv_file_name));
        assertEquals(View.GONE, activity.findViewById(R.id.ib_add).getVisibility());
    }

    @Test
    public void cloudAudioIsListedByDayOneDownloadedAnotherDeleted() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile song = stored(u, "audio", "song.mp3", 3000, 7000, today() + "120000");
        stored(u, "audio", "talk.mp3", 2000, 9000, today() + "110000");
        // Two uploads today and one older: the dated page has three rows for today's two files,
        // and the full list has four for all three, one more row than files in each case.
        stored(u, "audio", "old.mp3", 1000, 1000, "20240101080000");
        readyToDownload();

        // 当天的上传记录
        CloudAudioListActivity day = Robolectric.buildActivity(CloudAudioListActivity.class,
                new Intent().putExtra("date", today())).setup().get();
        RecyclerView dayList = day.findViewById(R.id.rv_audio);
        TestSupport.waitFor(() -> dayList.getAdapter() != null);
        assertEquals(3, dayList.getAdapter().getItemCount());

        CloudAudioListActivity activity = Robolectric.buildActivity(CloudAudioListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_audio);
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4);
        assertEquals("song.mp3", text(item(rv, 0), R.id.tv_name));
        // 7000 ms shows as 00:07.
        assertEquals("00:07", text(item(rv, 0), R.id.tv_duration));

        // A long press enters selection mode with only this row chosen.
        item(rv, 0).performLongClick();
        activity.findViewById(R.id.btn_down).performClick();
        runService(FileDownloadService.class);
        downloaded("音频", song);

        // Position 2 is old.mp3, the oldest file; after the delete the server keeps two files, the
        // list drops to three rows, and talk.mp3 stays at position 1.
        item(rv, 2).performLongClick();
        activity.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        TestSupport.waitFor(() -> cloud(u, "audio").size() == 2 && rv.getAdapter().getItemCount() == 3);
        assertEquals("talk.mp3", text(item(rv, 1), R.id.tv_name));
    }

    @Test
    public void cloudAudioIsDownloadedThenPlayedAndNextMovesOn() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile song = stored(u, "audio", "first.mp3", 3000, 7000, today() + "120000");
        stored(u, "audio", "second.mp3", 2000, 9000, today() + "110000");
        readyToDownload();
        // This is where the download writes first.mp3; its registered 180000 ms is why the page
        // shows 03:00 after download instead of the server's 7000 ms.
        File local = new File(Environment.getExternalStorageDirectory(), "东极云盘/音频/first.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the app creates so the test can find the one that plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        CloudAudioListActivity list = Robolectric.buildActivity(CloudAudioListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_audio);
        // Two files plus one extra row give three.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        item(rv, 0).performClick();
        CloudAudioSummaryActivity summary = Robolectric.buildActivity(CloudAudioSummaryActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View root = summary.getWindow().getDecorView();
        assertEquals("first.mp3", text(root, R.id.tv_name));

        // 播放键：先下载，下载完就播放
        root.findViewById(R.id.iv_play).performClick();
        runService(FileDownloadService.class);
        downloaded("音频", song);
        // The most recently created player must be playing the local copy once the download
        // completes.
        TestSupport.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        assertEquals(DataSource.toDataSource(local.getPath()),
                shadowOf(players.get(players.size() - 1)).getDataSource());
        assertEquals("03:00", text(root, R.id.tv_duration));

        // 下一首：还没下载的 second.mp3
        root.findViewById(R.id.iv_next).performClick();
        // After next, the page shows second.mp3, the last of the two entries, so next is disabled
        // and previous is enabled.
        assertEquals("second.mp3", text(root, R.id.tv_name));
        assertTrue(root.findViewById(R.id.iv_previous).isEnabled());
        assertFalse(root.findViewById(R.id.iv_next).isEnabled());
    }

    @Test
    public void localAudioShowsItsDurationPlaysAndTheChosenOneReachesTheCloud() throws Exception {
        User u = TestSupport.signIn(true);
        // 7000 ms shows as 00:07 once the row is filled in.
        File song = media("Music/song.mp3", 8 * 1024, 7000, "20240502");
        scanned(false, song);

        LocalAudioListActivity activity = Robolectric.buildActivity(LocalAudioListActivity.class).setup().get();
        SwipeRefreshLayout srl = activity.findViewById(R.id.srl_loading);
        ListView lv = activity.findViewById(R.id.lv_audio);
        // Waits both for the refresh to end and for the row's duration text to reach the expected
        // value.
        TestSupport.waitFor(() -> !srl.isRefreshing() && "00:07".equals(text(row(lv, 0), R.id.tv_duration)));
        assertEquals("song.mp3", text(row(lv, 0), R.id.tv_name));

        // 点一下用手机的播放器播放
        freshFileProvider();
        // Clicking the row hands the file to the phone's player through a view intent of audio
        // type.
        shadowOf(lv).performItemClick(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());

        // 行上的“上传”选中它，再点底部的上传
        row(lv, 0).findViewById(R.id.btn_upload).performClick();
        activity.findViewById(R.id.rl_audio_bak_batch).findViewById(R.id.btn_upload).performClick();
        runService(FileUploadService.class);
        // The row's backed-up flag becomes visible once the upload has finished.
        TestSupport.waitFor(() -> row(lv, 0).findViewById(R.id.iv_backuped_flag).getVisibility() == View.VISIBLE);
        assertEquals(1, cloud(u, "audio").size());
        assertEquals("song.mp3", cloud(u, "audio").get(0).fileOriginalName);
        // The 7000 ms duration read from the file is sent with the upload.
        assertEquals(7000, cloud(u, "audio").get(0).duration);
    }

    @Test
    public void anUnpaidUserCannotUploadLocalAudioAndIsOfferedToBuy() throws Exception {
        // signIn(false) leaves the user unable to upload.
        TestSupport.signIn(false);
        scanned(false, media("Music/talk.mp3", 6 * 1024, 2000, "20240502"));

        LocalAudioListActivity activity = Robolectric.buildActivity(LocalAudioListActivity.class).setup().get();
        SwipeRefreshLayout srl = activity.findViewById(R.id.srl_loading);
        ListView lv = activity.findViewById(R.id.lv_audio);
        TestSupport.waitFor(() -> !srl.isRefreshing());
        row(lv, 0).findViewById(R.id.btn_upload).performClick();
        activity.findViewById(R.id.rl_audio_bak_batch).findViewById(R.id.btn_upload).performClick();

        // Instead of uploading, the app shows a dialog with the out_time_tip text, and no service
        // request is recorded.
        assertEquals(activity.getString(R.string.out_time_tip),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * FileProvider keeps the roots it found in a static cache: those of the first test's storage
     * folder, while each test has a folder of its own.
     */
    private static void freshFileProvider() throws Exception {
        // The private static field is reached by reflection; clearing it makes the next
        // FileProvider lookup build its roots again from the current paths.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The row of a list view at that position, after a layout pass. */
    private static View row(ListView lv, int position) {
        // Has the shadow create the child rows so getChildAt finds them; without this, the lookup
        // returns null.
        shadowOf(lv).populateItems();
        return lv.getChildAt(position);
    }
}
