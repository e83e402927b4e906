package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.SyncScheduleEnum;
import com.torsavio.android.sync.sprimebaclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The schedule's alarm starts a background update check and sync, with notifications. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledSyncTest extends HostTestCase {

    /** Fires the schedule's alarm and, as Android would, starts the service that its receiver asks for. */
    private void fireAlarm() throws Exception {
        // Cleared so that only service starts caused by this alarm are examined, not ones left
        // over from setup.
        shadowOf(app).clearStartedServices();
        // Depends on a schedule having been set first, which registers the alarm that is sent
        // here.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        Intent[] start = new Intent[1];
        // getNextStartedService consumes recorded starts one at a time, so the loop skips any
        // unrelated start until one carries the receiver action.
        waitFor(() -> {
            start[0] = shadowOf(app).getNextStartedService();
            return start[0] != null && BAConstants.RECEIVER_ACTION.equals(start[0].getAction());
        });
        // Robolectric records started services without running them, so the command is passed to
        // baService directly.
        baService.onStartCommand(start[0], 0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Waits because the notification is posted from background work after the alarm fires.
     */
    private Notification shown(int id) throws Exception {
        waitFor(() -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    @Test
    public void alarmRunsTheUpdateCheckAndTheSync() throws Exception {
        firstRun();
        inBackground(() -> {
            baService.setSyncSchedule(SyncScheduleEnum.EVERY_EVENING);
            return null;
        });
        addPhoneContact("Ann Lee", "5550001");
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, app.getString(R.string.account_name));
        account.put(ContactsContract.RawContacts.ACCOUNT_TYPE, app.getString(R.string.account_type));
        // An update with no selection moves every raw contact, here Ann Lee, into the app's
        // account, so the sync has one contact to upload.
        app.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, account, null, null);
        // A newer version on the server makes the update check post the optional-update
        // notification alongside the sync.
        server.latestVersion = 2;

        fireAlarm();

        waitFor(() -> server.account(MDN).contacts.size() == 1);
        assertEquals(app.getString(R.string.sw_update_optional), shown(R.string.sw_update_optional).tickerText.toString());
        // The started notification is removed when the sync ends; waiting for that ensures the
        // failed-notification check happens after the run.
        waitFor(() -> notifications().getNotification(R.string.sync_operation_started) == null);
        assertNull(notifications().getNotification(R.string.sync_operation_failed));
    }

    @Test
    public void failedScheduledSyncIsNotifiedAndNoneRunsWithoutBackgroundData() throws Exception {
        firstRun();
        inBackground(() -> {
            baService.setSyncSchedule(SyncScheduleEnum.EVERY_MORNING);
            return null;
        });
        // A busy server makes the scheduled sync fail, which must post the failed notification.
        server.busySeconds = 60;
        fireAlarm();
        assertEquals(app.getString(R.string.sync_operation_failed), shown(R.string.sync_operation_failed).tickerText.toString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        server.busySeconds = 0;
        // With background data turned off, the alarm must not start a sync: no started
        // notification appears, and the latest status's second field reads "3".
        android.provider.Settings.Secure.putString(app.getContentResolver(), "background_data", "0");
        fireAlarm();
        assertNull(notifications().getNotification(R.string.sync_operation_started));
        assertEquals("3", baService.getMostRecentSyncOpStatus(false)[1]);
    }
}
