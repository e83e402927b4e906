// Stand-in for Android's contacts provider (com.android.contacts), which Robolectric does not have:
// raw contacts with account, source id, version and deleted flag, their data rows, the per-account
// settings, groups and aggregation exceptions, in SQLite. A change to a raw contact or its data raises
// the raw contact's version, as the real provider does. The tests and the start register it as the
// host would.
package com.torsavio.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final String[] TABLES = { "raw_contacts", "data", "settings", "groups", "aggregation_exceptions" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(ContactsContract.AUTHORITY, TABLES[i], 2 * i);
            MATCHER.addURI(ContactsContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts_standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // There is no dirty column, unlike Android's raw contacts, which are marked dirty
                // on each change that does not come from a sync adapter.
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
                db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, should_sync INTEGER, ungrouped_visible INTEGER)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, title TEXT)");
                db.execSQL("CREATE TABLE aggregation_exceptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, raw_contact_id1 INTEGER, raw_contact_id2 INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String where(Uri uri, String selection) {
        if (match(uri) % 2 == 0) {
            return selection;
        }
        String row = "_id=" + ContentUris.parseId(uri);
        return selection == null ? row : DatabaseUtils.concatenateWhere(row, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = TABLES[match(uri) / 2];
        long id = db.insert(table, null, values);
        if (table.equals("raw_contacts")) {
            // Each new raw contact here becomes its own contact, unlike Android's provider, which
            // may join it to an existing contact whose details match.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
        } else if (table.equals("data")) {
            touch(db, values.getAsLong("raw_contact_id"));
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = TABLES[match(uri) / 2];
        List<Long> touched = rawContactsOf(db, table, where(uri, selection), selectionArgs);
        int count = db.update(table, values, where(uri, selection), selectionArgs);
        for (Long rawContactId : touched) {
            touch(db, rawContactId);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = TABLES[match(uri) / 2];
        List<Long> touched = rawContactsOf(db, table, where(uri, selection), selectionArgs);
        // Here the row is removed at once, whoever calls, and its data rows follow below;
        // Android's provider instead only marks a raw contact deleted unless the URI carries
        // caller_is_syncadapter=true, a query parameter that is never read here.
        int count = db.delete(table, where(uri, selection), selectionArgs);
        for (Long rawContactId : touched) {
            if (table.equals("raw_contacts")) {
                db.delete("data", "raw_contact_id=?", new String[] { String.valueOf(rawContactId) });
            } else {
                touch(db, rawContactId);
            }
        }
        return count;
    }

    /** The raw contacts whose rows, or whose data rows, the selection names. */
    private static List<Long> rawContactsOf(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<Long>();
        String column = table.equals("raw_contacts") ? "_id" : table.equals("data") ? "raw_contact_id" : null;
        if (column != null) {
            Cursor cursor = db.query(table, new String[] { column }, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    private static void touch(SQLiteDatabase db, Long rawContactId) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[] { rawContactId });
    }

    /** The provider's MIME types, such as vnd.android.cursor.item/contact for a contact's URI. */
    @Override
    public String getType(Uri uri) {
        String path = uri.getPathSegments().get(0);
        String kind = path.endsWith("contacts") ? path.substring(0, path.length() - 1) : path;
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
    }
}
