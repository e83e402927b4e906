/*
 * Handles the account topics registered for it in SyncManagerService. The first six topics are
 * server requests whose operation number is the topic's position plus one; takeReply turns their
 * replies into the result. Reset, apply and undo work on local state, or forward an event to the
 * DataclassConfigHandler topics through forward. A successful provisioning stores the credentials,
 * sets app.state to "1" and then brings the sync schedule rule in line with the server.
 */
package com.torsavio.sync.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.sync.action.Actions;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The account operations, the first six of TOPICS, each an AM request numbered by its place
 * there, and the local ones: reset, and applying or undoing settings through
 * DataclassConfigHandler.
 */
public class AccountHandler extends AbstractAMHandler {
    /**
     * The order fixes the operation numbers sent to the server: check account 1, provision 2,
     * request PIN 3, change PIN 4, check for update 5, update 6. Moving an entry changes what the
     * server is asked to do.
     */
    public static final String[] TOPICS = { Actions.ACTION_CHECK_ACCOUNT, Actions.ACTION_PROVISION,
            Actions.ACTION_REQUEST_PIN, Actions.ACTION_CHANGE_PIN, Actions.ACTION_CHECK_FOR_UPDATE,
            Actions.ACTION_UPDATE, Actions.ACTION_RESET, Actions.ACTION_APPLY_SETTINGS, Actions.ACTION_UNDO_SETTINGS };
    private static final String PROVIDER_URI = "PROVIDER_URI";

