// Stand-in for the maker's SyncML SDK (not served by any registry): the checksum as the content's hash code.
package com.torsavio.syncml.sdk.lss;

public class HashcodeCalc implements ChecksumCalculation {
    public int calculate(String content) {
        return content.hashCode();
    }
}
