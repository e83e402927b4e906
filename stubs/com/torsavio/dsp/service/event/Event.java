// Stand-in for the DSP event service's Event (the maker's library, not served by any registry):
// a topic, its properties, the result the handlers leave on it, and a cancel flag.
package com.torsavio.dsp.service.event;

import java.util.Hashtable;

public class Event {
    private final String fTopic;
    private Hashtable fProperties;
    private final EventResult fResult = new EventResult();
    private volatile boolean fCancelled;

    public Event(String topic, Hashtable properties) {
        fTopic = topic;
        fProperties = properties;
    }

    public String getTopic() {
        return fTopic;
    }

    public Hashtable getProperties() {
        return fProperties;
    }

    public void setProperties(Hashtable properties) {
        fProperties = properties;
    }

    public Object getPropertyByName(String name) {
        return fProperties == null ? null : fProperties.get(name);
    }

    public EventResult getResult() {
        return fResult;
    }

    public void cancel() {
        fCancelled = true;
    }

    public boolean isCancelled() {
        return fCancelled;
    }
}
