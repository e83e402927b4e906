/*
 * Checks that a sync the server refuses is taken up again once the user enters the PIN. Each test
 * runs firstRun and changes something on the phone or the server. It then presses the main
 * screen's centre button to sync. recover walks the recovery screen that the app starts, and the
 * test checks the server's state afterwards.
 */
package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.MDNChanged;
import com.torsavio.android.sync.baclient.activity.PinChanged;
import com.torsavio.android.sync.sprimebaclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A sync that the server refuses is taken up again with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends HostTestCase {

    /** Enters the PIN on the recovery screen, hands its result to the main screen and awaits the rerun sync. */
    private void recover(ActivityController<BAMain> main, ActivityController<? extends Activity> screen) throws Exception {
        // The right button is pressed once before the PIN is entered and once after, to submit it.
        click(screen.get(), R.id.panelRightButton);
        ((EditText) screen.get().findViewById(R.id.pinET)).setText(pin);
        click(screen.get(), R.id.panelRightButton);
        returnResult(main, screen.get());
        // The rerun sync counts as done once the centre button reads "Exit".
        waitFor(() -> text(main.get(), R.id.panelCenterButton).equals("Exit"));
        // The test built this screen, so the test also destroys it.
        screen.destroy();
    }

    @Test
    public void changedPhoneNumberIsTakenUpWithThePin() throws Exception {
        ActivityController<BAMain> main = firstRun();
        String newNumber = "5559990002";
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(newNumber);
        click(main.get(), R.id.panelCenterButton);

        recover(main, next(main.get(), MDNChanged.class));
        // The account found under the old number now carries the new one.
        assertEquals(newNumber, server.account(MDN).mdn);
    }

    @Test
    public void refusedCredentialsAreRenewedWithThePin() throws Exception {
        ActivityController<BAMain> main = firstRun();
        // Overwriting the stored password makes the server refuse the phone's credentials on the
        // next sync.
        server.account(MDN).authPasswd = "taken by a restore on another phone";
        click(main.get(), R.id.panelCenterButton);

        recover(main, next(main.get(), PinChanged.class));
        assertNotEquals("taken by a restore on another phone", server.account(MDN).authPasswd);
        // Entry 1 of the latest status reads "0" after the rerun.
        assertEquals("0", baService.getMostRecentSyncOpStatus(false)[1]);
    }
}
