/*
 * Walks a first launch of the app screen by screen and saves a picture of each. A user is added to
 * the cloud store, StartTest prepares the host and launches the splash screen, and each dialog and
 * activity is then handled in turn while png renders it to a numbered file. next polls the main
 * looper until the current screen queues an intent, builds that class and saves it. The guide's
 * and login's result codes are handed back to splash with receiveResult. The shot counter orders
 * the file names, so the files sort in the order the screens appeared.
 */
package com.ralretor.dongji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.widget.RealTabHost;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.CloudServer;
import stubserver.User;

/**
 * The start example, not a test (`mvn -B test -Dtest=StartExample`; `mvn test` leaves it out):
 * a first start of the app as its user makes it, on the cloud server stand-in, with the host's
 * providers. From the launcher intent: privacy policy (agree), permissions (allowed), the guide,
 * login with an account made earlier, Home and its three tabs; a PNG of each screen goes to
 * target/start-example/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class}, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    // Output folder, relative to the working directory.
    private final File dir = new File("target/start-example");
    // Count of saved images. It is incremented before formatting, so the first file is numbered
    // 01.
    private int shot = 0;

    @Test
    public void startTheApp() throws Exception {
        // The account is stored with the MD5 of the same password text typed at login.
        User user = CloudServer.get().store.addUser(TestSupport.newPhone(), MD5Tool.getMD5("abc12345"));
        StartTest.host();
        dir.mkdirs();

        SplashActivity splash = StartTest.launch();
        // The privacy dialog is captured before it is agreed to.
        png(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "privacy-policy");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        png(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "permissions");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_certain).performClick();
        // the system's permission prompt: the user allows
        shadowOf(splash).getNextStartedActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Grants every requested permission in the shadow, then reports each as granted to the
        // callback, as the system would after the user allows.
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        png(splash, "splash");

        // The guide is paged to index 2, where the start button is pressed.
        Activity guide = next(splash);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        guide.findViewById(R.id.btn_start).performClick();
        // Splash receives the guide's result code and then queues the next screen.
        shadowOf(splash).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), null);

        Activity login = next(splash);
        ((TextView) login.findViewById(R.id.et_account)).setText(user.phoneNum);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("abc12345");
        png(login, "login");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        // Login's result code is handed back to splash in the same way.
        shadowOf(splash).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);

        Activity home = next(splash);
        // Runs two seconds of delayed main-thread work before waiting for the empty view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> home.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        png(home, "home-cloud-disk");
        // Tab 0 is already shown; tabs 1 and 2 are each clicked and given a second before their
        // shot.
        for (int tab = 1; tab < 3; tab++) {
            ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            png(home, tab == 1 ? "home-album" : "home-mine");
        }
        System.out.println("start example: " + shot + " screens saved in " + dir.getAbsolutePath());
    }

    /** The screen the activity starts next (once its timers ran), set up and saved. */
    private Activity next(Activity from) throws Exception {
        // Single-slot array so the lambda can keep the intent it found.
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock half a second on, so timers in the current
            // screen can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        // Builds whatever class the intent names.
        Activity a = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
                .asSubclass(Activity.class), started[0]).setup().get();
        png(a, a.getClass().getSimpleName());
        return a;
    }

    private void png(Activity a, String name) throws Exception {
        png(a.getWindow().getDecorView(), name);
    }

    private void png(View root, String name) throws Exception {
        // Runs pending main-thread work before drawing; the bitmap takes the view's current width
        // and height.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The file name is the two-digit count, then the name: shot 3 named "splash" gives
        // 03-splash.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
