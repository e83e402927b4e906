/*
 * Static access to SyncProvider's settings table by setting name. It reads a value as text or as
 * an integer, and updates columns of the named row.
 */
package com.torsavio.android.sync.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** The sync platform's settings: rows of name, value, type and a dirty flag. */
public final class Settings {
    public static final String AUTHORITY = "com.torsavio.android.sync.provider";

    private Settings() {
    }

    public static final class SettingsTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");

        private SettingsTable() {
        }

        /** The value of the named setting, or null when there is no such row. */
        public static String getSetting(ContentResolver resolver, String name) {
            Cursor cursor = resolver.query(CONTENT_URI, new String[] { "value" }, "name=?", new String[] { name }, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        /**
         * Null when the setting is absent. A value that is not numeric makes Integer.valueOf throw
         * NumberFormatException.
         */
        public static Integer getIntSetting(ContentResolver resolver, String name) {
            String value = getSetting(resolver, name);
            return value == null ? null : Integer.valueOf(value);
        }

        public static int updateSettingByName(ContentResolver resolver, String name, ContentValues values) {
            // Names are unique, so this updates at most one row, and it returns 0 when the name is
            // not present.
            return resolver.update(CONTENT_URI, values, "name=?", new String[] { name });
        }
    }
}
