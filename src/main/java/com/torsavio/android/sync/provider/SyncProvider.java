/*
 * Content provider over one SQLite file with two tables. Each table name maps to two match codes:
 * an even one for the whole table and the next odd one for a single row. Both table and where
 * decode the URI from that one number. The helper creates and seeds the tables on first open, and
 * all four operations run directly on the database.
 */
package com.torsavio.android.sync.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds Settings.SettingsTable and Dataclasses.DataclassSettings in SQLite. The settings start
 * with the AM and SyncML addresses on this machine and app.state 0; the contacts dataclass starts
 * with a daily rule.
 */
public class SyncProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * This order fixes the match codes: settings gets 0 and 1, dataclasses gets 2 and 3.
     */
    private static final String[] TABLES = { "settings", "dataclasses" };

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(Settings.AUTHORITY, TABLES[i], 2 * i);
            MATCHER.addURI(Settings.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper fHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper builds the tables only when the database is first opened, not when the
        // provider is created.
        fHelper = new SQLiteOpenHelper(getContext(), "syncplatform.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // UNIQUE on name lets lookups by name return at most one row, and makes an insert
                // with an existing name fail.
                db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT, type TEXT, dirty TEXT)");
                db.execSQL("CREATE TABLE dataclasses (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, sync_schedule_rule TEXT)");
                seed(db, "settings", "name", "am.url", "value", "http://localhost:8088/am");
                seed(db, "settings", "name", "sync.url", "value", "http://localhost:8088/sync");
                seed(db, "settings", "name", "app.state", "value", "0");
                seed(db, "dataclasses", "name", "contacts", Dataclasses.DataclassSettings.SYNC_SCHEDULE_RULE, "D1 0230");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Writes one row holding a name and a single value column; other columns are left null.
     */
    private static void seed(SQLiteDatabase db, String table, String nameColumn, String name, String valueColumn, String value) {
        ContentValues values = new ContentValues();
        values.put(nameColumn, name);
        values.put(valueColumn, value);
        db.insert(table, null, values);
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match / 2];
    }

    /** Narrows the selection to the row a URI ending in an id names. */
    private static String where(Uri uri, String selection) {
        // Even codes are whole-table URIs, and they keep the caller's selection unchanged.
        if (MATCHER.match(uri) % 2 == 0) {
            return selection;
        }
        String row = "_id=" + ContentUris.parseId(uri);
        // For a row URI, the id condition is combined with any caller selection, so the selection
        // can only narrow it.
        return selection == null ? row : DatabaseUtils.concatenateWhere(row, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a given order, results come sorted by _id.
        return fHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null,
                null, sortOrder == null ? "_id" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the request URI; SQLiteDatabase.insert gives -1 when no
        // row is inserted, for example on a duplicate name.
        return ContentUris.withAppendedId(uri, fHelper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return fHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The type is built from the table name, so both URI forms of a table share one type, and
        // unknown URIs throw through table.
        return "vnd.android.cursor.dir/vnd.torsavio." + table(uri);
    }
}
