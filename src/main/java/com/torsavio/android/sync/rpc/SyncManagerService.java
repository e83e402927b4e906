/*
 * Hosts the sync platform inside an Android service. onCreate fills one BundleContext with device
 * properties, platform services and event handlers, and onBind hands out a binder whose calls
 * become Operations. Each Operation wraps the caller's parameters in an Event of one topic: start
 * sends it on a new thread, the handlers registered for that topic fill its result, and join
 * copies that result into an OperationResult. The SyncHandler kept in a field also answers
 * statistics directly, outside the event path. onCreate must have run before any binder call,
 * since every operation goes through fContext.
 */
package com.torsavio.android.sync.rpc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.torsavio.android.sync.alarm.AlarmManager;
import com.torsavio.android.sync.glue.database.ContactsDatabase;
import com.torsavio.android.sync.glue.database.SnapshotStorage;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransport;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransportDestructor;
import com.torsavio.commons.lang.LangUtils;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.event.EventResult;
import com.torsavio.dsp.service.log.LogService;
import com.torsavio.sync.action.Actions;
import com.torsavio.sync.glue.configurator.ConfigurationService;
import com.torsavio.sync.glue.systeminfo.SyncplatformSystemInfo;
import com.torsavio.sync.handler.AbstractHandler;
import com.torsavio.sync.handler.AccountHandler;
import com.torsavio.sync.handler.DataclassConfigHandler;
import com.torsavio.sync.handler.SyncHandler;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.transport.Transport;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The sync platform service: it starts the platform's bundles and handlers on one BundleContext
 * and serves ISyncManager, whose operations deliver an Actions event to the handlers of its topic.
 */
