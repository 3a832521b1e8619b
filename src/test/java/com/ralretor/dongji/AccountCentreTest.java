/*
 * Drives the account centre screens end to end under Robolectric against a stub cloud server in
 * the same process. Each test signs a user in, opens the user centre, and follows each screen it
 * starts by reading the next started intent. It types into fields, clicks buttons, and then hands
 * results back up the chain of screens. Assertions check both the UI and the stub server's stored
 * state: user records, log-off applications and feedback entries. After a step that talks to the
 * server, TestSupport.waitFor polls a visible condition before the next step runs.
 */
package com.ralretor.dongji;

import static com.ralretor.dongji.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.model.bean.vo.setting.WithArrTxtSubItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.ui.activity.FeedbackActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.ChangeBindPhoneActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.ChangePhoneNumInputPwdActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.InputOldPhoneNumActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.logoff.LogoffAccExplainActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.logoff.PasswordVerifyActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.resetpwd.ResetPwdInputPhoneNumActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.resetpwd.ResetPwdInputUserPwdActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.safecent.SafeCenterActivity;
import com.ralretor.dongji.ui.activity.cloud.login.InputUserNameActivity;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.AccountCentreApi;
import stubserver.CloudServer;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /** The user centre as MineFrgmt opens it. */
    private static UserCenterActivity userCenter() {
        // setup() takes the activity through create, start and resume, using an intent built from
        // the application context.
        Intent i = new Intent(CustomApp.getInstance(), UserCenterActivity.class);
        return Robolectric.buildActivity(UserCenterActivity.class, i).setup().get();
    }

    /** The screen the activity started last, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once; the class check fails the test if the flow went to another screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity child, Activity parent) {
        // The child must already have called finish. receiveResult then delivers the child's
        // result code and data to the parent's onActivityResult, as the system would when the
        // child closes.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Finds the row by its SettingItem title rather than by position; a title that no row has
     * fails with AssertionError.
     */
    private static void clickRow(Activity a, int listId, String title) {
        ListView lv = a.findViewById(listId);
        for (int p = 0; p < lv.getCount(); p++) {
            if (((SettingItem) lv.getItemAtPosition(p)).getTitle().equals(title)) {
                // performItemClick needs a row view, so the adapter builds a fresh one; the
                // position is passed as both position and id.
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Reads the verification code the stub server recorded for that phone number; null if none was
     * sent.
     */
    private static String code(String phone) {
        return CloudServer.get().store.codes.get(phone);
    }

    /**
     * Flow: user centre, then phone number and code, then new password twice. The results travel
     * back to the user centre, which must finish with the user logged out.
     */
    @Test
    public void resetPasswordLogsOutAndOnlyTheNewPasswordLogsIn() throws Exception {
        User u = TestSupport.signIn(false);
        UserCenterActivity uc = userCenter();
        clickRow(uc, R.id.lv_cent_items, "重置登录密码");
        ResetPwdInputPhoneNumActivity phone = next(uc, ResetPwdInputPhoneNumActivity.class);
        type(phone, R.id.et_phone_num, u.phoneNum);
        click(phone, R.id.btn_get_code);
        // The countdown is stopped right after requesting a code, and the test goes on only once
        // the code field is enabled.
        TestSupport.stopCountdown(phone);
        waitFor(() -> phone.findViewById(R.id.et_code).isEnabled());
        type(phone, R.id.et_code, code(u.phoneNum));
        click(phone, R.id.btn_next_step);
        // Peeking does not consume the started intent, so next() can still take it after the wait.
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        ResetPwdInputUserPwdActivity pwd = next(phone, ResetPwdInputUserPwdActivity.class);
        type(pwd, R.id.et_pwd, "newpwd9");
        type(pwd, R.id.et_pwd_again, "newpwd9");
        click(pwd, R.id.btn_next_step);
        waitFor(pwd::isFinishing);
        // Results unwind in reverse order: the password screen reports to the phone screen, which
        // in turn reports to the user centre.
        back(pwd, phone);
        back(phone, uc);

        assertTrue(uc.isFinishing());
        assertFalse(LoginStatusMgr.getInstance().isLoginStatus());
        // Passwords are sent as MD5 hashes. The old pwd123 must now fail with a non-zero retCode,
        // and the new password must succeed with 0.
        assertNotEquals(0, TestSupport.login(u.phoneNum, MD5Tool.getMD5("pwd123")).getRetCode().intValue());
        assertEquals(0, TestSupport.login(u.phoneNum, MD5Tool.getMD5("newpwd9")).getRetCode().intValue());
    }

    @Test
    public void changeBoundPhoneAfterPasswordOldPhoneAndNewPhoneCode() throws Exception {
        User u = TestSupport.signIn(false);
        String old = u.phoneNum, neu = TestSupport.newPhone();
        UserCenterActivity uc = userCenter();
        clickRow(uc, R.id.lv_cent_items, "修改绑定手机");
        // Changing the bound phone takes three screens: password, old phone number, then new phone
        // number with its code. Each result is handed back in reverse.
        ChangePhoneNumInputPwdActivity pwd = next(uc, ChangePhoneNumInputPwdActivity.class);
        type(pwd, R.id.et_user_pwd, "pwd123");
        click(pwd, R.id.btn_next);
        waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        InputOldPhoneNumActivity oldPhone = next(pwd, InputOldPhoneNumActivity.class);
        type(oldPhone, R.id.et_phone_num, old);
        click(oldPhone, R.id.btn_next);
        waitFor(() -> shadowOf(oldPhone).peekNextStartedActivity() != null);
        ChangeBindPhoneActivity bind = next(oldPhone, ChangeBindPhoneActivity.class);
        type(bind, R.id.et_phone_num, neu);
        click(bind, R.id.btn_get_code);
        TestSupport.stopCountdown(bind);
        waitFor(() -> bind.findViewById(R.id.et_code).isEnabled());
        type(bind, R.id.et_code, code(neu));
        click(bind, R.id.btn_ok);
        waitFor(bind::isFinishing);
        back(bind, oldPhone);
        back(oldPhone, pwd);
        back(pwd, uc);

        // u reflects the server's record, so its phoneNum shows the change; the local cache must
        // agree with it.
        assertEquals(neu, u.phoneNum);
        assertEquals(neu, CacheInfoTool.pickUserPhoneNum());
        ListView rows = uc.findViewById(R.id.lv_cent_items);
        // Row 1's subtitle shows a masked number, so only the last four digits, from index 7, are
        // compared.
        assertTrue(((WithArrTxtSubItem) rows.getItemAtPosition(1)).getSub().endsWith(neu.substring(7)));
        assertEquals(0, TestSupport.login(neu, MD5Tool.getMD5("pwd123")).getRetCode().intValue());
    }

    @Test
    public void renameShowsTheNewNameAndTakenNamesAreRefused() throws Exception {
        User other = TestSupport.signIn(false);
        // Another user is given the name first, so renaming to it must be refused.
        CloudServer.get().store.users.get(other.userId).userName = "taken_name";
        User u = TestSupport.signIn(false);
        UserCenterActivity uc = userCenter();
        clickRow(uc, R.id.lv_cent_items, "编辑用户名");
        InputUserNameActivity name = next(uc, InputUserNameActivity.class);
        type(name, R.id.et_user_name, "taken_name");
        click(name, R.id.btn_save);
        // A refusal shows a toast and keeps the screen open; the second name, built from the
        // user's own id, is then accepted.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(name.isFinishing());
        type(name, R.id.et_user_name, "dong_" + u.userId);
        click(name, R.id.btn_save);
        waitFor(name::isFinishing);
        back(name, uc);

        assertEquals("dong_" + u.userId, u.userName);
        // The user centre's account label must show the new name as soon as the result comes back.
        assertEquals("dong_" + u.userId, ((TextView) uc.findViewById(R.id.tv_user_acc)).getText().toString());
    }

    @Test
    public void avatarFromThePickerAndCropIsUploadedThenTheDefaultRestored() throws Exception {
        User u = TestSupport.signIn(false);
        UserCenterActivity uc = userCenter();
        // Tapping the avatar opens a dialog; item 0 leads to a gallery pick here, and item 2 later
        // restores the default.
        uc.findViewById(R.id.rl_edit_avatar).performClick();
        chooseInDialog(0);
        Intent pick = shadowOf(uc).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        // A small file under external storage is offered through the app's FileProvider authority
        // as the picked image.
        Files.write(img.toPath(), new byte[] {1, 2, 3});
        Uri picked = FileProvider.getUriForFile(uc, "com.ralretor.dongji.fileprovider", img);
        shadowOf(uc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // the crop app writes its 400x400 result where it is told to
        Intent crop = shadowOf(uc).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // These bytes are the crop output; they must come back unchanged when the uploaded avatar
        // URL is fetched.
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 42, 43};
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(picked, crop.getData());
        // The EXTRA_OUTPUT Uri is treated as a file Uri, and the test writes to its path directly.
        Files.write(new File(out.getPath()).toPath(), cropped);
        shadowOf(uc).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload finishes asynchronously; wait until the app records an avatar URL.
        waitFor(() -> CustomApp.getInstance().getAvatarUrl() != null);

        assertEquals(u.avatar, CustomApp.getInstance().getAvatarUrl());
        // The fetch sends userId and an MD5 of the user's sk as request headers.
        HttpURLConnection c = (HttpURLConnection) new URL(u.avatar).openConnection();
        c.setRequestProperty("userId", u.userId);
        c.setRequestProperty("token", MD5Tool.getMD5(u.sk));
        try (InputStream in = c.getInputStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }

        uc.findViewById(R.id.rl_edit_avatar).performClick();
        chooseInDialog(2);
        // Choosing item 2 must clear the avatar both in the app and on the server's user record.
        waitFor(() -> CustomApp.getInstance().getAvatarUrl() == null);
        assertNull(u.avatar);
    }

    private static void chooseInDialog(int position) {
        // Clicks a row by position in the list of the most recently shown dialog.
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView lv = dlg.findViewById(R.id.lv_items);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void applyForLogOffThenRevoke() throws Exception {
        User u = TestSupport.signIn(false);
        UserCenterActivity uc = userCenter();
        clickRow(uc, R.id.lv_cent_items, "安全中心");
        SafeCenterActivity safe = next(uc, SafeCenterActivity.class);
        clickRow(safe, R.id.lv_items, "注销账号");
        LogoffAccExplainActivity explain = next(safe, LogoffAccExplainActivity.class);
        // The explain screen loads the application status; the panel for users who have not
        // applied must be showing before the test applies.
        waitFor(() -> explain.findViewById(R.id.ll_un_apply).getVisibility() == View.VISIBLE);
        click(explain, R.id.tv_logoff);
        PasswordVerifyActivity verify = next(explain, PasswordVerifyActivity.class);
        RadioButton reason = verify.findViewById(R.id.rbtn_3);
        // The checked button's label is what the server must store as the log-off reason.
        reason.setChecked(true);
        type(verify, R.id.et_user_pwd, "pwd123");
        click(verify, R.id.tv_logoff);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // Confirming the dialog finishes the verify screen, and its result then closes the explain
        // screen too.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        back(verify, explain);
        assertTrue(explain.isFinishing());
        assertEquals(reason.getText().toString(), AccountCentreApi.logoffApplications.get(u.userId));

        // Opening the flow again from the same safe-centre screen now shows the applied panel, and
        // revoking removes the server's entry.
        clickRow(safe, R.id.lv_items, "注销账号");
        LogoffAccExplainActivity again = next(safe, LogoffAccExplainActivity.class);
        waitFor(() -> again.findViewById(R.id.ll_applied).getVisibility() == View.VISIBLE);
        click(again, R.id.tv_revoke_apply);
        waitFor(again::isFinishing);
        assertFalse(AccountCentreApi.logoffApplications.containsKey(u.userId));
    }

    @Test
    public void feedbackIsSentButAnEmptyOneIsRefusedByTheScreen() throws Exception {
        User u = TestSupport.signIn(false);
        UserCenterActivity uc = userCenter();
        clickRow(uc, R.id.lv_cent_items, "安全中心");
        SafeCenterActivity safe = next(uc, SafeCenterActivity.class);
        clickRow(safe, R.id.lv_items, "意见反馈");
        FeedbackActivity fb = next(safe, FeedbackActivity.class);
        int before = AccountCentreApi.feedback.size();
        // Whitespace-only content is refused with a toast, with no wait needed, and adds no server
        // entry, as the later before + 1 count confirms.
        type(fb, R.id.et_content, "   ");
        click(fb, R.id.btn_submit);
        assertEquals("请输入意见内容^_^", ShadowToast.getTextOfLatestToast());
        assertFalse(fb.isFinishing());

        type(fb, R.id.et_content, "希望增加 定时备份功能");
        type(fb, R.id.et_contact, "qq 12345");
        click(fb, R.id.btn_submit);
        waitFor(fb::isFinishing);
        assertEquals(before + 1, AccountCentreApi.feedback.size());
        // The new entry sits at index before, which was the list's earlier size.
        assertEquals("希望增加 定时备份功能", AccountCentreApi.feedback.get(before).getString("content"));
        assertEquals(u.userId, AccountCentreApi.feedback.get(before).getString("userId"));
    }

    @Test
    public void userCentreShowsValidityAndCapacityFromTheServer() throws Exception {
        TestSupport.signIn(true);
        UserCenterActivity uc = userCenter();
        // Instead of waitFor, the main looper is advanced by 300 ms of simulated time so that
        // queued and delayed main-thread work runs before the labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The expected expiry date and capacity are those the stub server holds for an account
        // created with signIn(true).
        assertEquals("服务时间至：2099-12-31", ((TextView) uc.findViewById(R.id.tv_useable_time)).getText().toString());
        assertEquals("100GB", ((TextView) uc.findViewById(R.id.tv_total_capacity)).getText().toString());
        assertEquals("购买服务", ((TextView) uc.findViewById(R.id.tv_buy)).getText().toString());
    }
}
