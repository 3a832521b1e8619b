// Stand-in for the phone's call-log provider (CallLog.Calls, content://call_log/calls, part of the
// Android system, which Robolectric lacks): an SQLite table with the CallLog.Calls columns the app
// reads, inserts and deletes by.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " type INTEGER, date INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri.buildUpon().appendPath(String.valueOf(db.insert("calls", null, values))).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("calls", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("calls", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI; the system's provider answers vnd.android.cursor.dir/calls for the
        // calls list.
        return null;
    }
}
