// Stand-in for the maker's SyncML SDK (not served by any registry): one item of a local database.
package com.torsavio.syncml.sdk.database;

public interface DatabaseItem {
    String getId();
}
