/*
 * Robolectric tests that drive the app's SMS and call-log screens end to end. setUp registers SMS
 * and call-log content providers, grants the read permissions and marks storage mounted. Each test
 * then seeds the providers with putSms or putCall, opens a screen, and clicks through its buttons
 * and dialogs. It checks what reached the providers, the export records kept by ExptRecService,
 * files on external storage, or the backup server through BackupApi. Screens are not launched by
 * the framework: the intent an activity queues is read from its shadow and built by hand with
 * start or next, and results go back through receiveResult.
 */
package com.ralretor.dongji;

import static com.ralretor.dongji.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.providers.contacts.CallLogProvider;
import com.android.providers.telephony.SmsProvider;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.vo.Sms;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.ui.activity.CalllogImptWayListActivity;
import com.ralretor.dongji.ui.activity.CalllogRecsListActivity;
import com.ralretor.dongji.ui.activity.ImptCalllogActivity;
import com.ralretor.dongji.ui.activity.ImptSmsActivity;
import com.ralretor.dongji.ui.activity.SmsDetailActivity;
import com.ralretor.dongji.ui.activity.SmsImptWayListActivity;
import com.ralretor.dongji.ui.activity.SmsRecsListActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.CloudCalllogActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.ExptToCloudCalllogActivity;
import com.ralretor.dongji.ui.activity.cloud.calllog.InputCloudCalllogPwdActivity;
import com.ralretor.dongji.ui.activity.cloud.sms.CloudSmsActivity;
import com.ralretor.dongji.ui.activity.cloud.sms.ExptToCloudSmsActivity;
import com.ralretor.dongji.ui.activity.cloud.sms.InputCloudSmsPwdActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.activity.local.calllog.LocalCalllogActivity;
import com.ralretor.dongji.ui.activity.local.sms.LocalSmsActivity;

