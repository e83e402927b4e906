/*
 * Runs the first-run agreement screen of a sync client, or blocks the app with an uninstall dialog
 * when a separate sync service package is installed or the device model is not allowed. On resume
 * it chains two background tasks. The first binds the sync manager. The second runs a one-time
 * software update check, resets an already provisioned service, checks whether an account exists
 * and generates a PIN if none does. The Next button then either opens account restore or creates
 * the account, registers it with the Android account manager and contacts provider, and runs a
 * forced full sync before finishing with RESULT_OK.
 */
package com.torsavio.android.sync.baclient.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.service.BASyncManager;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Extends AccountAuthenticatorActivity so that setAccountAuthenticatorResult can return the new
 * account's name and type to an account manager request that started this screen.
 */
public class Eula extends AccountAuthenticatorActivity {
    public final static String TAG = "Eula";

    private CheckBox eulaCB;

    /**
     * Its state is stored in preferences as PIN_RESTORE_AUTHORIZED and also sent to the server as
     * ALLOW_PIN_REQUEST when the account is created.
     */
    private CheckBox authorizePinRestoreCB;

    private Button nextButton;

    private Button backButton;

    SharedPreferences baPreferences;

    private Context ctx;

    /**
     * Written by CheckAndDelegateTask in the background and read by the Next button, which opens
     * RestoreAccount when it is true; it stays false until that task has run.
     */
    private boolean accountExists;

    /**
     * onResume starts initialization only while this is null, and onDestroy clears it.
     */
    BASyncManager baSyncManager = null;

    /**
     * Progress dialog shared by every task: three task constructors each replace it with a new
     * one, and NewAccountSyncNowBGTask reuses the one CreateNewAccountTask hid.
     */
    ProgressDialog progDlg;

    private ImageView eulaGreenImage;

    private int sendingItemsCount;

    private int receivingItemsCount;

    /**
     * Expected total of incoming items, computed as the items already received plus the latest
     * remaining estimate from the sync manager.
     */
    private int itemChanges;

    private CreateNewAccountTask mCreateNewAcctTask;

    private NewAccountSyncNowBGTask mNewAcctSyncTask;

    /**
     * Held as a plain AsyncTask because execute() returns the task itself, so onDestroy can cancel
     * whichever run is current.
     */
    private AsyncTask checkAndDelegateTask;

    private BASyncManagerClientHelper baSrvcMgrClntHlpr;

    private ErrorDisplayer errorDisplayer;

    /**
     * Set before the update check runs, so a rerun of CheckAndDelegateTask after a cancelled
     * update skips the check; cleared again when the check fails with any error other than code
     * 13, so the next run retries it.
     */
    private boolean swUpdateCheckDone = false;

    /**
     * Set when onCreate rejects the device; onResume and onConfigurationChanged then leave alone
     * the layout, which was never inflated.
     */
    private boolean hasToBeUninstalled = false;

    /**
     * Generated once by CheckAndDelegateTask and kept, so reruns and rotations show the same
     * value; it is stored in preferences, sent to the server and used as the local account
     * password.
     */
    private String newPIN = null;

    /**
     * Cleared when the intent carries an account authenticator response; a successful new account
     * then also sets show_pin_on_start_up.
     */
    private boolean invokedFromBAMain = true;

    /**
     * Mirrors the checkbox so initializeView can restore its state after the layout is rebuilt on
     * a configuration change.
     */
    private boolean isAuthorizePinRestoreChecked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.ctx = this;

        String PhoneModel = Build.MODEL;

