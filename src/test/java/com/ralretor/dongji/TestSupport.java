package com.ralretor.dongji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.to.respon.login.LoginResp;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.secure.aes.AES;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.NetInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;
import stubserver.User;

/** Shared test set-up: users on the cloud server stand-in, and waiting for the app's async work. */
public final class TestSupport {
    /**
     * Shared by every test in the JVM, so each signIn gets a phone number no earlier test
     * registered.
     */
    private static int nextPhone = 0;

    private TestSupport() {
    }

    /** A phone number no other test has used. */
    public static synchronized String newPhone() {
        // Pads the counter to four digits, so counter 7 gives "13800000007".
        return String.format("1380000%04d", nextPhone++);
    }

    /**
     * Registers a new user on the stand-in (paid for a year when asked: the test's own call) and
     * signs the app in with the login request and the state SplashActivity saves after it. The
     * previous test's user is logged out first: the app's cache of server lists outlives a test.
     */
    public static User signIn(boolean paid) throws Exception {
        LoginStatusMgr.getInstance().saveLogoutStatus(true);
        CustomApp app = CustomApp.getInstance();
        // Must be set before login: the reply key at the end of login is derived from this package
        // name.
        app.setPkgName(app.getPackageName());
        CloudServer server = CloudServer.get();
        // The same MD5 string is stored for the user and sent in the login request, so the two
        // must match.
        String pwd = MD5Tool.getMD5("pwd123");
        User u = server.store.addUser(newPhone(), pwd);
        if (paid) {
            server.store.markPaid(u.userId, 100, "20991231235959");
        }
        LoginResp r = login(u.phoneNum, pwd);
        // Capacity times 2^30 in long arithmetic, so 5 gives 5,368,709,120 bytes without int
        // overflow.
        app.setCloudDiskLimitCapacity(r.getCapacity() * 1073741824L);
        LoginStatusMgr.getInstance().saveLoginStatus(r.getUserId(), r.getPhoneNum(), r.getUserName(), pwd,
                r.getSecureKey(), r.getIsPayUser(), r.getIsInActiveTime(), r.getActiveTime(),
                r.getFileServerInterfaceAddr(), r.getFileServerDownloadAddr());
        return u;
    }

    /** The app's own login request against the stand-in, decoded and parsed as the app does. */
    public static LoginResp login(String account, String md5Pwd) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetInterface.USER_LOGIN).openConnection();
        // A body is written, so this goes out as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(RequestParamBuilder.buildUserLoginParams(account, md5Pwd).getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = c.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The 16-character MD5 of the package name is the AES key the reply is decoded with.
        String key = MD5Tool.getMD5By16Bit(CustomApp.getInstance().getPkgName());
        return ResponseParser.parseLoginResp(AES.decode(body, key));
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give at least ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs the callbacks posted to the main thread before checking, since the condition
            // usually depends on them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Ends a code screen's countdown thread, which otherwise only stops on main-looper ticks a test never runs. */
    public static void stopCountdown(android.app.Activity screen) throws Exception {
        // getDeclaredField only sees fields declared on the screen's own class, so a field
        // inherited from a superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("isRunable");
        f.setAccessible(true);
        f.setBoolean(screen, false);
    }
}
