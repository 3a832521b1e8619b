/*
 * Robolectric tests that start the app from its launcher intent and follow it through
 * SplashActivity into HomeActivity and its three tabs, against the CloudServer test server and a
 * user from TestSupport.signIn. Before each test, freshInstall registers the phone's content
 * providers and resets saved settings, so a plain launch meets the consent dialog. toHome instead
 * grants the launch permissions and marks the first launch done, so the splash signs in
 * automatically and opens Home. next and opens build each screen the app starts and record its
 * controller, and closeScreens takes those screens down after the test. Server data is seeded
 * before launching, through storeFile and BackupApi.records.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.internal.telephony.SimContactsProvider;
import com.android.providers.contacts.CallLogProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;
import com.android.widget.RealTabHost;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.ui.activity.GuideActivity;
import com.ralretor.dongji.ui.activity.PhoneBackupActivity;
import com.ralretor.dongji.ui.activity.SplashActivity;
import com.ralretor.dongji.ui.activity.TranslateListActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.CloudCapacityActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.cloud.audio.CloudAudioListActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.CloudCalllogActivity;
import com.ralretor.dongji.ui.activity.cloud.contact.CloudContactActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudDocSummaryActivity;
import com.ralretor.dongji.ui.activity.cloud.file.CloudFileListActivity;
import com.ralretor.dongji.ui.activity.cloud.login.LoginActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudAlbumPicActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicDetailActivity;
import com.ralretor.dongji.ui.activity.cloud.sms.CloudSmsActivity;
import com.ralretor.dongji.ui.activity.cloud.video.CloudVideoActivity;
import com.ralretor.dongji.ui.activity.cloud.wallpaper.CloudWallpaperListActivity;
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.activity.home.HomeActivity;
import com.ralretor.dongji.ui.activity.local.audio.LocalAudioListActivity;
import com.ralretor.dongji.ui.activity.local.calllog.LocalCalllogActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactMgrActivity;
import com.ralretor.dongji.ui.activity.local.doc.LocalDocActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.activity.local.sms.LocalSmsActivity;
import com.ralretor.dongji.ui.activity.local.video.LocalVideoListActivity;
import com.ralretor.dongji.ui.activity.local.wallpaper.LocalWallpaperActivity;
import com.ralretor.dongji.ui.activity.setting.SettingsActivity;
import com.ralretor.dongji.utils.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import stubserver.BackupApi;
import stubserver.CloudServer;
import stubserver.PayApi;
import stubserver.StoredFile;
import stubserver.User;

/** The start, from the launcher intent: Splash, Home and its three tabs (jobs A1–A4, A6, A8, C4, D1, D2, I1, I7). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartTest {
    // Controllers of the screens built by next and opens, in the order they were built. Screens
    // from launch are not added here, so closeScreens does not tear them down.
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();

    /** The phone the app runs on: its contacts, SMS and call-log providers and its messaging app. */
    static void host() {
        // Each provider class is registered under the authority the app's queries use, so
        // contacts, SIM contacts, SMS and call-log reads resolve within the test.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SimContactsProvider.class, "icc");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        // The app sees this package as the phone's default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
    }

    @Before
    public void freshInstall() {
        // Providers are registered first, then the saved state is reset. Every test therefore
        // begins logged out, on a first launch, with the cloud disk tab's second row of entries
        // collapsed.
        host();
        // the app's settings outlive a test in this process: start as a new install
        LoginStatusMgr.getInstance().saveLogoutStatus(true);
        CacheInfoTool.saveIsFirstLaunch(true);
        // With this off, everyEntryOfTheCloudDiskTabOpensItsScreen has to tap rl_arr before the
        // contacts, SMS, call-log and wallpaper entries can be reached.
        CacheInfoTool.saveCloudDiskItemsIsShowAll(false);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Each controller is driven through pause, stop and destroy, in that order, as Android
            // would close the screen.
            c.pause().stop().destroy();
        }
        // theLaunchConfigurationOffersANewerVersion sets this static field to 99. Putting it back
        // to 0 keeps the update dialog from appearing in later tests.
        PayApi.newestVerCode = 0;
    }

    @Test
    public void firstLaunchAsksForConsentAndDisagreeingClosesTheApp() {
        // On a first launch the latest dialog is the consent dialog, and tapping tv_disagree
        // finishes the splash.
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeingAsksForThePermissionsAndRefusingThemLeadsToTheSettings() {
        SplashActivity splash = launch();
        // After agreeing, the next dialog's tv_certain leads the splash to request exactly
        // PermissionUtil.PERMISSION_LAUNCH.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_certain).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PermissionUtil.PERMISSION_LAUNCH, asked.requestedPermissions);
        // Robolectric does not answer permission requests, so a reply is built by hand. It has one
        // entry per requested permission, and every entry is denied.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);

        // The denial sends the user to easypermissions' settings screen, which is started from the
        // splash.
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        // back from the settings still without them: the app closes
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStartIndexesThePhonesFilesForTheUploadScreens() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Sizes: 200 KB and 1 KB photos, a 10-byte PDF and a 10 KB audio file. Only a.jpg, b.pdf
        // and c.mp3 are expected in the index; downloaded.jpg is expected to be skipped because it
        // lies in the app's own photo folder.
        write(new File(root, "DCIM/a.jpg"), 200 * 1024);
        write(new File(root, "DCIM/icon.jpg"), 1024);
        write(new File(root, "东极云盘/照片/downloaded.jpg"), 200 * 1024);
        write(new File(root, "docs/b.pdf"), 10);
        write(new File(root, "music/c.mp3"), 10 * 1024);
        grantLaunchPermissions();
        // With the first launch already done and the permissions granted, the splash skips the
        // consent dialog and goes straight to its start-up work, which includes indexing.
        CacheInfoTool.saveIsFirstLaunch(false);
        launch();
        // The version name comes from the installed package.
        assertEquals("1.0", CustomApp.getInstance().getAppVerName());
        // photos over 100 KB and audio over 5 KB, not the app's own download folder
        FileCacheInfoHelper cache = new FileCacheInfoHelper(RuntimeEnvironment.getApplication());
        // Indexing finishes off the test thread. The wait is only on the audio list, and the photo
        // and document lists are read after it.
        TestSupport.waitFor(() -> cache.pickAudioFiles() != null);
        assertEquals(Arrays.asList(root + "/DCIM/a.jpg"), paths(cache.pickPicFiles()));
        assertEquals(Arrays.asList(root + "/docs/b.pdf"), paths(cache.pickPptPdfDocFiles()));
        assertEquals(Arrays.asList(root + "/music/c.mp3"), paths(cache.pickAudioFiles()));
    }

    @Test
    public void theGuideLeadsToLogin() {
        // Permissions are granted up front, so agreeing to the consent dialog leads straight to
        // the guide and no permission dialog appears.
        grantLaunchPermissions();
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        GuideActivity guide = next(splash, GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        guide.findViewById(R.id.btn_start).performClick();
        // The guide's result code is handed back to the splash by hand, because the guide was
        // built as a separate activity. The splash then starts LoginActivity, and the first-launch
        // flag is cleared.
        shadowOf(splash).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), null);
        next(splash, LoginActivity.class);
        assertFalse(CacheInfoTool.pickIsFirstLaunch());
    }

    @Test
    public void theLaunchConfigurationOffersANewerVersion() throws Exception {
        // These fields are set before launch, so the launch configuration that Home requests
        // reports version code 99 with this name, change note and package URL.
        PayApi.newestVerCode = 99;
        PayApi.newestVerName = "9.9";
        PayApi.updateInfo = "修复问题";
        PayApi.newestPkgUrl = CloudServer.get().base() + "/dl/dongji.apk";
        toHome(TestSupport.signIn(true));
        // The update dialog comes from a request answered off the main thread, so the test waits
        // until that dialog is the latest one and is showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("新版本（9.9）", text(update.findViewById(R.id.tv_title)));
        assertEquals("修复问题", text(update.findViewById(R.id.tv_update_cont)));
        // The newest package URL is also saved for sharing.
        assertEquals(PayApi.newestPkgUrl, CacheInfoTool.pickShareApkDownUrl());
    }

    @Test
    public void theCloudDiskTabShowsTheUploadTimeline() throws Exception {
        User u = TestSupport.signIn(true);
        // uploadTime has the format yyyyMMddHHmmss, so its first 8 characters are the day key
        // (yyyyMMdd) under which the timeline groups uploads.
        String today = storeFile(u, "pic", "a.jpg").uploadTime.substring(0, 8);
        storeFile(u, "pic", "b.jpg");
        storeFile(u, "doc", "报告.pdf");
        // Two contacts recorded as backed up on that same day.
        BackupApi.records(u, 0).put(today, new ArrayList<>(Arrays.asList("张三", "李四")));
        HomeActivity home = toHome(u);

        ListView history = home.findViewById(R.id.lv_history);
        // One day of uploads gives three rows, and the day's own row sits at position 1.
        TestSupport.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
        // getView with no view to reuse inflates and binds a fresh row, so its texts can be read
        // directly.
        View day = history.getAdapter().getView(1, null, history);
        assertEquals("同步2张照片", text(day.findViewById(R.id.tv_pic_upload_count)));
        assertEquals("同步1个文档", text(day.findViewById(R.id.tv_doc_upload_count)));
        assertEquals("报告.pdf", text(day.findViewById(R.id.tv_doc_name_first)));
        // The contact names are joined with "、" and followed by their count.
        assertEquals("同步了 张三、李四 2位联系人", text(day.findViewById(R.id.tv_contact_count)));
        // No video was stored that day, so the video part of the row is hidden.
        assertEquals(View.GONE, day.findViewById(R.id.ll_video_items).getVisibility());
        // a photo, a document and the day's contacts open their screens
        opens(home, day.findViewById(R.id.iv_pic_first), CloudPicDetailActivity.class);
        opens(home, day.findViewById(R.id.ll_doc_first), CloudDocSummaryActivity.class);
        opens(home, day.findViewById(R.id.ll_contact_items), CloudContactActivity.class);
    }

    @Test
    public void aRefusedRefreshKeepsTheTimelineWhoseEndStillLoadsTheNextPage() throws Exception {
        User u = TestSupport.signIn(true);
        // Eleven days of contact backups, with d running from 10 to 20.
        for (int d = 10; d <= 20; d++) {
            BackupApi.records(u, 0).put("202001" + d, new ArrayList<>(Arrays.asList("王五")));
        }
        HomeActivity home = toHome(u);
        ListView history = home.findViewById(R.id.lv_history);
        // One day gave three rows before. Here 12 rows are one fewer than eleven days plus those
        // two extra rows, so one day is left for the next page.
        TestSupport.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 12);

        // the server refuses the refresh that a tap on the current tab asks for
        String sk = u.sk;
        // With the session key emptied, the server refuses the refresh. The key is put back
        // afterwards so the page load below succeeds.
        u.sk = "";
        SwipeRefreshLayout srl = home.findViewById(R.id.srl_loading);
        // Tapping tab 0 while it is already showing asks for a refresh.
        tab(home, 0);
        // A refused refresh must still stop the spinner, and the loaded rows are kept for the page
        // load below.
        TestSupport.waitFor(() -> !srl.isRefreshing());
        u.sk = sk;

        // scrolled to its end, the list asks for the page after its last day
        history.setSelection(10);
        // Measuring and laying out again at the current size makes the selection take effect on
        // the visible positions that the listener reads.
        history.measure(View.MeasureSpec.makeMeasureSpec(history.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(history.getHeight(), View.MeasureSpec.EXACTLY));
        history.layout(history.getLeft(), history.getTop(), history.getRight(), history.getBottom());
        // The app's scroll listener is read from AbsListView's private field. Calling it with the
        // idle state triggers the end-of-list check, which loads the next page and adds one row.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(history, "mOnScrollListener");
        scroll.onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> history.getAdapter().getCount() == 13);
    }

    @Test
    public void everyEntryOfTheCloudDiskTabOpensItsScreen() throws Exception {
        HomeActivity home = toHome(TestSupport.signIn(true));
        // the second row (contacts, SMS, call log, wallpaper) opens with the arrow
        home.findViewById(R.id.rl_arr).performClick();
        // Each opens taps a view and checks that the activity started by that tap is the expected
        // class.
        opens(home, R.id.ll_pic, CloudPicActivity.class);
        opens(home, R.id.ll_video, CloudVideoActivity.class);
        opens(home, R.id.ll_audio, CloudAudioListActivity.class);
        opens(home, R.id.ll_file, CloudFileListActivity.class);
        opens(home, R.id.ll_contact, CloudContactActivity.class);
        opens(home, R.id.ll_sms, CloudSmsActivity.class);
        opens(home, R.id.ll_calllog, CloudCalllogActivity.class);
        opens(home, R.id.ll_wallpaper, CloudWallpaperListActivity.class);
        opens(home, R.id.iv_trans, TranslateListActivity.class);

        // iv_add opens the upload panel for a paid user, and each of its entries starts a local
        // picker screen.
        home.findViewById(R.id.iv_add).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_upload_layout).getVisibility());
        opens(home, R.id.ll_upload_layout_pic, LocalPicListActivity.class);
        opens(home, R.id.ll_upload_layout_video, LocalVideoListActivity.class);
        opens(home, R.id.ll_upload_layout_audio, LocalAudioListActivity.class);
        opens(home, R.id.ll_upload_layout_doc, LocalDocActivity.class);
        opens(home, R.id.ll_upload_layout_contact, LocalContactActivity.class);
        opens(home, R.id.ll_upload_layout_sms, LocalSmsActivity.class);
        opens(home, R.id.ll_upload_layout_calllog, LocalCalllogActivity.class);
        opens(home, R.id.ll_upload_layout_wallpaper, LocalWallpaperActivity.class);
        // Back closes the panel before anything else
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, home.findViewById(R.id.rl_upload_layout).getVisibility());
    }

    @Test
    public void anUnpaidUserGetsTheRenewalBannerAndThePayTipInsteadOfUploading() throws Exception {
        // signIn(false) gives a user without an active paid period.
        HomeActivity home = toHome(TestSupport.signIn(false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_out_of_active_time).getVisibility());
        home.findViewById(R.id.iv_add).performClick();
        // For this user the add button does not open the upload panel.
        assertEquals(View.GONE, home.findViewById(R.id.rl_upload_layout).getVisibility());
        opens(home, R.id.rl_out_of_active_time, UserCenterActivity.class);

        // The album tab's add button shows a dialog with the out-of-time tip, where a paid user
        // would get the add menu.
        tab(home, 1).findViewById(R.id.iv_add).performClick();
        assertEquals(home.getString(R.string.out_time_tip), text(ShadowDialog.getLatestDialog().findViewById(R.id.content)));
    }

    @Test
    public void theAlbumTabShowsTheTimelineAndTheAlbums() throws Exception {
        User u = TestSupport.signIn(true);
        // Setting dir puts a.jpg in an album named 旅行, while b.jpg belongs to no album.
        storeFile(u, "pic", "a.jpg").dir = "旅行";
        storeFile(u, "pic", "b.jpg");
        HomeActivity home = toHome(u);
        View album = tab(home, 1);
        RecyclerView days = album.findViewById(R.id.rv_pics);
        // The timeline adapter is expected to hold two items for the two photos uploaded today.
        TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 2);
        // Position 0 is created and bound by hand from its own view type, so the nested photo grid
        // can be read without laying out the RecyclerView.
        RecyclerView.ViewHolder day = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(0));
        days.getAdapter().bindViewHolder(day, 0);
        assertEquals(2, ((RecyclerView) day.itemView.findViewById(R.id.rv_pic)).getAdapter().getItemCount());

        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView albums = album.findViewById(R.id.rv_albums);
        TestSupport.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() == 1);
        assertEquals("旅行", text(albumRow(albums, 0).findViewById(R.id.tv_name)));

        // the "+" menu: add photos, or a new album
        album.findViewById(R.id.iv_add).performClick();
        // Menu item 1 creates a new album by opening InputFileNameActivity with the title 新建相册.
        menuItem(1);
        Activity input = next(home, InputFileNameActivity.class);
        assertEquals("新建相册", input.getIntent().getStringExtra("title"));
        // An OK result carrying the name 家人 creates that album, which brings the list to two.
        shadowOf(home).receiveResult(input.getIntent(), Activity.RESULT_OK, new Intent().putExtra("file_original_name", "家人"));
        TestSupport.waitFor(() -> albums.getAdapter().getItemCount() == 2);
        album.findViewById(R.id.iv_add).performClick();
        // Menu item 0 adds photos by opening the local photo list.
        menuItem(0);
        next(home, LocalPicListActivity.class);

        // an album opens; deleted there, it leaves the list
        Activity opened = opens(home, albumRow(albums, 0).findViewById(R.id.ll_album), CloudAlbumPicActivity.class);
        assertEquals("旅行", opened.getIntent().getStringExtra("album_name"));
        // An OK result naming 旅行 tells the album tab that the album was deleted, so it drops from
        // the list and one album remains.
        shadowOf(home).receiveResult(opened.getIntent(), Activity.RESULT_OK, new Intent().putExtra("album_name", "旅行"));
        assertEquals(1, albums.getAdapter().getItemCount());
    }

    private static View albumRow(RecyclerView albums, int position) {
        // Every row is created with view type 0 and bound at the given position, which gives a
        // fresh view for each call.
        RecyclerView.ViewHolder row = albums.getAdapter().createViewHolder(albums, 0);
        albums.getAdapter().bindViewHolder(row, position);
        return row.itemView;
    }

    private static void menuItem(int position) {
        // The menu is the newest PopupWindow the application has shown. Its item is clicked with
        // no row view, and the position is used as the id.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.lv_items)).performItemClick(null, position, position);
    }

    @Test
    public void theMineTabShowsNameAndCapacityAndOpensItsScreens() throws Exception {
        User u = TestSupport.signIn(true);
        storeFile(u, "pic", "a.jpg");
        HomeActivity home = toHome(u);
        View mine = tab(home, 2);
        // The name shows the phone number with digits 4 to 7 masked. For example, 12345678901
        // becomes 123****8901.
        assertEquals(u.phoneNum.substring(0, 3) + "****" + u.phoneNum.substring(7),
                text(mine.findViewById(R.id.tv_name)));
        assertEquals("100GB", text(mine.findViewById(R.id.tv_total_capacity)));
        // The only stored file is the 5 bytes of "bytes" written by storeFile, so the used
        // capacity shows 5B.
        assertEquals("5B", text(mine.findViewById(R.id.tv_used_capacity)));
        opens(home, R.id.rl_user_detail, UserCenterActivity.class);
        opens(home, R.id.rl_capacity_mgr, CloudCapacityActivity.class);
        opens(home, R.id.rl_contact_mgr, LocalContactMgrActivity.class);
        opens(home, R.id.rl_load, TranslateListActivity.class);
        opens(home, R.id.rl_setting, SettingsActivity.class);
        // The phone-backup screen is built so that its own four entries can be checked.
        PhoneBackupActivity backup = opens(home, R.id.rl_phone_bk, PhoneBackupActivity.class);
        opens(backup, R.id.rl_contact_bk, LocalContactActivity.class);
        opens(backup, R.id.rl_sms_bk, LocalSmsActivity.class);
        opens(backup, R.id.rl_calllog_bk, LocalCalllogActivity.class);
        opens(backup, R.id.rl_wallpaper_bk, LocalWallpaperActivity.class);
    }

    @Test
    public void backWithATransferRunningAsksBeforeLeaving() throws Exception {
        HomeActivity home = toHome(TestSupport.signIn(true));
        File photo = new File(Environment.getExternalStorageDirectory(), "a.jpg");
        // A 100-byte photo to upload.
        Files.write(photo.toPath(), new byte[100]);
        // the reply of the upload only arrives on the main looper, which is not run meanwhile
        UploadMgr.getInstance(home).addUploadTask(photo, 0, null);
        // An upload is still running, so Back asks for confirmation instead of leaving. Home stays
        // open until tv_positive is tapped.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("文件正在上传中，依然退出？", text(ask.findViewById(R.id.content)));
        assertFalse(home.isFinishing());
        ask.findViewById(R.id.tv_positive).performClick();
        assertTrue(home.isFinishing());
    }

    /** The launcher's intent for the app, started as the home screen starts it. */
    static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Asserting the launcher's component checks that SplashActivity is the manifest's launch
        // activity. setup then takes it through create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    static void grantLaunchPermissions() {
        // Grants every permission the splash asks for at launch, so it goes on without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
    }

    /** The user, signed in on an earlier run (guide seen, permissions given), starts the app: auto-login to Home. */
    private HomeActivity toHome(User u) {
        // Marking the first launch done is needed because freshInstall sets it on, and toHome goes
        // straight from the splash to Home.
        grantLaunchPermissions();
        CacheInfoTool.saveIsFirstLaunch(false);
        HomeActivity home = next(launch(), HomeActivity.class);
        assertTrue(LoginStatusMgr.getInstance().isLoginStatus());
        // the launch configuration and the capacity are asked for 1.5 s after Home opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** The screen the activity started next (after its timers ran), set up as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // A one-element array lets the lambda hand the started intent out, because a lambda can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll runs 500 ms of main-looper time, so the screen's delayed starts fire
            // before the started-activity queue is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // The started intent is used, so the new screen sees the extras that the app put in it.
        ActivityController<T> c = Robolectric.buildActivity(cls, started[0]).setup();
        screens.add(c);
        return c.get();
    }

    /** Taps the view; the screen it starts opens. */
    private <T extends Activity> T opens(Activity from, int id, Class<T> cls) {
        // Looks up the view by id in the starting screen, then taps it.
        return opens(from, from.findViewById(id), cls);
    }

    private <T extends Activity> T opens(Activity from, View tapped, Class<T> cls) {
        // No looper time is run here, so the tap must start the activity right away.
        tapped.performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, started).setup();
        screens.add(c);
        return c.get();
    }

    /** Home's tab of that index, shown. */
    private static View tab(HomeActivity home, int index) {
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        // Running the main looper commits the fragment switch that the tab click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab's fragment is tagged with its name from R.array.home_tab_name, at the same
        // index.
        return home.getSupportFragmentManager().findFragmentByTag(
                home.getResources().getStringArray(R.array.home_tab_name)[index]).getView();
    }

    /** A file of the user on the stand-in, uploaded today. */
    static StoredFile storeFile(User u, String type, String name) throws Exception {
        CloudServer s = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = type;
        f.fileOriginalName = name;
        // The encoded name is the hex of System.nanoTime plus the extension from the last '.'. A
        // name without a '.' makes substring throw.
        f.fileEncodeName = Long.toHexString(System.nanoTime()) + name.substring(name.lastIndexOf('.'));
        // The thumbnail path is the same as the file's path, and both have the form
        // userId/type/encoded name.
        f.relativePath = f.thumbRelativePath = u.userId + "/" + type + "/" + f.fileEncodeName;
        f.file = new File(s.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        // Each stored file holds the 5 bytes of "bytes", which is the length that the capacity
        // checks rely on.
        Files.write(f.file.toPath(), "bytes".getBytes());
        f.length = f.file.length();
        f.lastModified = f.uploadTime = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        // The store's monitor is held while adding, because the server reads the store too.
        synchronized (s.store) {
            s.store.files.add(f);
        }
        return f;
    }

    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        // Writes a file of size zero bytes, after creating any missing parent folders.
        Files.write(f.toPath(), new byte[size]);
    }

    private static List<String> paths(List<FileItem> items) {
        List<String> paths = new ArrayList<>();
        for (FileItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private static String text(View v) {
        // The view must be a TextView, otherwise the cast fails.
        return ((TextView) v).getText().toString();
    }
}
