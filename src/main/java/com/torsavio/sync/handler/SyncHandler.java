/*
 * Runs one contacts sync per ACTION_SYNCHRONIZE event. It compares the device's contacts with the
 * snapshot kept in the configuration's settings, sends additions, changes and deletions in one
 * request through exchange, and writes the server's items back. The snapshot is updated only after
 * a reply arrives, so a failed or cancelled exchange leaves the same items pending for next time.
 * The outcome goes into the platform preferences, which statistics reads, and
 * ACTION_SYNCHRONIZE_COMPLETE follows every event.
 */
package com.torsavio.sync.handler;

import com.torsavio.android.sync.glue.database.AndroidDataSnapshot;
import com.torsavio.android.sync.glue.database.AndroidDatabaseItem;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.sync.action.Actions;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.database.DatabaseFactory;
import com.torsavio.syncml.sdk.database.DatabaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Synchronizes the contacts with the server at the setting sync.url: the contacts that are new or
 * changed since the last sync (all of them on a full sync) and those deleted go up, the server's
 * contacts that the device lacks come back and are written, and the snapshot and the figures of
 * statistics() are updated.
 */
public class SyncHandler extends AbstractAMHandler {
    static final String CONTACTS = "contacts";

    public SyncHandler() {
        super(Actions.ACTION_SYNCHRONIZE_COMPLETE);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws Exception {
        // Set by doSynchronize; it is called for each item sent and received.
        ISyncProgressListener listener = (ISyncProgressListener) event.getPropertyByName(Actions.PARAM_SYNC_PROGRESS_LISTENER);
        Configuration configuration = configuration();
        AndroidDataSnapshot snapshot = new AndroidDataSnapshot(configuration.getSettings());
        DatabaseFactory database = configuration.getDatabaseFactory();
        // Only a Boolean TRUE forces a full sync; the text "true" does not.
        boolean full = Boolean.TRUE.equals(event.getPropertyByName(Actions.PARAM_FORCED_SYNC));

        Vector<DatabaseItem> items = database.getItems(CONTACTS);
        // Ids in the snapshot with no contact left on the device are the deletions.
        List<String> deleted = Collections.list(snapshot.missing(items.elements()));
        List<DatabaseItem> sent = new ArrayList<DatabaseItem>();
        Hashtable request = new Hashtable();
        putIfSet(request, Actions.PARAM_PIN, event.getPropertyByName(Actions.PARAM_PIN));
        for (int i = 0; i < items.size(); i++) {
            AndroidDatabaseItem item = (AndroidDatabaseItem) items.get(i);
            // Every contact id goes up as have.i, and the sent ones are numbered separately. With
            // three contacts of which only the second changed, the request holds have.0 to have.2
            // and add.0.key with the second contact's id.
            request.put("have." + i, item.getId());
            if (full || snapshot.changed(item)) {
                request.put("add." + sent.size() + ".key", item.getId());
                request.put("add." + sent.size() + ".data", item.getContent());
                sent.add(item);
                listener.sendingItem(CONTACTS);
            }
        }
        for (int i = 0; i < deleted.size(); i++) {
            request.put("del." + i, deleted.get(i));
        }
        // A cancel before the exchange sends nothing, and finish then records status "2".
        Hashtable reply = event.isCancelled() ? null
                : exchange(event, Settings.SettingsTable.getSetting(context().getContentResolver(), "sync.url"), request);
        if (reply == null) {
            finish(event, null);
            return;
        }
        // A password in the reply replaces the stored one for later requests.
        if (reply.containsKey(AUTH_PASSWORD)) {
            fPreferences.putString(AUTH_PASSWORD, (String) reply.get(AUTH_PASSWORD));
        }
        for (DatabaseItem item : sent) {
            snapshot.update(item);
        }
        for (String id : deleted) {
            snapshot.delete(id);
        }
        // The reply must carry "items" as a number. Entries item.i.key and item.i.data below that
        // count are added to the database, and each new item goes into the snapshot so it is not
        // sent back next time.
        int count = Integer.parseInt((String) reply.get("items"));
        listener.receivedChangesEstimation(CONTACTS, count);
        // A cancel stops receiving between items. Items already written stay, and finish records
        // status "2" without the server total.
        for (int i = 0; i < count && !event.isCancelled(); i++) {
            snapshot.update(database.addItem(CONTACTS, (String) reply.get("item." + i + ".key"), (String) reply.get("item." + i + ".data")));
            listener.receivingItem(CONTACTS);
        }
        finish(event, (String) reply.get("total"));
    }

    /** Records the outcome, status "0" done, "2" cancelled (result 2) or "3" failed, and the server's item count. */
    private void finish(Event event, String serverItems) {
        String status = "0";
        // Cancellation wins over a reply: even after a successful exchange the status is "2" and
        // the result is 2.
        if (event.isCancelled()) {
            event.getResult().setOperationResult(2, null);
            status = "2";
        } else if (serverItems == null) {
            // A null total without a cancel records status "3"; after a failed exchange the result
            // is already 3. The stored server count is kept from the last good sync.
            status = "3";
        } else {
            fPreferences.putString("serverItems", serverItems);
        }
        // The time is stored for every outcome.
        fPreferences.putString("lastSync", String.valueOf(System.currentTimeMillis()));
        fPreferences.putString("lastStatus", status);
    }

    /**
     * [0] last sync time in ms, [1] its status "0" to "3", [2] items on the server, [3] items
     * still to send, [4] contacts on the device.
     */
    public String[] statistics() throws Exception {
        AndroidDataSnapshot snapshot = new AndroidDataSnapshot(configuration().getSettings());
        Vector<DatabaseItem> items = configuration().getDatabaseFactory().getItems(CONTACTS);
        // Pending counts the deletions plus the contacts that are new or changed since the
        // snapshot, the same sets an unforced sync would send.
        int pending = Collections.list(snapshot.missing(items.elements())).size();
        for (DatabaseItem item : items) {
            pending += snapshot.changed(item) ? 1 : 0;
        }
        return new String[] { fPreferences.getString("lastSync"), fPreferences.getString("lastStatus"),
                fPreferences.getString("serverItems"), String.valueOf(pending), String.valueOf(items.size()) };
    }
}
