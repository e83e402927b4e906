// Stand-in for the DSP event service's handler interface (the maker's library, not served by any registry).
package com.torsavio.dsp.service.event;

import com.torsavio.dsp.framework.ServiceReference;

public interface EventHandler {
    /** Called with the handler's own registration, whose properties configure it. */
    void handleEvent(Event event, ServiceReference reference);
}
