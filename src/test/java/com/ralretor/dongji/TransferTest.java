package com.ralretor.dongji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.config.DownloadConfig;
import com.ralretor.dongji.model.bean.vo.download.DownloadingFile;
import com.ralretor.dongji.ui.activity.TranslateListActivity;

import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.download.DownloadRecService;
import com.ralretor.dongji.model.db.po.DownloadRec;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.model.service.download.FileDownloadService;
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

    /** Asks DownloadMgr for the documents as the cloud file screens do, and runs the service it starts. */
    private static void download(StoredFile... files) {
        Application app = RuntimeEnvironment.getApplication();
        // 安装时授予的网络权限，与启动时 SplashActivity 请求并获得的存储权限
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        // 手机存储的剩余空间（Aria 下载前检查）
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ArrayList<DownloadTaskBean> list = new ArrayList<>();
        for (StoredFile f : files) {
            DownloadTaskBean bean = new DownloadTaskBean();
            bean.setFileType(3);
            bean.setOutputFileName(f.fileOriginalName);
            bean.setUrl(CacheInfoTool.pickFileServerDownloadAddr() + f.relativePath);
            bean.setSubDir("");
            list.add(bean);
        }
        DownloadMgr.getImpl().downloadFiles(app, list);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void downloadsAStoredFileIntoTheDownloadFolder() throws Exception {
        User u = TestSupport.signIn(true);
        byte[] bytes = "东极云盘 download".getBytes("UTF-8");
        StoredFile f = storeDoc(u, "notes.txt", bytes);

        download(f);

        DownloadRecService recs = new DownloadRecService(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> recs.findAllDownloadRec().size() == 1);
        File out = new File(Environment.getExternalStorageDirectory(), "东极云盘/文档/notes.txt");
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
        DownloadRec rec = recs.findAllDownloadRec().get(0);
        assertEquals(out.getPath(), rec.getFilePath());
    }

    @Test
    public void downloadsArePausedResumedCancelledAndDeletedInTheTransferList() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile small = storeDoc(u, "done.txt", new byte[100]);
        StoredFile big = storeDoc(u, "big.bin", new byte[4 << 20]);
        DownloadConfig config = Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig();
        config.setMaxSpeed(128); // 慢速网络：大文件要下载半分钟
        try {
            download(small, big);
            DownloadRecService recs = new DownloadRecService(RuntimeEnvironment.getApplication());
            DownloadMgr mgr = DownloadMgr.getImpl();
            TestSupport.waitFor(() -> recs.findAllDownloadRec().size() == 1 && mgr.getDownloadingList(false).size() == 1);

            TranslateListActivity activity = Robolectric.buildActivity(TranslateListActivity.class,
                    new Intent().putExtra("index", 0)).setup().get();
            ListView downloading = activity.findViewById(R.id.lv_downloading_items);
            long taskId = ((DownloadingFile) downloading.getItemAtPosition(0)).getTaskId();
            TextView operation = downloading.getChildAt(0).findViewById(R.id.tv_operation);
            assertEquals("暂停", operation.getText().toString());
            operation.performClick();
            TestSupport.waitFor(() -> mgr.isTaskPause(taskId)
                    && "开始".contentEquals(((TextView) downloading.getChildAt(0).findViewById(R.id.tv_operation)).getText()));

            Thread.sleep(500); // 暂停后片刻再继续：Aria 的下载线程停下时还要写完手上的缓冲
            downloading.getChildAt(0).findViewById(R.id.tv_operation).performClick();
            TestSupport.waitFor(() -> mgr.getDownloadingList(false) != null && mgr.getDownloadingList(false).size() == 1
                    && "暂停".contentEquals(((TextView) downloading.getChildAt(0).findViewById(R.id.tv_operation)).getText()));

            // 长按进入批量模式，全选，删除：取消下载中的任务，删除下载记录
            downloading.getOnItemLongClickListener().onItemLongClick(downloading, downloading.getChildAt(0), 0, 0);
            activity.findViewById(R.id.btn_sel).performClick();
            activity.findViewById(R.id.btn_del).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
            TestSupport.waitFor(() -> downloading.getCount() == 0);
            assertEquals(0, recs.findAllDownloadRec().size());
            assertTrue(mgr.getDownloadingList(true) == null || mgr.getDownloadingList(true).isEmpty());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "东极云盘/文档/big.bin").exists());
        } finally {
            config.setMaxSpeed(0);
        }
    }
}
