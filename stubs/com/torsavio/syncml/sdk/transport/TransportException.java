// Stand-in for the maker's SyncML SDK (not served by any registry): a failed exchange.
package com.torsavio.syncml.sdk.transport;

public class TransportException extends Exception {
    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }

    /** networkState: 0 when mobile data was up, 1 when it was not. */
    public TransportException(String message, Throwable cause, int networkState) {
        super(message + " (network " + networkState + ")", cause);
    }
}
