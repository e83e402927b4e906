// Stand-in for the maker's SyncML SDK (not served by any registry): turns an item's fields into its content and back.
package com.torsavio.syncml.sdk.datacodecs;

public interface ContentCodecFactory {
    /** fields[0] is the name, the rest are phone numbers. */
    String encode(String[] fields);

    String[] decode(String content);
}
