/*
 * Checks the app's first launch from start to finish. A phone contact is added and firstRun walks
 * the launcher, main screen and agreement. The test then reads the result from the BackupServer
 * account, AccountManager, the main screen's fields and the scheduled alarm. The second test makes
 * the server require a newer version and checks that the agreement hands over to the update screen
 * without creating an account.
 */
package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.Eula;
import com.torsavio.android.sync.baclient.activity.SoftwareUpdateActivity;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.sprimebaclient.R;
import com.torsavio.standin.BackupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends HostTestCase {

    @Test
    public void newAccountIsCreatedWithTheShownPinAndTheContactsBackedUp() throws Exception {
        addPhoneContact("Ann Lee", "5550001");
        ActivityController<BAMain> main = firstRun();

        // The PIN is the digits firstRun kept from the agreement's text; any 4 to 8 digits pass,
        // and the PIN itself is the failure message.
        assertTrue(pin, pin.matches("\\d{4,8}"));
        BackupServer.Account account = server.account(MDN);
        assertEquals(pin, account.pin);
        assertTrue(account.allowPinRequest);
        assertEquals(1, account.contacts.size());
        // Only the single uploaded entry is checked, by whether its text holds the contact's
        // formatted-name line.
        assertTrue(account.contacts.values().iterator().next().contains("FN:Ann Lee"));
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        assertEquals(pin, text(main.get(), R.id.baMainNewPINValueTV));
        // the main screen's status
        assertEquals("Total: 1, Pending: 0", text(main.get(), R.id.baMainContactsValueTV));
        assertTrue(text(main.get(), R.id.baMainRecentUpdateValueTV).endsWith("Succeeded"));
        assertEquals("Every late night", text(main.get(), R.id.baMainNextUpdateValueTV));
        // the row's rule is in force: on the server and as the alarm
        String rule = Dataclasses.DataclassSettings.getByDataclassName(app.getContentResolver(), "contacts").getSyncScheduleRule();
        // The rule is read from the contacts settings row rather than written out, so the test
        // holds for whatever rule that row carries.
        assertEquals(rule, account.schedule);
        assertAlarmAt(rule);
    }

    @Test
    public void mandatoryUpdateIsShownInsteadOfTheAgreement() throws Exception {
        // Minimum and latest are raised together; the test then expects the mandatory-update text,
        // not an optional offer.
        server.latestVersion = 2;
        server.minimumVersion = 2;
        BAMain main = next(Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get(), BAMain.class).get();
        Eula eula = next(main, Eula.class).get();

        SoftwareUpdateActivity update = next(eula, SoftwareUpdateActivity.class).get();
        assertEquals(app.getString(R.string.mandatory_update), text(update, R.id.TextView01));
        // The agreement closes in favour of the update screen, and no account reaches the server,
        // so provisioning never starts.
        assertTrue(eula.isFinishing());
        assertNull(server.account(MDN));
    }
}
