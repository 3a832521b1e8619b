// Stand-in for the phone's SMS provider (content://sms, part of the Android system, which
// Robolectric lacks): an SQLite table with the columns the app reads and writes. content://sms/
// holds every message, content://sms/inbox those of type 1. As on Android 4.4+, only the default
// SMS app may write: inserts from any other app are ignored.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, person INTEGER,"
                + " body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0, service_center TEXT)");
        return true;
    }

    private static boolean isInbox(Uri uri) {
        return "inbox".equals(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only inbox is filtered; Android also narrows sent, draft and outbox paths to their
        // message type.
        if (isInbox(uri)) {
            selection = selection == null ? "type=1" : "type=1 AND (" + selection + ")";
        }
        return db.query("sms", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!getContext().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getContext()))) {
            return uri.buildUpon().appendPath("0").build();
        }
        values = new ContentValues(values);
        if (isInbox(uri) && !values.containsKey("type")) {
            values.put("type", 1);
        }
        return uri.buildUpon().appendPath(String.valueOf(db.insert("sms", null, values))).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("sms", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("sms", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
