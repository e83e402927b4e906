// Stand-in for the maker's SyncML SDK (not served by any registry): named values kept on the device.
package com.torsavio.syncml.sdk.settingsstorage;

import java.util.Enumeration;

public interface SettingsStorage {
    /** Fills value from the stored entry and returns it; its value stays null when there is none. */
    Object get(String name, StorableLong value) throws SettingsStorageException;

    void set(String name, StorableLong value) throws SettingsStorageException;

    void delete(String name) throws SettingsStorageException;

    Enumeration names() throws SettingsStorageException;

    void clear() throws SettingsStorageException;

    void close() throws SettingsStorageException;
}