    public AccountHandler() {
        // No completion topic, so nothing is announced after these events.
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws Exception {
        String topic = event.getTopic();
        ContentResolver resolver = context().getContentResolver();
        if (Actions.ACTION_RESET.equals(topic)) {
            // Reset empties the stored credentials and sync figures and the configuration's
            // settings, then sets app.state to "0".
            fPreferences.clear();
            configuration().getSettings().clear();
            setAppState(resolver, "0");
        } else if (Actions.ACTION_APPLY_SETTINGS.equals(topic)) {
            // A missing PROVIDER_URI becomes the text "null", which fails the prefix test below
            // and so takes the branch that marks settings clean.
            Uri uri = Uri.parse(String.valueOf(event.getPropertyByName(PROVIDER_URI)));
            if (uri.toString().startsWith(Dataclasses.DataclassSettings.CONTENT_URI.toString())) {
                Cursor row = resolver.query(uri, new String[] { Dataclasses.DataclassSettings.SYNC_SCHEDULE_RULE }, null, null, null);
                Hashtable properties = new Hashtable();
                // The rule is passed on only when the row exists and holds one; otherwise the
                // forwarded event gets no rule property.
                if (row.moveToFirst() && row.getString(0) != null) {
                    properties.put(Actions.PARAM_SYNC_SCHEDULE_RULE, row.getString(0));
                }
                row.close();
                forward(event, Actions.ACTION_APPLY_DATACLASS_SETTINGS, properties);
            } else {
                ContentValues clean = new ContentValues();
                clean.put("dirty", "0");
                // Settings that are not dataclass rows are applied by marking every dirty row of
                // the settings table clean.
                resolver.update(Settings.SettingsTable.CONTENT_URI, clean, "dirty=?", new String[] { "1" });
            }
        } else if (Actions.ACTION_UNDO_SETTINGS.equals(topic)) {
            restoreScheduleRule(event, resolver);
        } else {
            // Only the six server topics reach this branch, so the operation number is 1 to 6. A
            // null reply means exchange has already set the failed result.
            Hashtable reply = runAMOperationForResult(event, Arrays.asList(TOPICS).indexOf(topic) + 1);
            if (reply != null) {
                takeReply(event, topic, reply, resolver);
            }
        }
    }

    private void takeReply(Event event, String topic, Hashtable reply, ContentResolver resolver) {
        if (Actions.ACTION_CHECK_ACCOUNT.equals(topic)) {
            // Boolean.valueOf is true only for "true", in any letter case; a missing "exists"
            // gives false.
            event.getResult().setOperationResult(0, Boolean.valueOf((String) reply.get("exists")));
        } else if (Actions.ACTION_REQUEST_PIN.equals(topic)) {
            event.getResult().setOperationResult(0, reply.get("PIN"));
        } else if (Actions.ACTION_UPDATE.equals(topic)) {
            // The update's result is the URL from the reply's failure.updUrl entry.
            event.getResult().setOperationResult(0, reply.get("failure.updUrl"));
        } else if (Actions.ACTION_PROVISION.equals(topic)) {
            Hashtable account = new Hashtable();
            // Hashtable refuses null values, so a reply missing either credential throws here,
            // before anything is stored, and the event ends with code 11.
            account.put(USER_NAME, reply.get(USER_NAME));
            account.put(AUTH_PASSWORD, reply.get(AUTH_PASSWORD));
            account.put("device_id", fContext.getProperty("device_id"));
            fPreferences.putString(USER_NAME, (String) reply.get(USER_NAME));
            fPreferences.putString(AUTH_PASSWORD, (String) reply.get(AUTH_PASSWORD));
            setAppState(resolver, "1");
            // The account table reaches the caller in the extras under results_0.
            event.getResult().getExtras().put("results_0", account);
            takeScheduleRule(event, resolver);
        }
    }

    /**
     * After provisioning: a new account stores the contacts row's rule on the server, a restored
     * one takes the server's rule; either sets the alarm. The provisioning's own result stands.
     */
    private void takeScheduleRule(Event event, ContentResolver resolver) {
        // A throwaway event collects the schedule step's result, so a failure there leaves the
        // provisioning result unchanged.
        Event schedule = new Event(null, null);
        // The presence of PARAM_ALLOW_PIN_REQUEST, whatever its value, chooses the new-account
        // path.
        if (event.getPropertyByName(Actions.PARAM_ALLOW_PIN_REQUEST) != null) {
            Hashtable properties = new Hashtable();
            // A contacts row without a rule sends the store event no rule property.
            putIfSet(properties, Actions.PARAM_SYNC_SCHEDULE_RULE,
                    Dataclasses.DataclassSettings.getByDataclassName(resolver, "contacts").getSyncScheduleRule());
            forward(schedule, DataclassConfigHandler.EVENT_STORE_SCHEDULE_RULE, properties);
        } else {
            restoreScheduleRule(schedule, resolver);
        }
    }

    /** Takes the server's schedule rule into the contacts row; the event gets the outcome. */
    private void restoreScheduleRule(Event event, ContentResolver resolver) {
        if (forward(event, DataclassConfigHandler.EVENT_RESTORE_SCHEDULE_RULE, new Hashtable())) {
            Dataclasses.DataclassSettings contacts = Dataclasses.DataclassSettings.getByDataclassName(resolver, "contacts");
            // The rule is read from the "scheduleRule" preference only after the restore event
            // succeeded; on failure the contacts row is left as it was.
            contacts.setSyncScheduleRule(fPreferences.getString("scheduleRule"));
            contacts.store(resolver);
        }
    }

    /** Runs the event of another topic with these properties and takes its result; true on success. */
    private boolean forward(Event event, String topic, Hashtable properties) {
        Event forwarded = new Event(topic, properties);
        fContext.sendEvent(forwarded);
        // Result code, data and extras are taken from the forwarded event once sendEvent returns.
        // Extras are merged, so keys of the same name are overwritten.
        event.getResult().setOperationResult(forwarded.getResult().getOperationResult(), forwarded.getResult().getData());
        event.getResult().getExtras().putAll(forwarded.getResult().getExtras());
        return forwarded.getResult().getOperationResult() == 0;
    }

    private static void setAppState(ContentResolver resolver, String state) {
        ContentValues values = new ContentValues();
        values.put("value", state);
        Settings.SettingsTable.updateSettingByName(resolver, "app.state", values);
    }
}
