// Stand-in for the DSP framework's ServiceReference (the maker's library, not served by any registry).
package com.torsavio.dsp.framework;

import java.util.Hashtable;

/** One registration in a BundleContext: the service, the name it is registered under and its properties. */
public class ServiceReference {
    private final String fName;
    private final Object fService;
    private final Hashtable fProperties;

    ServiceReference(String name, Object service, Hashtable properties) {
        fName = name;
        fService = service;
        fProperties = properties == null ? new Hashtable() : properties;
    }

    String getName() {
        return fName;
    }

    /** The registered object, or a new one from it when it was registered as a ServiceFactory. */
    public Object getService() {
        return fService instanceof ServiceFactory ? ((ServiceFactory) fService).getService() : fService;
    }

    public Object getProperty(String key) {
        return fProperties.get(key);
    }
}
