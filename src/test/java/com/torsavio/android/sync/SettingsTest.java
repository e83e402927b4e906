package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.SyncScheduleEnum;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.ChangePinAuthenticate;
import com.torsavio.android.sync.baclient.activity.ChangePinNewPin;
import com.torsavio.android.sync.baclient.activity.DebugPanelActivity;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.sprimebaclient.R;
import com.torsavio.standin.BackupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ExecutionException;


/** The schedule, the PIN change and the debug panel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTestCase {

    @Test
    public void chosenScheduleIsStoredUploadedAndSetAsAlarm() throws Exception {
        BAMain main = firstRun().get();
        // Row 0 of the settings list opens the schedule chooser, and its item 0 is the morning
        // choice.
        shadowOf((ListView) main.findViewById(R.id.BAMain_SettingsLV)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> text(main, R.id.baMainNextUpdateValueTV).equals("Every morning"));

        String rule = Dataclasses.DataclassSettings.getByDataclassName(app.getContentResolver(), "contacts").getSyncScheduleRule();
        // The stored rule must be daily at a morning time between 06:00 and 11:59. For example "D1
        // 0815" matches, while "D1 1200" or "D1 0560" do not.
        assertTrue(rule, rule.matches("D1 (0[6-9]|1[01])[0-5]\\d"));
        assertEquals(rule, server.account(MDN).schedule);
        assertAlarmAt(rule);
        // The row is built afresh from the adapter, so its second line shows the label derived
        // from the stored rule.
        View row = ((ListView) main.findViewById(R.id.BAMain_SettingsLV)).getAdapter().getView(0, null, null);
        assertEquals("Every morning", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void scheduleThatCannotBeAppliedLeavesTheStoredRuleAndTheMainScreen() throws Exception {
        // the service, before anything bound it to the platform, puts the rule back when the server refuses it
        server.busySeconds = 120;
        try {
            inBackground(() -> {
                baService.setSyncSchedule(SyncScheduleEnum.EVERY_MORNING);
                return null;
            });
            fail("schedule applied while the server is busy");
        } catch (ExecutionException e) {
            assertEquals(29, ((BAException) e.getCause()).getErrorCode());
        }
        // The rule stays "D1 0230" after the refused change, i.e. the value in place before the
        // call is restored.
        assertEquals("D1 0230", Dataclasses.DataclassSettings.getByDataclassName(app.getContentResolver(), "contacts").getSyncScheduleRule());
        server.busySeconds = 0;

        // a manual rule reads as late night; with no contacts row the choice is refused
        BAMain main = firstRun().get();
        Dataclasses.DataclassSettings contacts = Dataclasses.DataclassSettings.getByDataclassName(app.getContentResolver(), "contacts");
        // "U" is the manual rule; the codec decodes it to rule -1. The main screen must show it as
        // "Every late night".
        contacts.setSyncScheduleRule("U");
        contacts.store(app.getContentResolver());
        View row = ((ListView) main.findViewById(R.id.BAMain_SettingsLV)).getAdapter().getView(0, null, null);
        assertEquals("Every late night", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Deleting every dataclass row leaves no contacts row, so picking a schedule must raise
        // the unsupported-dataclass alert.
        app.getContentResolver().delete(Dataclasses.DataclassSettings.CONTENT_URI, null, null);
        shadowOf((ListView) main.findViewById(R.id.BAMain_SettingsLV)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        alert(app.getString(R.string.EMSG_UNSUPPORTED_DC));
    }

    @Test
    public void pinIsChangedAfterTheCurrentOneIsChecked() throws Exception {
        ActivityController<BAMain> main = firstRun();
        shadowOf((ListView) main.get().findViewById(R.id.BAMain_SettingsLV)).performItemClick(1);
        ActivityController<ChangePinAuthenticate> authenticate = next(main.get(), ChangePinAuthenticate.class);
        assertEquals(app.getString(R.string.rightButtonDefaultText), text(authenticate.get(), R.id.panelRightButton));
        ((EditText) authenticate.get().findViewById(R.id.restorePinET)).setText("99999");
        click(authenticate.get(), R.id.panelRightButton);
        press(alert(app.getString(R.string.changePINIncorrectPIN)), AlertDialog.BUTTON_POSITIVE);
        ((EditText) authenticate.get().findViewById(R.id.restorePinET)).setText(pin);
        click(authenticate.get(), R.id.panelRightButton);

        ChangePinNewPin newPin = next(authenticate.get(), ChangePinNewPin.class).get();
        // Each row holds the new PIN, its confirmation and the expected alert: a mismatch, a
        // non-digit character, then reuse of the old PIN. Each alert is dismissed before the next
        // try.
        String[][] tries = { { "1234", "1235", app.getString(R.string.pin_confirm_error) },
                { "12a4", "12a4", app.getString(R.string.pin_format_error) },
                { pin, pin, app.getString(R.string.changePINSameAsOldPINError) } };
        for (String[] attempt : tries) {
            ((EditText) newPin.findViewById(R.id.pinET)).setText(attempt[0]);
            ((EditText) newPin.findViewById(R.id.pinConfirmET)).setText(attempt[1]);
            click(newPin, R.id.panelRightButton);
            press(alert(attempt[2]), AlertDialog.BUTTON_POSITIVE);
        }
        ((EditText) newPin.findViewById(R.id.pinET)).setText("13579");
        ((EditText) newPin.findViewById(R.id.pinConfirmET)).setText("13579");
        click(newPin, R.id.panelRightButton);
        returnResult(authenticate, newPin);
        returnResult(main, authenticate.get());

        alert(app.getString(R.string.pinSuccess));
        assertEquals("13579", server.account(MDN).pin);
        // The new PIN must reach both the server and the BA_PIN entry of the app's preferences.
        assertEquals("13579", app.getSharedPreferences("BA_APP_PREFERENCES", 0).getString("BA_PIN", null));
    }

    @Test
    public void debugCodeOpensThePanelForInformationUrlsAndReset() throws Exception {
        BAMain main = firstRun().get();
        // The key sequence # 3 3 2 8 4, pressed on the main screen, opens the debug panel.
        for (int code : new int[] { KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_4 }) {
            main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        DebugPanelActivity panel = next(main, DebugPanelActivity.class).get();
        ListView items = panel.findViewById(R.id.DebugPanelLV);

        shadowOf(items).performItemClick(1);
        View version = items.getAdapter().getView(1, null, items);
        // Item 1 of the panel is the information page, whose row 1 shows the version "BA 1.0".
        assertEquals("BA 1.0", ((TextView) version.findViewById(R.id.information_value_TV)).getText().toString());
        panel.onBackPressed();

        // A second, empty server on port 8089 gives the changed URL a live target. It is stopped
        // in the finally block, so a failed assertion does not leave the port bound.
        BackupServer other = new BackupServer().start(8089);
        try {
            shadowOf(items).performItemClick(2);
            Dialog urls = ShadowDialog.getLatestDialog();
            EditText am = urls.findViewById(R.id.Am_urlET);
            assertEquals("http://localhost:8088/am", am.getText().toString());
            // A non-HTTP URL must be rejected with the incorrect-URLs alert, leaving the old value
            // in place.
            am.setText("ftp://localhost/am");
            urls.findViewById(R.id.panelLeftButton).performClick();
            press(alert(app.getString(R.string.incorrectUrls)), AlertDialog.BUTTON_POSITIVE);
            am.setText("http://localhost:8089/am");
            urls.findViewById(R.id.panelLeftButton).performClick();
            alert(app.getString(R.string.syncUrlUpdated));

            assertEquals("http://localhost:8089/am", Settings.SettingsTable.getSetting(app.getContentResolver(), "am.url"));
            // Saving the URL must leave no settings row marked dirty.
            assertEquals(0, app.getContentResolver().query(Settings.SettingsTable.CONTENT_URI, null, "dirty=?",
                    new String[] { "1" }, null).getCount());
            // The new server holds no account for this phone, so the service must report that none
            // exists, which shows the new URL is the one in use.
            assertFalse(inBackground(() -> baService.checkBAAccountExists()));
        } finally {
            other.stop();
        }

        // Item 0 resets the application: app.state returns to 0 and the local account is removed.
        shadowOf(items).performItemClick(0);
        alert(app.getString(R.string.applicationReset));
        assertEquals(Integer.valueOf(0), Settings.SettingsTable.getIntSetting(app.getContentResolver(), "app.state"));
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }
}
