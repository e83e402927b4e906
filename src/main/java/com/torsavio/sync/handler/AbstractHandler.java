/*
 * Base of the platform's event handlers. The framework calls handleEvent, which runs the
 * subclass's handleEventInternal, turns any exception into result 3 on the event and then may
 * announce completion. start only keeps the context, so subclasses that override it call
 * super.start first.
 */
package com.torsavio.sync.handler;

import android.util.Log;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.sync.service.common.SyncplatformServiceException;

/**
 * A platform handler: started on the platform's BundleContext, it handles the events of its
 * topics. A failure leaves result 3 with the error code (11 when unexpected) on the event; when
 * a completion topic is given, an event of that topic follows each one handled.
 */
public abstract class AbstractHandler implements EventHandler, BundleActivator {
    protected BundleContext fContext;
    private final String fCompletionTopic;

    protected AbstractHandler(String completionTopic) {
        fCompletionTopic = completionTopic;
    }

    public void start(BundleContext context) throws Exception {
        fContext = context;
    }

    public void stop(BundleContext context) throws Exception {
    }

    public void handleEvent(Event event, ServiceReference reference) {
        try {
            handleEventInternal(event, reference);
        } catch (SyncplatformServiceException e) {
            // The exception's own code becomes the result data; this kind of exception is not
            // logged.
            event.getResult().setOperationResult(3, Integer.valueOf(e.getErrorCode()));
        } catch (Exception e) {
            // Any other exception is logged under the handler's class name and gives code 11.
            Log.w(getClass().getSimpleName(), event.getTopic(), e);
            event.getResult().setOperationResult(3, Integer.valueOf(11));
        }
        // Sent on success and failure alike, with the handled event's properties, so a handler of
        // the completion topic sees the same parameters; SyncHandler uses
        // ACTION_SYNCHRONIZE_COMPLETE.
        if (fCompletionTopic != null) {
            fContext.sendEvent(new Event(fCompletionTopic, event.getProperties()));
        }
    }

    protected abstract void handleEventInternal(Event event, ServiceReference ref) throws Exception;
}
