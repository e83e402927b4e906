package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.Eula;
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
        Activity launcher = Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get();
        ActivityController<BAMain> main = next(launcher, BAMain.class);
        Eula eula = next(main.get(), Eula.class).get();

        waitFor(() -> eula.findViewById(R.id.eulaAutoPINTextTV).getVisibility() == View.VISIBLE);
        String shown = text(eula, R.id.eulaAutoPINTextTV);
        String pin = shown.replaceAll("\\D", "");
        assertTrue(shown, pin.matches("\\d{4,8}"));

        click(eula, R.id.panelRightButton);
        returnResult(main, eula);

        BackupServer.Account account = server.account(MDN);
        assertEquals(pin, account.pin);
        assertTrue(account.allowPinRequest);
        assertEquals(1, account.contacts.size());
        assertTrue(account.contacts.values().iterator().next().contains("FN:Ann Lee"));
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        waitFor(() -> main.get().findViewById(R.id.baMainNewPINValueTV) != null
                && text(main.get(), R.id.baMainNewPINValueTV).equals(pin));
    }
}
