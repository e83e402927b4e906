/*
 * Base class for the Robolectric tests. Before each test, setUpHost prepares the device, binds
 * both sync services and starts a BackupServer, and tearDownHost stops it afterwards. The static
 * helpers drive the app as the platform would, by repeatedly idling the main looper. waitFor is
 * the polling loop that next, returnResult, alert and inBackground build on. firstRun chains these
 * through the launcher, main screen and agreement, and leaves the shown PIN in pin for later
 * steps. Subclasses share app, server, baService and pin, which are set up afresh for every test.
 */
package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.Eula;
import com.torsavio.android.sync.baclient.service.BASyncManagerService;
import com.torsavio.android.sync.sprimebaclient.R;
import com.torsavio.android.sync.rpc.SyncManagerService;
import com.torsavio.standin.BackupServer;
import com.torsavio.standin.ContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Does the host's part for the tests, as Android would: a supported device model, a phone number
 * and mobile data, the contacts provider stand-in, the services bound, the backup server stand-in
 * started; it starts activities that the app asks for and hands their results back.
 */
public abstract class HostTestCase {
    /**
     * Given to the telephony shadow as the line number, and used by tests as the key for the
     * account on the server.
     */
    protected static final String MDN = "5551230001";
    protected Application app;
    protected BackupServer server;
    /**
     * Kept so tests can call the service directly; bindService hands the app this same instance's
     * binder.
     */
    protected BASyncManagerService baService;
    /** The PIN that firstRun took. */
    protected String pin;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app checks the model at start; LaunchTest changes it to see the refusal.
        ShadowBuild.setModel("DROIDX");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(MDN);
        shadowOf(telephony).setDataState(TelephonyManager.DATA_CONNECTED);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Started on the fixed default port and stopped in tearDownHost, so the port is free again
        // for the next test.
        server = new BackupServer().start(BackupServer.DEFAULT_PORT);
        ShadowApplication host = shadowOf(app);
        // The platform service is bound through an action limited to this package; the shadow
        // answers that exact intent with the binder of a newly created SyncManagerService.
        Intent platform = new Intent("com.torsavio.android.sync.rpc.ISyncManager").setPackage(app.getPackageName());
        host.setComponentNameAndServiceForBindServiceForIntent(platform, new ComponentName(app, SyncManagerService.class),
                Robolectric.buildService(SyncManagerService.class).create().get().onBind(platform));
        // Registered for the explicit intent, so the app's bind and the tests' direct calls reach
        // one BASyncManagerService.
        baService = Robolectric.buildService(BASyncManagerService.class).create().get();
        Intent ba = new Intent(app, BASyncManagerService.class);
        host.setComponentNameAndServiceForBindServiceForIntent(ba, new ComponentName(app, BASyncManagerService.class),
                baService.onBind(ba));
    }

    @After
    public void tearDownHost() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                // On timeout, the messages of any showing alerts go into the error, so a dialog
                // that blocked the flow shows up in the failure.
                StringBuilder shown = new StringBuilder("timed out; dialogs:");
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof AlertDialog && dialog.isShowing()) {
                        shown.append(" [").append(shadowOf((AlertDialog) dialog).getMessage()).append(']');
                    }
                }
                throw new AssertionError(shown);
            }
            // Idling runs what background work has posted to the main thread; the short sleep
            // gives other threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after success, so work posted in the same round as the condition also runs
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the activity that the given one asked for. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // the next call sees the following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent's text when a different activity was started.
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(type.getName()));
        // Built from the started intent, so its action and extras reach the new activity as in a
        // real launch.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished activity's result back to the one that started it. */
    protected static void returnResult(ActivityController<? extends Activity> to, Activity finished) throws Exception {
        waitFor(finished::isFinishing);
        // Paused before the result and resumed after, the order in which Android delivers
        // onActivityResult.
        to.pause();
        // The result is matched to its request through the finished activity's own starting
        // intent.
        Intent started = finished.getIntent();
        shadowOf(to.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        to.resume();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A click on a disabled view would do nothing without any error, so the test fails here
        // instead.
        assertTrue("not enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The showing alert whose message or title holds the text, once there is one. */
    protected static AlertDialog alert(String text) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && (String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)
                                || String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).contains(text))) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, takes the agreement with the PIN it shows, and returns the main screen. */
    protected ActivityController<BAMain> firstRun() throws Exception {
        Activity launcher = Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get();
        ActivityController<BAMain> main = next(launcher, BAMain.class);
        Eula eula = next(main.get(), Eula.class).get();
        // The PIN label is shown only after it is filled in, so the text is read only once it is
        // visible.
        waitFor(() -> eula.findViewById(R.id.eulaAutoPINTextTV).getVisibility() == View.VISIBLE);
        // Every non-digit is removed, so "PIN: 1234" gives 1234.
        pin = text(eula, R.id.eulaAutoPINTextTV).replaceAll("\\D", "");
        click(eula, R.id.panelRightButton);
        returnResult(main, eula);
        // After the result the main screen fills in its status; a non-empty contacts value is
        // taken as the end of the first run.
        waitFor(() -> main.get().findViewById(R.id.baMainContactsValueTV) != null
                && !text(main.get(), R.id.baMainContactsValueTV).isEmpty());
        return main;
    }

    /** The schedule alarm is set at the rule's HHMM, every day. */
    protected void assertAlarmAt(String rule) {
        // Only the next scheduled alarm is read, so the schedule alarm must be the earliest one
        // set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The rule's text from index 3 is compared with the alarm's local hour and minute; for "D1
        // 2015" that is "2015" against 20:15.
        assertEquals(rule.substring(3), String.format("%02d%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    /** Runs the call off the main thread, as the app's tasks do, and returns its result. */
    protected static <T> T inBackground(Callable<T> call) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<T>(call);
        // Runs on a plain thread while waitFor keeps idling the main looper, so anything the call
        // posts to the main thread still runs instead of blocking it.
        new Thread(task).start();
        waitFor(task::isDone);
        // get rethrows any failure of the call wrapped in an ExecutionException.
        return task.get();
    }

    /** A contact in the phone's own contacts, with no account. */
    protected Uri addPhoneContact(String name, String phone) {
        ContentValues values = new ContentValues();
        // A null account name puts the contact in the phone's own store, apart from any synced
        // account.
        values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        Uri raw = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The provider returns the new row's id as the last path segment.
        long id = Long.parseLong(raw.getLastPathSegment());
        // One data row for the name and one for the phone, each typed by MIME type with its value
        // in DATA1.
        for (String[] row : new String[][] { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
                { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone } }) {
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, row[0]);
            values.put(ContactsContract.Data.DATA1, row[1]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return raw;
    }
}