public class SyncManagerService extends Service {
    /**
     * The one context that every service and handler is registered on; Operation threads send
     * their events through it.
     */
    private BundleContext fContext;
    /**
     * Kept apart from its registration so getDataclassStatistics can call it directly rather than
     * through an event.
     */
    private SyncHandler fSyncHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Hashtable properties = new Hashtable();
        // When ANDROID_ID is null, the build serial is put under device_id instead.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        properties.put("device_id", deviceId == null ? Build.SERIAL : deviceId);
        properties.put(SyncplatformSystemInfo.SYNCPLATFORM_DEVICE_MODEL, Build.MODEL);
        try {
            // The app's own versionCode, as text, is the software version. A failed lookup is
            // turned into an IllegalStateException, so the service is not created.
            properties.put(SyncplatformSystemInfo.SYNCPLATFORM_DEVICE_SOFTWARE_VERSION,
                    String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The properties are given to the context before anything is registered, so every handler
        // started below can read them, as AccountHandler reads device_id.
        fContext = new BundleContext(properties);
        // The service itself is registered as the Context, which AbstractAMHandler.context() looks
        // up for resolvers, system services and preferences.
        fContext.registerService(Context.class.getName(), this, null);
        fContext.registerService(LogService.class.getName(), new LogService(), null);
        ConfigurationService configuration = new ConfigurationService();
        AndroidHttpTransport transport = new AndroidHttpTransport();
        fSyncHandler = new SyncHandler();
        try {
            // Configuration and transport are started before they are registered, and the handlers
            // are registered last, after every service they look up.
            configuration.start(fContext);
            transport.start(fContext);
            fContext.registerService(Configuration.class.getName(), configuration, null);
            fContext.registerService(Transport.class.getName(), transport, null);
            fContext.registerService(SettingsStorage.class.getName(), new SnapshotStorage(this), null);
            // The contacts database takes the configuration's codec factory and device id, so
            // configuration must already be started here.
            fContext.registerService(DatabaseFactory.class.getName(),
                    new ContactsDatabase(this, configuration.getContentCodecFactory(), configuration.getDeviceId()), null);
            fContext.registerService(AlarmManager.class.getName(), new AlarmManager(this), null);
            // AccountHandler takes all nine of its topics. DataclassConfigHandler gets the
            // dataclass-settings action and the two schedule-rule events that AccountHandler
            // forwards to it.
            register(new AccountHandler(), AccountHandler.TOPICS);
            register(new DataclassConfigHandler(), Actions.ACTION_APPLY_DATACLASS_SETTINGS,
                    DataclassConfigHandler.EVENT_STORE_SCHEDULE_RULE, DataclassConfigHandler.EVENT_RESTORE_SCHEDULE_RULE);
            register(fSyncHandler, Actions.ACTION_SYNCHRONIZE);
            // Its topic is the prefix of all action events followed by a wildcard, rather than a
            // single action.
            register(new AndroidHttpTransportDestructor(), Actions.ALL_ACTION_EVENTS + "*");
        } catch (Exception e) {
            // Any failure while starting services or handlers aborts creation; nothing started so
            // far is stopped.
            throw new IllegalStateException("sync platform failed to start", e);
        }
    }

    /**
     * Starts the handler on fContext before registering it, so the handler has its context before
     * any event can reach it. The topics array is stored under EVENT_TOPICS.
     */
    private void register(AbstractHandler handler, String... topics) throws Exception {
        handler.start(fContext);
        Hashtable properties = new Hashtable();
        properties.put(BundleContext.EVENT_TOPICS, topics);
        fContext.registerService(EventHandler.class.getName(), handler, properties);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return fBinder;
    }

    private final ISyncManager.Stub fBinder = new ISyncManager.Stub() {
        public String[] getDataclassStatistics(boolean fetchServerStatistics) {
            try {
                // Answered directly by SyncHandler instead of through an event; any exception
                // reaches the remote caller as null rather than as an error.
                return fSyncHandler.statistics();
            } catch (Exception e) {
                return null;
            }
        }

        public String doGeneratePIN() {
            // Four decimal digits with leading zeros: a random value of 123456 gives "3456", and
            // 42 gives "0042".
            return String.format(Locale.US, "%04d", LangUtils.nextRandom() % 10000);
        }

        public IOperation doCheckAccount(Map parameters) {
            // Each of these calls only builds the Operation; nothing runs until the caller invokes
            // start on it.
            return new Operation(Actions.ACTION_CHECK_ACCOUNT, parameters);
        }

        public IOperation doProvision(Map parameters) {
            return new Operation(Actions.ACTION_PROVISION, parameters);
        }

        public IOperation doRequestPin(Map parameters) {
            return new Operation(Actions.ACTION_REQUEST_PIN, parameters);
        }

        public IOperation doChangePin(Map parameters) {
            return new Operation(Actions.ACTION_CHANGE_PIN, parameters);
        }

        public IOperation doCheckUpdates(Map parameters) {
            return new Operation(Actions.ACTION_CHECK_FOR_UPDATE, parameters);
        }

        public IOperation doUpdateApp(Map parameters) {
            return new Operation(Actions.ACTION_UPDATE, parameters);
        }

        public IOperation doResetApp(Map parameters) {
            return new Operation(Actions.ACTION_RESET, parameters);
        }

        public IOperation doApplySettings(Map parameters) {
            return new Operation(Actions.ACTION_APPLY_SETTINGS, parameters);
        }

        public IOperation doUndoSettings(Map parameters) {
            return new Operation(Actions.ACTION_UNDO_SETTINGS, parameters);
        }

        public IOperation doSynchronize(Map parameters, ISyncProgressListener listener) {
            Operation operation = new Operation(Actions.ACTION_SYNCHRONIZE, parameters);
            // The listener is added to the event's properties after the copy in the constructor,
            // so SyncHandler finds it under PARAM_SYNC_PROGRESS_LISTENER even though it was never
            // in the caller's map.
            operation.fEvent.getProperties().put(Actions.PARAM_SYNC_PROGRESS_LISTENER, listener);
            return operation;
        }
    };

    /** An event of one topic, delivered on its own thread by start and awaited by join. */
    private class Operation extends IOperation.Stub {
        /**
         * Package-visible so doSynchronize can add the listener to its properties.
         */
        final Event fEvent;
        private Thread fThread;

        Operation(String topic, Map parameters) {
            Hashtable properties = new Hashtable();
            if (parameters != null) {
                for (Object entry : parameters.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    // Hashtable refuses null values, so keys given with null are left out of the
                    // event. A null map gives an event with no properties.
                    if (e.getValue() != null) {
                        properties.put(e.getKey(), e.getValue());
                    }
                }
            }
            fEvent = new Event(topic, properties);
        }

        public synchronized void start() {
            // Each call sends the event on a new thread named after the topic. join waits on the
            // thread from the latest call, so start must have been called before join.
            fThread = new Thread(new Runnable() {
                public void run() {
                    fContext.sendEvent(fEvent);
                }
            }, fEvent.getTopic());
            fThread.start();
        }

        @SuppressWarnings("unchecked")
        public OperationResult join() {
            boolean interrupted = false;
            // Loops because an interrupt ends Thread.join early: the event is then cancelled and
            // the wait resumes until delivery has really ended.
            while (fThread.isAlive()) {
                try {
                    fThread.join();
                } catch (InterruptedException e) {
                    // the caller gave up: the operation is cancelled and its end awaited
                    fEvent.cancel();
                    interrupted = true;
                }
            }
            // The interrupt that was caught is set again on the calling thread once the result is
            // ready.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            EventResult result = fEvent.getResult();
            // Read only after the sending thread has ended, so the handlers' writes are complete.
            // The extras are copied into a HashMap for the caller.
            return new OperationResult(result.getOperationResult(), result.getData(), new HashMap<String, Object>(result.getExtras()));
        }

        public void cancel() {
            // Only marks the event. Handlers see the mark through isCancelled, as SyncHandler
            // checks between steps, and the sending thread runs until they return.
            fEvent.cancel();
        }
    }
}
