// Stand-in for the maker's SyncML SDK (not served by any registry): the record of what the last sync left on the device.
package com.torsavio.syncml.sdk.lss;

import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.Enumeration;

public interface DataSnapshot {
    boolean changed(DatabaseItem item) throws DataSnapshotException;

    void update(DatabaseItem item) throws DataSnapshotException;

    void delete(String id) throws DataSnapshotException;

    Enumeration missing(Enumeration items) throws DataSnapshotException;

    void reset() throws DataSnapshotException;
}
