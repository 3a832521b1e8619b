package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.module.filescanner.FileScanAnsyTask;
import com.ralretor.dongji.model.service.download.FileDownloadService;
import com.ralretor.dongji.model.service.upload.FileUploadService;
import com.ralretor.dongji.ui.activity.cloud.file.CloudDocSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileRecListActivity;
import com.ralretor.dongji.ui.activity.local.doc.LocalDocActivity;
import com.ralretor.dongji.ui.frgmt.localdoc.ExcelFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.OtherDocFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.PptFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.WordFragment;
import com.ralretor.dongji.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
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

    /** Documents the test writes on the phone, under Documents/, each a minute older than the one before. */
    private static File[] write(String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            Files.write(files[i].toPath(), ("content of " + names[i]).getBytes("UTF-8"));
            files[i].setLastModified(1700000000000L - i * 60000L);
        }
        return files;
    }

    /** The start's file scan, keeping the four document lists as SplashActivity does. */
    private static void scan() {
        FileCacheInfoHelper cache = new FileCacheInfoHelper(CustomApp.getInstance());
        FileScanAnsyTask task = new FileScanAnsyTask();
        task.setReadListener(new FileScanAnsyTask.ReadListener() {
            public void onExcelFileReadFinish(List<FileItem> l) { cache.saveExcelDocFiles(l); }
            public void onPptPdfFileReadFinish(List<FileItem> l) { cache.savePptPdfDocFiles(l); }
            public void onWordWpsFileReadFinish(List<FileItem> l) { cache.saveWordWpsDocFiles(l); }
            public void onOtherDocFileReadFinish(List<FileItem> l) { cache.saveOtherDocFiles(l); }
            public void onPicFileReadFinish(List<FileItem> l) { }
            public void onVideoFileReadFinish(List<FileItem> l) { }
            public void onAudioFileReadFinish(List<FileItem> l) { }
        });
        task.execute();
        TestSupport.waitFor(() -> cache.pickWordWpsDocFiles() != null);
    }

    /** A document the stand-in holds for the user in that folder ("" = root), uploaded at that time. */
    private static StoredFile stored(User u, String name, String dir, String uploadTime) throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = "doc";
        f.fileOriginalName = name;
        f.fileEncodeName = name.hashCode() + "x" + System.nanoTime() + name.substring(name.lastIndexOf('.'));
        f.relativePath = u.userId + "/doc/" + f.fileEncodeName;
        f.thumbRelativePath = f.relativePath;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        Files.write(f.file.toPath(), ("cloud " + name).getBytes("UTF-8"));
        f.length = f.file.length();
        f.lastModified = uploadTime;
        f.uploadTime = uploadTime;
        f.dir = dir;
        synchronized (server.store) {
            server.store.files.add(f);
        }
        return f;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** The titles a list of rows shows, after a layout pass. */
    private static List<String> titles(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            TextView t = ((android.view.ViewGroup) list).getChildAt(i).findViewById(R.id.tv_title);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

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
        write("plan.xlsx", "memo.docx", "draft.wps", "talk.pptx", "paper.pdf", "notes.txt", "photo.jpg");
        scan();

        LocalDocActivity a = Robolectric.buildActivity(LocalDocActivity.class).setup().get();

        assertEquals(Arrays.asList("plan.xlsx"), titles(tab(a, ExcelFragment.class)));
        assertEquals(Arrays.asList("memo.docx", "draft.wps"), titles(tab(a, WordFragment.class)));
        assertEquals(Arrays.asList("talk.pptx", "paper.pdf"), titles(tab(a, PptFragment.class)));
        assertEquals(Arrays.asList("notes.txt"), titles(tab(a, OtherDocFragment.class)));
    }

    @Test
    public void theDayRecordListsThatDaysUploads() throws Exception {
        User u = TestSupport.signIn(true);
        String today = now();
        stored(u, "a.docx", "", today);
        stored(u, "b.txt", "work", today);
        stored(u, "old.pdf", "", "20200102030405");

        Intent intent = new Intent().putExtra("date", today.substring(0, 8));
        CloudFileRecListActivity a = Robolectric.buildActivity(CloudFileRecListActivity.class, intent).setup().get();
        ListView lv = a.findViewById(R.id.lv_files);
        TestSupport.waitFor(() -> lv.getAdapter() != null);

        List<String> names = titles(lv);
        names.sort(null);
        assertEquals(Arrays.asList("a.docx", "b.txt"), names);
    }

    @Test
    public void downloadsADocumentAndOpensItInAViewerThroughTheFileProvider() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile f = stored(u, "report.docx", "work", now());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

        Intent intent = new Intent().putExtra("file_encode_name", f.fileEncodeName)
                .putExtra("file_original_name", f.fileOriginalName).putExtra("file_size", f.length)
                .putExtra("url", CacheInfoTool.pickFileServerDownloadAddr() + f.relativePath)
                .putExtra("file_dir", "dj_doc_root/work").putExtra("upload_time", f.uploadTime);
        CloudDocSummaryActivity a = Robolectric.buildActivity(CloudDocSummaryActivity.class, intent).setup().get();
        TextView operation = a.findViewById(R.id.btn_operation);
        assertEquals("下载", operation.getText().toString());
        operation.performClick();
        Robolectric.buildService(FileDownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        TestSupport.waitFor(() -> "打开".contentEquals(operation.getText()));
        File local = new File(Environment.getExternalStorageDirectory(), "东极云盘/文档/report.docx");
        assertEquals("cloud report.docx", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        operation.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        assertEquals("content://com.ralretor.dongji.fileprovider/root/东极云盘/文档/report.docx",
                Uri.decode(view.getData().toString()));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
