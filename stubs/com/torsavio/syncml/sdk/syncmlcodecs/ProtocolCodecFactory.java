// Stand-in for the maker's SyncML SDK (not served by any registry): turns a message into the bytes sent to a server and a reply back.
package com.torsavio.syncml.sdk.syncmlcodecs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public interface ProtocolCodecFactory {
    String getEncoding();

    byte[] encode(Hashtable message) throws IOException;

    Hashtable decode(InputStream in) throws IOException;
}
