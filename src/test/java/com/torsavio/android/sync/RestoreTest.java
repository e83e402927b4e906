package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.AuthorizePinRetrieval;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.Eula;
import com.torsavio.android.sync.baclient.activity.NewAccount;
import com.torsavio.android.sync.baclient.activity.RestoreAccount;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.sprimebaclient.R;
import com.torsavio.standin.BackupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A phone whose number has an account on the server. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest extends HostTestCase {
    /**
     * A single vCard 2.1 entry with one formatted name and one phone number, with lines ended by
     * CRLF as vCard requires. After a restore it must come back as two data rows, the phone and
     * the name.
     */
    private static final String CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Bob Stone\r\nTEL:5550002\r\nEND:VCARD\r\n";

    /**
     * Set by openRestore and kept so a test can return results to the main screen after the
     * restore finishes.
     */
    private ActivityController<BAMain> main;
    private ActivityController<Eula> eulaController;

    /**
     * The EULA's right panel button is pressed only after the EULA's account-check progress dialog
     * has closed. Pressing it earlier would start from an unchecked state.
     */
    private ActivityController<RestoreAccount> openRestore() throws Exception {
        main = next(Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get(), BAMain.class);
        eulaController = next(main.get(), Eula.class);
        Eula eula = eulaController.get();
        String checking = app.getString(R.string.eulaCheckAccount);
        // The progress dialog is found by its message among all dialogs shown so far. The wait
        // returns false while no such dialog exists, so it cannot end before the check has even
        // begun.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && checking.equals(shadowOf((AlertDialog) dialog).getMessage())) {
                    return !dialog.isShowing();
                }
            }
            return false;
        });
        click(eula, R.id.panelRightButton);
        return next(eula, RestoreAccount.class);
    }

    /**
     * Types the PIN into the restore field and submits it with the right panel button; every PIN
     * attempt in these tests goes through here.
     */
    private static void enter(RestoreAccount restore, String pin) {
        ((EditText) restore.findViewById(R.id.restorePinET)).setText(pin);
        click(restore, R.id.panelRightButton);
    }

    /**
     * Only the first two wrong PINs are answered with the invalid-PIN alert. The third is left
     * unanswered because it raises a different alert (pinretryfailed), which each caller answers
     * with the button of its choice.
     */
    private void wrongPinThreeTimes(RestoreAccount restore) throws Exception {
        for (int i = 0; i < 2; i++) {
            enter(restore, "1111");
            press(alert(app.getString(R.string.invalidPin)), AlertDialog.BUTTON_POSITIVE);
        }
        enter(restore, "1111");
    }

    @Test
    public void rightPinRestoresTheAccountAndBringsBackTheContacts() throws Exception {
        // The third argument is true here and false in the test where retrieval is forbidden, so
        // it decides whether the account allows PIN retrieval.
        BackupServer.Account account = server.addAccount(MDN, "2468", true);
        account.contacts.put("other-1", CARD);
        // The server-side schedule that the restore must adopt locally. Later asserts check it in
        // the dataclass row and the alarm, and the main screen must label it "Every morning".
        account.schedule = "D1 0815";
        ActivityController<RestoreAccount> restore = openRestore();
        assertEquals(app.getString(R.string.restore_button_label), text(restore.get(), R.id.panelRightButton));

        // A two-digit PIN is rejected with the format alert before the correct PIN is tried, so a
        // malformed entry does not end the flow.
        enter(restore.get(), "12");
        press(alert(app.getString(R.string.pin_format_error)), AlertDialog.BUTTON_POSITIVE);
        enter(restore.get(), "2468");
        // The completion message is prefixed by the number of restored contacts: "1 " for the
        // single card on the server.
        press(alert("1 " + app.getString(R.string.restoreCompletedDlgText)), AlertDialog.BUTTON_POSITIVE);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(restore.get()).getResultCode());
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        // Selects the data1 values of rows whose raw contact has the server's source id "other-1"
        // and the app's account type. Sorting by data1 puts "5550002" before "Bob Stone", because
        // digits order before letters.
        Cursor contact = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE sourceid='other-1' AND account_type=?)",
                new String[] { app.getString(R.string.account_type) }, "data1");
        assertEquals(2, contact.getCount());
        contact.moveToFirst();
        assertEquals("5550002", contact.getString(0));
        contact.moveToNext();
        assertEquals("Bob Stone", contact.getString(0));
        // the first phone's schedule is in force here: the row, the alarm and the main screen's label
        assertEquals("D1 0815", Dataclasses.DataclassSettings.getByDataclassName(app.getContentResolver(), "contacts").getSyncScheduleRule());
        assertAlarmAt("D1 0815");
        // Results go back innermost first, restore to EULA and then EULA to main, mirroring the
        // order the screens were opened. Only then is the main screen's schedule label checked.
        returnResult(eulaController, restore.get());
        returnResult(main, eulaController.get());
        waitFor(() -> text(main.get(), R.id.baMainNextUpdateValueTV).equals("Every morning"));
        restore.destroy();
    }

    @Test
    public void forgotPinShowsThePinThatTheServerGives() throws Exception {
        server.addAccount(MDN, "2468", true);
        ActivityController<RestoreAccount> restore = openRestore();

        // The hash button followed by the right button asks the server for the forgotten PIN. The
        // reply arrives after the click, hence the wait for TextView01 to exist.
        click(restore.get(), R.id.hash_button);
        click(restore.get(), R.id.panelRightButton);

        waitFor(() -> restore.get().findViewById(R.id.TextView01) != null);
        assertTrue(text(restore.get(), R.id.TextView01).endsWith("2468"));
        restore.destroy();
    }

    @Test
    public void threeWrongPinsOfferRetrievalWhichFailsWhenTheAccountForbidsIt() throws Exception {
        // false forbids retrieval. The neutral button on the retry-failed alert then leads to the
        // manual-retrieval text, and no local account is created.
        server.addAccount(MDN, "2468", false);
        ActivityController<RestoreAccount> restore = openRestore();

        wrongPinThreeTimes(restore.get());
        press(alert(app.getString(R.string.pinretryfailed)), AlertDialog.BUTTON_NEUTRAL);

        assertEquals(app.getString(R.string.pinRetrivalManulText), text(restore.get(), R.id.TextView02));
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        restore.destroy();
    }

    @Test
    public void retrievedPinIsTakenAfterAMistypedOne() throws Exception {
        server.addAccount(MDN, "2468", true);
        ActivityController<RestoreAccount> restore = openRestore();
        wrongPinThreeTimes(restore.get());
        press(alert(app.getString(R.string.pinretryfailed)), AlertDialog.BUTTON_NEUTRAL);
        // Retrieval must have finished (TextView01 present) before the centre button returns to
        // PIN entry.
        waitFor(() -> restore.get().findViewById(R.id.TextView01) != null);
        click(restore.get(), R.id.panelCenterButton);

        // A mistyped PIN after retrieval still gets the invalid-PIN alert, so retrieval does not
        // end PIN entry; the correct PIN then completes the restore.
        enter(restore.get(), "2469");
        press(alert(app.getString(R.string.invalidPin)), AlertDialog.BUTTON_POSITIVE);
        enter(restore.get(), "2468");
        press(alert(app.getString(R.string.restoreCompletedDlgText)), AlertDialog.BUTTON_POSITIVE);
        restore.destroy();
    }

    @Test
    public void threeWrongPinsOfferANewAccountWithAPinOfOnesOwn() throws Exception {
        server.addAccount(MDN, "2468", true);
        ActivityController<RestoreAccount> restore = openRestore();
        wrongPinThreeTimes(restore.get());
        // The positive button on the retry-failed alert, then on the sign-up alert, leads to
        // NewAccount instead of retrieval.
        press(alert(app.getString(R.string.pinretryfailed)), AlertDialog.BUTTON_POSITIVE);
        press(alert(app.getString(R.string.newSignUp)), AlertDialog.BUTTON_POSITIVE);

        ActivityController<NewAccount> newAccount = next(restore.get(), NewAccount.class);
        ((EditText) newAccount.get().findViewById(R.id.pinET)).setText("9753");
        ((EditText) newAccount.get().findViewById(R.id.pinConfirmET)).setText("9751");
        click(newAccount.get(), R.id.panelRightButton);
        press(alert(app.getString(R.string.pin_confirm_error)), AlertDialog.BUTTON_POSITIVE);
        ((EditText) newAccount.get().findViewById(R.id.pinConfirmET)).setText("9753");
        click(newAccount.get(), R.id.panelRightButton);

        AuthorizePinRetrieval authorize = next(newAccount.get(), AuthorizePinRetrieval.class).get();
        // With the server busy for 120 seconds, the first authorisation gets the
        // server-unavailable alert. Resetting it to 0 lets the second click succeed.
        server.busySeconds = 120;
        click(authorize, R.id.panelRightButton);
        press(alert(app.getString(R.string.EMSG_SERVER_UNAVAILABLE)), AlertDialog.BUTTON_POSITIVE);
        server.busySeconds = 0;
        click(authorize, R.id.panelRightButton);
        returnResult(newAccount, authorize);
        returnResult(restore, newAccount.get());

        waitFor(restore.get()::isFinishing);
        // The server's account now holds the new PIN 9753 in place of 2468, and one local account
        // exists.
        assertEquals("9753", server.account(MDN).pin);
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        restore.destroy();
    }
}
