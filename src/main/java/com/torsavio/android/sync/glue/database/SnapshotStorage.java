/*
 * Persists named long values for the sync SDK's snapshot in a private preferences file. Every
 * write uses commit, so each call has stored its change when it returns.
 */
package com.torsavio.android.sync.glue.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.settingsstorage.StorableLong;

import java.util.Collections;
import java.util.Enumeration;

/** The SettingsStorage that AndroidDataSnapshot keeps on the device, in a preferences file. */
public class SnapshotStorage implements SettingsStorage {
    private final SharedPreferences fPreferences;

    public SnapshotStorage(Context context) {
        fPreferences = context.getSharedPreferences("contacts_snapshot", Context.MODE_PRIVATE);
    }

    public Object get(String name, StorableLong value) {
        // contains is checked first because getLong's default cannot tell a missing name from a
        // stored 0; a missing name sets the value to null.
        value.setValue(fPreferences.contains(name) ? fPreferences.getLong(name, 0) : null);
        return value;
    }

    public void set(String name, StorableLong value) {
        fPreferences.edit().putLong(name, value.getValue()).commit();
    }

    public void delete(String name) {
        fPreferences.edit().remove(name).commit();
    }

    public Enumeration names() {
        // Lists every key in the file, so only snapshot entries should be written to it.
        return Collections.enumeration(fPreferences.getAll().keySet());
    }

    public void clear() {
        fPreferences.edit().clear().commit();
    }

    public void close() {
    }
}
