// Stand-in for the SIM card's contacts provider (content://icc/adn): Robolectric's copy of the
// system's IccProvider needs a real SIM and answers no rows, so this one, under a name of its own,
// is an SQLite table with the _id, name and number columns the app reads.
package com.android.internal.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SimContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any URI reads this table; IccProvider throws IllegalArgumentException on an unknown
        // path.
        return db.query("adn", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri.buildUpon().appendPath(String.valueOf(db.insert("adn", null, values))).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("adn", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("adn", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
