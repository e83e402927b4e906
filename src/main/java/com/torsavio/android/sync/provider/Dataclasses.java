/*
 * Reads and writes dataclass rows of SyncProvider. getByDataclassName loads one row by name into a
 * DataclassSettings, setSyncScheduleRule changes only the in-memory copy, and store writes the
 * rule back to the row by its id.
 */
package com.torsavio.android.sync.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** The sync platform's dataclasses, each with its sync schedule rule. */
public final class Dataclasses {
    private Dataclasses() {
    }

    public static final class DataclassSettings {
        public static final Uri CONTENT_URI = Uri.parse("content://" + Settings.AUTHORITY + "/dataclasses");
        public static final String SYNC_SCHEDULE_RULE = "sync_schedule_rule";

        private final long fId;
        /**
         * Not final, so the in-memory copy can differ from the row until store is called.
         */
        private String fSyncScheduleRule;

        private DataclassSettings(long id, String syncScheduleRule) {
            fId = id;
            fSyncScheduleRule = syncScheduleRule;
        }

        /** The named dataclass row, or null when there is none. */
        public static DataclassSettings getByDataclassName(ContentResolver resolver, String name) {
            // Names are unique in the table, so at most one row can match.
            Cursor cursor = resolver.query(CONTENT_URI, new String[] { "_id", SYNC_SCHEDULE_RULE }, "name=?",
                    new String[] { name }, null);
            try {
                return cursor.moveToFirst() ? new DataclassSettings(cursor.getLong(0), cursor.getString(1)) : null;
            } finally {
                cursor.close();
            }
        }

        public long getId() {
            return fId;
        }

        public String getSyncScheduleRule() {
            return fSyncScheduleRule;
        }

        /**
         * Nothing reaches the provider until store is called.
         */
        public void setSyncScheduleRule(String syncScheduleRule) {
            fSyncScheduleRule = syncScheduleRule;
        }

        /** Writes the rule to the row; returns the number of rows updated. */
        public int store(ContentResolver resolver) {
            ContentValues values = new ContentValues();
            values.put(SYNC_SCHEDULE_RULE, fSyncScheduleRule);
            // Returns 0 when the row no longer exists, for example when it was deleted after being
            // read.
            return resolver.update(ContentUris.withAppendedId(CONTENT_URI, fId), values, null, null);
        }
    }
}
