/*
 * Robolectric tests drive the contact screens end to end against in-process contacts, SIM and
 * call-log providers and a stub backup server. They then check provider rows, files on emulated
 * external storage, or the server-side blob. Helpers seed contacts as one raw contact plus data
 * rows and read phone numbers back by display name. Screen changes are followed by taking the next
 * started intent and passing each finished screen's result back by hand. Work that runs in the
 * background is awaited with TestSupport.waitFor, and setUp runs before each test to register
 * providers, mount storage and grant permissions.
 */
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.SimContactsProvider;
import com.android.providers.contacts.ContactsProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.BarcodeFormat;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.vo.ContactDetailInfo;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.ui.activity.ContactDetailActivity;
import com.ralretor.dongji.ui.activity.ContactImptWayListActivity;
import com.ralretor.dongji.ui.activity.ContactRecsListActivity;
import com.ralretor.dongji.ui.activity.qr.QrContactDetailActivity;
import com.ralretor.libzxing.zxing.activity.CaptureActivity;

import android.widget.EditText;
import com.ralretor.dongji.model.bean.vo.Person;
import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.ui.activity.cloud.contact.CloudContactActivity;
import com.ralretor.dongji.ui.activity.cloud.contact.ExptToCloudContactActivity;
import com.ralretor.dongji.ui.activity.cloud.contact.InputCloudContactPwdActivity;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import stubserver.BackupApi;
import stubserver.User;
import android.widget.SectionIndexer;
import com.ralretor.dongji.ui.activity.ImptContactActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.filechoose.FileChooseActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactActivity;
import com.ralretor.dongji.ui.activity.local.contact.LocalContactMgrActivity;
import com.ralretor.dongji.ui.activity.local.contact.ContactRmvDuplActivity;
import com.ralretor.dongji.ui.activity.local.contact.ContactEmptyListActivity;
import com.android.providers.contacts.CallLogProvider;
import android.provider.CallLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Data-row MIME types written out in full; they match the CONTENT_ITEM_TYPE of the
     * StructuredName, Phone, Email and Organization kinds.
     */
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String ORG = "vnd.android.cursor.item/organization";
    private CustomApp app;

    @Before
    public void setUp() {
        app = CustomApp.getInstance();
        app.setSysVerCode(Build.VERSION.SDK_INT); // as SplashActivity sets it
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SimContactsProvider.class, "icc");
        // Storage is marked mounted so that exports and sdFile writes can succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CAMERA);
    }

    /** Puts a contact on the phone as the phone's contacts app would; returns its contact id. */
    private long putContact(String name, String mobile, String email, String company) {
        // Inserts an empty raw contact and parses its id from the last path segment of the
        // returned URI. That raw id is what the method returns.
        long raw = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI,
                new ContentValues()).getLastPathSegment());
        putData(raw, NAME, name);
        putData(raw, PHONE, mobile);
        putData(raw, EMAIL, email);
        putData(raw, ORG, company);
        return raw;
    }

    private void putData(long raw, String mime, String value) {
        // A null value writes no row, so a contact can be seeded with no phone, email or company.
        if (value != null) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", raw);
            v.put("mimetype", mime);
            v.put("data1", value);
            // The same data2 value is written on every row, whatever its kind.
            v.put("data2", 2);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    /** Display name → the contact's phone numbers, as the provider holds them. */
    private String phonesOf(String name) {
        StringBuilder sb = new StringBuilder();
        // Ordering by data1 makes several numbers come out sorted, each followed by ';'. Two
        // numbers give "a;b;", and none gives "".
        try (Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "display_name = ?", new String[]{name}, "data1")) {
            while (c.moveToNext()) {
                sb.append(c.getString(c.getColumnIndex("data1"))).append(';');
            }
        }
        return sb.toString();
    }

    private int contactCount() {
        // Counts aggregated contacts, not raw contacts.
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static File sdFile(String path, byte[] content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing parent folders so nested paths can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    private static void clickInRow(Activity a, int listId, int pos, int viewId) {
        ListView lv = a.findViewById(listId);
        // Builds a fresh row view from the adapter and clicks its child. This reaches the listener
        // that getView attaches, not an on-screen row.
        lv.getAdapter().getView(pos, null, lv).findViewById(viewId).performClick();
    }

    private static void clickDialog(int viewId) {
        // Acts on whichever dialog was shown most recently.
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
    }

    /**
     * Expects the ImageView to hold a BitmapDrawable. Its pixels are read as ARGB ints and decoded
     * with ZXing.
     */
    private static String decodeQr(ImageView iv) throws Exception {
        Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void detailShowsTheFieldsAndAQrCardOfTheContact() throws Exception {
        long id = putContact("张三", "13800000001", "zs@example.com", "东极");
        Intent i = new Intent(app, ContactDetailActivity.class).putExtra("contact_id", String.valueOf(id))
                .putExtra("contact_data_src", 0);
        ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();

        assertEquals("张三", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        ListView lv = a.findViewById(R.id.lv_infos);
        StringBuilder rows = new StringBuilder();
        for (int p = 0; p < lv.getCount(); p++) {
            rows.append(((ContactDetailInfo) lv.getItemAtPosition(p)).getContent()).append('|');
        }
        // Rows appear in the order phone, email, company. The phone is displayed in 3-4-4 groups,
        // while the QR card keeps the plain digits.
        assertEquals("138 0000 0001|zs@example.com|东极|", rows.toString());
        String card = decodeQr(a.findViewById(R.id.iv_qr));
        assertTrue(card, card.contains("张三") && card.contains("13800000001") && card.contains("zs@example.com"));
    }

    @Test
    public void backupRecordIsReimportedIntoThePhone() throws Exception {
        // Two CSV lines, one per contact, each with the name first and the phone second.
        File csv = sdFile("东极云盘/联系人/联系人2024-01-02_10-00-00.csv",
                "李四,13800000002,,ls@example.com,,,\n王五,13800000003,,,,,\n".getBytes(StandardCharsets.UTF_8));
        // The export record is registered so that ContactRecsListActivity lists this file.
        new ExptRecService(app).addRec(new ExptRec(0, "2024-01-02_10-00-00", csv.getPath()));
        ContactRecsListActivity a = Robolectric.buildActivity(ContactRecsListActivity.class,
                new Intent(app, ContactRecsListActivity.class)).setup().get();

        // Presses import on the first record and confirms the dialog. The import runs in the
        // background, so the test waits until both contacts exist.
        clickInRow(a, R.id.lv_recs_contact, 0, R.id.btn_impt);
        clickDialog(R.id.tv_positive);
        waitFor(() -> contactCount() == 2);
        assertEquals("13800000002;", phonesOf("李四"));
    }

    @Test
    public void scannedContactQrIsSaved() throws Exception {
        // The QR payload is JSON with name and phones keys; the capture screen must return it
        // unchanged.
        String card = "{\"name\":\"赵六\",\"phones\":\"13800000004\"}";
        ContactImptWayListActivity ways = Robolectric.buildActivity(ContactImptWayListActivity.class,
                new Intent(app, ContactImptWayListActivity.class)).setup().get();
        ListView lv = ways.findViewById(R.id.lv_ways);
        lv.performItemClick(null, 3, 3); // 扫描二维码
        CaptureActivity scan = next(ways, CaptureActivity.class);
        // The capture screen's SurfaceView is the first child of the content view. Firing
        // surfaceCreated on its fake holder is what makes the activity open the camera.
        SurfaceView sv = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        // The camera is read from the activity's private field "camera".
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Passing the UTF-8 bytes as ISO-8859-1 chars makes QRCodeWriter, which uses ISO-8859-1 by
        // default, store those bytes unchanged. The code is a square with the preview height as
        // its side, so it fits inside the frame.
        BitMatrix qr = new QRCodeWriter().encode(new String(card.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
                BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame is width × height luma bytes plus half that again for chroma. A 640×480
        // preview, for example, gives 307200 luma bytes and 460800 in all. Only the luma plane is
        // filled here.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and everything else 255. Columns beyond the code's width
                // stay white, and every row lies inside the code because its height equals the
                // preview height.
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame to the activity's preview callback, which decodes it and finishes
        // with the text as its "result" extra.
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(card, shadowOf(scan).getResultIntent().getStringExtra("result"));
        // Returning the scan result to the ways screen makes it start the QR contact detail
        // screen.
        back(scan, ways);
        QrContactDetailActivity detail = next(ways, QrContactDetailActivity.class);
        detail.findViewById(R.id.btn_save).performClick();
        back(detail, ways);
        waitFor(() -> contactCount() == 1);
        assertEquals("13800000004;", phonesOf("赵六"));
    }

    /** The screen the activity started last, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through
        // started screens in order. The waits use peekNextStartedActivity, which leaves the intent
        // in place.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity child, Activity parent) {
        // The child must already be finishing. Its own launch intent is passed as the request so
        // the parent can match the result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks an option of the export dialog (ExptItemDlg). */
    private static void pickOption(int pos) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlg_bak_opera);
        // The item click carries a freshly built row view as the clicked view.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    /** The contacts in the user's cloud backup, decrypted with the data password. */
    private static String cloudContacts(User u, String pwd) throws Exception {
        // Reads the stored blob for the user, applies the replaceAll, and decrypts it with
        // 3DES-CBC using the given data password.
        return Des3Tool.des3DecodeCBC(pwd, BackupApi.blob(u, 0).replaceAll("u005C", "/"));
    }

    @Test
    public void contactsBackedUpWithAPasswordAreShownRestoredExportedAndDeletedInTheCloud() throws Exception {
        // Signs in a paid user; the unpaid-user test passes false.
        User u = TestSupport.signIn(true);
        putContact("张三", "13800000001", null, null);
        putContact("李四", "13800000002", null, null);
        LocalContactActivity local = localContacts(2);
        local.findViewById(R.id.btn_export_contact).performClick();
        pickOption(4); // 上传至云端
        // The upload screen starts asynchronously after the option is picked, so the test waits
        // for its intent.
        waitFor(() -> shadowOf(local).peekNextStartedActivity() != null);
        ExptToCloudContactActivity up = next(local, ExptToCloudContactActivity.class);
        // The same password goes into both fields, as entry and confirmation.
        type(up, R.id.passwordInputView0, "123456");
        type(up, R.id.passwordInputView1, "123456");
        up.findViewById(R.id.btn_start_expt).performClick();
        waitFor(up::isFinishing);
        back(up, local);
        // After the upload screen's result arrives, success is shown as a popup on the local
        // contacts screen.
        TextView snack = (TextView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("已同步至云端", snack.getText().toString());
        assertTrue(cloudContacts(u, "123456").startsWith("start_with_"));
        waitFor(() -> BackupApi.records(u, 0).size() == 1);
        // Removes every raw contact so that the later restore counts up from zero.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);

        CloudContactActivity cloud = Robolectric.buildActivity(CloudContactActivity.class,
                new Intent(app, CloudContactActivity.class)).setup().get();
        // The cloud screen first asks for the data password. A wrong one shows a toast and keeps
        // the password screen open; the right one finishes it.
        waitFor(() -> shadowOf(cloud).peekNextStartedActivity() != null);
        InputCloudContactPwdActivity pwd = next(cloud, InputCloudContactPwdActivity.class);
        type(pwd, R.id.passwordInputView0, "654321");
        assertEquals("数据密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!pwd.isFinishing());
        type(pwd, R.id.passwordInputView0, "123456");
        back(pwd, cloud);
        ListView lv = cloud.findViewById(R.id.lv_contact);
        assertEquals(2, lv.getCount());

        // restore the first one to the phone
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        String first = ((com.ralretor.dongji.model.bean.vo.cloud.CloudContact) lv.getItemAtPosition(0)).getContactName();
        cloud.findViewById(R.id.btn_down).performClick();
        pickOption(0);
        // the import thread writes the contact, then its phone rows
        waitFor(() -> contactCount() == 1 && phonesOf(first).length() > 0);

        // export the selection as csv
        cloud.findViewById(R.id.btn_down).performClick();
        pickOption(4);
        File dir = new File(Environment.getExternalStorageDirectory(), "东极云盘/联系人");
        // Waits for a single non-empty file in the export folder. The CSV row for the selected
        // contact must begin with its name and a comma.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        assertTrue(new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8).startsWith(first + ","));

        // delete it from the cloud
        cloud.findViewById(R.id.btn_del).performClick();
        // Confirms the deletion, waits for the list to shrink to one row, then re-reads the cloud
        // blob to check that only the other contact remains.
        clickDialog(R.id.tv_positive);
        waitFor(() -> lv.getCount() == 1);
        String left = cloudContacts(u, "123456");
        String leftName = first.equals("张三") ? "李四" : "张三";
        assertTrue(left, !left.contains(first) && left.contains(leftName));

        // a day's upload record that lacks the contact left in the cloud drops only that name
        BackupApi.records(u, 0).put("20200101", new ArrayList<>(java.util.Arrays.asList("王五")));
        String today = BackupApi.records(u, 0).lastKey();
        // Reopens the cloud screen for one day's record by passing contact_list and date. The wait
        // passes once that day's record is gone or no longer lists leftName, and the injected
        // earlier record must stay exactly as it was.
        CloudContactActivity rec = Robolectric.buildActivity(CloudContactActivity.class, new Intent(app, CloudContactActivity.class)
                .putStringArrayListExtra("contact_list", new ArrayList<>(java.util.Arrays.asList(first)))
                .putExtra("date", today)).setup().get();
        waitFor(() -> shadowOf(rec).peekNextStartedActivity() != null);
        InputCloudContactPwdActivity recPwd = next(rec, InputCloudContactPwdActivity.class);
        type(recPwd, R.id.passwordInputView0, "123456");
        back(recPwd, rec);
        waitFor(() -> {
            java.util.List<String> day = BackupApi.records(u, 0).get(today);
            return day == null || !day.contains(leftName);
        });
        assertEquals(java.util.Arrays.asList("王五"), BackupApi.records(u, 0).get("20200101"));
    }

    /** The phone's contact list as LocalContactActivity shows it, loaded. */
    private LocalContactActivity localContacts(int count) {
        LocalContactActivity a = Robolectric.buildActivity(LocalContactActivity.class,
                new Intent(app, LocalContactActivity.class)).setup().get();
        ListView lv = a.findViewById(R.id.lv_contact_bak);
        // The adapter is set only after contacts load in the background, so both the adapter and
        // the row count are waited for.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == count);
        return a;
    }

    private static String nameAt(ListView lv, int pos) {
        return ((Person) lv.getItemAtPosition(pos)).getName();
    }

    @Test
    public void listShowsThePhoneContactsSortedWithTheirIndex() {
        putContact("张三", "13800000001", null, null);
        putContact("Alice", "13800000002", null, null);
        putContact("李四", "13800000003", null, null);
        putContact("110", null, null, null);
        LocalContactActivity a = localContacts(4);
        ListView lv = a.findViewById(R.id.lv_contact_bak);

        // Names are sorted by their index letter, with names not starting with a letter last. Here
        // A, L and Z come first, and the all-digit name falls under '#'.
        assertEquals("Alice 李四 张三 110", nameAt(lv, 0) + " " + nameAt(lv, 1) + " " + nameAt(lv, 2) + " " + nameAt(lv, 3));
        SectionIndexer index = (SectionIndexer) lv.getAdapter();
        // Each section maps to the position of its first row. A letter with no contacts, such as
        // 'B' here, gives -1.
        assertEquals(2, index.getPositionForSection('Z'));
        assertEquals(3, index.getPositionForSection('#'));
        assertEquals(-1, index.getPositionForSection('B'));
        // The catalog header appears on the first row of a section; row 1 is the first 'L' row.
        TextView header = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_catalog);
        assertEquals("L", header.getText().toString());

        // picking the source already shown keeps its list
        a.findViewById(R.id.tv_src).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_phone).performClick();
        assertEquals(4, lv.getAdapter().getCount());

        // the source menu switches to the SIM card's contacts
        for (String name : new String[]{"王五", "Bob"}) {
            // SIM entries go into the "icc" provider with name and number columns.
            ContentValues v = new ContentValues();
            v.put("name", name);
            v.put("number", "13900000000");
            app.getContentResolver().insert(Uri.parse("content://icc/adn"), v);
        }
        // The SIM must report READY before the SIM option loads its contacts.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        a.findViewById(R.id.tv_src).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sim).performClick();
        waitFor(() -> lv.getCount() == 2);
        // The SIM list is sorted the same way: Bob (B) comes before the name indexed under W.
        assertEquals("Bob 王五", nameAt(lv, 0) + " " + nameAt(lv, 1));
    }

    @Test
    public void twoSelectedContactsAreExportedToEachFormatWithARecord() throws Exception {
        putContact("张三", "13800000001", "zs@example.com", "东极");
        putContact("李四", "13800000002", null, null);
        putContact("王五", "13800000003", null, null);
        LocalContactActivity a = localContacts(3);
        ListView lv = a.findViewById(R.id.lv_contact_bak);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);  // 李四
        lv.performItemClick(null, 2, 2);                                   // 张三
        File dir = new File(Environment.getExternalStorageDirectory(), "东极云盘/联系人");
        // Options 0 to 3 each export the two selected contacts. Each pass waits until the export
        // record count reaches the pass number.
        for (int opt = 0; opt < 4; opt++) {
            a.findViewById(R.id.btn_export_contact).performClick();
            pickOption(opt);
            int n = opt + 1;
            waitFor(() -> new ExptRecService(app).findExptRec(0).size() == n);
            Thread.sleep(1000); // one file name per second
        }
        StringBuilder all = new StringBuilder();
        for (ExptRec rec : new ExptRecService(app).findExptRec(0)) {
            File f = new File(rec.getExptDir());
            // The xls files are read with jxl. Their 3 rows are a header plus the two contacts,
            // and names are in column 0 of rows 1 and 2.
            if (f.getName().endsWith(".xls")) {
                jxl.Sheet sheet = jxl.Workbook.getWorkbook(f).getSheet(0);
                assertEquals(3, sheet.getRows());
                all.append(sheet.getCell(0, 1).getContents()).append(sheet.getCell(0, 2).getContents());
            } else {
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
            all.append('|');
        }
        // Splitting on '|' gives one chunk per export. Each must hold both selected names and not
        // the unselected one, and the four files in the folder show that no two names collided.
        String[] files = all.toString().split("\\|");
        assertEquals(4, files.length);
        for (String content : files) {
            assertTrue(content, content.contains("张三") && content.contains("李四") && !content.contains("王五"));
        }
        assertTrue(all.toString().contains("zs@example.com"));
        assertEquals(4, dir.listFiles().length);
    }

    @Test
    public void unpaidUserTryingABackupGetsThePayDialogAndNothingIsStored() throws Exception {
        // An unpaid user; picking upload should show the out_time_tip dialog.
        User u = TestSupport.signIn(false);
        putContact("张三", "13800000001", null, null);
        LocalContactActivity a = localContacts(1);
        a.findViewById(R.id.btn_export_contact).performClick();
        pickOption(4);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(app.getString(R.string.out_time_tip), tip.getText().toString());
        // Confirming the dialog leads to the user centre, and the server blob stays empty.
        clickDialog(R.id.tv_positive);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", BackupApi.blob(u, 0));
    }

    @Test
    public void csvAndXlsFilesAreImportedAndAnEmptyOneIsReported() throws Exception {
        // One contact in CSV, one in an xls built with jxl, an empty CSV, and an xlsx built with
        // POI.
        File csv = sdFile("a.csv", "李四,13800000002,,ls@example.com,,,\n".getBytes(StandardCharsets.UTF_8));
        File xls = new File(Environment.getExternalStorageDirectory(), "b.xls");
        jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(xls);
        jxl.write.WritableSheet sheet = wb.createSheet("联系人", 0);
        sheet.addCell(new jxl.write.Label(0, 0, "王五"));
        sheet.addCell(new jxl.write.Label(1, 0, "13800000003"));
        wb.write();
        wb.close();
        File empty = sdFile("c.csv", new byte[0]);
        // an xlsx whose first row is empty and whose contact has no phone cells before its e-mail
        File xlsx = new File(Environment.getExternalStorageDirectory(), "d.xlsx");
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
             java.io.FileOutputStream out = new java.io.FileOutputStream(xlsx)) {
            // The xlsx data sits on row index 1 only, with the name in column 0 and the email in
            // column 3.
            org.apache.poi.ss.usermodel.Row row = book.createSheet("联系人").createRow(1);
            row.createCell(0).setCellValue("赵六");
            row.createCell(3).setCellValue("zl@example.com");
            book.write(out);
        }

        ImptContactActivity a = Robolectric.buildActivity(ImptContactActivity.class,
                new Intent(app, ImptContactActivity.class)).setup().get();
        // The empty file comes first, so the count stays 0 after pass 0 and then rises by one per
        // file: 1 after the CSV, 2 after the xls, 3 after the xlsx.
        File[] files = {empty, csv, xls, xlsx};
        for (int n = 0; n < 4; n++) {
            a.findViewById(R.id.btn_choose).performClick();
            Intent choose = shadowOf(a).getNextStartedActivity();
            assertEquals(FileChooseActivity.class.getName(), choose.getComponent().getClassName());
            // Supplies the file chooser's result as if the user had picked this path.
            shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", files[n].getPath()));
            a.findViewById(R.id.btn_import).performClick();
            if (n == 0) {
                assertEquals("格式有误，或数据不存在", ShadowToast.getTextOfLatestToast());
            }
            int count = n;
            waitFor(() -> contactCount() == count);
        }
        assertEquals("13800000002;", phonesOf("李四"));
        assertEquals("13800000003;", phonesOf("王五"));
        // Checks that the xlsx contact's email was imported even though the cells before it were
        // empty.
        try (Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                "display_name = ?", new String[]{"赵六"}, null)) {
            assertTrue(c.moveToNext());
            assertEquals("zl@example.com", c.getString(c.getColumnIndex("data1")));
        }
    }

    /** The contact manager as Mine opens it, with its contact count loaded. */
    private LocalContactMgrActivity contactMgr() {
        LocalContactMgrActivity a = Robolectric.buildActivity(LocalContactMgrActivity.class,
                new Intent(app, LocalContactMgrActivity.class)).setup().get();
        // The manager screen is ready once its contact count label has been filled.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_contact_count)).getText().toString().startsWith("共计"));
        return a;
    }

    @Test
    public void duplicateContactsAreFoundAndMerged() {
        // Two contacts share a name and differ in number. Merging should leave 2 contacts, with
        // both numbers on the merged one.
        putContact("张三", "13800000001", null, null);
        putContact("张三", "13800000009", null, null);
        putContact("李四", "13800000002", null, null);
        LocalContactMgrActivity mgr = contactMgr();
        mgr.findViewById(R.id.ll_rmv_dupl).performClick();
        waitFor(() -> shadowOf(mgr).peekNextStartedActivity() != null);
        ContactRmvDuplActivity dupl = next(mgr, ContactRmvDuplActivity.class);
        dupl.findViewById(R.id.btn_merge).performClick();
        waitFor(dupl::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dupl).getResultCode());
        assertEquals(2, contactCount());
        assertEquals("138 0000 0001;138 0000 0009;", phonesOf("张三"));
    }

    @Test
    public void emptyContactsAreFoundAndDeleted() {
        putContact("张三", "13800000001", null, null);
        // A contact with an email but no phone is the only one listed as empty, and deleting it
        // leaves the other contact intact.
        putContact("无号码", null, "x@example.com", null);
        LocalContactMgrActivity mgr = contactMgr();
        mgr.findViewById(R.id.ll_del_empty).performClick();
        waitFor(() -> shadowOf(mgr).peekNextStartedActivity() != null);
        ContactEmptyListActivity empty = next(mgr, ContactEmptyListActivity.class);
        assertEquals(1, ((ListView) empty.findViewById(R.id.lv_items)).getCount());
        empty.findViewById(R.id.btn_del).performClick();
        waitFor(empty::isFinishing);
        assertEquals(1, contactCount());
        assertEquals("13800000001;", phonesOf("张三"));
    }

    @Test
    public void wipeEmptiesThePhoneContacts() {
        putContact("张三", "13800000001", null, null);
        putContact("李四", "13800000002", null, null);
        LocalContactMgrActivity mgr = contactMgr();
        mgr.findViewById(R.id.ll_clear_contact).performClick();
        clickDialog(R.id.tv_positive);
        waitFor(() -> contactCount() == 0);
    }

    @Test
    public void wipeEmptiesTheCallLog() {
        // The call-log provider is registered only in this test.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "13800000001");
        v.put(CallLog.Calls.DATE, 1000L);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        putContact("张三", "13800000001", null, null);
        LocalContactMgrActivity mgr = contactMgr();
        // Waits until the call-log count label shows the single inserted call before wiping.
        waitFor(() -> ((TextView) mgr.findViewById(R.id.tv_calllog_count)).getText().toString().contains("1 条记录"));
        mgr.findViewById(R.id.ll_clear_calllog).performClick();
        clickDialog(R.id.tv_positive);
        waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 0;
            }
        });
    }
}
