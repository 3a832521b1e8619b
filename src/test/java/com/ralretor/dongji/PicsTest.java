/*
 * Drives the photo screens end to end under Robolectric against the in-process CloudServer. It
 * covers the local list grouped by day, EXIF and map details, upload with thumbnails, download,
 * deletion, albums and the per-day upload record. Each test first lays down state by hand: JPEGs
 * in the camera folder through photo, the scan cache through scanned, and server files through
 * stored. It then opens screens and clicks views reached through item and pic after a forced
 * layout pass, polling with TestSupport.waitFor because network and file work finishes on other
 * threads. Services never start by themselves here, so a click that starts one must be followed by
 * runService.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.service.download.FileDownloadService;
import com.ralretor.dongji.model.service.upload.FileUploadService;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudAlbumPicActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicDetailActivity;
import com.ralretor.dongji.ui.activity.cloud.pic.CloudPicRecActivity;
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicDetailActivity;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicListActivity;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.LocalAlbumPicActivity;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.SettingPicAlbumDirActivity;
import com.ralretor.dongji.utils.PermissionUtil;
import com.ralretor.dongji.utils.map.CoordinateConversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubserver.CloudServer;
import stubserver.StoredFile;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class PicsTest {
    /**
     * Today's date as yyyyMMdd, taken once when the class loads in the default time zone; tests
     * use it both as an upload day and as the day the record screen asks for, so stored files and
     * the query agree.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** A JPEG the test writes into the camera folder, last modified on that day; with GPS EXIF when asked. */
    private static File photo(String name, String day, boolean gps) throws Exception {
        // The camera folder under external storage; mkdirs does nothing harmful when the folder
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        // sizes differ by name: the app takes a local photo as uploaded when a cloud one has its length
        ImageIO.write(new BufferedImage(40 + 8 * (name.charAt(0) - 'a'), 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        if (gps) {
            ExifInterface exif = new ExifInterface(f.getPath());
            // Degrees, minutes and seconds as rationals: 39 + 54/60 + 27/3600 = 39.9075 north
            // here, and below 116 + 23/60 + 18/3600 = 116.388333… east, the values the detail
            // tests expect.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,2700/100");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,23/1,1800/100");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            // 101/2 is 50.5 metres; the detail screens are expected to show 50.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, "101/2");
            exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
            exif.setAttribute(ExifInterface.TAG_MODEL, "X1");
            // Writes the tags back into the file; before this the changes exist only in the
            // ExifInterface object.
            exif.saveAttributes();
        }
        // Midnight of the given day in the default time zone. The lists group photos by this time.
        // It has to come after saveAttributes, which rewrites the file and would otherwise leave
        // the current time.
        f.setLastModified(new SimpleDateFormat("yyyyMMdd").parse(day).getTime());
        return f;
    }

    /** The picture list the start's file scan caches (FileScanAsyncTask, then savePicFiles). */
    private static void scanned(File... files) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem();
            item.setFileName(f.getName());
            item.setPath(f.getPath());
            // The same time in the colon-separated form the cache stores, e.g. a midnight photo
            // ends in " 00:00:00".
            item.setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(f.lastModified()));
            items.add(item);
        }
        // Saved through the app's own cache helper, so the list screens find these pictures
        // without a real scan.
        new FileCacheInfoHelper(CustomApp.getInstance()).savePicFiles(items);
    }

    /** The view at that adapter position, after a layout pass. */
    private static View item(RecyclerView rv, int position) {
        // An exact 1080×4000 measure and layout make the RecyclerView bind its holders;
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, and
        // the call below would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the marker the map shows (the map stand-in writes its position). */
    private static String marker(Activity detail) {
        // The map view's first child is read as a TextView holding the marker position.
        return text(((FrameLayout) detail.findViewById(R.id.map)).getChildAt(0));
    }

    private static String converted(double latitude, double longitude) {
        LatLng p = CoordinateConversion.wgs_gcj_encrypts(latitude, longitude);
        // Locale.US keeps the decimal separator a dot whatever the default locale, with six
        // places, so the result compares directly with the marker text.
        return String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
    }

    /** A photo the stand-in keeps for the user, as the upload keeps it, uploaded on that day. */
    private static StoredFile stored(User u, File photo, String uploadDay) throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = "pic";
        f.fileOriginalName = photo.getName();
        // The encoded name is the user id followed by the original name; original and thumbnail
        // share one relative path in the user's pic folder.
        f.fileEncodeName = u.userId + photo.getName();
        f.relativePath = u.userId + "/pic/" + f.fileEncodeName;
        f.thumbRelativePath = f.relativePath;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        // Copied byte for byte from the local photo, so the server copy keeps any GPS EXIF and the
        // same length.
        Files.copy(photo.toPath(), f.file.toPath());
        f.length = f.file.length();
        // Photo time as yyyyMMddHHmmss; upload time is noon of the given day, which is what the
        // record screen selects on.
        f.lastModified = new SimpleDateFormat("yyyyMMddHHmmss").format(photo.lastModified());
        f.uploadTime = uploadDay + "120000";
        // Server threads read store.files, so the add holds the same lock.
        synchronized (server.store) {
            server.store.files.add(f);
        }
        return f;
    }

    private static List<StoredFile> cloudPics(User u) {
        return CloudServer.get().store.files(u, "pic");
    }

    /** The picture at that place of a day-grouped list. */
    private static View pic(RecyclerView days, int day, int index) {
        // The outer item is the day row; its nested rv_pic gets the same layout pass to reach the
        // picture.
        return item((RecyclerView) item(days, day).findViewById(R.id.rv_pic), index);
    }

    /** Confirms the dialog the screen shows last, when one shows. */
    private static void confirm() {
        // Does nothing when no dialog was shown or the latest one is already closed, so it can
        // follow any click.
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (dlg != null && dlg.isShowing()) {
            dlg.findViewById(R.id.tv_positive).performClick();
        }
    }

    /** Picks an item of the menu the screen pops up last. */
    private static void menu(int position) {
        // Takes the application shadow's latest popup window and clicks a row of its lv_items
        // list.
        ListView items = shadowOf(CustomApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_items);
        shadowOf(items).performItemClick(position);
    }

    /** Runs the service the app started last (Robolectric starts none by itself). */
    private static void runService(Class<? extends android.app.Service> type) {
        // getNextStartedService removes the intent from the shadow's queue, so each call consumes
        // one start; the intent's extras reach the service through buildService.
        Intent started = shadowOf(CustomApp.getInstance()).getNextStartedService();
        // Runs create, then onStartCommand with flags 0 and start id 1, on the test thread.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The cloud photo list, once the first page has arrived. */
    private static CloudPicActivity cloudList() {
        CloudPicActivity list = Robolectric.buildActivity(CloudPicActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_pics);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        return list;
    }

    /** The local photo list, once compared with the cloud and with every thumbnail written. */
    private static LocalPicListActivity localList(File... photos) {
        LocalPicListActivity list = Robolectric.buildActivity(LocalPicListActivity.class).setup().get();
        // Thumbnails are written as txbf_thumb_<name>.jpg under dj/tmp/pic. The wait needs one for
        // each photo and then the refresh indicator off; with no photos passed, only the refresh
        // state is waited on.
        File thumbs = new File(Environment.getExternalStorageDirectory(), "dj/tmp/pic");
        TestSupport.waitFor(() -> {
            for (File f : photos) {
                if (!new File(thumbs, "txbf_thumb_" + f.getName() + ".jpg").exists()) {
                    return false;
                }
            }
            return !list.isRefreshing();
        });
        return list;
    }

    /** Asks for a new album from the local list's album choice, as its "新建" row does. */
    private static Intent askNewAlbum(LocalPicListActivity list) {
        list.findViewById(R.id.ll_select_album).performClick();
        // The new-album row sits in the album choice dialog; it starts the name input screen but
        // does not open it, so the caller builds that screen from the returned intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_create_new_album).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** The number of photos of a day in a day-grouped list. */
    private static int count(RecyclerView days, int day) {
        return ((RecyclerView) item(days, day).findViewById(R.id.rv_pic)).getAdapter().getItemCount();
    }

    /** Chooses every photo of a day in the local list and uploads them. */
    private static void upload(LocalPicListActivity list, int day) {
        RecyclerView days = list.findViewById(R.id.rv_pics);
        // Order matters. The day row's upload toggle enters selection mode, tv_sel then chooses
        // the photos, and the upload button starts FileUploadService, which runService has to run.
        item(days, day).findViewById(R.id.tv_upload).performClick();
        item(days, day).findViewById(R.id.tv_sel).performClick();
        list.findViewById(R.id.btn_upload).performClick();
        runService(FileUploadService.class);
    }

    @Test
    public void localPhotoFromAnAlbumFolderShowsItsExifAndMapMarker() throws Exception {
        // Two photos on different days; only gps.jpg carries EXIF.
        File withGps = photo("gps.jpg", "20240501", true);
        scanned(withGps, photo("plain.jpg", "20240502", false));

        SettingPicAlbumDirActivity dirs = Robolectric.buildActivity(SettingPicAlbumDirActivity.class).setup().get();
        ListView folders = dirs.findViewById(R.id.lv_items);
        // Both photos are in the one camera folder, so row 0 opens it.
        shadowOf(folders).performItemClick(0);
        LocalAlbumPicActivity album = open(LocalAlbumPicActivity.class, shadowOf(dirs).getNextStartedActivity());
        // newest first: the GPS photo is the second
        item((RecyclerView) album.findViewById(R.id.rv_pic), 1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        LocalPicDetailActivity detail = open(LocalPicDetailActivity.class, open);

        assertEquals("gps.jpg", text(detail.findViewById(R.id.tv_title)));
        assertEquals("Acme  X1", text(detail.findViewById(R.id.tv_info_brand)));
        // Longitude comes before latitude, each from the EXIF rationals written by photo.
        assertEquals("E116.38833333333334，N39.9075", text(detail.findViewById(R.id.tv_info_position)));
        assertEquals("海拔50米", text(detail.findViewById(R.id.tv_info_altitude)));
        // The marker must show the converted point; the next line checks that it is not the raw
        // EXIF point in the same format.
        assertEquals(converted(39.9075, 116.38833333333334), marker(detail));
        assertNotEquals("39.907500, 116.388333", marker(detail));

        // a tap on the photo hides the bars
        ((ViewGroup) detail.findViewById(R.id.vp)).getChildAt(0).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.rl_top_bar).getVisibility());
    }

    @Test
    public void localListGroupsByDayUploadsTheChosenDayWithThumbnailsAndTheCloudListShowsThem() throws Exception {
        User u = TestSupport.signIn(true);
        File a = photo("a.jpg", "20240501", true);
        File b = photo("b.jpg", "20240501", false);
        File c = photo("c.jpg", "20240502", false);
        // a and b share a day and c has the next one, so there are two day rows, newest first,
        // putting a and b at position 1.
        scanned(a, b, c);

        LocalPicListActivity list = localList(a, b, c);
        RecyclerView days = list.findViewById(R.id.rv_pics);
        assertEquals(2, days.getAdapter().getItemCount());
        assertEquals("2024年5月1日", text(item(days, 1).findViewById(R.id.tv_date)));
        upload(list, 1);

        TestSupport.waitFor(() -> cloudPics(u).size() == 2);
        for (StoredFile f : cloudPics(u)) {
            assertTrue(f.fileOriginalName.equals("a.jpg") || f.fileOriginalName.equals("b.jpg"));
            // The app's upload stores a thumbnail at a separate path, unlike the files that stored
            // builds by hand.
            assertNotEquals(f.relativePath, f.thumbRelativePath);
        }

        // the list shows its cached first page until the server answers
        RecyclerView cloud = cloudList().findViewById(R.id.rv_pics);
        // a and b share a photo day, so the cloud list's first day row holds both.
        TestSupport.waitFor(() -> count(cloud, 0) == 2);

        // compared with the cloud, that day now shows as uploaded
        RecyclerView again = localList(a, b, c).findViewById(R.id.rv_pics);
        // with the cloud's earlier reply cached the list shows no spinner: wait for the new reply
        TestSupport.waitFor(() -> "已上传".equals(text(item(again, 1).findViewById(R.id.tv_upload))));
        // c's row keeps the upload label: its wider image gives a length that no cloud file has.
        assertEquals("上传", text(item(again, 0).findViewById(R.id.tv_upload)));
    }

    @Test
    public void anUnpaidUserIsSentToBuyInsteadOfUploading() throws Exception {
        TestSupport.signIn(false);
        File a = photo("a.jpg", "20240501", false);
        scanned(a);
        LocalPicListActivity list = localList(a);
        item((RecyclerView) list.findViewById(R.id.rv_pics), 0).findViewById(R.id.tv_upload).performClick();
        list.findViewById(R.id.btn_upload).performClick();
        // Confirms the dialog the upload click raised; the flow must then lead to the user centre
        // instead of queuing a service.
        confirm();

        assertEquals(UserCenterActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(CustomApp.getInstance()).getNextStartedService());
    }

    @Test
    public void cloudPhotoDetailShowsItsExifMapMarkerAndTheOriginal() throws Exception {
        User u = TestSupport.signIn(true);
        // The copy stored on the server keeps the GPS EXIF, so the cloud detail must show the same
        // brand, position and altitude as the local one.
        stored(u, photo("gps.jpg", "20240501", true), TODAY);
        CloudPicActivity list = cloudList();
        pic((RecyclerView) list.findViewById(R.id.rv_pics), 0, 0).findViewById(R.id.iv_pic).performClick();
        CloudPicDetailActivity detail = open(CloudPicDetailActivity.class, shadowOf(list).getNextStartedActivity());

        assertEquals("Acme  X1", text(detail.findViewById(R.id.tv_info_brand)));
        assertEquals("E116.38833333333334，N39.9075", text(detail.findViewById(R.id.tv_info_position)));
        assertEquals("海拔50米", text(detail.findViewById(R.id.tv_info_altitude)));
        assertEquals(converted(39.9075, 116.38833333333334), marker(detail));

        // Fetching the original writes it into the app's photo folder on external storage and then
        // hides the button.
        detail.findViewById(R.id.btn_scan_src).performClick();
        File original = new File(Environment.getExternalStorageDirectory(), "东极云盘/照片/gps.jpg");
        TestSupport.waitFor(() -> original.exists());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_scan_src).getVisibility());
    }

    @Test
    public void downloadsAChosenCloudPhotoIntoThePhotoFolder() throws Exception {
        User u = TestSupport.signIn(true);
        StoredFile f = stored(u, photo("a.jpg", "20240501", false), TODAY);
        CloudPicActivity list = cloudList();
        // The long press selects the picture that the bottom download button then acts on.
        pic((RecyclerView) list.findViewById(R.id.rv_pics), 0, 0).findViewById(R.id.iv_pic).performLongClick();
        list.findViewById(R.id.btn_down).performClick();
        confirm();
        // the phone: install-time network permission, the storage permission the start got, free space
        shadowOf(CustomApp.getInstance()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(CustomApp.getInstance()).grantPermissions(PermissionUtil.PERMISSION_LAUNCH);
        // registerStats(path, 1<<20 blocks, 1<<19 free, 1<<19 available): half of the blocks are
        // free, so a free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        runService(FileDownloadService.class);

        File out = new File(Environment.getExternalStorageDirectory(), "东极云盘/照片/a.jpg");
        // Done once the file reaches the stored length; a partly written file would still be
        // shorter.
        TestSupport.waitFor(() -> out.length() == f.length);
    }

    @Test
    public void deletesAChosenCloudPhoto() throws Exception {
        User u = TestSupport.signIn(true);
        stored(u, photo("a.jpg", "20240501", false), TODAY);
        // Both are uploaded today, but b has the later photo day, so the first picture of the
        // first row is b, as the remaining a.jpg confirms.
        stored(u, photo("b.jpg", "20240502", false), TODAY);
        CloudPicActivity list = cloudList();
        RecyclerView days = list.findViewById(R.id.rv_pics);
        pic(days, 0, 0).findViewById(R.id.iv_pic).performLongClick();
        list.findViewById(R.id.btn_del).performClick();
        confirm();

        TestSupport.waitFor(() -> cloudPics(u).size() == 1);
        assertEquals("a.jpg", cloudPics(u).get(0).fileOriginalName);
        assertEquals(2, days.getAdapter().getItemCount());
    }

    @Test
    public void createsAnAlbumUploadsTwoIntoItRemovesOneAndDeletesTheAlbum() throws Exception {
        User u = TestSupport.signIn(true);
        File a = photo("a.jpg", "20240501", false);
        File b = photo("b.jpg", "20240501", false);
        scanned(a, b);
        LocalPicListActivity list = localList(a, b);
        RecyclerView days = list.findViewById(R.id.rv_pics);
        // One day row holds both photos; selection mode and choose-all must happen before picking
        // the album.
        item(days, 0).findViewById(R.id.tv_upload).performClick();
        item(days, 0).findViewById(R.id.tv_sel).performClick();

        Intent ask = askNewAlbum(list);
        InputFileNameActivity input = open(InputFileNameActivity.class, ask);
        ((TextView) input.findViewById(R.id.et_name)).setText("旅行");
        input.findViewById(R.id.btn_ok).performClick();
        // Robolectric does not pass a finished activity's result back, so it is handed to the list
        // by hand with the same request intent.
        shadowOf(list).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        TextView target = list.findViewById(R.id.tv_selected_album_name);
        TestSupport.waitFor(() -> target.getText().toString().equals("相册/旅行"));

        list.findViewById(R.id.btn_upload).performClick();
        runService(FileUploadService.class);
        TestSupport.waitFor(() -> cloudPics(u).size() == 2);

        // The album screen takes its name from the album_name extra.
        CloudAlbumPicActivity album = open(CloudAlbumPicActivity.class, new Intent().putExtra("album_name", "旅行"));
        RecyclerView albumDays = album.findViewById(R.id.rv_pics);
        TestSupport.waitFor(() -> albumDays.getAdapter() != null);
        assertEquals(2, count(albumDays, 0));
        pic(albumDays, 0, 0).findViewById(R.id.iv_pic).performLongClick();
        album.findViewById(R.id.btn_remove).performClick();
        // Removing takes the picture out of the album only; the server keeps both files, as the
        // final count shows.
        confirm();
        TestSupport.waitFor(() -> count(albumDays, 0) == 1);

        album.findViewById(R.id.ib_more).performClick();
        // The first menu entry deletes the album; after the confirm the screen finishes with
        // RESULT_OK while the cloud still holds both photos.
        menu(0);
        confirm();
        TestSupport.waitFor(album::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(2, cloudPics(u).size());
    }

    @Test
    public void dayRecordListsOnlyThatDaysUploads() throws Exception {
        User u = TestSupport.signIn(true);
        stored(u, photo("a.jpg", "20240501", false), TODAY);
        stored(u, photo("b.jpg", "20240502", false), TODAY);
        // Uploaded on another day, so it must not appear in today's record.
        stored(u, photo("c.jpg", "20240503", false), "20240601");
        CloudPicRecActivity rec = open(CloudPicRecActivity.class, new Intent().putExtra("date", TODAY));
        RecyclerView rv = rec.findViewById(R.id.rv_pics);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        // Within the day, b, with the later photo time, comes first.
        assertEquals("b.jpg", text(item(rv, 0).findViewById(R.id.tv_file_name)));
        assertEquals("a.jpg", text(item(rv, 1).findViewById(R.id.tv_file_name)));
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyAlbumNameIsRefusedByTheInputScreen() throws Exception {
        TestSupport.signIn(true);
        // No wait for the scan or thumbnails: only the album dialog is needed.
        LocalPicListActivity list = Robolectric.buildActivity(LocalPicListActivity.class).setup().get();
        InputFileNameActivity input = open(InputFileNameActivity.class, askNewAlbum(list));
        // The name field is left empty.
        input.findViewById(R.id.btn_ok).performClick();

        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
    }
}
