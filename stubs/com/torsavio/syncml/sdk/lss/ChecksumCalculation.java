// Stand-in for the maker's SyncML SDK (not served by any registry): a checksum over an item's content.
package com.torsavio.syncml.sdk.lss;

public interface ChecksumCalculation {
    int calculate(String content);
}