        Log.i("Phone Model", PhoneModel);
        PackageManager packageManager = getPackageManager();
        // getApplicationIcon throws when the named package is not installed, so reaching the next
        // line means the package is present and the app is blocked. The normal setup below runs
        // only inside the catch block.
        try {
            packageManager.getApplicationIcon("com.torsavio.android.sync.service");
            hasToBeUninstalled = true;
            showDialog(BAConstants.PREINSTALLED_MODEL_DIALOG);
            return;
        } catch (Exception e2) {
            if (getIntent().getParcelableExtra("accountAuthenticatorResponse") != null) {
                invokedFromBAMain = false;
            }
            Resources resources = getResources();
            String[] models = resources.getStringArray(R.array.includedModels);
            // A device passes if its model string exactly equals a listed entry, or if the list
            // contains "AllDevices". A model missing from a list without that entry gets the
            // invalid-model dialog.
            boolean isIncludedModel = false;
            for (int i = 0; i < models.length; i++) {
                Log.i("Included Models", models[i]);
                if (PhoneModel.equals(models[i]) || "AllDevices".equals(models[i])) {
                    isIncludedModel = true;
                    break;
                }
            }
            if (!isIncludedModel) {
                showDialog(BAConstants.INVALID_MODEL_DIALOG);
                hasToBeUninstalled = true;
                return;
            }

            setContentView(R.layout.eula);
            baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = baPreferences.edit();
            // The acceptance flag is written as soon as the screen is set up, before any button is
            // pressed.
            prefEditor.putBoolean("BA_EULA_ACCEPTED", true);
            prefEditor.commit();
            baSrvcMgrClntHlpr = new BASyncManagerClientHelper(this);
            errorDisplayer = new ErrorDisplayer(this);
            try {
                // Failure here is only logged, because EulaServicesInitializationTask binds again
                // from onResume and reports errors itself.
                baSrvcMgrClntHlpr.getBASyncManager();
            } catch (BAException e) {
                Log.e(TAG, e.toString());
            }

            initializeView();

        }

    }

    /**
     * Binds the eula layout's views and listeners. Called from onCreate and again after each
     * configuration change rebuilds the layout, so widget state must come from fields such as
     * isAuthorizePinRestoreChecked.
     */
    public void initializeView() {
        authorizePinRestoreCB = (CheckBox) findViewById(R.id.eulaAuthorizePINRetrievalCB);
        authorizePinRestoreCB.setChecked(isAuthorizePinRestoreChecked);
        authorizePinRestoreCB
                .setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean newCheckState) {
                        isAuthorizePinRestoreChecked = newCheckState;

                    }
                });
        nextButton = (Button) findViewById(R.id.panelRightButton);

        nextButton.setEnabled(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = baPreferences.edit();
                prefEditor.putBoolean("BA_EULA_ACCEPTED", true);
                prefEditor.commit();
                SharedPreferences appPref = getSharedPreferences("BA_APP_PREFERENCES",
                        Context.MODE_PRIVATE);
                // The flag was set true just above, so this test always passes and the branch is
                // decided by accountExists.
                if (appPref.getBoolean("BA_EULA_ACCEPTED", false)) {
                    if (accountExists) {
                        // The restore outcome comes back through onActivityResult under
                        // RESTORE_ACTIVITY_REQUEST.
                        startActivityForResult(new Intent("android.intent.action.VIEW", Uri.EMPTY, ctx,
                                RestoreAccount.class), BAConstants.RESTORE_ACTIVITY_REQUEST);
                    } else {
                        provisionNewAccount(authorizePinRestoreCB.isChecked());
                    }
                }
            }
        });

        backButton = (Button) findViewById(R.id.panelLeftButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reads "Skip" only after onResume saw the com.sncr.action.BAEULA
                // action, and leaving then reports success to the caller; otherwise leaving is a
                // cancel.
                if (backButton.getText().toString().equalsIgnoreCase("Skip")) {
                    Eula.this.setResult(RESULT_OK);
                } else {
                    Eula.this.setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

    }

    /**
     * Runs after onCreate and on every return to the screen. The null check on baSyncManager keeps
     * initialization from restarting once the manager is bound, while a failed bind is retried on
     * the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Button backButton = (Button) findViewById(R.id.panelLeftButton);
        Intent intnt = getIntent();
        if (intnt != null && !hasToBeUninstalled) {
            String actn = intnt.getAction();
            if (actn != null && actn.equalsIgnoreCase("com.sncr.action.BAEULA")) {
                backButton.setText("Skip");
            }
        }
        if (!hasToBeUninstalled) {

            if (baSyncManager == null) {
                EulaServicesInitializationTask initTask = new EulaServicesInitializationTask();
                initTask.execute();
            }

        }
    }

    /**
     * Builds the same non-cancelable uninstall dialog for both rejection ids, differing only in
     * its message; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case BAConstants.PREINSTALLED_MODEL_DIALOG:
        case BAConstants.INVALID_MODEL_DIALOG: {
            dialog = new Dialog(this);
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(this);
            lBuilder.setCancelable(false);
            if (id == BAConstants.PREINSTALLED_MODEL_DIALOG)
                lBuilder.setMessage(getString(R.string.preinstalledModelMessage));
            else
                lBuilder.setMessage(getString(R.string.invalidModelMessage));

            lBuilder.setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The uninstall target is the package named by the package_string resource,
                    // sent as a package: URI to the system's delete action.
                    String deletePackage = "package:" + getString(R.string.package_string);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse(deletePackage));
                    startActivity(uninstallIntent);
                }
            });
            dialog = lBuilder.create();
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogsKeyListener());
            }
        }

        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For restore and new-account results, success passes the result code and data straight to
        // this activity's caller and finishes. Anything else re-enables Next so the user can try
        // again.
        if (requestCode == BAConstants.NEW_ACCOUNT_ACTIVITY_REQUEST || requestCode == BAConstants.RESTORE_ACTIVITY_REQUEST) {
            SharedPreferences appPref = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
            appPref.getBoolean("BA_EULA_ACCEPTED", false);
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            } else {
                nextButton.setEnabled(true);
            }
        }

        // Cancelling an optional update resumes the account check; because swUpdateCheckDone is
        // already true, the update check is not repeated.
        if ((requestCode == BAConstants.SOFTWARE_UPDATE_REQUEST) && (resultCode == Activity.RESULT_CANCELED)) {
            checkAndDelegateTask = new CheckAndDelegateTask().execute();
        }

    }

    /**
     * Persists the PIN and the restore choice before account creation starts. The task constructor
     * runs here on the UI thread, disabling Next and showing the progress dialog.
     */
    public void provisionNewAccount(boolean authorizePinRetreival) {
        SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = baPreferences.edit();
        prefEditor.putString("BA_PIN", newPIN);
        prefEditor.putBoolean("PIN_RESTORE_AUTHORIZED", authorizePinRetreival);
        prefEditor.commit();
        mCreateNewAcctTask = new CreateNewAccountTask(this);
        mCreateNewAcctTask.execute((String[]) null);
    }

    /**
     * Rebuilds the layout in place, so fields such as newPIN and accountExists survive. A progress
     * dialog that was showing is dismissed before the rebuild and shown again after it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("orientation chnaged", "config changed");
        if (!hasToBeUninstalled) {
            boolean dialogShown = false;
            if (progDlg != null && progDlg.isShowing()) {
                progDlg.dismiss();
                dialogShown = true;
            }
            setContentView(R.layout.eula);
            initializeView();
            // The PIN line and checkbox are made visible again only once a PIN has been generated.
            if (newPIN != null) {
                TextView newPINTV = (TextView) findViewById(R.id.eulaAutoPINTextTV);
                newPINTV.setText(getString(R.string.eulaNewPINText1) + " " + newPIN + " "
                        + getString(R.string.eulaNewPINText2));
                newPINTV.setVisibility(View.VISIBLE);
                authorizePinRestoreCB.setVisibility(View.VISIBLE);
            }
            if (dialogShown) {
                progDlg.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending check's onPostExecute from running against the finished
        // activity.
        if (checkAndDelegateTask != null) {
            checkAndDelegateTask.cancel(true);
            checkAndDelegateTask = null;
        }
        baSyncManager = null;
        try {
            baSrvcMgrClntHlpr.unbindBASyncManager();
        } catch (Throwable e) {
            // the helper may be missing or not bound
        }
        super.onDestroy();
    }

    /**
     * Creates the account on the server and then on the device. A true result means the server
     * call raised no BAException, and the forced sync then starts.
     */
    private class CreateNewAccountTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The constructor runs on the thread that creates the task, so this is where Next is
         * disabled and the non-cancelable progress dialog is shown.
         */
        CreateNewAccountTask(Context c) {
            newAccCtxt = c;
            nextButton.setEnabled(false);
            progDlg = ProgressDialog.show(c, "", getString(R.string.authenticating), true, false);
            progDlg.setCancelable(false);
            progDlg.setOnKeyListener(new DialogsKeyListener());
        }

        Context newAccCtxt;

        @Override
        public Boolean doInBackground(String... params) {
            Boolean retVal = false;
            try {
                Map<String, Object> configuration = new HashMap<String, Object>();
                configuration.put("PIN", newPIN);
                configuration.put("ALLOW_PIN_REQUEST", authorizePinRestoreCB.isChecked());
                // When the intent has ReuseAccounts, its value is sent as REUSE_ACCOUNT and the
                // app is reset before the account is created.
                if (getIntent().hasExtra("ReuseAccounts")) {
                    configuration.put("REUSE_ACCOUNT", getIntent().getExtras()
                            .getBoolean("ReuseAccounts"));
                    baSrvcMgrClntHlpr.getBASyncManager().resetApp();
                }
                OperationResult accountResult = baSrvcMgrClntHlpr.getBASyncManager().createAccount(configuration);
                Map extras;
                // The server reply carries its settings as a Hashtable under results_0. Each of
                // authPasswd, userName and device_id is copied to preferences, and a missing one
                // is written as null.
                if ((accountResult != null) && (extras = accountResult.getExtras()) != null) {
                    Object tmpConf = extras.get("results_0");
                    if (tmpConf instanceof Hashtable) {
                        Hashtable config = (Hashtable) tmpConf;
                        String authUserName = null;
                        String authToken = null;
                        String localDeviceId = null;
                        if ((config != null) && (config.get("authPasswd") != null)) {
                            authToken = (String) config.get("authPasswd");
                        }
                        if ((config != null) && (config.get("userName") != null)) {
                            authUserName = (String) config.get("userName");
                        }
                        if ((config != null) && (config.get("device_id") != null)) {
                            localDeviceId = (String) config.get("device_id");
                        }
                        SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = baPreferences.edit();
                        prefEditor.putString("authPasswd", authToken);
                        prefEditor.putString("userName", authUserName);
                        prefEditor.putString("device_id", localDeviceId);
                        prefEditor.commit();
                    }
                }
                Account account = new Account(newAccCtxt.getString(R.string.account_name),
                        newAccCtxt.getString(R.string.account_type));
                AccountManager am = AccountManager.get(newAccCtxt);
                // Set before addAccountExplicitly, so the task still succeeds when that call
                // returns false, for example when an account with this name and type already
                // exists; the device-side registration below is then skipped.
                retVal = true;
                if (am.addAccountExplicitly(account, newPIN, null)) {
                    // Turns on automatic contacts sync for the account and returns its name and
                    // type to the account manager request.
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    setAccountAuthenticatorResult(result);
                    // Adds a contacts settings row so the account is synced and its contacts
                    // outside any group stay visible.
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
                    values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
                    values.put(ContactsContract.Settings.SHOULD_SYNC, 1);
                    values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
                    getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
                    ContentResolver cr = getContentResolver();
                    ContentValues values1 = new ContentValues();
                    values1.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
                    values1.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
                    // Raw contacts and groups that belong to no account are moved onto this
                    // account.
                    cr.update(ContactsContract.RawContacts.CONTENT_URI, values1,
                            "account_name IS NULL AND account_type IS NULL", null);
                    cr.update(ContactsContract.Groups.CONTENT_URI, values1,
                            "account_name IS NULL AND account_type IS NULL", null);
                }
            } catch (final BAException bae) {
                // On failure retVal stays false, the progress dialog is removed, and the error
                // dialog finishes the activity once acknowledged; a cancelled task shows nothing.
                Log.e(TAG, TAG, bae);
                if (!isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, TAG, bae);
                            if (progDlg.isShowing()) {
                                progDlg.dismiss();
                            }
                            errorDisplayer.showErrorDialog(bae, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    errorDisplayer.getErrorDialog().dismiss();
                                    Eula.this.finish();
                                }
                            });
                        }
                    });
                }
            }
            return retVal;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                // hide rather than dismiss keeps the dialog object, so NewAccountSyncNowBGTask can
                // give it a new message and show it again.
                progDlg.hide();
                mNewAcctSyncTask = new NewAccountSyncNowBGTask();
                mNewAcctSyncTask.execute();
            }
        }
    }

    /**
     * Progress callbacks handed to the sync manager. They may arrive off the UI thread, so the
     * counters are updated directly while the dialog text is posted with runOnUiThread.
     */
    private class SyncProgressListener extends ISyncProgressListener.Stub {
        @Override
        public void receivedChangesEstimation(String dataclass, int changes) throws android.os.RemoteException {
            Log.d(TAG, "---------------Received Changes Estimation " + changes);
            // Example: with 3 items already received and an estimate of 10, itemChanges becomes
            // 13, and the next received item shows "4 of 13".
            itemChanges = receivingItemsCount + changes;
        }

        @Override
        public void receivingItem(String dataclass) throws android.os.RemoteException {
            receivingItemsCount++;
            Log.d(TAG, "----------------Receiving 1 item-total received=" + receivingItemsCount);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != progDlg) {
                        progDlg.setMessage(getString(R.string.receiving) + ": " + receivingItemsCount + " of "
                                + itemChanges);
                    }
                }
            });
        }

        @Override
        public void sendingItem(String dataclass) throws android.os.RemoteException {
            // Outgoing items have no estimate, so only the running count is shown.
            sendingItemsCount++;
            Log.d(TAG, "------------sending 1 item-total sent=" + sendingItemsCount);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != progDlg) {
                        progDlg.setMessage(getString(R.string.sending) + ": " + sendingItemsCount);
                    }
                }
            });

        }

        @Override
        public void stateChanged(int state) throws android.os.RemoteException {
            Log.d(TAG, "SyncProgressListener: stateChanged() Method invoked, new state=" + state);
        }
    }

    /**
     * Runs a forced full sync of the new account with a progress listener. On success it returns
     * RESULT_OK with IsNewAccount set to true and finishes.
     */
    private class NewAccountSyncNowBGTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Reuses the dialog that CreateNewAccountTask hid.
            progDlg.setMessage(getString(R.string.syncingNow));
            progDlg.show();
        }

        @Override
        public Boolean doInBackground(String... params) {
            Boolean b;
            try {
                Map<String, Object> configuration = new HashMap<String, Object>();
                configuration.put("FORCEFULL_SYNC", new Boolean(true));
                // Any return from initiateSyncNow without a BAException counts as success.
                baSrvcMgrClntHlpr.getBASyncManager().initiateSyncNow(configuration, new SyncProgressListener());

                b = true;
            } catch (BAException bae) {
                final BAException bae1 = bae;
                if (!isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, TAG, bae1);
                            errorDisplayer.showErrorDialog(bae1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    errorDisplayer.getErrorDialog().dismiss();
                                    Eula.this.finish();
                                }
                            });
                        }
                    });
                }
                // On failure, the error dialog, not onPostExecute, finishes the activity.
                b = false;
            }
            return b;
        }

        @Override
        public void onPostExecute(Boolean b) {
            if (progDlg.isShowing()) {
                progDlg.dismiss();
            }

            if (b) {
                // Only launches that carried an account authenticator response ask for the PIN to
                // be shown at next start-up.
                if (!invokedFromBAMain) {
                    SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEdit = baPreferences.edit();
                    prefEdit.putBoolean("show_pin_on_start_up", true);
                    prefEdit.commit();
                }
                Eula.this.setResult(Activity.RESULT_OK, new Intent().putExtra("IsNewAccount", true));
                Eula.this.finish();
            }
        }
    }

    /**
     * Binds the sync manager in the background under an initializing dialog, then starts
     * CheckAndDelegateTask whether or not the bind succeeded.
     */
    private class EulaServicesInitializationTask extends AsyncTask<Void, Void, BASyncManager> {
        public EulaServicesInitializationTask() {
            progDlg = ProgressDialog.show(ctx, "", getString(R.string.eulaInitializing), true, false);
            progDlg.setOnKeyListener(new DialogsKeyListener());
        }

        @Override
        protected BASyncManager doInBackground(final Void... params) {
            BASyncManager retVal = null;
            try {
                // The manager goes straight into the shared baSyncManager field, which
                // CheckAndDelegateTask reuses.
                baSyncManager = baSrvcMgrClntHlpr.getBASyncManager(true);
            } catch (final Throwable bae) {
                Log.e(TAG, TAG, bae);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A BAException or other Exception gets the error dialog that finishes the
                        // activity; a Throwable that is not an Exception is only logged.
                        if (bae instanceof BAException) {
                            errorDisplayer.showErrorDialog((BAException) bae, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    errorDisplayer.getErrorDialog().dismiss();
                                    Eula.this.finish();
                                }
                            });
                        } else if (bae instanceof Exception) {
                            errorDisplayer.showErrorDialog((Exception) bae, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    errorDisplayer.getErrorDialog().dismiss();
                                    Eula.this.finish();
                                }
                            });
                        }
                    }
                });
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(BASyncManager baSyncMgr) {

            if (progDlg.isShowing()) {
                progDlg.dismiss();
            }
            // After a failed bind, CheckAndDelegateTask tries getBASyncManager again on its own.
            checkAndDelegateTask = new CheckAndDelegateTask().execute();
        }

    }

    /**
     * Decides what the screen offers. It may hand off to a software update; otherwise it resets a
     * provisioned service, checks for an existing account and prepares a PIN. It returns the error
     * to display, or null.
     */
    private class CheckAndDelegateTask extends AsyncTask<Void, Void, BAException> {
        CheckAndDelegateTask() {
            progDlg = ProgressDialog.show(ctx, "", getString(R.string.eulaCheckAccount), true, false);
            progDlg.setOnKeyListener(new DialogsKeyListener());
        }

        @Override
        public BAException doInBackground(Void... v) {
            BAException bae = null;
            try {
                if (null == baSyncManager) {
                    baSyncManager = baSrvcMgrClntHlpr.getBASyncManager();
                }

                if (!swUpdateCheckDone) {
                    try {
                        swUpdateCheckDone = true;
                        baSyncManager.doUpdatesCheck(null);
                    } catch (BAException bae1) {
                        // Only error code 13 whose extras hold a positive failure.status leads to
                        // the update screen. Code 13 without that falls through to the account
                        // check, and any other code is rethrown to the outer catch.
                        if (bae1.getErrorCode() == 13) {
                            OperationResult opRes = bae1.getOperationResult();
                            Map<String, Object> extras = opRes.getExtras();
                            if (extras != null) {
                                Integer istatus = (Integer) extras.get("failure.status");
                                if (istatus != null) {
                                    int status = (int) istatus;
                                    if (status > 0) {
                                        // a positive status delegates to the software update activity
                                        Intent swUpdateIntent = new Intent(ctx, SoftwareUpdateActivity.class);
                                        swUpdateIntent.putExtra("failure.status", status);
                                        if (extras.containsKey("failure.updUrl")) {
                                            String updateUrl = (String) extras
                                                    .get("failure.updUrl");
                                            swUpdateIntent.putExtra("failure.updUrl", updateUrl);
                                        }
                                        // A mandatory update replaces this screen entirely.
                                        // Otherwise the update screen returns here, and a cancel
                                        // reruns this task through onActivityResult.
                                        if (status == BAConstants.UPDATE_MANDATORY) {
                                            startActivity(swUpdateIntent);
                                            Eula.this.finish();
                                            return bae;
                                        }
                                        startActivityForResult(swUpdateIntent, BAConstants.SOFTWARE_UPDATE_REQUEST);
                                        // bae is still null here, so onPostExecute shows neither
                                        // an error nor the PIN while the update screen is open.
                                        return bae;
                                    }
                                }
                            }
                        } else {
                            swUpdateCheckDone = false;
                            throw bae1;
                        }
                    }
                }

                // A service that is already provisioned is reset before the account check.
                if (baSyncManager.isSyncServiceProvisioned()) {
                    baSyncManager.resetApp();
                }

                accountExists = baSyncManager.checkBAAccountExists();

                // Generated only while no PIN is held, so reruns after the update screen keep the
                // same value.
                if (!accountExists && newPIN == null) {
                    newPIN = baSrvcMgrClntHlpr.getBASyncManager().generatePIN();
                }
            } catch (BAException baEx) {
                bae = baEx;
                Log.e(TAG, TAG, bae);
            }
            return bae;
        }

        @Override
        public void onPostExecute(BAException bae) {
            if (progDlg.isShowing()) {
                progDlg.dismiss();
            }
            // An error ends the activity once the user acknowledges it.
            if (null != bae) {
                errorDisplayer.showErrorDialog(bae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        errorDisplayer.getErrorDialog().dismiss();
                        Eula.this.finish();
                    }
                });
            } else {
                // set new PIN in the UI if needed
                if (!accountExists) {
                    TextView newPINTV = (TextView) findViewById(R.id.eulaAutoPINTextTV);
                    newPINTV.setText(getString(R.string.eulaNewPINText1) + " " + newPIN + " "
                            + getString(R.string.eulaNewPINText2));
                    newPINTV.setVisibility(View.VISIBLE);
                    authorizePinRestoreCB.setVisibility(View.VISIBLE);
                    // When an account already exists the screen is left as it is, and Next opens
                    // RestoreAccount instead of creating an account.
                    nextButton.setEnabled(true);
                }
            }
        }
    }

}
