/*
 * Opens the settings-side screens one at a time after setting up state directly: record tables,
 * files under external storage, the CloudServer store, static PayApi fields and Glide's
 * singletons. Each test then checks the views, toasts, dialogs and started intents its clicks
 * produce. Rows are read through rowText, which builds a fresh row from the adapter, so no layout
 * pass is needed. Asynchronous results are polled with TestSupport.waitFor. Dialogs are answered
 * through ShadowDialog.getLatestDialog, so the click that raises a dialog must come right before
 * the lookup.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.db.download.DownloadRecService;
import com.ralretor.dongji.model.db.po.DownloadRec;
import com.ralretor.dongji.model.db.po.UploadRec;
import com.ralretor.dongji.model.db.upload.UploadRecService;
import com.ralretor.dongji.model.service.VersionUpdateService;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.address.NetInterface;
import com.ralretor.dongji.ui.activity.ExptRecActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.CloudCapacityActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserPayRecordActivity;
import com.ralretor.dongji.ui.activity.cloud.pkg.BuyPkgActivity;
import com.ralretor.dongji.ui.activity.setting.SettingsActivity;
import com.ralretor.dongji.ui.activity.setting.ShareAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.CloudServer;
import stubserver.PayApi;
import stubserver.StoredFile;
import stubserver.User;

/** Settings, about, sharing, export records, version check, purchase and capacity (jobs A7, B12, C1–C3, N1–N6). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void exportRecordsAreListedSharedAndClearedWithTheirFiles() throws Exception {
        // Records point at files in the contacts export folder; only a.vcf is created, and the
        // second record's file never exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "东极云盘/联系人");
        dir.mkdirs();
        File vcf = new File(dir, "a.vcf");
        Files.write(vcf.toPath(), "BEGIN:VCARD".getBytes());
        ExptRecService service = new ExptRecService(RuntimeEnvironment.getApplication());
        service.addRec(new ExptRec(0, "2026-03-15_10-00-00", vcf.getAbsolutePath()));
        // Record ids 0 and 1; the second has the later time.
        service.addRec(new ExptRec(1, "2026-04-16_10-00-00", dir + "/gone.csv"));

        ExptRecActivity activity = Robolectric.buildActivity(ExptRecActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recs);
        // Position 0 is the later record, so the list runs newest first.
        View newest = list.getAdapter().getView(0, null, list);
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("04月16日", ((TextView) newest.findViewById(R.id.tv_time)).getText().toString());
        // Share is INVISIBLE where the record's file is missing and VISIBLE where it exists.
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.btn_share).getVisibility());

        activity.findViewById(R.id.btn_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // Clearing deletes the record files as well as the table rows and the adapter data.
        assertFalse(vcf.exists());
        assertTrue(service.findAllExptRec().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingByAlipayCreatesAnOrderButEndsUnpaidAndWeChatNeedsItsApp() throws Exception {
        User u = TestSupport.signIn(false);
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing the Alipay package in the shadow package manager makes that payment path
        // available to the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);

        BuyPkgActivity activity = Robolectric.buildActivity(BuyPkgActivity.class).setup().get();
        View buy = activity.findViewById(R.id.btn_go_pay);
        // The buy button is enabled only once the packages have loaded.
        TestSupport.waitFor(buy::isEnabled);
        TextView price = activity.findViewById(R.id.tv_price);
        assertEquals("50.0元", price.getText().toString());
        ((AdapterView<?>) activity.findViewById(R.id.gv_capacities)).performItemClick(null, 1, 1);
        assertEquals("100.0元", price.getText().toString());

        buy.performClick();
        // The payment cannot complete here, so the unpaid toast shows, both the local login state
        // and the server user stay unpaid, and the screen stays open.
        TestSupport.waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginStatusMgr.getInstance().isPayUser());
        assertEquals(0, u.isPayUser);
        assertFalse(activity.isFinishing());

        ((AdapterView<?>) activity.findViewById(R.id.gv_pay_way)).performItemClick(null, 1, 1);
        buy.performClick();
        assertEquals("手机未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRecordsOfAPaidUserAreListed() throws Exception {
        TestSupport.signIn(true);
        UserPayRecordActivity activity = Robolectric.buildActivity(UserPayRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recs);
        // A paid user has one pay record on the server; its amount shows as 100.0 and its time as
        // a yyyy-MM-dd date.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100.0", ((TextView) row.findViewById(R.id.tv_yuan)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_pay_time)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void capacityScreenShowsBackupsAndWipesPicturesOnlyWithTheLoginPassword() throws Exception {
        User u = TestSupport.signIn(true);
        // Posts empty contact data, so the capacity screen finds a contacts backup for row 0.
        post(NetInterface.UPLOAD_CONTACT_DATA, RequestParamBuilder.buildUploadContactDataParams("start_with_[]"));
        CloudServer server = CloudServer.get();
        // A 2048-byte picture placed straight into the server store, with the app's cached used
        // capacity set to match.
        StoredFile pic = new StoredFile();
        pic.type = "pic";
        pic.relativePath = u.userId + "/a.jpg";
        pic.file = new File(server.dataDir, pic.relativePath);
        pic.file.getParentFile().mkdirs();
        Files.write(pic.file.toPath(), new byte[2048]);
        pic.length = 2048;
        synchronized (server.store) {
            server.store.files.add(pic);
        }
        CustomApp.getInstance().setPicUsedCapacity(2048);

        CloudCapacityActivity activity = Robolectric.buildActivity(CloudCapacityActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_items);
        TestSupport.waitFor(() -> rowText(list, 0, R.id.tv_sub).equals("已上传数据"));
        assertEquals("暂无数据", rowText(list, 1, R.id.tv_sub));
        // 2048 / 1024 = 2.00, shown with two decimals on row 3, the pictures row.
        assertEquals("已使用：2.00KB", rowText(list, 3, R.id.tv_sub));

        list.getAdapter().getView(3, null, list).findViewById(R.id.tv_del).performClick();
        // The first dialog confirms the wipe; a second dialog then asks for the password, and
        // getLatestDialog returns that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText("wrong12");
        dlg.findViewById(R.id.btn_del).performClick();
        assertEquals("登录密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the server file in place.
        assertTrue(pic.file.exists());

        ((EditText) dlg.findViewById(R.id.et_pwd)).setText("pwd123");
        dlg.findViewById(R.id.btn_del).performClick();
        // pwd123 is accepted where wrong12 was refused. The wipe empties the user's pictures on
        // the server, deletes the file, and sets the app's used capacity to 0.
        TestSupport.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.files(u, "pic").isEmpty());
        assertFalse(pic.file.exists());
        assertEquals("已删除", rowText(list, 3, R.id.tv_sub));
        assertEquals(0, CustomApp.getInstance().getPicUsedCapacity());
    }

    @Test
    public void clearingTheCacheEmptiesGlidesDiskCache() throws Exception {
        // Glide is one per process; each test has a new Application with its own cache folder
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // and so is its disk cache, kept in the folder of the first Application that loaded an image
        java.lang.reflect.Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        // A 2048-byte file in Glide's photo cache folder, which row 0 shows as 2.00KB.
        File cacheDir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        File cached = new File(cacheDir, "x.0");
        Files.write(cached.toPath(), new byte[2048]);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView cent = activity.findViewById(R.id.lv_items_cent);
        TestSupport.waitFor(() -> "2.00KB".equals(rowText(cent, 0, R.id.tv_txt_sub)));

        cent.performItemClick(null, 0, 0);
        // The label reads 0B straight after the click, while the file's removal is only awaited
        // afterwards.
        assertEquals("0B", rowText(cent, 0, R.id.tv_txt_sub));
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> !cached.exists());
    }

    @Test
    public void shareShowsTheQrCodeOfTheApkLinkAndSendsIt() {
        CacheInfoTool.saveShareApkDownUrl("http://127.0.0.1/dongji.apk");
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        assertTrue(((ImageView) activity.findViewById(R.id.iv_qr)).getDrawable() instanceof BitmapDrawable);

        ((ListView) activity.findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
        // The share row starts a chooser wrapping an ACTION_SEND intent whose text ends with the
        // saved link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1/dongji.apk"));
    }

    @Test
    public void versionCheckOffersTheNewerVersionOnTheServerAndDownloadsIt() {
        // One above the installed version code, so the check finds a newer version.
        PayApi.newestVerCode = CustomApp.getInstance().getAppVerCode() + 1;
        PayApi.newestVerName = "9.9.9";
        PayApi.newestPkgUrl = CloudServer.get().base() + "/dl/dongji.apk";
        PayApi.updateInfo = "修复问题";
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ((ListView) activity.findViewById(R.id.lv_items_cent)).performItemClick(null, 2, 2);
            TestSupport.waitFor(() -> CustomApp.getInstance().isHasNewestPkg());
            View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("版本升级（9.9.9）", ((TextView) dlg.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("修复问题", ((TextView) dlg.findViewById(R.id.tv_update_cont)).getText().toString());

            // Confirming starts VersionUpdateService with the package URL as the url extra.
            dlg.findViewById(R.id.btn_ok).performClick();
            Intent service = shadowOf(activity).getNextStartedService();
            assertEquals(VersionUpdateService.class.getName(), service.getComponent().getClassName());
            assertEquals(PayApi.newestPkgUrl, service.getStringExtra("url"));
        } finally {
            // PayApi fields are static and shared by every test in the process; setting the
            // version code back to 0 keeps later tests from being offered an update.
            PayApi.newestVerCode = 0;
        }
    }

    @Test
    public void logoutClearsTheLoginStateAndTheTransferRecords() throws Exception {
        TestSupport.signIn(false);
        DownloadRec d = new DownloadRec();
        d.setFilePath("/sdcard/a.jpg");
        new DownloadRecService(RuntimeEnvironment.getApplication()).addRec(d);
        UploadRec up = new UploadRec();
        up.setFilePath("/sdcard/b.jpg");
        new UploadRecService(RuntimeEnvironment.getApplication()).addRec(up);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.lv_items_bottom)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertFalse(LoginStatusMgr.getInstance().isLoginStatus());
        assertTrue(new DownloadRecService(activity).findAllDownloadRec().isEmpty());
        assertTrue(new UploadRecService(activity).findAllUploadRec().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static String rowText(ListView list, int position, int id) {
        // getView with a null convert view inflates a new row from the adapter's current data, so
        // values are read without a layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A request as the app sends it, straight to the stand-in. */
    private static void post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body goes out raw as UTF-8 over the connection's output stream.
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply; any status other than 200
        // fails the test.
        assertEquals(200, c.getResponseCode());
    }
}
