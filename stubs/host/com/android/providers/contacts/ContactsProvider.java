// Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts, part
// of the Android system, which Robolectric lacks): SQLite tables raw_contacts and data, with the
// contacts, data, phones, emails, postals and phone_lookup views the app queries, inserts into,
// deletes from and applies batches to. Each raw contact is its own contact (no aggregation); the
// display name comes from the name, else the company, phone or e-mail, as on a phone.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, EMAILS = 5, POSTALS = 6, LOOKUP = 7;
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String ORG = "vnd.android.cursor.item/organization";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String POSTAL = "vnd.android.cursor.item/postal-address_v2";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/postals", POSTALS);
        MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT)");
        StringBuilder cols = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            cols.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0" + cols + ")");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id"
                + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
        db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id,"
                + " (SELECT data1 FROM view_data d WHERE d.contact_id = r.contact_id AND data1 <> ''"
                + " AND mimetype IN ('" + NAME + "', '" + ORG + "', '" + PHONE + "', '" + EMAIL + "')"
                + " ORDER BY CASE mimetype WHEN '" + NAME + "' THEN 0 WHEN '" + ORG + "' THEN 1"
                + " WHEN '" + PHONE + "' THEN 2 ELSE 3 END LIMIT 1) AS display_name,"
                + " EXISTS (SELECT 1 FROM view_data d WHERE d.contact_id = r.contact_id AND mimetype = '" + PHONE + "')"
                + " AS has_phone_number FROM raw_contacts r GROUP BY r.contact_id");
        db.execSQL("CREATE VIEW data_full AS SELECT view_data.*, contacts.display_name AS display_name,"
                + " contacts.has_phone_number AS has_phone_number"
                + " FROM view_data JOIN contacts ON contacts._id = view_data.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, args, null, null, sortOrder);
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, args, null, null, sortOrder);
            case LOOKUP:
                // Numbers match only once spaces are removed, unlike the platform provider, which
                // compares phone numbers loosely, for example across formatting or a country
                // prefix.
                return db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number FROM data_full"
                        + " WHERE mimetype = ? AND replace(data1, ' ', '') = ?",
                        new String[]{PHONE, uri.getLastPathSegment().replace(" ", "")});
            default:
                String mime = mimeOf(uri);
                if (mime == null) {
                    return db.query("data_full", projection, selection, args, null, null, sortOrder);
                }
                String[] whereArgs = new String[(args == null ? 0 : args.length) + 1];
                whereArgs[0] = mime;
                if (args != null) {
                    System.arraycopy(args, 0, whereArgs, 1, args.length);
                }
                String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
                return db.query("data_full", projection, where, whereArgs, null, null, sortOrder);
        }
    }

    private static String mimeOf(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return PHONE;
            case EMAILS:
                return EMAIL;
            case POSTALS:
                return POSTAL;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) == RAW_CONTACTS) {
            long id = db.insert("raw_contacts", "account_name", values);
            ContentValues v = new ContentValues();
            v.put("contact_id", id);
            db.update("raw_contacts", v, "_id = ?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
    }

    /** Deleting a contact or raw contact also deletes its data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String rawIds;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                rawIds = "SELECT _id FROM raw_contacts WHERE contact_id IN (SELECT _id FROM contacts"
                        + (selection == null ? "" : " WHERE " + selection) + ")";
                break;
            case RAW_CONTACTS:
                rawIds = "SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection);
                break;
            default:
                return db.delete("data", "_id IN (SELECT _id FROM view_data"
                        + (selection == null ? "" : " WHERE " + selection) + ")", args);
        }
        db.delete("data", "raw_contact_id IN (" + rawIds + ")", args);
        return db.delete("raw_contacts", "_id IN (" + rawIds + ")", args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return MATCHER.match(uri) == RAW_CONTACTS ? db.update("raw_contacts", values, selection, args)
                : db.update("data", values, "_id IN (SELECT _id FROM view_data"
                + (selection == null ? "" : " WHERE " + selection) + ")", args);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform provider, which returns the content MIME
        // type of each contacts and data URI.
        return null;
    }
}
