/*
 * Tests logging in, registering and recovering a password against the in-process CloudServer.
 * Before each test the saved state is set to logged out and LoginActivity is built and shown.
 * Tests then step from screen to screen: next opens the activity the app last recorded as started,
 * checkCode fills in a phone and the SMS code read from server.store.codes, and returnTo hands a
 * finished child's result back by hand. loggedIn is the shared end check: LoginActivity finished
 * with RESULT_OK and the saved user id and key match the server's record.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.SplashActivity;
import com.ralretor.dongji.ui.activity.cloud.findpwd.FindPwdActivity;
import com.ralretor.dongji.ui.activity.cloud.findpwd.FindPwdInputUserPwdActivity;
import com.ralretor.dongji.ui.activity.cloud.login.BindWeixinAccountActivity;
import com.ralretor.dongji.ui.activity.cloud.login.InputUserPwdActivity;
import com.ralretor.dongji.ui.activity.cloud.login.LoginActivity;
import com.ralretor.dongji.ui.activity.cloud.login.PhoneRegActivity;
import com.ralretor.dongji.ui.activity.home.HomeActivity;
import com.ralretor.dongji.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.CloudServer;
import stubserver.User;
import stubserver.WeixinApi;

/** Login, registration and password recovery, from LoginActivity as SplashActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private CloudServer server;
    private ActivityController<LoginActivity> login;

    @Before
    public void loggedOut() {
        CustomApp app = CustomApp.getInstance();
        // The app's stored package name is set to its real one.
        app.setPkgName(app.getPackageName());
        server = CloudServer.get();
        // Saved as logged out, so LoginActivity starts from a logged-out state.
        LoginStatusMgr.getInstance().saveLogoutStatus(true);
        login = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @Test
    public void registerANewPhoneThenLogInWithItsPassword() throws Exception {
        click(login.get(), R.id.tv_register);
        PhoneRegActivity reg = next(PhoneRegActivity.class);
        // A fresh phone, so registration does not collide with users made by other tests.
        String phone = TestSupport.newPhone();
        InputUserPwdActivity pwd = checkCode(reg, phone, InputUserPwdActivity.class);
        type(pwd, R.id.et_pwd, "abc12345");
        type(pwd, R.id.et_pwd_again, "abc12345");
        click(pwd, R.id.btn_next_step);
        // Results go back down the chain: password screen to registration, registration to login.
        returnTo(reg, pwd);
        returnTo(login.get(), reg);
        // The login screen fills in the registered phone from the result.
        assertEquals(phone, text(login.get(), R.id.et_account));

        type(login.get(), R.id.et_pwd, "abc12345");
        click(login.get(), R.id.btn_login);
        User u = loggedIn();
        assertEquals(phone, u.phoneNum);
        // Only the MD5 of the password is kept; the plain password is not.
        assertEquals(MD5Tool.getMD5("abc12345"), CacheInfoTool.pickUserLoginMd5Pwd());
        assertNull(CacheInfoTool.pickUserLoginOriginalPwd());
        assertFalse(LoginStatusMgr.getInstance().isPayUser());
    }

    @Test
    public void logInWithAnSmsCode() {
        User u = server.store.addUser(TestSupport.newPhone(), MD5Tool.getMD5("pwd123"));
        // Switches the screen to phone and code fields.
        click(login.get(), R.id.tv_switch_login_way);
        type(login.get(), R.id.et_phone_num, u.phoneNum);
        click(login.get(), R.id.btn_get_code);
        // The toast confirms the server has issued the code that is read next.
        TestSupport.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(login.get(), R.id.et_code, server.store.codes.get(u.phoneNum));
        click(login.get(), R.id.btn_login);
        assertEquals(u, loggedIn());
        // the password saved is the one the reply names, so the next auto-login is accepted
        assertEquals(u.pwdMd5, CacheInfoTool.pickUserLoginMd5Pwd());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndSavesNothing() {
        User u = server.store.addUser(TestSupport.newPhone(), MD5Tool.getMD5("pwd123"));
        type(login.get(), R.id.et_account, u.phoneNum);
        type(login.get(), R.id.et_pwd, "wrong1");
        click(login.get(), R.id.btn_login);
        // The server's error text is shown as a toast.
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.get().isFinishing());
        assertFalse(LoginStatusMgr.getInstance().isLoginStatus());
        // The last login account must not have become this user's phone.
        assertFalse(u.phoneNum.equals(CacheInfoTool.pickLastLoginAccount()));
    }

    @Test
    public void recoverAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        User u = server.store.addUser(TestSupport.newPhone(), MD5Tool.getMD5("old123"));
        click(login.get(), R.id.tv_forget_pwd);
        FindPwdInputUserPwdActivity pwd = checkCode(next(FindPwdActivity.class), u.phoneNum,
                FindPwdInputUserPwdActivity.class);
        type(pwd, R.id.et_pwd, "new12345");
        type(pwd, R.id.et_pwd_again, "new12345");
        click(pwd, R.id.btn_next_step);
        // The new-password screen finishes itself once the server accepts.
        TestSupport.waitFor(pwd::isFinishing);

        type(login.get(), R.id.et_account, u.phoneNum);
        type(login.get(), R.id.et_pwd, "new12345");
        click(login.get(), R.id.btn_login);
        assertEquals(u, loggedIn());
        // The server's record now holds the new password's MD5.
        assertEquals(MD5Tool.getMD5("new12345"), u.pwdMd5);
    }

    @Test
    public void weixinLoginOfAnUnboundAccountBindsAPhoneThenLogsIn() throws Exception {
        click(login.get(), R.id.btn_weixin_login);
        // the WeChat app (a host) gets the auth request, and the user agrees
        Intent toWeixin = shadowOf(CustomApp.getInstance()).getNextStartedActivity();
        // The auth request must be aimed at the package com.tencent.mm.
        assertEquals("com.tencent.mm", toWeixin.getComponent().getPackageName());
        String unionId = "union-" + TestSupport.newPhone();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The fake auth code the server will exchange for this union id.
        resp.code = WeixinApi.authorize(unionId);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = CustomApp.getInstance().getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Sends the response to the app's own package as the SDK's channel does.
        MMessageActV2.send(CustomApp.getInstance(), args);
        next(WXEntryActivity.class);
        // Pausing and resuming the login screen comes before the bind screen is expected to start.
        login.pause().resume();

        BindWeixinAccountActivity bind = next(BindWeixinAccountActivity.class);
        // A new phone is bound to the unbound account.
        InputUserPwdActivity pwd = checkCode(bind, TestSupport.newPhone(), InputUserPwdActivity.class);
        type(pwd, R.id.et_pwd, "abc12345");
        type(pwd, R.id.et_pwd_again, "abc12345");
        click(pwd, R.id.btn_next_step);
        returnTo(bind, pwd);
        returnTo(login.get(), bind);
        assertEquals(unionId, loggedIn().unionId);
    }

    @Test
    public void autoLoginWithTheSavedStateIsAcceptedAndRefreshesIt() throws Exception {
        User u = TestSupport.signIn(false);
        // Marked paid with an end time later than now, so isInActiveTime holds after login.
        server.store.markPaid(u.userId, 100, "20991231235959");
        // the next start: guide seen, permissions given; Splash logs in with the saved state
        StartTest.grantLaunchPermissions();
        CacheInfoTool.saveIsFirstLaunch(false);
        SplashActivity splash = StartTest.launch();
        Intent[] home = new Intent[1];
        // Each poll idles the main looper 500 ms, so delayed splash steps run; the array lets the
        // lambda keep the intent it found.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (home[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(LoginStatusMgr.getInstance().isPayUser());
        assertTrue(LoginStatusMgr.getInstance().isInActiveTime());
    }

    /** Phone and code on a code screen (the code read from the stand-in), then on to the next screen. */
    private <T extends Activity> T checkCode(Activity screen, String phone, Class<T> nextScreen) throws Exception {
        type(screen, R.id.et_phone_num, phone);
        click(screen, R.id.btn_get_code);
        // Stops the resend countdown so the screen does not wait on it.
        TestSupport.stopCountdown(screen);
        // The next button is enabled only once a code has been requested.
        TestSupport.waitFor(() -> screen.findViewById(R.id.btn_next_step).isEnabled());
        type(screen, R.id.et_code, server.store.codes.get(phone));
        click(screen, R.id.btn_next_step);
        return next(nextScreen);
    }

    /** LoginActivity returned RESULT_OK with the login state saved; the user it names. */
    private User loggedIn() {
        TestSupport.waitFor(login.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        assertTrue(LoginStatusMgr.getInstance().isLoginStatus());
        // The user whose id was saved; the saved secure key must equal its sk.
        User u = server.store.users.get(CacheInfoTool.pickUserId());
        assertEquals(u.sk, CacheInfoTool.pickUserSecureKey());
        return u;
    }

    private static <T extends Activity> T next(Class<T> cls) {
        Intent[] started = new Intent[1];
        // Starts are read from the application, so a start from any activity is found.
        TestSupport.waitFor(() -> (started[0] = shadowOf(CustomApp.getInstance()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // The started screen is opened with the very intent the app recorded.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** The child screen finished with a result: hand it to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        TestSupport.waitFor(child::isFinishing);
        // The child's own intent is used as the request, matched to what the parent started.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
