/*
 * Screen that asks whether PIN restore is allowed, then creates the account and runs a first full
 * sync. Next saves the checkbox state and starts CreateNewAccountTask with the stored PIN. That
 * task asks the sync service to create the account, saves the returned credentials, registers an
 * Android account for contacts sync and moves unowned contacts into it. On success it starts
 * NewAccountSyncNowBGTask, which forces a full sync while SyncProgressListener reports counts into
 * the same shared progress dialog. onDestroy cancels both tasks and unbinds the service.
 */
package com.torsavio.android.sync.baclient.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AuthorizePinRetrieval extends AccountAuthenticatorActivity {
	public static final String TAG = "AuthorizePinRetrieval";
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;
	private NewAccountSyncNowBGTask mNewAcctSyncTask;
	private CheckBox authorizePinRestoreCB;
	private ImageView pinAuthGreenImage;
	private ImageView pinAuthGreen2Image;
	/**
	 * Counters written by SyncProgressListener and read when building progress text; itemChanges
	 * is the expected total.
	 */
	private int itemChanges;
	private int receivingItemsCount;
	private int sendingItemsCount;
	private ErrorDisplayer errorDisplayer;
	private CreateNewAccountTask mCreateNewAcctTask;
	/**
	 * One dialog is shared by both tasks: created by CreateNewAccountTask, hidden, then re-shown
	 * for the sync.
	 */
	ProgressDialog progDlg;
	Button nextButton;
	Button backButton;

	Context c = this;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authorize_pin_restore);

		baSrvcMgrClntHlpr = new BASyncManagerClientHelper(this);
		errorDisplayer = new ErrorDisplayer(this);
		initializeViews();
		authorizePinRestoreCB = (CheckBox)findViewById(R.id.authorizePinRestoreCB);
		// Restore authorization defaults to checked each time the screen is created.
		authorizePinRestoreCB.setChecked(true);

		nextButton = (Button) findViewById(R.id.panelRightButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SharedPreferences baPreferences = getSharedPreferences(BAConstants.BA_APP_PREFERENCES,Context.MODE_PRIVATE);
				// The PIN must already be in preferences; if none is stored, an empty string is
				// sent.
				String newPin = baPreferences.getString(BAConstants.BA_PIN,"");
				System.out.println(authorizePinRestoreCB.isChecked());
				SharedPreferences.Editor prefEditor = baPreferences.edit();
				prefEditor.putBoolean(BAConstants.PIN_RESTORE_AUTHORIZED, authorizePinRestoreCB.isChecked());
				// commit writes synchronously, so the flag is saved before the background task
				// starts.
				prefEditor.commit();
				// The constructor touches views and shows the dialog, so the task must be built on
				// the UI thread, as it is here.
				mCreateNewAcctTask = new CreateNewAccountTask(AuthorizePinRetrieval.this);
				mCreateNewAcctTask.execute(newPin);
			}
		});

		backButton = (Button) findViewById(R.id.panelLeftButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// handle cancel by returning a result of CANCELED
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void initializeViews() {

	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a running task. The sync task is null if account creation
		// never succeeded.
		if (mCreateNewAcctTask != null) {
			mCreateNewAcctTask.cancel(true);
			mCreateNewAcctTask = null;
		}
		if (mNewAcctSyncTask != null) {
			mNewAcctSyncTask.cancel(true);
			mNewAcctSyncTask = null;
		}
		try {
			// Unbind errors are swallowed so super.onDestroy still runs.
			baSrvcMgrClntHlpr.unbindBASyncManager();
		} catch (Throwable t) {}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("orientation chnaged","config changed");
	}

	private class CreateNewAccountTask extends AsyncTask<String, Void, Boolean> {

		Context newAccCtxt;

		CreateNewAccountTask(final Context c) {
			newAccCtxt = c;
			nextButton.setEnabled(false);

			// Show ProgressDialog
			progDlg = ProgressDialog.show(c, "", getString(R.string.authenticating), true, false);
			progDlg.setCancelable(false);
			progDlg.setOnKeyListener(new DialogsKeyListener());
		}

		/**
		 * Returns true when the service calls complete without a BAException. That includes the
		 * case where the Android account already existed.
		 */
		public Boolean doInBackground(final String... params) {
			String newPin = params[0];
			Boolean retVal = false;
			try {
				final Map<String, Object> configuration = new HashMap<String,Object>();
				configuration.put("PIN",
						String.valueOf(newPin));


				// Sent alongside the PIN; the same value was saved to preferences by the Next
				// handler.
				configuration.put("ALLOW_PIN_REQUEST", authorizePinRestoreCB.isChecked());

				// Only when the launching intent carries the reuse extra: pass its value on and
				// reset the app state before creating the account.
				if(getIntent().hasExtra(BAConstants.BA_INTENT_EXTRAS_REUSE_ACCOUNT)){
					configuration.put("REUSE_ACCOUNT",getIntent().getExtras().getBoolean(BAConstants.BA_INTENT_EXTRAS_REUSE_ACCOUNT));

					baSrvcMgrClntHlpr.getBASyncManager().resetApp();
				}
				OperationResult accountResult =  baSrvcMgrClntHlpr.getBASyncManager().createAccount(configuration);

				if(accountResult != null){
					Map<String,Object> extras = accountResult.getExtras();
					if(extras != null){
						// The entry under results_0 must be a Hashtable. Only BAException is
						// caught below, so any other exception leaves this method.
						Hashtable<String, Object> config = (Hashtable<String, Object>)
						extras.get(BAConstants.KEY_RESULTS_0);

						String authUserName = null;
						String authToken = null;
						String localDeviceId = null;

						// Each field is read only when present; a missing one is written to
						// preferences as null.
						if(config != null && config.get(BAConstants.CREATE_ACCOUNT_AUTH_PASSWORD) != null){
							authToken = (String) config.get(BAConstants.CREATE_ACCOUNT_AUTH_PASSWORD);
						}
						if(config != null && config.get(BAConstants.CREATE_ACCOUNT_USER_NAME) != null){
							authUserName = (String) config.get(BAConstants.CREATE_ACCOUNT_USER_NAME);
						}
						if(config != null && config.get(BAConstants.DEVICE_LOCAL_ID) != null){
							localDeviceId = (String) config.get(BAConstants.DEVICE_LOCAL_ID);
						}


						SharedPreferences baPreferences = getSharedPreferences(BAConstants.BA_APP_PREFERENCES,Context.MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = baPreferences.edit();
						prefEditor.putString(BAConstants.CREATE_ACCOUNT_AUTH_PASSWORD, authToken);
						prefEditor.putString(BAConstants.CREATE_ACCOUNT_USER_NAME, authUserName);
						prefEditor.putString(BAConstants.DEVICE_LOCAL_ID, localDeviceId);
						prefEditor.commit();
					}

				}
				Account account = new Account(
						newAccCtxt.getString(R.string.account_name),
						newAccCtxt.getString(R.string.account_type));
				AccountManager am = AccountManager.get(newAccCtxt);
				// Set before addAccountExplicitly, so an existing account, where that call returns
				// false, still counts as success. In that case the contact setup is skipped, but
				// the sync still runs.
				retVal = true;
				// The PIN is stored as the Android account's password.
				if (am.addAccountExplicitly(account, newPin, null)) {
					ContentResolver.setIsSyncable(account,
							ContactsContract.AUTHORITY, 1);
					ContentResolver.setSyncAutomatically(account,
							ContactsContract.AUTHORITY, true);

					final Bundle result = new Bundle();
					result.putString(AccountManager.KEY_ACCOUNT_NAME,
							account.name);
					result.putString(AccountManager.KEY_ACCOUNT_TYPE,
							account.type);
					// AccountAuthenticatorActivity returns this bundle to the AccountManager
					// caller when the activity finishes.
					setAccountAuthenticatorResult(result);

					// Make the account's contacts synced and visible
					final ContentValues values = new ContentValues();
					values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
					values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
					values.put(ContactsContract.Settings.SHOULD_SYNC, 1);
					values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
					getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);

					// Migrate any data that was created with a null account
					final ContentResolver cr = getContentResolver();

					// Update contacts
					ContentValues values1 = new ContentValues();
					values1.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
					values1.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
					// Raw contacts with no account are assigned to the new account, so they are
					// included in its sync.
					cr.update(ContactsContract.RawContacts.CONTENT_URI,
							values1, "account_name IS NULL AND account_type IS NULL",
							null);

					// Update groups
					cr.update(ContactsContract.Groups.CONTENT_URI,
							values1, "account_name IS NULL AND account_type IS NULL",
							null);
				}
			}catch (final BAException bae) {
				// retVal stays false, so onPostExecute returns early. The dialog cleanup and error
				// display run here on the UI thread instead.
				Log.e(TAG, TAG, bae);
				if (!isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG, TAG, bae);
							if (progDlg.isShowing()) {
								progDlg.dismiss();
							}
							nextButton.setEnabled(true);
							errorDisplayer.showErrorDialog(bae);
						}
					});
				}

			}
			return retVal;
		}

		@Override
		public void onPostExecute(final Boolean result) {
			// false arises only from the BAException path, where the dialog was already dismissed.
			if (!result) {
				// The error dialog has already been shown from doInBackground
				return;
			}
			// hide rather than dismiss, so onPreExecute of the sync task can show the same dialog
			// again.
			progDlg.hide();
			mNewAcctSyncTask = new NewAccountSyncNowBGTask();
			mNewAcctSyncTask.execute();
		}

	}
	private class NewAccountSyncNowBGTask extends AsyncTask<String, Void, Boolean> {

		// Force a sync-now after account creation
		@Override
		protected void onPreExecute() {

			// The message changes to the sync text, then SyncProgressListener replaces it with
			// counts.
			progDlg.setMessage(getString(R.string.syncingNow));
			progDlg.show();
		}

		@Override
		public Boolean doInBackground(final String... params) {
			Boolean b;
			try {
				final Map<String, Object> configuration = new HashMap<String, Object>();
				configuration.put("FORCEFULL_SYNC",
						new Boolean(true));
				// b becomes true once this call returns without a BAException; progress arrives
				// through the listener.
				baSrvcMgrClntHlpr.getBASyncManager().initiateSyncNow(
						configuration, new SyncProgressListener());
				b = true;
			} catch (final BAException bae) {
				if (!isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG, TAG, bae);
							// On sync failure, the dialog button still returns RESULT_OK, so the
							// account stays created, but without the IsNewAccount extra.
							errorDisplayer.showErrorDialog(bae,
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									errorDisplayer.getErrorDialog().dismiss();
									setResult(RESULT_OK);
									finish();
								}
							});
						}
					});
				}
				b = false;
			}
			return b;
		}

		@Override
		public void onPostExecute(final Boolean result) {

			// Dismissed on both outcomes. On failure the activity stays open until the error
			// dialog is clicked.
			if (progDlg.isShowing()) {
				progDlg.dismiss();
			}

			if (result) {
				// The caller learns through this extra that a new account was created and synced.
				setResult(RESULT_OK, (new Intent())
						.putExtra(BAConstants.BA_INTENT_EXTRAS_IS_NEW_ACCOUNT, true));
				finish();
			}
		}
	}

	/**
	 * Callbacks can arrive off the UI thread, so each dialog update is posted with runOnUiThread.
	 */
	private class SyncProgressListener extends ISyncProgressListener.Stub {
		@Override
		public void receivedChangesEstimation(final String dataclass,
				final int changes) throws RemoteException {
			Log.d(TAG, "---------------Received Changes Estimation " + changes);
			// The total adds items already received. For example, with 3 received and an estimate
			// of 10, later messages read "of 13".
			itemChanges = receivingItemsCount + changes;
		}

		@Override
		public void receivingItem(final String dataclass) throws RemoteException {
			// The count is incremented before posting. The Runnable reads the field when it runs,
			// so it may show a later count.
			receivingItemsCount++;
			Log.d(TAG, "----------------Receiving 1 item-total received=" + receivingItemsCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progDlg != null) {
						progDlg.setMessage(getString(R.string.receiving) + ": " + receivingItemsCount + " of " + itemChanges);
					}
				}
			});
		}

		@Override
		public void sendingItem(final String dataclass) throws RemoteException {
			sendingItemsCount++;
			Log.d(TAG, "------------sending 1 item-total sent=" + sendingItemsCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progDlg != null) {
						// Sending shows only a running count, with no total.
						progDlg.setMessage(getString(R.string.sending) + ": " + sendingItemsCount);
					}
				}
			});
		}

		@Override
		public void stateChanged(final int newState) throws RemoteException {
			// State changes are only logged; they do not affect the dialog or the result.
			Log.d(TAG, "SyncProgressListener: stateChanged() Method invoked, new state=" + newState);
		}
	}

}
