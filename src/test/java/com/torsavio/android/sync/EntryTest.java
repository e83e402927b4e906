/*
 * Robolectric tests of the app's entry points used by the system and other apps: adding an account
 * from the account settings, dialing a short code, and inserting or editing contacts. Each test
 * drives activities and services built by Robolectric, and relies on HostTestCase for app, waitFor
 * and the view and dialog helpers.
 */
package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.BAAccountExists;
import com.torsavio.android.sync.baclient.activity.BAContactEditor;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.DebugPanelActivity;
import com.torsavio.android.sync.baclient.activity.EditBAContactActivity;
import com.torsavio.android.sync.baclient.activity.Eula;
import com.torsavio.android.sync.baclient.service.BAAuthenticatorService;
import com.torsavio.android.sync.sprimebaclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the system opens in the app. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends HostTestCase {

    /** Asks the authenticator to add an account, as the system's account settings do; returns its intent. */
    private Intent addAccountFromSettings(Bundle[] answer) throws Exception {
        // The authenticator is reached through onBind with the authenticator intent, and its
        // binder is wrapped as IAccountAuthenticator.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(BAAuthenticatorService.class).create().get().onBind(bind));
        // answer is an array so the response stub can fill it from inside the anonymous class,
        // both now and later when the opened activity finishes. An error is recorded as a Bundle
        // that holds only the error code.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
                answer[0] = new Bundle();
                answer[0].putInt(AccountManager.KEY_ERROR_CODE, code);
            }
        }, app.getString(R.string.account_type), null, null, new Bundle());
        // The intent is read from the answer the authenticator gave right away.
        return answer[0].getParcelable(AccountManager.KEY_INTENT);
    }

    @Test
    public void accountSettingsOpenTheAgreementOrTellThatTheAccountExists() throws Exception {
        Bundle[] answer = new Bundle[1];
        // With no account yet, the authenticator answers with the license agreement screen.
        Intent agreement = addAccountFromSettings(answer);
        assertEquals(Eula.class.getName(), agreement.getComponent().getClassName());
        Eula eula = Robolectric.buildActivity(Eula.class, agreement).setup().get();
        waitFor(() -> eula.findViewById(R.id.eulaAutoPINTextTV).getVisibility() == View.VISIBLE);
        // The PIN is the digits of the shown text, kept to compare with the main screen later.
        String pin = text(eula, R.id.eulaAutoPINTextTV).replaceAll("\\D", "");
        click(eula, R.id.panelRightButton);
        waitFor(eula::isFinishing);
        // Accepting the agreement answers the same response with the account type, so answer[0]
        // now holds the account result.
        assertEquals(app.getString(R.string.account_type), answer[0].getString(AccountManager.KEY_ACCOUNT_TYPE));

        // Started from the launcher, BAMain must show the PIN generated on the agreement screen.
        BAMain main = next(Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get(), BAMain.class).get();
        waitFor(() -> main.findViewById(R.id.baMainNewPINValueTV) != null && text(main, R.id.baMainNewPINValueTV).equals(pin));

        // A second add request, now that an account exists, opens BAAccountExists instead.
        Intent exists = addAccountFromSettings(answer);
        assertEquals(BAAccountExists.class.getName(), exists.getComponent().getClassName());
        Robolectric.buildActivity(BAAccountExists.class, exists).setup();
        press(alert(app.getString(R.string.account_exists_error)), AlertDialog.BUTTON_NEUTRAL);
        // Closing its error dialog reports error code 1 through onError.
        assertEquals(1, answer[0].getInt(AccountManager.KEY_ERROR_CODE));
    }

    /** Dials the number; returns the number the call goes on with, null when it was stopped. */
    private String dial(String number) throws Exception {
        String[] placed = new String[1];
        // Sent as an ordered broadcast with the number as the initial result data. The final
        // receiver reads what the receivers left, so an unchanged number means the call goes on
        // and null means it was stopped.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        placed[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        waitFor(() -> true);
        return placed[0];
    }

    @Test
    public void resetShortCodeOpensTheResetMenuInsteadOfTheCall() throws Exception {
        // An ordinary number passes through unchanged and opens nothing.
        assertEquals("5550001", dial("5550001"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The short code is swallowed and opens DebugPanelActivity, whose list starts with Reset.
        assertNull(dial("##7373822"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DebugPanelActivity.class.getName(), opened.getComponent().getClassName());
        DebugPanelActivity panel = Robolectric.buildActivity(DebugPanelActivity.class, opened).setup().get();
        assertEquals("Reset", ((ListView) panel.findViewById(R.id.DebugPanelLV)).getAdapter().getItem(0));
    }

    @Test
    public void contactEditAndInsertReachTheBackupEditors() throws Exception {
        Intent insert = new Intent(Intent.ACTION_INSERT).setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // Inserting a raw contact resolves to the app's editor rather than to another contacts
        // app.
        assertEquals(EditBAContactActivity.class.getName(),
                app.getPackageManager().resolveActivity(insert, 0).activityInfo.name);
        Robolectric.buildActivity(EditBAContactActivity.class, insert).setup();
        // Without the account, the editor only shows the account-missing alert.
        alert(app.getString(R.string.account_not_exist_error));

        // With the account added, the editor creates a raw contact for it and starts the system
        // contact editor for a result.
        AccountManager.get(app).addAccountExplicitly(new Account(app.getString(R.string.account_name),
                app.getString(R.string.account_type)), "1234", null);
        ActivityController<EditBAContactActivity> editor = Robolectric.buildActivity(EditBAContactActivity.class, insert).setup();
        waitFor(() -> shadowOf(editor.get()).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertTrue(edit.getData().toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString()));
        String[] baType = { app.getString(R.string.account_type) };
        // Waits until exactly one raw contact of the app's account type exists.
        waitFor(() -> app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, "account_type=?",
                baType, null).getCount() == 1);
        // the editor covered this screen, which starts again before the result comes back
        editor.pause().stop().restart();
        // A cancelled edit removes the raw contact the editor created, leaving no raw contacts at
        // all.
        shadowOf(editor.get()).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertFalse(app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null).moveToFirst());

        // Editing a data row of the backup contact item type resolves to BAContactEditor, which
        // shows a LinearLayout as its content view.
        Intent backupEdit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.parse("content://com.android.contacts/data/1"),
                "vnd.android.cursor.item/vnd.torsavio.backup.contact");
        assertEquals(BAContactEditor.class.getName(), app.getPackageManager().resolveActivity(backupEdit, 0).activityInfo.name);
        BAContactEditor backupEditor = Robolectric.buildActivity(BAContactEditor.class, backupEdit).setup().get();
        assertEquals(android.widget.LinearLayout.class, shadowOf(backupEditor).getContentView().getClass());
    }
}
