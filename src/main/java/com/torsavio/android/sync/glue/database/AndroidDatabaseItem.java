/*
 * Immutable value built by ContactsDatabase.read. It holds the contact's server key, the raw
 * contact's provider version, a checksum of the encoded content and that content, as the sync
 * SDK's DatabaseItem exposes them.
 */
package com.torsavio.android.sync.glue.database;

import com.torsavio.syncml.sdk.database.DatabaseItem;

/** A contact as the sync sees it: its server key, its provider version, its content and CRC. */
public class AndroidDatabaseItem implements DatabaseItem {
    private final String fId;
    private final int fVersion;
    private final int fCrc;
    private final String fContent;

    public AndroidDatabaseItem(String id, int version, int crc, String content) {
        fId = id;
        fVersion = version;
        fCrc = crc;
        fContent = content;
    }

    public String getId() {
        return fId;
    }

    public int getVersion() {
        return fVersion;
    }

    public int getCrc() {
        return fCrc;
    }

    public String getContent() {
        return fContent;
    }
}
