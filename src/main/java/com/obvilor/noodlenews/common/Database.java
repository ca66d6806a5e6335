/*
 * Stores the client's settings as rows of a SQLite table named settings, which is created when the
 * database file is first made. A value is read with a one-row query and written with an insert
 * that replaces any row with the same key, so each key holds at most one value. getUUID builds on
 * this to make the device id once and return that same id afterwards.
 */
package com.obvilor.noodlenews.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * The client's own values, kept as rows of one key-value table: the push token and this device's id.
 */
public class Database extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "noodlenews.db";
    public static final int DATABASE_VERSION = 1;
    private static final String GCM_TOKEN_KEY = "gcm_token";
    private static final String UUID_KEY = "uuid";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, which the replacing insert in setValue relies on to keep one row
        // per key.
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far: there is nothing to migrate.
    }

    public void setGCMToken(String token) {
        setValue(GCM_TOKEN_KEY, token);
    }

    public String getGCMToken() {
        return getValue(GCM_TOKEN_KEY);
    }

    /** This device's id: made on first use and kept from then on. */
    public synchronized String getUUID() {
        String uuid = getValue(UUID_KEY);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            setValue(UUID_KEY, uuid);
        }
        return uuid;
    }

    private void setValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String getValue(String key) {
        // The helper keeps its database open between calls; only the cursor is closed here.
        try (Cursor cursor = getReadableDatabase().query("settings", new String[] {"value"}, "key = ?", new String[] {key}, null, null, null)) {
            // No row gives null, which getUUID takes as the sign to make a new id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
