// Stand-in for the maker's SyncML SDK (not served by any registry): the device's database of one dataclass.
package com.torsavio.syncml.sdk.database;

import java.util.Vector;

public interface DatabaseFactory {
    /** Every item of the dataclass, each given its id. */
    Vector<DatabaseItem> getItems(String dataclass) throws Exception;

    /** Writes an item that came from the server under its id, and returns it as stored. */
    DatabaseItem addItem(String dataclass, String id, String content) throws Exception;
}
