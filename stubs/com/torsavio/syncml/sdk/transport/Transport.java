// Stand-in for the maker's SyncML SDK (not served by any registry): one request and reply with a server.
package com.torsavio.syncml.sdk.transport;

import java.io.InputStream;
import java.io.OutputStream;

public interface Transport {
    /** Opens the connection; the request is written to the stream returned. */
    OutputStream prepare(ConnectionInfo info) throws TransportException;

    /** Sends the request and returns the reply. */
    InputStream exchange() throws TransportException;

    void close();
}
