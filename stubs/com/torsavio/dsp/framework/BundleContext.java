// Stand-in for the DSP framework's BundleContext (the maker's library, not served by any registry):
// a service registry, the framework properties, and synchronous delivery of events to the handlers
// registered under EventHandler with the property "event.topics" (a topic ending in '*' is a prefix).
package com.torsavio.dsp.framework;

import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BundleContext {
    public static final String EVENT_TOPICS = "event.topics";

    private final Hashtable fProperties;
    private final List<ServiceReference> fServices = new CopyOnWriteArrayList<ServiceReference>();

    public BundleContext(Hashtable properties) {
        fProperties = properties;
    }

    public String getProperty(String key) {
        return (String) fProperties.get(key);
    }

    public ServiceReference registerService(String name, Object service, Hashtable properties) {
        ServiceReference reference = new ServiceReference(name, service, properties);
        fServices.add(reference);
        return reference;
    }

    public ServiceReference getServiceReference(String name) {
        for (ServiceReference reference : fServices) {
            if (reference.getName().equals(name)) {
                return reference;
            }
        }
        return null;
    }

    public Object getService(String name) {
        ServiceReference reference = getServiceReference(name);
        return reference == null ? null : reference.getService();
    }

    /** Hands the event to every handler registered for its topic, in registration order. */
    public void sendEvent(Event event) {
        for (ServiceReference reference : fServices) {
            if (reference.getName().equals(EventHandler.class.getName())
                    && matches((String[]) reference.getProperty(EVENT_TOPICS), event.getTopic())) {
                ((EventHandler) reference.getService()).handleEvent(event, reference);
            }
        }
    }

    private static boolean matches(String[] topics, String topic) {
        for (String t : topics) {
            if (t.equals(topic) || (t.endsWith("*") && topic.startsWith(t.substring(0, t.length() - 1)))) {
                return true;
            }
        }
        return false;
    }
}
