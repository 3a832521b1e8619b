/*
 * Exercises the app's document features under Robolectric: the local document tabs filled by a
 * file scan, the cloud list, the day record, downloads, uploads, deletion, moves and copies. Each
 * test signs in through TestSupport and seeds documents, either on emulated external storage with
 * write and scan or on the in-process CloudServer with stored. It then drives screens built by
 * open and polls asynchronous work with TestSupport.waitFor. Started activities are only recorded,
 * so helpers open them by hand and pass their results back with receiveResult. The screens and
 * services lists are shared between the helpers and close, which destroys them after every test.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arialyy.aria.core.Aria;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.module.filescanner.FileScanAsyncTask;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.FileDownloadService;
import com.ralretor.dongji.model.service.upload.FileUploadService;
import com.ralretor.dongji.ui.activity.cloud.file.CloudDocSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileListActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileRecListActivity;
import com.ralretor.dongji.ui.activity.cloud.file.MoveToFolderListActivity;
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.activity.local.doc.LocalDocActivity;
import com.ralretor.dongji.ui.frgmt.localdoc.ExcelFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.OtherDocFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.PptFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.WordFragment;
import com.ralretor.dongji.utils.PermissionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.CloudServer;
import stubserver.StoredFile;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class DocsTest {
    /**
     * Controllers built by open, in the order they were built; close destroys them after each
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Service controllers that the tests build from recorded service intents and start by hand;
     * close destroys them after the screens.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** Screens and services end with the test: they leave the app-wide upload and download managers. */
    @After
    public void close() {
        // With nothing opened both lists are empty and the teardown does nothing.
        screens.forEach(ActivityController::destroy);
        services.forEach(ServiceController::destroy);
    }

    /**
     * setup runs create, start and resume, so the views exist when the activity is returned; a
     * null intent is passed by tests whose screen needs no extras.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The cloud document list, once its first load is over. */
    private CloudFileListActivity cloudList() {
        CloudFileListActivity list = open(CloudFileListActivity.class, null);
        SwipeRefreshLayout srl = list.findViewById(R.id.srl_loading);
        // The spinner stopping is taken as the end of the first server fetch; reading rows before
        // that could find the list still empty.
        TestSupport.waitFor(() -> !srl.isRefreshing());
        return list;
    }

    /** Long-presses a row of the cloud list, then moves or copies it into the folder "work". */
    private void intoWork(CloudFileListActivity list, int row, int button) {
        ListView lv = list.findViewById(R.id.lv_files);
        // Calls the listener directly with row as both position and id, because no laid-out child
        // exists to press; the button clicked next then acts on that row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
        list.findViewById(button).performClick();
        // The folder picker is only recorded as a started intent, so it is opened by hand with
        // that same intent.
        Intent pick = shadowOf(list).getNextStartedActivity();
        MoveToFolderListActivity target = open(MoveToFolderListActivity.class, pick);
        // Exactly one folder, "work", must exist on the server beforehand, since position 0 is
        // then chosen blindly.
        assertEquals(Arrays.asList("work"), titles(target.findViewById(R.id.lv_folders)));
        ((ListView) target.findViewById(R.id.lv_folders)).performItemClick(null, 0, 0);
        target.findViewById(R.id.btn_operation).performClick();
        // The picker finishes itself after the confirm button; its result exists only once it has
        // finished.
        TestSupport.waitFor(target::isFinishing);
        // The list gets the picker's code and intent under the original request, as a real return
        // would deliver them.
        shadowOf(list).receiveResult(pick, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
    }

    /** Documents the test writes on the phone, under Documents/, each a minute older than the one before. */
    private static void write(String... names) throws Exception {
        // Documents under the emulated external storage root, which is where scan() finds them.
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            // Each file holds "content of " plus its name in UTF-8, so none is empty and no two
            // are equal.
            Files.write(f.toPath(), ("content of " + names[i]).getBytes("UTF-8"));
            // Worked: names[0] gets 1700000000000 ms and names[1] 1699999940000, so the argument
            // order is newest first, the order the tab assertions expect.
            f.setLastModified(1700000000000L - i * 60000L);
        }
    }

    /** The start's file scan, keeping the four document lists as SplashActivity does. */
    private static void scan() {
        // The helper is built on the app-wide instance, so LocalDocActivity opened afterwards
        // reads the lists saved here.
        FileCacheInfoHelper cache = new FileCacheInfoHelper(CustomApp.getInstance());
        FileScanAsyncTask task = new FileScanAsyncTask();
        // Only the four document callbacks save; picture, video and audio results are dropped
        // because no test here reads them.
        task.setReadListener(new FileScanAsyncTask.ReadListener() {
            public void onExcelFileReadFinish(List<FileItem> l) { cache.saveExcelDocFiles(l); }
            public void onPptPdfFileReadFinish(List<FileItem> l) { cache.savePptPdfDocFiles(l); }
            public void onWordWpsFileReadFinish(List<FileItem> l) { cache.saveWordWpsDocFiles(l); }
            public void onOtherDocFileReadFinish(List<FileItem> l) { cache.saveOtherDocFiles(l); }
            public void onPicFileReadFinish(List<FileItem> l) { }
            public void onVideoFileReadFinish(List<FileItem> l) { }
            public void onAudioFileReadFinish(List<FileItem> l) { }
        });
        task.execute();
        // Only the Word/WPS list is polled, and its being non-null is taken as the sign that the
        // scan has reported.
        TestSupport.waitFor(() -> cache.pickWordWpsDocFiles() != null);
    }

    /** A document the stand-in holds for the user in that folder ("" = root), uploaded at that time. */
    private static StoredFile stored(User u, String name, String dir, String uploadTime) throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = "doc";
        f.fileOriginalName = name;
        // Encoded name is the name's hash, "x", System.nanoTime() and the original extension, e.g.
        // "a.docx" keeps ".docx", so two uploads of one name get different encoded names. A name
        // without a dot makes lastIndexOf return -1 and substring throw.
        f.fileEncodeName = name.hashCode() + "x" + System.nanoTime() + name.substring(name.lastIndexOf('.'));
        // userId/doc/encodedName, resolved against server.dataDir; the thumbnail path reuses it.
        f.relativePath = u.userId + "/doc/" + f.fileEncodeName;
        f.thumbRelativePath = f.relativePath;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        // Body is "cloud " plus the name, which the download and copy tests read back.
        Files.write(f.file.toPath(), ("cloud " + name).getBytes("UTF-8"));
        // Length comes from disk; the delete test compares it with the app's used capacity.
        f.length = f.file.length();
        f.lastModified = uploadTime;
        f.uploadTime = uploadTime;
        f.dir = dir;
        // Appends while holding the store's monitor, so it doesn't interleave with other code
        // synchronizing on server.store.
        synchronized (server.store) {
            server.store.files.add(f);
        }
        return f;
    }

    private static String now() {
        // 14 digits in the default time zone; the day record test uses the first 8 as the date.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** The titles a list of rows shows, after a layout pass. */
    private static List<String> titles(View list) {
        // Measures at exactly 1080 by 4000 px and lays out, so the adapter's rows become children;
        // a list never laid out has none and yields an empty result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        // Only children currently laid out are read, so rows below 4000 px would be missed;
        // children without a tv_title are skipped.
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            TextView t = ((android.view.ViewGroup) list).getChildAt(i).findViewById(R.id.tv_title);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the rv_files of the first attached fragment of that class, or throws AssertionError
     * naming the class when none is attached.
     */
    private static RecyclerView tab(LocalDocActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_files);
            }
        }
        throw new AssertionError(type);
    }

    /** Each tab lists its type, newest first. */
    @Test
    public void theLocalTabsSortDocumentsByType() throws Exception {
        TestSupport.signIn(true);
        // photo.jpg must appear in no tab, .wps must join Word and .pdf must join PowerPoint.
        write("plan.xlsx", "memo.docx", "draft.wps", "talk.pptx", "paper.pdf", "notes.txt", "photo.jpg");
        scan();

        LocalDocActivity a = open(LocalDocActivity.class, null);

        assertEquals(Arrays.asList("plan.xlsx"), titles(tab(a, ExcelFragment.class)));
        assertEquals(Arrays.asList("memo.docx", "draft.wps"), titles(tab(a, WordFragment.class)));
        assertEquals(Arrays.asList("talk.pptx", "paper.pdf"), titles(tab(a, PptFragment.class)));
        assertEquals(Arrays.asList("notes.txt"), titles(tab(a, OtherDocFragment.class)));
    }

    @Test
    public void theDayRecordListsThatDaysUploads() throws Exception {
        User u = TestSupport.signIn(true);
        String today = now();
        // Two uploads today, in the root and in "work", and one with an older fixed time that must
        // be left out.
        stored(u, "a.docx", "", today);
        stored(u, "b.txt", "work", today);
        stored(u, "old.pdf", "", "20200102030405");

        // The date extra is the yyyyMMdd prefix of now().
        Intent intent = new Intent().putExtra("date", today.substring(0, 8));
        CloudFileRecListActivity a = open(CloudFileRecListActivity.class, intent);
        ListView lv = a.findViewById(R.id.lv_files);
        // The adapter is set once the server's reply has arrived.
        TestSupport.waitFor(() -> lv.getAdapter() != null);

        List<String> names = titles(lv);
        // Sorted because the row order is not what this test checks.
        names.sort(null);
        assertEquals(Arrays.asList("a.docx", "b.txt"), names);
    }

    @Test
    public void downloadsADocumentAndOpensItInAViewerThroughTheFileProvider() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile f = stored(u, "report.docx", "work", now());
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so the download is not held back by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        // Registers 1048576 blocks (1 << 20) with 524288 free and available (1 << 19), so any
        // free-space check on external storage passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

        CloudFileListActivity list = cloudList();
        ListView lv = list.findViewById(R.id.lv_files);
        // Row 0 is the folder "work"; clicking it opens the folder.
        lv.performItemClick(null, 0, 0);
        // Inside a folder, row 0 is the row for going up a level and row 1 the document.
        assertEquals(Arrays.asList("返回上一级", "report.docx"), titles(lv));
        lv.performItemClick(null, 1, 1);
        CloudDocSummaryActivity a = open(CloudDocSummaryActivity.class, shadowOf(list).getNextStartedActivity());
        TextView operation = a.findViewById(R.id.btn_operation);
        assertEquals("下载", operation.getText().toString());
        operation.performClick();
        // The service intent recorded by the click is run by hand, with flags 0 and start id 1.
        services.add(Robolectric.buildService(FileDownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1));
        // The button text switching is the only sign the test waits on that the file has been
        // saved.
        TestSupport.waitFor(() -> "打开".contentEquals(operation.getText()));
        // Expected save path under external storage, read back to compare bytes with the server
        // copy.
        File local = new File(Environment.getExternalStorageDirectory(), "东极云盘/文档/report.docx");
        assertEquals("cloud report.docx", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        // FileProvider keeps its roots in a static cache, which outlives the storage folder of an earlier test
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Now that the file exists locally, the same button opens it instead of downloading.
        operation.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        // Decoded because the non-ASCII folder names in the path are percent-encoded in the URI.
        assertEquals("content://com.ralretor.dongji.fileprovider/root/东极云盘/文档/report.docx",
                Uri.decode(view.getData().toString()));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A download that its server has not answered yet is cancelled from the document's page opened again. */
    @Test
    public void aDownloadUnderWayIsCancelledFromTheSummaryOpenedAgain() throws Exception {
        TestSupport.signIn(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Port 0 picks a free loopback port with backlog 50; nothing accepts on it, so the
        // download stays pending, and the try block closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String url = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/r.docx";
            // The extras the summary screen reads in place of a list click.
            Intent intent = new Intent().putExtra("url", url).putExtra("file_original_name", "report.docx")
                    .putExtra("file_dir", "dj_doc_root");
            open(CloudDocSummaryActivity.class, intent).findViewById(R.id.btn_operation).performClick();
            services.add(Robolectric.buildService(FileDownloadService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1));
            // Waits until DownloadMgr reports the URL as in progress, so the second screen sees a
            // running download.
            TestSupport.waitFor(() -> DownloadMgr.getImpl().isDownloading(url));

            // A second screen with the same intent must pick up the running download's state.
            CloudDocSummaryActivity again = open(CloudDocSummaryActivity.class, intent);
            assertEquals("下载中...", ((TextView) again.findViewById(R.id.tv_percent)).getText().toString());
            again.findViewById(R.id.ll_download).performClick();
            // The cancel is confirmed in the dialog the download row opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
            // Cancelled once the download library no longer holds a task for the URL.
            TestSupport.waitFor(() -> !Aria.download(this).taskExists(url));
        }
    }

    /** L1 and L4: a new folder made in the cloud list, two Word documents uploaded into it from the local tabs. */
    @Test
    public void uploadsTwoDocumentsIntoANewFolderThatTheCloudListOpens() throws Exception {
        User u = TestSupport.signIn(true);
        write("memo.docx", "draft.wps");
        scan();
        Application app = RuntimeEnvironment.getApplication();
        CloudFileListActivity list = cloudList();

        // The add button shows a popup menu read from the app's latest popup window.
        list.findViewById(R.id.ib_add).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_items);
        menu.performItemClick(null, 1, 1); // 新建文件夹
        Intent ask = shadowOf(list).getNextStartedActivity();
        // An empty name is returned first: it must raise a toast and create nothing.
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("file_original_name", ""));
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast());
        // The real input screen is then opened with the same request.
        InputFileNameActivity input = open(InputFileNameActivity.class, ask);
        ((EditText) input.findViewById(R.id.et_name)).setText("work");
        input.findViewById(R.id.btn_ok).performClick();
        shadowOf(list).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        ListView lv = list.findViewById(R.id.lv_files);
        // The new folder is the only row once the list reloads.
        TestSupport.waitFor(() -> titles(lv).equals(Arrays.asList("work")));

        LocalDocActivity local = open(LocalDocActivity.class, null);
        SwipeRefreshLayout srl = local.findViewById(R.id.srl_loading);
        TestSupport.waitFor(() -> !srl.isRefreshing());
        RecyclerView word = tab(local, WordFragment.class);
        // Called for its layout pass alone, so getChildAt finds the rows.
        titles(word);
        word.getChildAt(0).findViewById(R.id.btn_upload).performClick();
        // Laid out again because the click changes the rows.
        titles(word);
        // The second row is selected too, so both documents are uploaded.
        word.getChildAt(1).performClick();
        local.findViewById(R.id.ll_select_dir).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dir)).performItemClick(null, 0, 0);
        assertEquals("目录/work", ((TextView) local.findViewById(R.id.tv_selected_dir)).getText().toString());
        // The upload button inside the batch bar, not the per-row one.
        local.findViewById(R.id.ll_bak_batch).findViewById(R.id.btn_upload).performClick();
        services.add(Robolectric.buildService(FileUploadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1));
        // Done when the server holds two doc files for the user.
        TestSupport.waitFor(() -> CloudServer.get().store.files(u, "doc").size() == 2);
        for (StoredFile f : CloudServer.get().store.files(u, "doc")) {
            assertEquals("work", f.dir);
        }

        // 全部上传完后云盘列表刷新；打开 work
        lv.performItemClick(null, 0, 0);
        // The row for going up a level plus the two uploads.
        TestSupport.waitFor(() -> titles(lv).size() == 3);
        assertEquals(Arrays.asList("返回上一级", "memo.docx", "draft.wps"), titles(lv));
        assertEquals("/work", ((TextView) list.findViewById(R.id.tv_dir)).getText().toString());
    }

    @Test
    public void deletesADocumentFromTheCloudList() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile a = stored(u, "a.docx", "", now());
        StoredFile b = stored(u, "b.txt", "", now());
        CloudFileListActivity list = cloudList();
        ListView lv = list.findViewById(R.id.lv_files);
        // Both documents at the root, in the order they were stored.
        assertEquals(Arrays.asList("a.docx", "b.txt"), titles(lv));

        // Row 0 is a.docx.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        list.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        TestSupport.waitFor(() -> titles(lv).equals(Arrays.asList("b.txt")));
        // The server has removed the stored file from disk.
        assertFalse(a.file.exists());
        // Used capacity now counts only b.txt's length.
        assertEquals(b.length, CustomApp.getInstance().getDocUsedCapacity());
    }

    /** L3: a document moved keeps its name on the server; a copy is a new document beside the original. */
    @Test
    public void movesOneDocumentAndCopiesAnotherIntoAFolder() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile a = stored(u, "a.docx", "", now());
        StoredFile b = stored(u, "b.pdf", "", now());
        stored(u, "c.txt", "work", now());
        CloudFileListActivity list = cloudList();
        ListView lv = list.findViewById(R.id.lv_files);
        // The folder comes first, then the root documents.
        assertEquals(Arrays.asList("work", "a.docx", "b.pdf"), titles(lv));

        // Row 1 is a.docx, moved into "work".
        intoWork(list, 1, R.id.btn_move);
        // After the move b.pdf is row 1, which the copy then takes.
        TestSupport.waitFor(() -> titles(lv).equals(Arrays.asList("work", "b.pdf")));
        intoWork(list, 1, R.id.btn_copy);
        // a, b, c and the copy.
        TestSupport.waitFor(() -> CloudServer.get().store.files(u, "doc").size() == 4);
        // The copy leaves b.pdf at the root.
        assertEquals(Arrays.asList("work", "b.pdf"), titles(lv));

        lv.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("返回上一级", "a.docx", "c.txt", "b.pdf"), titles(lv));
        // The same record object changed folder, so the move edits it in place.
        assertEquals("work", a.dir);
        // The copy is appended last, at index 3.
        StoredFile copy = CloudServer.get().store.files(u, "doc").get(3);
        assertEquals("work", copy.dir);
        // A copy gets its own encoded name, unlike a move.
        assertNotEquals(b.fileEncodeName, copy.fileEncodeName);
        assertEquals("cloud b.pdf", new String(Files.readAllBytes(copy.file.toPath()), "UTF-8"));
    }
}
