// Stand-in for the DSP framework's ServiceFactory (the maker's library, not served by any registry).
package com.torsavio.dsp.framework;

/** A service registered as a factory hands each getService call its own object. */
public interface ServiceFactory {
    Object getService();

    void ungetService(Object service);
}
