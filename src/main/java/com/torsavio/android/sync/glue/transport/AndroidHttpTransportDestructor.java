/*
 * Handles events after a transport has run by releasing the HIPRI mobile network feature through
 * ConnectivityManager. It skips the release for a successful "sp/action/prov" event and on devices
 * marked LTE in the transport's properties.
 */
package com.torsavio.android.sync.glue.transport;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.sync.handler.AbstractHandler;

public class AndroidHttpTransportDestructor extends AbstractHandler {
    public AndroidHttpTransportDestructor() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws Exception {
        // release the hipri feature unless a provisioning action succeeded
        if (!("sp/action/prov".equals(event.getTopic()) && (event.getResult()
                .getOperationResult() == 0))
                && !AndroidHttpTransport.isLteDevice()) {
            Context context = (Context)fContext.getService(Context.class.getName());
            ConnectivityManager connMgr = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Uses the same network type and feature name that the transport passes to
            // startUsingNetworkFeature.
            connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    AndroidHttpTransport.NETWORK_FEATURE);
        }
    }
}
