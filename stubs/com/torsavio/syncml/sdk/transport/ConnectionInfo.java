// Stand-in for the maker's SyncML SDK (not served by any registry): where a request goes and how it is encoded.
package com.torsavio.syncml.sdk.transport;

public class ConnectionInfo {
    private final String fUrl;
    private final String fEncoding;

    public ConnectionInfo(String url, String encoding) {
        fUrl = url;
        fEncoding = encoding;
    }

    public String getUrl() {
        return fUrl;
    }

    public String getEncoding() {
        return fEncoding;
    }
}
