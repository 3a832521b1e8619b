package com.ralretor.dongji;

import static com.ralretor.dongji.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;

import com.android.providers.contacts.CallLogProvider;
import com.android.providers.telephony.SmsProvider;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.ui.activity.CalllogRecsListActivity;
import com.ralretor.dongji.ui.activity.SmsRecsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmsCalllogTest {
    private static final Uri SMS = Uri.parse("content://sms/");
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private CustomApp app;

    @Before
    public void setUp() {
        app = CustomApp.getInstance();
        app.setSysVerCode(Build.VERSION.SDK_INT); // as SplashActivity sets it
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG);
    }

    /** Puts a message on the phone as the phone's own SMS app would. */
    private void putSms(String address, String body, long date, int type) {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        app.getContentResolver().insert(SMS, v);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
    }

    private void putCall(String number, long date, int duration, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static File sdFile(String path, String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Clicks a view inside row {@code pos} of a list (rows built by its adapter, as on screen). */
    private static void clickInRow(Activity a, int listId, int pos, int viewId) {
        ListView lv = a.findViewById(listId);
        lv.getAdapter().getView(pos, null, lv).findViewById(viewId).performClick();
    }

    private static void clickDialog(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
    }

    /** Plays the system's default-SMS-app chooser: checks the app's request and answers it. */
    private void answerRoleRequest(ActivityController<?> c, boolean grant) {
        Intent req = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, req.getAction());
        assertEquals(app.getPackageName(), req.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        if (grant) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        }
        c.pause().resume();
    }

    @Test
    public void smsRecordIsReimportedIntoTheInboxOnceTheAppIsTheDefaultSmsApp() throws Exception {
        File csv = sdFile("东极云盘/短信/短信备份2024-01-02_10-00-00.csv",
                "张三,13800000001,hi c-o-m-m-a there,1704160000000,1,1,\n");
        new ExptRecService(app).addRec(new ExptRec(1, "2024-01-02_10-00-00", csv.getPath()));
        ActivityController<SmsRecsListActivity> c = Robolectric.buildActivity(SmsRecsListActivity.class,
                new Intent(app, SmsRecsListActivity.class)).setup();

        clickInRow(c.get(), R.id.lv_recs_sms, 0, R.id.btn_impt);
        clickDialog(R.id.submit);
        answerRoleRequest(c, true);
        clickInRow(c.get(), R.id.lv_recs_sms, 0, R.id.btn_impt);
        clickDialog(R.id.tv_positive);
        waitFor(() -> count(INBOX) == 1);
        try (Cursor cur = app.getContentResolver().query(INBOX, null, null, null, null)) {
            cur.moveToFirst();
            assertEquals("hi , there", cur.getString(cur.getColumnIndex("body")));
        }
    }

    @Test
    public void callLogRecordIsReimported() throws Exception {
        File csv = sdFile("东极云盘/通话记录/通话记录2024-01-02_10-00-00.csv",
                "李四,13800000002,1704160000000,65,2\n,13800000003,1704170000000,0,3\n");
        new ExptRecService(app).addRec(new ExptRec(2, "2024-01-02_10-00-00", csv.getPath()));
        CalllogRecsListActivity a = Robolectric.buildActivity(CalllogRecsListActivity.class,
                new Intent(app, CalllogRecsListActivity.class)).setup().get();

        clickInRow(a, R.id.lv_recs_calllog, 0, R.id.btn_impt);
        clickDialog(R.id.tv_positive);
        waitFor(() -> count(CallLog.Calls.CONTENT_URI) == 2);
    }
}
