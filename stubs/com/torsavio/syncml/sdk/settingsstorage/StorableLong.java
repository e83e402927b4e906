// Stand-in for the maker's SyncML SDK (not served by any registry): a long value kept in a SettingsStorage, null when absent.
package com.torsavio.syncml.sdk.settingsstorage;

public class StorableLong {
    private Long fValue;

    public StorableLong() {
    }

    public StorableLong(long value) {
        fValue = value;
    }

    public Long getValue() {
        return fValue;
    }

    public void setValue(Long value) {
        fValue = value;
    }
}
