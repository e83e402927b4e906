// Stand-in for the maker's SyncML SDK (not served by any registry): a snapshot that could not be read or written.
package com.torsavio.syncml.sdk.lss;

public class DataSnapshotException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataSnapshotException(String message, Throwable cause) {
        super(message, cause);
    }
}
