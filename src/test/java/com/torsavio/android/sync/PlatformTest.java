/*
 * Exercises parts below the UI. AndroidHttpTransport is run against a local HTTP server that
 * answers by path. BASyncManagerService is tested on its handling of the contacts schedule rule
 * and on its pending-change counts. Service calls go through inBackground, so they run off the
 * main thread while the main looper keeps running. provision must come first in the service tests:
 * it creates the server account with a fixed PIN and the matching Android account that the later
 * calls rely on.
 */
package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.sun.net.httpserver.HttpServer;
import com.torsavio.android.sync.glue.transport.AndroidHttpTransport;
import com.torsavio.android.sync.glue.utils.Utils;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.sprimebaclient.R;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/** The transport's status handling, the dataclass rule's handler and the data snapshot. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends HostTestCase {

    /**
     * Sends one byte and returns the TransportException the exchange raises; close runs either
     * way, and a call that raises nothing fails the test.
     */
    private Exception exchange(Transport transport, String url) throws Exception {
        try {
            transport.prepare(new ConnectionInfo(url, "text/plain")).write('x');
            transport.exchange();
        } catch (TransportException e) {
            return e;
        } finally {
            transport.close();
        }
        fail("no exception from " + url);
        return null;
    }

    @Test
    public void transportReportsRedirectsRefusalsAndBusyWithTheirHeaders() throws Exception {
        String retryAfter = "Tue, 15 Dec 2099 08:49:37 GMT";
        // Port 0 lets the system pick a free port, which is read back into base.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Status by path: the root and /forbidden get 403, /busy gets 503, anything else 302.
            // Only /moved carries a Location, so /nowhere is a redirect without one.
            int status = path.equals("/forbidden") || path.equals("/") ? 403 : path.equals("/busy") ? 503 : 302;
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", base + "/new");
            } else if (path.equals("/busy")) {
                exchange.getResponseHeaders().set("Retry-After", retryAfter);
            }
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
        try {
            Hashtable properties = new Hashtable();
            BundleContext context = new BundleContext(properties);
            // The transport factory finds the Application through the Context service registered
            // in this context.
            context.registerService(Context.class.getName(), app, null);
            AndroidHttpTransport factory = new AndroidHttpTransport();
            factory.start(context);

            HttpException moved = (HttpException) exchange((Transport) factory.getService(), base + "/moved");
            assertEquals(302, moved.getStatus());
            // Header names are looked up in lower case.
            assertEquals(base + "/new", moved.getHeaders().get("location"));
            // A redirect without a Location still fails, but with a TransportException that is not
            // an HttpException.
            assertFalse(exchange((Transport) factory.getService(), base + "/nowhere") instanceof HttpException);
            assertEquals(403, ((HttpException) exchange((Transport) factory.getService(), base + "/forbidden")).getStatus());
            assertEquals(403, ((HttpException) exchange((Transport) factory.getService(), base)).getStatus());
            HttpException busy = (HttpException) exchange((Transport) factory.getService(), base + "/busy");
            assertEquals(503, busy.getStatus());
            // Retry-After comes back as a Date equal to Utils.parseHttpDate of the header, not as
            // the raw string.
            assertEquals(Utils.parseHttpDate(retryAfter), busy.getHeaders().get("retry-after"));
            assertTrue(busy.getHeaders().get("retry-after") instanceof Date);
        } finally {
            http.stop(0);
        }
    }

    private void provision() throws Exception {
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("PIN", "1357");
        account.put("ALLOW_PIN_REQUEST", Boolean.TRUE);
        inBackground(() -> baService.createAccount(account));
        // The Android account is added directly, with the same PIN as its password, in place of
        // the first run.
        AccountManager.get(app).addAccountExplicitly(new Account(app.getString(R.string.account_name),
                app.getString(R.string.account_type)), "1357", null);
    }

    private Dataclasses.DataclassSettings contacts() {
        return Dataclasses.DataclassSettings.getByDataclassName(app.getContentResolver(), "contacts");
    }

    private void applyRule(String rule) throws Exception {
        Dataclasses.DataclassSettings contacts = contacts();
        // The rule is stored in the row first, because applySettings is given only the row's URI.
        contacts.setSyncScheduleRule(rule);
        contacts.store(app.getContentResolver());
        Map<String, Object> settings = new HashMap<String, Object>();
        // The row is named by its id under the dataclass settings content URI.
        settings.put("PROVIDER_URI", Dataclasses.DataclassSettings.CONTENT_URI + "/" + contacts.getId());
        inBackground(() -> {
            baService.applySettings(settings);
            return null;
        });
    }

    private void undo() throws Exception {
        inBackground(() -> {
            baService.undoSettings(null);
            return null;
        });
    }

    @Test
    public void dataclassRuleIsUploadedOrReplacedAndRestoredFromTheServer() throws Exception {
        provision();
        applyRule("D1 2015");
        assertEquals("D1 2015", server.account(MDN).schedule);
        applyRule("X1 9999");
        // An unusable rule is replaced on the server; the test checks only that the result is a
        // daily rule with a valid hour and minute.
        assertTrue(server.account(MDN).schedule, server.account(MDN).schedule.matches("D1 ([01]\\d|2[0-3])[0-5]\\d"));

        // Changing the server's copy and undoing shows that undo restores from the server: the row
        // and the alarm both follow 19:30.
        server.account(MDN).schedule = "D1 1930";
        undo();
        assertEquals("D1 1930", contacts().getSyncScheduleRule());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // A server schedule of "U" still leaves a daily rule with four digits in the row.
        server.account(MDN).schedule = "U";
        undo();
        assertTrue(contacts().getSyncScheduleRule().matches("D1 \\d{4}"));
    }

    private long addBackupContact(String phone) {
        ContentValues values = new ContentValues();
        // Unlike addPhoneContact, these rows belong to the app's own account.
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, app.getString(R.string.account_name));
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, app.getString(R.string.account_type));
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.DATA1, phone);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    @Test
    public void changedAndDeletedContactsArePendingUntilTheNextSync() throws Exception {
        provision();
        ContentResolver.setSyncAutomatically(new Account(app.getString(R.string.account_name),
                app.getString(R.string.account_type)), ContactsContract.AUTHORITY, true);
        long kept = addBackupContact("5550001");
        long deleted = addBackupContact("5550002");
        inBackground(() -> {
            baService.initiateSyncNow(new HashMap<String, Object>(), null);
            return null;
        });
        assertEquals(2, server.account(MDN).contacts.size());
        // Entries 3 and 4 of the status array are read as counts: 0 after a full sync, and 2 and 1
        // once one contact is edited and one deleted.
        assertEquals("0", baService.getMostRecentSyncOpStatus(false)[3]);

        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.DATA1, "5550009");
        // Edits the kept contact's phone in place, selecting its data rows by raw contact id.
        app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, phone, "raw_contact_id=?",
                new String[] { String.valueOf(kept) });
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[] { String.valueOf(deleted) });
        String[] status = baService.getMostRecentSyncOpStatus(false);
        assertEquals("2", status[3]);
        assertEquals("1", status[4]);

        inBackground(() -> {
            baService.initiateSyncNow(new HashMap<String, Object>(), null);
            return null;
        });
        // The second sync removes the deleted entry from the server and uploads the edited number.
        assertEquals(1, server.account(MDN).contacts.size());
        assertTrue(server.account(MDN).contacts.values().iterator().next().contains("TEL:5550009"));
        assertEquals("0", baService.getMostRecentSyncOpStatus(false)[3]);
    }
}
