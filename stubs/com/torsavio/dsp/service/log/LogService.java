// Stand-in for the DSP log service (the maker's library, not served by any registry): writes each
// entry to standard output.
package com.torsavio.dsp.service.log;

public class LogService {
    public void log(int level, String message) {
        System.out.println("[" + level + "] " + message);
    }
}
