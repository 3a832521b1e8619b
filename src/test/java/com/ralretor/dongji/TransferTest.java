/*
 * Robolectric tests of moving documents between the phone's external storage and the CloudServer
 * test server. For uploads, FileChooseActivity picks files. The paths it returns become tasks for
 * UploadMgr, which starts FileUploadService, and the test builds that service from the started
 * intent. For downloads, download() turns stored files into tasks for DownloadMgr and runs the
 * FileDownloadService it starts in the same way. Progress is read from the upload and download
 * record services and DownloadMgr's lists, and TranslateListActivity shows both. phone() must run
 * before choosing or transferring files, because it grants the permissions and registers free
 * space.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.config.DownloadConfig;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.vo.VoFile;
import com.ralretor.dongji.model.bean.vo.download.DownloadingFile;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.download.DownloadRecService;
import com.ralretor.dongji.model.db.po.DownloadRec;
import com.ralretor.dongji.model.db.upload.UploadRecService;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.FileDownloadService;
import com.ralretor.dongji.model.service.upload.FileUploadService;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.ui.activity.TranslateListActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.CloudServer;
import stubserver.StoredFile;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** A document the stand-in holds for the user, as its upload would have kept it. */
    private static StoredFile storeDoc(User u, String name, byte[] bytes) throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = "doc";
        f.fileOriginalName = name;
        // The encoded name equals the original name, so the download URL ends with the readable
        // name. Unlike StartTest.storeFile, no upload time is set.
        f.fileEncodeName = name;
        f.relativePath = u.userId + "/doc/" + name;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        Files.write(f.file.toPath(), bytes);
        f.length = bytes.length;
        synchronized (server.store) {
            server.store.files.add(f);
        }
        return f;
    }

    /** The phone: install-time network permission, the storage permission SplashActivity got, free space. */
    private static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Grants the launch permissions that SplashActivity requests.
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        // External storage reports 1,048,576 blocks, half of them free and available, so transfers
        // are not refused for lack of space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** FileChooseActivity as the cloud file list opens it: every type, several files at once. */
    private static FileChooseActivity chooser() {
        // ALL_FILE lists every file type, and is_mul_choose allows more than one file to be
        // selected.
        Intent intent = new Intent().putExtra("file_type", FileTypeUtil.ALL_FILE).putExtra("is_mul_choose", true);
        return Robolectric.buildActivity(FileChooseActivity.class, intent).setup().get();
    }

    /** Taps the chooser's row of the named file. */
    private static void tap(FileChooseActivity activity, String name) {
        ListView files = activity.findViewById(R.id.lv_files);
        for (int i = 0; i < files.getCount(); i++) {
            // Rows are matched by VoFile name and clicked by position. The first match wins, and
            // an AssertionError is raised if no row matches.
            if (name.equals(((VoFile) files.getItemAtPosition(i)).getName())) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The service's notification: on the channel the code names, tapping it opens the transfer list at the tab. */
    private static void assertTransferNotification(int id, String channel, int index) {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals(channel, n.getChannelId());
        // The PendingIntent's saved intent is the one started by a tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TranslateListActivity.class.getName(), tap.getComponent().getClassName());
        // The default of -1 makes a missing index extra fail the check.
        assertEquals(index, tap.getIntExtra("index", -1));
    }

    /** Asks DownloadMgr for the documents as the cloud file screens do, and runs the service it starts. */
    private static ServiceController<FileDownloadService> download(StoredFile... files) {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<DownloadTaskBean> list = new ArrayList<>();
        for (StoredFile f : files) {
            DownloadTaskBean bean = new DownloadTaskBean();
            // File type 3 is the type these tests use for documents.
            // downloadsAStoredFileIntoTheDownloadFolder checks that such a file lands in 东极云盘/文档.
            bean.setFileType(3);
            bean.setOutputFileName(f.fileOriginalName);
            // The URL is the saved file-server download address followed by the stored file's
            // relative path.
            bean.setUrl(CacheInfoTool.pickFileServerDownloadAddr() + f.relativePath);
            bean.setSubDir("");
            list.add(bean);
        }
        // The download manager starts the download service itself. The test takes that started
        // intent and runs create and then a start command with start id 1.
        DownloadMgr.getImpl().downloadFiles(app, list);
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(FileDownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void chosenFilesAreUploadedAndListedFinished() throws Exception {
        User u = TestSupport.signIn(true);
        phone();
        File root = Environment.getExternalStorageDirectory();
        // The text file's size is its UTF-8 byte count, which is used in the capacity check below.
        Files.write(new File(root, "a.txt").toPath(), "第一个文件".getBytes("UTF-8"));
        Files.write(new File(root, "b.pdf").toPath(), new byte[3000]);

        FileChooseActivity chooser = chooser();
        tap(chooser, "a.txt");
        tap(chooser, "b.pdf");
        // The selection label begins with the count of chosen files.
        assertTrue(((TextView) chooser.findViewById(R.id.tv_sel_file)).getText().toString().startsWith("2个文件"));
        chooser.findViewById(R.id.btn_upload).performClick();
        ArrayList<String> paths = shadowOf(chooser).getResultIntent().getStringArrayListExtra("file_path_list");
        // a third file is deleted before its turn: it fails alone and the others still upload
        paths.add(new File(root, "gone.txt").getPath());

        // 云盘文件列表收到选择结果后的做法：文档任务，上传到根目录
        ArrayList<UploadTaskBean> tasks = new ArrayList<>();
        for (String path : paths) {
            UploadTaskBean bean = new UploadTaskBean();
            bean.setCloudDirName("");
            bean.setFileName(new File(path).getName());
            bean.setFilePath(path);
            bean.setFileLen(new File(path).length());
            bean.setFileType(2);
            bean.setUploadState(3);
            tasks.add(bean);
        }
        Application app = RuntimeEnvironment.getApplication();
        // a transfer list already open on its empty upload tab takes the new tasks in
        ActivityController<TranslateListActivity> open = Robolectric.buildActivity(TranslateListActivity.class,
                new Intent().putExtra("index", 1)).setup();
        UploadMgr.getInstance(app).uploadFiles(tasks);
        ServiceController<FileUploadService> service = Robolectric.buildService(FileUploadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The upload notification has id 100002 on the fileupload channel and opens tab 1 of the
        // transfer list.
        assertTransferNotification(100002, "com.ralretor.dongji.fileupload", 1);

        UploadRecService recs = new UploadRecService(app);
        // Upload records are only expected for the two files that exist, and the missing file adds
        // none.
        TestSupport.waitFor(() -> recs.findAllUploadRec().size() == 2);
        List<StoredFile> stored = CloudServer.get().store.files(u, "doc");
        assertEquals(2, stored.size());
        for (StoredFile f : stored) {
            // Each stored copy must match the phone's file byte for byte, matched by its original
            // name.
            assertArrayEquals(Files.readAllBytes(new File(root, f.fileOriginalName).toPath()), Files.readAllBytes(f.file.toPath()));
        }
        // The used document capacity is the sum of both uploads: 3000 bytes plus 15 UTF-8 bytes
        // for the five characters, or 3015.
        assertEquals(3000 + "第一个文件".getBytes("UTF-8").length, CustomApp.getInstance().getDocUsedCapacity());

        ActivityController<TranslateListActivity> list = Robolectric.buildActivity(TranslateListActivity.class,
                new Intent().putExtra("index", 1)).setup();
        assertEquals("(2)", ((TextView) list.get().findViewById(R.id.tv_uploaded_num)).getText().toString());
        // The adapter holds one row beyond the finished uploads, so the count minus 1 is the
        // number of files.
        assertEquals(2, ((ListView) list.get().findViewById(R.id.lv_uploaded_items)).getAdapter().getCount() - 1);
        assertEquals("(2)", ((TextView) open.get().findViewById(R.id.tv_uploaded_num)).getText().toString());
        list.destroy();
        open.destroy();
        service.destroy();
    }

    @Test
    public void chooserRefusesAFileOverOneGigabyte() throws Exception {
        TestSupport.signIn(true);
        phone();
        try (RandomAccessFile big = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "big.zip"), "rw")) {
            // setLength makes a file of 2^30 + 1 bytes without writing data, one byte over a
            // gigabyte.
            big.setLength((1L << 30) + 1);
        }
        FileChooseActivity chooser = chooser();
        tap(chooser, "big.zip");
        assertEquals(chooser.getString(R.string.not_accepted_1G), ShadowToast.getTextOfLatestToast());
        // After the refusal the upload button stays disabled, and a click on it sets no result.
        assertFalse(chooser.findViewById(R.id.btn_upload).isEnabled());
        chooser.findViewById(R.id.btn_upload).performClick();
        assertNull(shadowOf(chooser).getResultIntent());
    }

    @Test
    public void downloadsAStoredFileIntoTheDownloadFolder() throws Exception {
        User u = TestSupport.signIn(true);
        phone();
        byte[] bytes = "东极云盘 download".getBytes("UTF-8");
        StoredFile f = storeDoc(u, "notes.txt", bytes);

        ServiceController<FileDownloadService> service = download(f);

        DownloadRecService recs = new DownloadRecService(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> recs.findAllDownloadRec().size() == 1);
        // A document downloads into 东极云盘/文档 under external storage, keeping its original name.
        File out = new File(Environment.getExternalStorageDirectory(), "东极云盘/文档/notes.txt");
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
        DownloadRec rec = recs.findAllDownloadRec().get(0);
        // The record keeps the path of the written file.
        assertEquals(out.getPath(), rec.getFilePath());
        service.destroy();
    }

    @Test
    public void downloadsArePausedResumedCancelledAndDeletedInTheTransferList() throws Exception {
        User u = TestSupport.signIn(true);
        phone();
        StoredFile small = storeDoc(u, "done.txt", new byte[100]);
        // The large file is 4 << 20 bytes (4 MiB), so at the lowered speed it is still downloading
        // while the list is used.
        StoredFile big = storeDoc(u, "big.bin", new byte[4 << 20]);
        // Aria's download config is shared by the whole app, so the speed limit is undone in
        // finally even if the test fails.
        DownloadConfig config = Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig();
        config.setMaxSpeed(128); // 慢速网络：大文件要下载半分钟
        try {
            ServiceController<FileDownloadService> service = download(small, big);
            assertTransferNotification(100001, "com.ralretor.dongji.filedownload", 0);
            DownloadRecService recs = new DownloadRecService(RuntimeEnvironment.getApplication());
            DownloadMgr mgr = DownloadMgr.getImpl();
            // The wait ends when the small file has its record and the large one is the only task
            // still downloading.
            TestSupport.waitFor(() -> recs.findAllDownloadRec().size() == 1
                    && mgr.getDownloadingList(false) != null && mgr.getDownloadingList(false).size() == 1);

            ActivityController<TranslateListActivity> list = Robolectric.buildActivity(TranslateListActivity.class,
                    new Intent().putExtra("index", 0)).setup();
            TranslateListActivity activity = list.get();
            // volume keys are left to the system
            assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            ListView downloading = activity.findViewById(R.id.lv_downloading_items);
            // The task id of the row is kept, so the manager can be asked whether that task is
            // paused.
            long taskId = ((DownloadingFile) downloading.getItemAtPosition(0)).getTaskId();
            TextView operation = downloading.getChildAt(0).findViewById(R.id.tv_operation);
            // A running task's button reads 暂停 (pause). Tapping it pauses the task and turns the
            // label into 开始 (start).
            assertEquals("暂停", operation.getText().toString());
            operation.performClick();
            TestSupport.waitFor(() -> mgr.isTaskPause(taskId)
                    && "开始".contentEquals(((TextView) downloading.getChildAt(0).findViewById(R.id.tv_operation)).getText()));

            Thread.sleep(500); // 暂停后片刻再继续：Aria 的下载线程停下时还要写完手上的缓冲
            // Tapping again resumes the task, and the label returns to 暂停.
            downloading.getChildAt(0).findViewById(R.id.tv_operation).performClick();
            TestSupport.waitFor(() -> mgr.getDownloadingList(false) != null && mgr.getDownloadingList(false).size() == 1
                    && "暂停".contentEquals(((TextView) downloading.getChildAt(0).findViewById(R.id.tv_operation)).getText()));

            // 长按进入批量模式，全选，删除：取消下载中的任务，删除下载记录
            downloading.getOnItemLongClickListener().onItemLongClick(downloading, downloading.getChildAt(0), 0, 0);
            activity.findViewById(R.id.btn_sel).performClick();
            activity.findViewById(R.id.btn_del).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
            // Deleting cancels the running task and removes every download record, including the
            // finished file's. The partial download of big.bin must also be gone from the download
            // folder.
            TestSupport.waitFor(() -> downloading.getCount() == 0);
            assertEquals(0, recs.findAllDownloadRec().size());
            assertTrue(mgr.getDownloadingList(true) == null || mgr.getDownloadingList(true).isEmpty());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "东极云盘/文档/big.bin").exists());
            list.destroy();
            service.destroy();
        } finally {
            // Speed 0 puts the download config back to its reset value for other tests.
            config.setMaxSpeed(0);
        }
    }
}
