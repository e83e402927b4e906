package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.SoftwareUpdateActivity;
import com.torsavio.android.sync.sprimebaclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sync Now and Cancel, with the update check first and the errors the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class SyncNowTest extends HostTestCase {

    private void syncNow(BAMain main) {
        assertEquals("Sync Now", text(main, R.id.panelCenterButton));
        click(main, R.id.panelCenterButton);
    }

    @Test
    public void syncNowSendsNewAndDeletedContacts() throws Exception {
        // Ann is added before first run and deleted afterwards, while an empty raw contact is
        // inserted into the app's account. The server must end up holding only the inserted
        // contact, whose key ends "-2".
        android.net.Uri ann = addPhoneContact("Ann Lee", "5550001");
        BAMain main = firstRun().get();
        ContentValues cy = new ContentValues();
        cy.put(ContactsContract.RawContacts.ACCOUNT_NAME, app.getString(R.string.account_name));
        cy.put(ContactsContract.RawContacts.ACCOUNT_TYPE, app.getString(R.string.account_type));
        app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, cy);
        app.getContentResolver().delete(ann, null, null);

        syncNow(main);
        waitFor(() -> text(main, R.id.panelCenterButton).equals("Exit"));

        assertEquals(1, server.account(MDN).contacts.size());
        assertTrue(server.account(MDN).contacts.keySet().iterator().next().endsWith("-2"));
        assertEquals("Total: 1, Pending: 0", text(main, R.id.baMainContactsValueTV));
    }

    @Test
    public void syncErrorsAreShownByCode() throws Exception {
        BAMain main = firstRun().get();
        server.busySeconds = 90;
        syncNow(main);
        // A 90-second busy period is shown rounded up to whole minutes: 1.5 minutes reads "2
        // min(s)".
        press(alert("29: " + app.getString(R.string.EMSG_SERVER_UNAVAILABLE) + " 2 min(s)"), AlertDialog.BUTTON_POSITIVE);

        // With the server stopped, the next sync fails with communication error 5, and the
        // last-update line ends in "Failed".
        server.stop();
        waitFor(() -> text(main, R.id.panelCenterButton).equals("Sync Now"));
        syncNow(main);
        press(alert("5: " + app.getString(R.string.EMSG_COMM_ERROR)), AlertDialog.BUTTON_POSITIVE);

        waitFor(() -> text(main, R.id.panelCenterButton).equals("Sync Now"));
        assertTrue(text(main, R.id.baMainRecentUpdateValueTV).endsWith("Failed"));
        // Turning off automatic contact sync for the app's account gives error 30.
        ContentResolver.setSyncAutomatically(new Account(app.getString(R.string.account_name),
                app.getString(R.string.account_type)), ContactsContract.AUTHORITY, false);
        syncNow(main);
        press(alert("30: " + app.getString(R.string.EMSG_CONTACT_SYNC_DISABLED)), AlertDialog.BUTTON_POSITIVE);

        waitFor(() -> text(main, R.id.panelCenterButton).equals("Sync Now"));
        // With BA_IS_SYNC_ENABLED false, the screen shows the unable-to-sync alert, which carries
        // no code.
        app.getSharedPreferences("BA_APP_PREFERENCES", 0).edit().putBoolean("BA_IS_SYNC_ENABLED", false).commit();
        syncNow(main);
        alert(app.getString(R.string.unableToSync));
    }

    @Test
    public void optionalUpdateIsOfferedAndTheSyncStillRuns() throws Exception {
        BAMain main = firstRun().get();
        server.latestVersion = 2;
        addPhoneContact("Ann Lee", "5550001");
        syncNow(main);

        SoftwareUpdateActivity update = next(main, SoftwareUpdateActivity.class).get();
        assertEquals(app.getString(R.string.optional_update), text(update, R.id.TextView01));
        // The sync still runs to "Exit" while the optional-update screen is open. Its right button
        // then opens the server's update URL with ACTION_VIEW.
        waitFor(() -> text(main, R.id.panelCenterButton).equals("Exit"));
        click(update, R.id.panelRightButton);
        Intent opened = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.updateUrl, opened.getDataString());
    }

    @Test
    public void mandatoryUpdateStopsTheSyncAndClosesTheAppWhenNotTaken() throws Exception {
        ActivityController<BAMain> main = firstRun();
        server.latestVersion = 2;
        // A minimum version above the current one makes the update mandatory. Declining it with
        // the left button finishes the main screen before any contact is uploaded.
        server.minimumVersion = 2;
        syncNow(main.get());

        ActivityController<SoftwareUpdateActivity> update = next(main.get(), SoftwareUpdateActivity.class);
        assertEquals(app.getString(R.string.mandatory_update), text(update.get(), R.id.TextView01));
        click(update.get(), R.id.panelLeftButton);
        returnResult(main, update.get());
        assertTrue(main.get().isFinishing());
        assertEquals(0, server.account(MDN).contacts.size());
    }

    @Test
    public void cancelStopsTheSync() throws Exception {
        addPhoneContact("Ann Lee", "5550001");
        BAMain main = firstRun().get();
        // Slowing each server reply by two seconds keeps the sync in its sending phase long enough
        // for Cancel to be clicked.
        server.delayMillis = 2000;
        syncNow(main);
        waitFor(() -> text(main, R.id.baMainNowSyncingTV).startsWith("Sending"));
        click(main, R.id.panelCenterButton);

        // After Cancel, the last update reads "Pending", the button reverts to "Sync Now", and the
        // recorded status becomes "2".
        assertTrue(text(main, R.id.baMainRecentUpdateValueTV).endsWith("Pending"));
        assertEquals("Sync Now", text(main, R.id.panelCenterButton));
        waitFor(() -> "2".equals(baService.getMostRecentSyncOpStatus(false)[1]));
    }
}
