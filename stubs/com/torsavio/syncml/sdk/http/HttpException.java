// Stand-in for the maker's SyncML SDK (not served by any registry): an HTTP reply whose status the transport reports, with its headers
// (lower-case names).
package com.torsavio.syncml.sdk.http;

import com.torsavio.syncml.sdk.transport.TransportException;

import java.util.Hashtable;

public class HttpException extends TransportException {
    private static final long serialVersionUID = 1L;
    private final int fStatus;
    private final Hashtable fHeaders;

    public HttpException(int status, Hashtable headers) {
        super("HTTP status " + status);
        fStatus = status;
        fHeaders = headers;
    }

    public int getStatus() {
        return fStatus;
    }

    public Hashtable getHeaders() {
        return fHeaders;
    }
}
