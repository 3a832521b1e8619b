package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.ui.activity.cloud.wallpaper.CloudWallpaperActivity;
import com.ralretor.dongji.ui.activity.cloud.wallpaper.CloudWallpaperListActivity;
import com.ralretor.dongji.ui.activity.local.wallpaper.LocalWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.android.server.wallpaper.WallpaperDrawableShadow;

import stubserver.CloudServer;
import stubserver.StoredFile;
import stubserver.User;

/**
 * Registers WallpaperDrawableShadow for these tests, so WallpaperManager.getDrawable hands back
 * the bitmap set with setBitmap instead of Robolectric's null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperDrawableShadow.class)
public class WallpaperTest {

    /**
     * A solid-colour bitmap whose size tells pictures apart: a1 is 48 wide and the others are 40,
     * so a width check shows which one reached the wallpaper manager.
     */
    private static Bitmap picture(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    /** A wallpaper the stand-in holds for the user, as its upload would have kept it. */
    private static StoredFile storeWallpaper(User u, String name, Bitmap bmp) throws Exception {
        CloudServer server = CloudServer.get();
        StoredFile f = new StoredFile();
        f.type = "wallpaper";
        f.fileEncodeName = name;
        // The same user-relative path serves as both picture and thumbnail, so the server gives
        // back the full JPEG for either.
        f.relativePath = f.thumbRelativePath = u.userId + "/wallpaper/" + name;
        f.file = new File(server.dataDir, f.relativePath);
        f.file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f.file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.length = f.file.length();
        f.width = bmp.getWidth();
        f.height = bmp.getHeight();
        // Both times are the current moment, so the picture dates to today unless the caller
        // changes a field afterwards.
        f.uploadTime = f.lastModified = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Adds under the store's lock, so the add does not interleave with other code that locks
        // the store.
        synchronized (server.store) {
            server.store.files.add(f);
        }
        // The returned object is the one held in the store's list, so a change the caller makes
        // afterwards, such as c3's uploadTime, is what the server sees.
        return f;
    }

    @Test
    public void backsUpTheCurrentWallpaperLocallyAndToTheCloud() throws Exception {
        User u = TestSupport.signIn(true);
        // Marks external storage as mounted so the local save can write its folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(picture(64, 32, Color.BLUE));

        LocalWallpaperActivity activity = Robolectric.buildActivity(LocalWallpaperActivity.class).setup().get();
        activity.findViewById(R.id.btn_save_local).performClick();
        // listFiles gives null if the folder was never made, and the length check then fails the
        // test with a NullPointerException.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "东极云盘/壁纸").listFiles();
        assertEquals(1, saved.length);
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        activity.findViewById(R.id.ll_async_to_server).performClick();
        TextView tip = activity.findViewById(R.id.tv_tip);
        TestSupport.waitFor(() -> "已同步至云端".contentEquals(tip.getText()));
        List<StoredFile> cloud = CloudServer.get().store.files(u, "wallpaper");
        assertEquals(1, cloud.size());
        assertEquals(64, cloud.get(0).width);
        assertEquals(32, cloud.get(0).height);
        assertEquals(64, BitmapFactory.decodeFile(cloud.get(0).file.getPath()).getWidth());
        // The app's own count of cloud wallpapers has to reach 1 once the upload reports done.
        assertEquals(1, CustomApp.getInstance().getWallpaperPicSize());
    }

    @Test
    public void cloudWallpapersAreListedAppliedAndDeleted() throws Exception {
        User u = TestSupport.signIn(true);
        storeWallpaper(u, "a1.jpg", picture(48, 24, Color.RED));
        storeWallpaper(u, "b2.jpg", picture(40, 20, Color.GREEN));
        storeWallpaper(u, "c3.jpg", picture(40, 20, Color.GRAY)).uploadTime = "20200101120000";
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

        // 当天的上传记录
        CloudWallpaperListActivity day = Robolectric.buildActivity(CloudWallpaperListActivity.class,
                new Intent().putExtra("date", today)).setup().get();
        RecyclerView dayList = day.findViewById(R.id.rv_pics);
        TestSupport.waitFor(() -> dayList.getAdapter() != null && dayList.getAdapter().getItemCount() == 3);

        CloudWallpaperListActivity list = Robolectric.buildActivity(CloudWallpaperListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_pics);
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4);
        // Measuring and laying out the list makes it create item views; without this,
        // getChildAt(0) is null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        rv.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        // The started intent is kept: it builds the detail screen and is later passed back as the
        // request in receiveResult.
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;

        // 应用：壁纸管理器里换成这张壁纸
        CloudWallpaperActivity activity = Robolectric.buildActivity(CloudWallpaperActivity.class, detail).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_apply).isShown());
        activity.findViewById(R.id.ll_apply).performClick();
        TextView tip = activity.findViewById(R.id.tv_apply_tip);
        TestSupport.waitFor(() -> "壁纸已应用".contentEquals(tip.getText()));
        // A width of 40 rules out a1, which is 48 wide; the assertion on b2 below shows the first
        // item was b2.
        Bitmap applied = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(40, applied.getWidth());

        // 删除：云端不再有它，列表随之去掉
        activity.findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        TestSupport.waitFor(activity::isFinishing);
        List<StoredFile> left = CloudServer.get().store.files(u, "wallpaper");
        // Of the three stored pictures, a1 and c3 remain.
        assertEquals(2, left.size());
        assertFalse(left.stream().anyMatch(f -> f.fileEncodeName.equals("b2.jpg")));
        // The two activities were built separately, so the detail screen's result is delivered to
        // the list's onActivityResult by hand; the list then drops from 4 items to 3.
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(3, rv.getAdapter().getItemCount());
        assertFalse(new File(CloudServer.get().dataDir, u.userId + "/wallpaper/b2.jpg").exists());
    }
}