import jxl.Workbook;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.BackupApi;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class SmsCalllogTest {
    /**
     * Root of the SMS provider. Inserts go here, and the row's type column decides which folder
     * the message is listed in.
     */
    private static final Uri SMS = Uri.parse("content://sms/");
    /**
     * Inbox view of the same provider, which lists type 1 rows. Imports are checked by counting
     * rows here.
     */
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    /**
     * Application singleton used by every helper; fetched again before each test.
     */
    private CustomApp app;

    @Before
    public void setUp() {
        app = CustomApp.getInstance();
        app.setSysVerCode(Build.VERSION.SDK_INT); // as SplashActivity sets it
        // Registers the providers under the authorities "sms" and "call_log", so the URIs above
        // and CallLog.Calls.CONTENT_URI resolve to them inside the test.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        // Another package holds the default SMS role at start, so import screens must request it
        // and answerRoleRequest can check that request.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // Exports and sdFile write under external storage, which is reported usable only while its
        // state is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only reads of SMS plus reads and writes of the call log are granted. As the import tests
        // show, whether SMS land in the inbox depends on the default-SMS role instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG);
    }

    /** Puts a message on the phone as the phone's own SMS app would. */
    private void putSms(String address, String body, long date, int type) {
        // The app takes the role only for this insert, then the stock package gets it back so
        // every screen starts without the role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        // Rows go in through the root URI: type 1 rows appear in INBOX and type 2 rows are sent
        // messages.
        app.getContentResolver().insert(SMS, v);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
    }

    /**
     * Adds one call-log row. The type follows the CallLog.Calls constants (1 incoming, 2 outgoing,
     * 3 missed), and the duration is in seconds.
     */
    private void putCall(String number, long date, int duration, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private int count(Uri uri) {
        // Counts every row under the URI, with no selection; try-with-resources closes the cursor.
        // Tests use this as the condition they poll on while an import runs.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Writes the content as UTF-8 to a path under external storage, creating parent folders first.
     * An existing file is overwritten.
     */
    private static File sdFile(String path, String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Clicks a view inside row {@code pos} of a list (rows built by its adapter, as on screen). */
    private static void clickInRow(Activity a, int listId, int pos, int viewId) {
        ListView lv = a.findViewById(listId);
        // With no convertView the adapter builds a fresh row, so the click reaches the listeners
        // the adapter wires into that row even though the ListView never laid it out.
        lv.getAdapter().getView(pos, null, lv).findViewById(viewId).performClick();
    }

    private static void clickDialog(int viewId) {
        // Acts only on the latest dialog, so call it right after the action that opened that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
    }

    /** Picks row {@code pos} of the export / download options dialog. */
    private static void chooseOption(int pos) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlg_bak_opera);
        // The position also serves as the id. This calls the list's item listener with no row
        // view, as a tap on that row would.
        lv.performItemClick(null, pos, pos);
    }

    /** Starts a screen with the intent its callers give and waits until its list is filled. */
    private static <T extends Activity> T open(Class<T> cls, int listId) {
        // setup takes the activity through create, start and resume, using an explicit intent with
        // no extras.
        T a = Robolectric.buildActivity(cls, new Intent(CustomApp.getInstance(), cls)).setup().get();
        ListView lv = a.findViewById(listId);
        // Waits until the adapter has at least one row, so open suits only screens whose data was
        // seeded first.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return a;
    }

    /** Starts the screen an intent the app sent names, set up. */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent i) {
        // Fails the test when the app's intent targets another class, so the test cannot follow
        // the wrong screen.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** The screen {@code from} started last, set up. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the oldest queued intent, so each call moves one screen
        // along. If the queue is empty it returns null, and start then throws on getComponent.
        return start(cls, shadowOf(from).getNextStartedActivity());
    }

    /** Chooses a file in FileChooseActivity for {@code a}, as its single mode returns it. */
    private static void chooseFile(Activity a, File f) {
        // The pick button starts FileChooseActivity for a result. Instead of running that screen,
        // the test returns RESULT_OK with the file's path in the "path" extra.
        a.findViewById(R.id.btn_choose).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(FileChooseActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
    }

    private static String read(File f) throws Exception {
        // Reads the whole file back as UTF-8, the encoding sdFile writes.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static int rowCount(ListView lv) {
        return lv.getAdapter().getCount();
    }

    /** Plays the system's default-SMS-app chooser: checks the app's request and answers it. */
    private void answerRoleRequest(ActivityController<?> c, boolean grant) {
        // The queued intent must be the platform's change-default-SMS request, naming this app's
        // package.
        Intent req = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, req.getAction());
        assertEquals(app.getPackageName(), req.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Granting only switches the shadow's default package. Refusing leaves the stock package
        // in place.
        if (grant) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        }
        // Pausing and then resuming lets the screen see the role again, as a return from the
        // system chooser would. Callers press import again afterwards, whether the role was
        // granted or refused.
        c.pause().resume();
    }

    @Test
    public void smsConversationsAreGroupedByNumberAndTheDetailShowsThemInOrder() {
        putSms("13800000001", "second", 1704160002000L, 2);
        // Same chat as the first line, written with +86, spaces and dashes; the assertions expect
        // the two to be grouped together.
        putSms("+86 138-0000-0001", "first", 1704160001000L, 1);
        putSms("13800000002", "other", 1704160000000L, 1);
        LocalSmsActivity a = open(LocalSmsActivity.class, R.id.lv_sms_bak);

        ListView lv = a.findViewById(R.id.lv_sms_bak);
        // Three messages make two conversations. The two spellings of the first number merge, so
        // that row reports a total of 2.
        assertEquals(2, rowCount(lv));
        // Row 0 is expected to be the first number's conversation, which also holds the latest
        // message of the three.
        Sms first = (Sms) lv.getAdapter().getItem(0);
        assertEquals("13800000001", first.getChatPhoneNum());
        assertEquals(2, first.getTotalNum());
        lv.performItemClick(null, 0, 0);
        // The tap queues SmsDetailActivity, and next builds it from that intent.
        SmsDetailActivity d = next(a, SmsDetailActivity.class).get();
        ListView msgs = d.findViewById(R.id.lv_sms);
        assertEquals(2, rowCount(msgs));
        // Oldest first: "first" (earlier, received) comes before "second" (later, sent), the
        // reverse of the order they were inserted.
        assertEquals("first", ((SmsInfo) msgs.getAdapter().getItem(0)).getSmsbody());
        assertEquals("second", ((SmsInfo) msgs.getAdapter().getItem(1)).getSmsbody());
    }

    @Test
    public void smsExportWritesAFolderOfTxtFilesAndACsvAndRecordsBoth() throws Exception {
        putSms("13800000001", "hello", 1704160000000L, 1);
        putSms("13800000001", "yo", 1704160001000L, 2);
        // A body containing a comma, to exercise the escaping in the CSV export.
        putSms("13800000002", "a, b", 1704160002000L, 1);
        LocalSmsActivity a = open(LocalSmsActivity.class, R.id.lv_sms_bak);
        ExptRecService recs = new ExptRecService(app);

        a.findViewById(R.id.btn_export_sms).performClick();
        // Option 0 writes a folder with one text file per conversation. Records of type 1 are SMS
        // exports.
        chooseOption(0);
        waitFor(() -> recs.findExptRec(1).size() == 1);
        File folder = new File(recs.findExptRec(1).get(0).getExptDir());
        // Two numbers give two files.
        assertEquals(2, folder.list().length);
        // Files are named by number, and the sent message (type 2) is written after the label the
        // expected text starts with.
        assertTrue(read(new File(folder, "13800000001.txt")).contains("本机号码： yo"));

        a.findViewById(R.id.btn_export_sms).performClick();
        // Option 1 writes a single CSV, and its record points at that file rather than at a
        // folder.
        chooseOption(1);
        waitFor(() -> recs.findExptRec(1).size() == 2);
        String csv = read(new File(recs.findExptRec(1).get(1).getExptDir()));
        // One line per message: three lines.
        assertEquals(3, csv.split("\n").length);
        // The comma is written as the token c-o-m-m-a so the field stays one column: "a, b"
        // becomes "ac-o-m-m-a b".
        assertTrue(csv.contains(",ac-o-m-m-a b,"));
    }

    @Test
    public void smsCsvImportLandsInTheInboxOnlyWhenTheSmsRoleIsGranted() throws Exception {
        // Each row gives a name, number, body and millisecond timestamp, followed by further
        // numeric fields. Both rows are expected in the inbox.
        File csv = sdFile("Sms.csv", "张三,13800000001,hi,1704160000000,1,1,\n李四,13800000002,yo,1704160001000,1,0,\n");
        // Row 0 of the way list opens the CSV import screen.
        SmsImptWayListActivity ways = Robolectric.buildActivity(SmsImptWayListActivity.class,
                new Intent(app, SmsImptWayListActivity.class)).setup().get();
        ((ListView) ways.findViewById(R.id.lv_ways)).performItemClick(null, 0, 0);
        ActivityController<ImptSmsActivity> c = next(ways, ImptSmsActivity.class);
        chooseFile(c.get(), csv);
        // a preview first leaves the chosen path, capitals and all, for the import
        c.get().findViewById(R.id.btn_pre_view).performClick();

        c.get().findViewById(R.id.btn_import).performClick();
        // Without the role, import shows a dialog, and submitting it sends the role request.
        clickDialog(R.id.submit);
        answerRoleRequest(c, false);
        c.get().findViewById(R.id.btn_import).performClick();
        // Refused: pressing import again adds nothing to the inbox.
        assertEquals(0, count(INBOX));

        // Pressing import while still refused brings up the dialog again, so the role is requested
        // a second time.
        clickDialog(R.id.submit);
        answerRoleRequest(c, true);
        c.get().findViewById(R.id.btn_import).performClick();
        waitFor(() -> count(INBOX) == 2);
        // Back hands the role back to the SMS app the phone had
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent reset = shadowOf(c.get()).getNextStartedActivity();
        // The last queued intent asks to give the role to the package that held it in setUp.
        assertEquals("com.android.mms", reset.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void callLogIsShownAndExportedToXlsTxtAndCsv() throws Exception {
        putCall("13800000001", 1704160000000L, 65, 1);
        // One incoming call of 65 seconds and one missed call (type 3) of zero length.
        putCall("13800000002", 1704160001000L, 0, 3);
        LocalCalllogActivity a = open(LocalCalllogActivity.class, R.id.lv_calllog_bak);
        assertEquals(2, rowCount(a.findViewById(R.id.lv_calllog_bak)));
        ExptRecService recs = new ExptRecService(app);

        // Options 0, 1 and 2 are xls, txt and csv. Each export adds one record of type 2, and the
        // loop waits for count n before choosing the next option.
        for (int i = 0; i < 3; i++) {
            final int n = i + 1;
            a.findViewById(R.id.btn_export_calllog).performClick();
            chooseOption(i);
            waitFor(() -> recs.findExptRec(2).size() == n);
        }
        ArrayList<ExptRec> files = recs.findExptRec(2);
        // The sheet has three rows, one more than the two calls.
        assertEquals(3, Workbook.getWorkbook(new File(files.get(0).getExptDir())).getSheet(0).getRows());
        // The missed call is written with the type label the assertion names.
        assertTrue(read(new File(files.get(1).getExptDir())).contains("类型：未接"));
        // CSV fields after the number: timestamp, duration in seconds, type.
        assertTrue(read(new File(files.get(2).getExptDir())).contains(",13800000001,1704160000000,65,1"));
    }

    @Test
    public void smsRecordIsReimportedIntoTheInboxOnceTheAppIsTheDefaultSmsApp() throws Exception {
        // A file in the app's SMS backup folder whose body uses both escape tokens.
        File csv = sdFile("东极云盘/短信/短信备份2024-01-02_10-00-00.csv",
                "张三,13800000001,hi c-o-m-m-a u-0-0-0-9there,1704160000000,1,1,\n");
        // Registered as an SMS record (type 1), so it appears in row 0 of the records list.
        new ExptRecService(app).addRec(new ExptRec(1, "2024-01-02_10-00-00", csv.getPath()));
        ActivityController<SmsRecsListActivity> c = Robolectric.buildActivity(SmsRecsListActivity.class,
                new Intent(app, SmsRecsListActivity.class)).setup();

        clickInRow(c.get(), R.id.lv_recs_sms, 0, R.id.btn_impt);
        // The first import press raises the role dialog, and submitting it requests the role.
        clickDialog(R.id.submit);
        answerRoleRequest(c, true);
        clickInRow(c.get(), R.id.lv_recs_sms, 0, R.id.btn_impt);
        // With the role held, the second press asks for confirmation instead.
        clickDialog(R.id.tv_positive);
        waitFor(() -> count(INBOX) == 1);
        try (Cursor cur = app.getContentResolver().query(INBOX, null, null, null, null)) {
            cur.moveToFirst();
            // On import, c-o-m-m-a becomes "," and u-0-0-0-9 becomes a tab, so the stored body
            // reads "hi , <tab>there".
            assertEquals("hi , \tthere", cur.getString(cur.getColumnIndex("body")));
        }
    }

    @Test
    public void callLogIsImportedFromACsvAndFromARecord() throws Exception {
        // Rows give name (empty in the second), number, timestamp, duration and type.
        File csv = sdFile("东极云盘/通话记录/通话记录2024-01-02_10-00-00.csv",
                "李四,13800000002,1704160000000,65,2\n,13800000003,1704170000000,0,3\n");
        CalllogImptWayListActivity ways = Robolectric.buildActivity(CalllogImptWayListActivity.class,
                new Intent(app, CalllogImptWayListActivity.class)).setup().get();
        ((ListView) ways.findViewById(R.id.lv_ways)).performItemClick(null, 0, 0);
        ImptCalllogActivity impt = next(ways, ImptCalllogActivity.class).get();
        chooseFile(impt, csv);
        impt.findViewById(R.id.btn_import).performClick();
        // Importing two rows takes the empty call log to two.
        waitFor(() -> count(CallLog.Calls.CONTENT_URI) == 2);

        // Registers the same file as a call-log record; way 2 of the list opens the records
        // screen.
        new ExptRecService(app).addRec(new ExptRec(2, "2024-01-02_10-00-00", csv.getPath()));
        ((ListView) ways.findViewById(R.id.lv_ways)).performItemClick(null, 2, 2);
        CalllogRecsListActivity a = next(ways, CalllogRecsListActivity.class).get();
        clickInRow(a, R.id.lv_recs_calllog, 0, R.id.btn_impt);
        clickDialog(R.id.tv_positive);
        // Four rows: the record import adds both calls again without matching them against the
        // rows already present.
        waitFor(() -> count(CallLog.Calls.CONTENT_URI) == 4);
    }

    /** Types the data password into the screen's 6-digit box(es). */
    private static void typePwd(Activity a, String pwd, int... boxes) {
        // Setting the text is enough, because the password screens act on the text change itself
        // with no button press.
        for (int id : boxes) {
            ((EditText) a.findViewById(id)).setText(pwd);
        }
    }

    /** Opens a cloud screen; it asks for the data password: a wrong one is refused, the right one opens it. */
    private static <T extends Activity> ActivityController<T> openCloud(Class<T> cls, Class<? extends Activity> pwdCls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(CustomApp.getInstance(), cls)).setup();
        T cloud = c.get();
        // A cloud screen starts its password screen by itself, so the test waits for that intent.
        waitFor(() -> shadowOf(cloud).peekNextStartedActivity() != null);
        Intent ask = shadowOf(cloud).getNextStartedActivity();
        Activity pwd = start(pwdCls, ask).get();
        // A wrong six-digit password brings up the error toast and leaves the password screen
        // open.
        typePwd(pwd, "654321", R.id.passwordInputView0);
        assertEquals("数据密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());
        // The password used at backup finishes the screen.
        typePwd(pwd, "123456", R.id.passwordInputView0);
        assertTrue(pwd.isFinishing());
        // The password screen's result code and intent go back to the cloud screen, which then
        // shows its list.
        shadowOf(cloud).receiveResult(ask, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        return c;
    }

    /** Long-press on a row: selection mode with only that row chosen. */
    private static void selectOnly(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        // Calls the long-click listener directly with no row view, so the listener works from the
        // position alone.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
    }

    @Test
    public void smsAreBackedUpWithADataPasswordThenRestoredExportedAndDeletedInTheCloud() throws Exception {
        User u = TestSupport.signIn(true);
        putSms("13800000001", "hello", 1704160000000L, 1);
        putSms("13800000002", "bye", 1704160001000L, 2);
        LocalSmsActivity local = open(LocalSmsActivity.class, R.id.lv_sms_bak);
        local.findViewById(R.id.btn_export_sms).performClick();
        // Option 2 of the SMS export dialog leads to the cloud upload screen.
        chooseOption(2);
        // The upload screen is queued only later, so the test waits for its intent before calling
        // next.
        waitFor(() -> shadowOf(local).peekNextStartedActivity() != null);
        ExptToCloudSmsActivity up = next(local, ExptToCloudSmsActivity.class).get();
        // The first backup fills two boxes with the same password; the later call-log backup fills
        // one.
        typePwd(up, "123456", R.id.passwordInputView0, R.id.passwordInputView1);
        up.findViewById(R.id.btn_start_expt).performClick();
        waitFor(() -> up.isFinishing() && BackupApi.records(u, 1).size() == 1);
        String blob = BackupApi.blob(u, 1);
        // The stored blob must not start with the plaintext prefix, which shows the payload is
        // encrypted.
        assertFalse(blob.startsWith("start_with_"));
        // After each "u005C" is turned back into "/", decrypting with the data password recovers
        // the message text.
        assertTrue(Des3Tool.des3DecodeCBC("123456", blob.replaceAll("u005C", "/")).contains("hello"));

        ActivityController<CloudSmsActivity> c = openCloud(CloudSmsActivity.class, InputCloudSmsPwdActivity.class);
        CloudSmsActivity cloud = c.get();
        ListView lv = cloud.findViewById(R.id.lv_sms);
        assertEquals(2, rowCount(lv));
        // The test does not fix the order of cloud conversations, so it looks up the row of the
        // first number.
        int hello = ((Sms) lv.getAdapter().getItem(0)).getChatPhoneNum().equals("13800000001") ? 0 : 1;
        selectOnly(cloud, R.id.lv_sms, hello);
        cloud.findViewById(R.id.btn_down).performClick();
        // Download option 0 restores to the phone. Without the role it raises the dialog, so the
        // download is repeated after the grant.
        chooseOption(0);
        clickDialog(R.id.submit);
        answerRoleRequest(c, true);
        cloud.findViewById(R.id.btn_down).performClick();
        chooseOption(0);
        // Two: the original received "hello" plus its restored copy, while the sent "bye" stays
        // outside INBOX.
        waitFor(() -> count(INBOX) == 2);

        cloud.findViewById(R.id.btn_down).performClick();
        // Option 2 writes one local file, whose name starts with the expected prefix, into the SMS
        // backup folder.
        chooseOption(2);
        File dir = new File(Environment.getExternalStorageDirectory(), "东极云盘/短信");
        waitFor(() -> dir.list((d, n) -> n.startsWith("云端短信")).length == 1);

        cloud.findViewById(R.id.btn_del).performClick();
        clickDialog(R.id.tv_positive);
        // Deleting the selected conversation leaves one row, and the server record's first value
        // has size 1.
        waitFor(() -> rowCount(lv) == 1 && BackupApi.records(u, 1).values().iterator().next().size() == 1);
        String left = Des3Tool.des3DecodeCBC("123456", BackupApi.blob(u, 1).replaceAll("u005C", "/"));
        assertTrue(left.contains("bye") && !left.contains("hello"));
    }

    /** Backs the phone's call log up from its list, the data password typed into the boxes shown. */
    private static ExptToCloudCalllogActivity backUpCallLog(int... boxes) {
        LocalCalllogActivity local = open(LocalCalllogActivity.class, R.id.lv_calllog_bak);
        local.findViewById(R.id.btn_export_calllog).performClick();
        // Option 3 of the call-log dialog is the cloud upload, one past the three local formats.
        chooseOption(3);
        waitFor(() -> shadowOf(local).peekNextStartedActivity() != null);
        ExptToCloudCalllogActivity up = next(local, ExptToCloudCalllogActivity.class).get();
        // The caller picks the boxes: two on a first backup, one once the password exists.
        typePwd(up, "123456", boxes);
        up.findViewById(R.id.btn_start_expt).performClick();
        return up;
    }

    @Test
    public void callLogIsBackedUpWithADataPasswordThenRestoredExportedAndDeletedInTheCloud() throws Exception {
        User u = TestSupport.signIn(true);
        putCall("13800000001", 1704160000000L, 65, 1);
        putCall("13800000002", 1704160001000L, 0, 3);
        ExptToCloudCalllogActivity up = backUpCallLog(R.id.passwordInputView0, R.id.passwordInputView1);
        waitFor(() -> up.isFinishing() && BackupApi.records(u, 2).size() == 1);
        // The uploaded blob must not begin with the plaintext prefix.
        assertFalse(BackupApi.blob(u, 2).startsWith("start_with_"));

        // a second backup after one new call merges with the cloud's calls: each call is stored once
        putCall("13800000003", 1704160002000L, 12, 2);
        // One box this time, since the password already exists.
        ExptToCloudCalllogActivity again = backUpCallLog(R.id.passwordInputView0);
        waitFor(again::isFinishing);
        String all = Des3Tool.des3DecodeCBC("123456", BackupApi.blob(u, 2).replaceAll("u005C", "/"));
        // The decrypted payload is "start_with_" followed by a JSON array. Three entries means the
        // two earlier calls were not stored twice.
        assertEquals(3, new JSONArray(all.substring("start_with_".length())).length());

        CloudCalllogActivity cloud = openCloud(CloudCalllogActivity.class, InputCloudCalllogPwdActivity.class).get();
        ListView lv = cloud.findViewById(R.id.lv_calllog);
        assertEquals(3, rowCount(lv));
        selectOnly(cloud, R.id.lv_calllog, 0);
        cloud.findViewById(R.id.btn_down).performClick();
        chooseOption(0);
        // Restoring the one selected call adds it to the three already on the phone: four.
        waitFor(() -> count(CallLog.Calls.CONTENT_URI) == 4);

        cloud.findViewById(R.id.btn_down).performClick();
        // Download option 3 writes a local file with the expected prefix into the call-log folder.
        chooseOption(3);
        File dir = new File(Environment.getExternalStorageDirectory(), "东极云盘/通话记录");
        waitFor(() -> dir.list((d, n) -> n.startsWith("云端通话记录")).length == 1);

        cloud.findViewById(R.id.btn_del).performClick();
        clickDialog(R.id.tv_positive);
        waitFor(() -> rowCount(lv) == 2 && BackupApi.blob(u, 2).length() < all.length());
        String left = Des3Tool.des3DecodeCBC("123456", BackupApi.blob(u, 2).replaceAll("u005C", "/"));
        // Two calls are left in the cloud payload after the delete.
        assertEquals(2, new JSONArray(left.substring("start_with_".length())).length());
    }
}
