// Stand-in for the DSP system information service's names (the maker's library, not served by any registry).
package com.torsavio.dsp.service.systeminfo;

public interface SystemInfo {
}
