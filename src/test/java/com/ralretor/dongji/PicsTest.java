package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.ui.activity.local.pic.LocalPicDetailActivity;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.LocalAlbumPicActivity;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.SettingPicAlbumDirActivity;
import com.ralretor.dongji.utils.map.CoordinateConversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicsTest {

    /** A JPEG the test writes into the camera folder, last modified on that day; with GPS EXIF when asked. */
    private static File photo(String name, String day, boolean gps) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        if (gps) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,2700/100");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,23/1,1800/100");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, "101/2");
            exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
            exif.setAttribute(ExifInterface.TAG_MODEL, "X1");
            exif.saveAttributes();
        }
        f.setLastModified(new SimpleDateFormat("yyyyMMdd").parse(day).getTime());
        return f;
    }

    /** The picture list the start's file scan caches (FileScanAnsyTask, then savePicFiles). */
    private static void scanned(File... files) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem();
            item.setFileName(f.getName());
            item.setPath(f.getPath());
            item.setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(f.lastModified()));
            items.add(item);
        }
        new FileCacheInfoHelper(CustomApp.getInstance()).savePicFiles(items);
    }

    /** The view at that adapter position, after a layout pass. */
    private static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the marker the map shows (the map stand-in writes its position). */
    private static String marker(View detail) {
        return ((TextView) ((FrameLayout) detail.findViewById(R.id.map)).getChildAt(0)).getText().toString();
    }

    private static String converted(double latitude, double longitude) {
        LatLng p = CoordinateConversion.wgs_gcj_encrypts(latitude, longitude);
        return String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
    }

    @Test
    public void localPhotoFromAnAlbumFolderShowsItsExifAndMapMarker() throws Exception {
        File withGps = photo("gps.jpg", "20240501", true);
        scanned(withGps, photo("plain.jpg", "20240502", false));

        SettingPicAlbumDirActivity dirs = Robolectric.buildActivity(SettingPicAlbumDirActivity.class).setup().get();
        ListView folders = dirs.findViewById(R.id.lv_items);
        shadowOf(folders).performItemClick(0);
        LocalAlbumPicActivity album = Robolectric.buildActivity(LocalAlbumPicActivity.class,
                shadowOf(dirs).getNextStartedActivity()).setup().get();
        // newest first: the GPS photo is the second
        item((RecyclerView) album.findViewById(R.id.rv_pic), 1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        LocalPicDetailActivity detail = Robolectric.buildActivity(LocalPicDetailActivity.class, open).setup().get();

        View root = detail.getWindow().getDecorView();
        assertEquals("gps.jpg", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Acme  X1", ((TextView) root.findViewById(R.id.tv_info_brand)).getText().toString());
        assertEquals("E116.38833333333334，N39.9075", ((TextView) root.findViewById(R.id.tv_info_position)).getText().toString());
        assertEquals("海拔50米", ((TextView) root.findViewById(R.id.tv_info_altitude)).getText().toString());
        assertEquals(converted(39.9075, 116.38833333333334), marker(root));
        assertNotEquals("39.907500, 116.388333", marker(root));

        // a tap on the photo hides the bars
        ((android.view.ViewGroup) root.findViewById(R.id.vp)).getChildAt(0).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.rl_top_bar).getVisibility());
    }
}
