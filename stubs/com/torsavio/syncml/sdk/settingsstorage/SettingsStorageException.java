// Stand-in for the maker's SyncML SDK (not served by any registry): a storage failure.
package com.torsavio.syncml.sdk.settingsstorage;

public class SettingsStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public SettingsStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
