// Stand-in for the DSP framework's BundleActivator (the maker's library, not served by any registry).
package com.torsavio.dsp.framework;

public interface BundleActivator {
    void start(BundleContext context) throws Exception;

    void stop(BundleContext context) throws Exception;
}
