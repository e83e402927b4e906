/*
 * Provides the shared request path for handlers that talk to the servers. A handler builds a
 * request table; exchange adds the phone number and stored credentials, encodes the table with the
 * configuration's codec, sends it through the configuration's transport and decodes the reply. A
 * reply is returned only when its code is 0. Every other outcome is written into the event's
 * result and null is returned, so callers test for null and leave that result as set. start must
 * run before any request, since it supplies the log service and the preferences.
 */
package com.torsavio.sync.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.torsavio.android.sync.provider.Settings;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.log.LogService;
import com.torsavio.sync.service.common.SyncplatformServiceException;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.syncmlcodecs.ProtocolCodecFactory;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * A handler that talks to the servers. Each request carries the device's phone number and the
 * account's credentials, goes through the configuration's transport, and its outcome becomes the
 * event's result: a reply code other than 0, HTTP 503 (29, with RETRY_AFTER_TIME in minutes),
 * HTTP 403 (31) or no answer (5) leave result 3 with that code.
 */
public abstract class AbstractAMHandler extends AbstractHandler {
    /**
     * Used both as a request key and as a preference key, so credentials from a reply are stored
     * and later sent back under the same name.
     */
    protected static final String USER_NAME = "userName";
    protected static final String AUTH_PASSWORD = "authPasswd";

    protected LogService fLogService;
    protected Preferences fPreferences;

    protected AbstractAMHandler(String completionTopic) {
        super(completionTopic);
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        fLogService = (LogService) context.getService(LogService.class.getName());
        // Preferences need the Context service, so the Context must already be registered when the
        // handler is started.
        fPreferences = new Preferences(context());
    }

    protected Context context() {
        return (Context) fContext.getService(Context.class.getName());
    }

    protected Configuration configuration() {
        return (Configuration) fContext.getService(Configuration.class.getName());
    }

    protected Hashtable runAMOperationForResult(Event event, int operation) {
        // Sends the event's own properties as the request parameters.
        return runAMOperationForResult(event, operation, event.getProperties());
    }

    protected Hashtable runAMOperationForResult(Event event, int operation, Hashtable parameters) {
        Hashtable request = new Hashtable();
        if (parameters != null) {
            for (Object entry : parameters.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // Only String and Boolean values go into the request, so objects such as a
                // progress listener never reach the codec.
                if (e.getValue() instanceof String || e.getValue() instanceof Boolean) {
                    request.put(e.getKey(), e.getValue());
                }
            }
        }
        // Set after the copy, so an "op" among the parameters is replaced by the operation number.
        request.put("op", Integer.valueOf(operation));
        // The URL is read from the settings table on every request, so a changed am.url applies to
        // the next call.
        return exchange(event, Settings.SettingsTable.getSetting(context().getContentResolver(), "am.url"), request);
    }

    /** Sends the request to url; returns the reply, or null when the event's result is a failure. */
    protected Hashtable exchange(Event event, String url, Hashtable request) {
        String mdn = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        // Phone number and credentials are added after the caller's entries and replace any
        // entries with the same keys. Absent values leave their key out, since a Hashtable cannot
        // hold null.
        putIfSet(request, "mdn", mdn);
        putIfSet(request, USER_NAME, fPreferences.getString(USER_NAME));
        putIfSet(request, AUTH_PASSWORD, fPreferences.getString(AUTH_PASSWORD));
        Configuration configuration = configuration();
        ProtocolCodecFactory codec = configuration.getProtocolCodecFactory();
        Transport transport = configuration.getTransport();
        try {
            OutputStream out = transport.prepare(new ConnectionInfo(url, codec.getEncoding()));
            out.write(codec.encode(request));
            out.flush();
            Hashtable reply = codec.decode(transport.exchange());
            // A reply without a numeric code throws NumberFormatException, which none of the
            // catches below take, so it reaches the caller; the transport is still closed.
            int code = Integer.parseInt((String) reply.get("code"));
            if (code == 0) {
                return reply;
            }
            // Result 3 carries the server's code as data. The failure status and update URL go
            // into the extras only when the reply has a failure status.
            event.getResult().setOperationResult(3, Integer.valueOf(code));
            if (reply.containsKey("failure.status")) {
                event.getResult().getExtras().put("failure.status", Integer.valueOf((String) reply.get("failure.status")));
                event.getResult().getExtras().put("failure.updUrl", reply.get("failure.updUrl"));
            }
        } catch (HttpException e) {
            Object retryAfter = e.getHeaders().get("retry-after");
            if (e.getStatus() == 503 && retryAfter instanceof Date) {
                // Minutes until the Retry-After date, rounded up and at least 1. A date 90 seconds
                // ahead gives (90000 + 59999) / 60000 = 2; a date already past gives 0 or less,
                // and so 1.
                long minutes = (((Date) retryAfter).getTime() - System.currentTimeMillis() + 59999) / 60000;
                event.getResult().getExtras().put("RETRY_AFTER_TIME", Integer.valueOf((int) Math.max(1, minutes)));
            }
            // 503 maps to 29, 403 to 31, and any other HTTP status to 5, the same code as no
            // answer at all.
            event.getResult().setOperationResult(3, Integer.valueOf(e.getStatus() == 503 ? 29 : e.getStatus() == 403 ? 31 : 5));
        } catch (TransportException | IOException e) {
            fLogService.log(1, "request to " + url + " failed: " + e);
            event.getResult().setOperationResult(3, Integer.valueOf(5));
        } finally {
            // The transport is closed after every exchange, whatever the outcome, so the next
            // request prepares it again.
            transport.close();
        }
        return null;
    }

    protected static void putIfSet(Hashtable table, String key, Object value) {
        if (value != null) {
            table.put(key, value);
        }
    }

    protected void checkAmResultNotNull(Hashtable result) throws SyncplatformServiceException {
        // Turns a null reply into code 11, the same code AbstractHandler gives unexpected
        // failures.
        if (result == null) {
            throw new SyncplatformServiceException(11, "No result from the server");
        }
    }

    /** The platform's own preferences: the account's credentials, the schedule rule, the sync figures. */
    protected static class Preferences {
        /**
         * One private file, "syncplatform", shared by every handler's Preferences instance and
         * emptied as a whole by clear.
         */
        private final SharedPreferences fShared;

        Preferences(Context context) {
            fShared = context.getSharedPreferences("syncplatform", Context.MODE_PRIVATE);
        }

        public void putString(String key, String value) {
            // commit writes synchronously, so the value is stored before the method returns.
            fShared.edit().putString(key, value).commit();
        }

        public String getString(String key) {
            // Null when the key was never stored or after clear.
            return fShared.getString(key, null);
        }

        public void clear() {
            fShared.edit().clear().commit();
        }
    }
}
