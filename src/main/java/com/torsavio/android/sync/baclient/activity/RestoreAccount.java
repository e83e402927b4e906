/*
 * Restores an account from a PIN the user types. The PIN's format is checked here and then handed
 * to PinChecker. When the PIN is accepted, a background task asks the sync manager service to
 * create the account, stores the credentials it returns, and registers an Android contacts
 * account. A second task then runs a forced full sync, with a progress dialog whose counters are
 * fed by a listener. PinChecker's layout flags decide which content view is shown after a
 * configuration change or a back press. The sync task is only started after account creation
 * returns true.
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
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.BALogger;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.baclient.util.PinChecker;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The IPinCheck methods below switch content views and either continue or end the restore,
 * depending on the state fields held by pinChecker.
 */
public class RestoreAccount extends AccountAuthenticatorActivity implements IPinCheck {

	private static final String	TAG								= "RestoreAccount";
	/**
	 * Root of the restore screen, kept so it can be shown again after PinChecker's views replace
	 * it; when it is re-inflated, initializeViews must run again so the view fields point at the
	 * new widgets.
	 */
	private View				restorAccountLL;
	private CreateNewAccountTask	createNewAccTask;
	private Button				nextButton;
	private Button				backButton;
	private EditText			pinET;
	private CheckBox			showPassCB;
	private Button				hashButton;

	/**
	 * Refers to the activity itself, for use inside anonymous listeners where this would mean the
	 * listener.
	 */
	private Context				context							= this;

	private boolean				isHtsFlowundergoing				= false;
	private PinChecker pinChecker;

	private BASyncManagerClientHelper baSrvcMgrClntHlpr;


	/**
	 * Incremented by SyncProgressListener callbacks and added to sendingItemsCount for the
	 * completion dialog's total.
	 */
	private int receivingItemsCount;

	private int sendingItemsCount;

	private ProgressDialog syncPrgDlg;

	private ErrorDisplayer errorDisplayer;

	/**
	 * Total shown as "of N" while receiving, set from the count already received plus the
	 * estimate; for example, 3 received with an estimate of 10 gives 13.
	 */
	private int itemChanges;
	private Activity restoreAccActivity;
	public ExplicitSyncTask exSyncTask;



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand rather than by layout id so the same view object can be reattached
		// later.
		restorAccountLL = LayoutInflater.from(this).inflate(R.layout.restore_account, null);
		setContentView(restorAccountLL);
		baSrvcMgrClntHlpr = new BASyncManagerClientHelper(this);
		errorDisplayer = new ErrorDisplayer(this);
		pinChecker	= new PinChecker(this);
		restoreAccActivity = this;
		initializeViews();
	}

	public void initializeViews() {
		pinET = (EditText) restorAccountLL.findViewById(R.id.restorePinET);
		// The phone input type brings up a numeric keypad, and the password transformation masks
		// the digits.
		pinET.setInputType(InputType.TYPE_CLASS_PHONE);
		pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());

		nextButton = (Button) restorAccountLL.findViewById(R.id.panelRightButton);
		nextButton.setText(getString(R.string.restore_button_label));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String pin = pinET.getText().toString().toLowerCase();
				// Validate PIN (4 to 8 digits)
				if (pin == null || pin.length() < 4 || pin.length() > 8 || !(Pattern.matches("\\d{4,8}", pin))) {
					// Input such as "123" or "12a45" fails here and shows the managed dialog built
					// in onCreateDialog.
					showDialog(BAConstants.PIN_FORMAT_ERROR_DLG_ID);
				} else {
					try {
						// The button and the field stay disabled while the PIN is being checked,
						// so it can't be submitted twice; reset() enables them again.
						nextButton.setEnabled(false);
						pinET.setEnabled(false);
						pinChecker.doPinCheck(pin);
					} catch (NumberFormatException e) {
						Log.i(TAG, TAG, e);
					}
				}
			}
		});

		backButton = (Button) restorAccountLL.findViewById(R.id.panelLeftButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		showPassCB = (CheckBox) restorAccountLL.findViewById(R.id.showPasswordRestoreCB);
		showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Both branches keep the phone input type and only toggle masking, then move the
				// cursor back to the end of the text.
				if (isChecked) {
					pinET.setInputType(InputType.TYPE_CLASS_PHONE);
					pinET.setTransformationMethod(null);
					pinET.setSelection(pinET.getText().length(), pinET.getText().length());
				} else {
					pinET.setInputType(InputType.TYPE_CLASS_PHONE);
					pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pinET.setSelection(pinET.getText().length(), pinET.getText().length());
				}
			}
		});

		hashButton = (Button) restorAccountLL.findViewById(R.id.hash_button);
		hashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the keyboard before the whole content view is replaced by PinChecker's
				// forgot-PIN layout, so the keyboard isn't left over the new screen.
				getWindow().setTitle(context.getString(R.string.forgot_pin_title));
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pinET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				setContentView(pinChecker.getForgetPinLL());
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("orientation chnaged", "config changed----------");
		super.onConfigurationChanged(newConfig);
		Log.i("orientation chnaged", "config changed");
		boolean dialogShown = false;
		if (pinChecker.dialog != null) {
			if (pinChecker.dialog.isShowing()) {
				Log.i("orientation chnaged", "config changed1111");
				pinChecker.dialog.dismiss();
				dialogShown = true;
			}
		}

		if (pinChecker.isPinLayout) {
			Log.i("orientation chnaged", "config changed222");
			if (pinChecker.isPinRetreived)
				getWindow().setTitle(getString(R.string.pin_sent_title));
			else
				getWindow().setTitle(getString(R.string.pin_failed_title));
			setContentView(pinChecker.pinRetrievalLayout);
		} else if (pinChecker.isForgotPinLayout) {
			Log.i("orientation chnaged", "config changed333");
			getWindow().setTitle(getString(R.string.forgot_pin_title));
			setContentView(pinChecker.forgetPinLL);
		} else {
			// restore account view
			Log.i("orientation chnaged", "config changed444");
			setContentView(restorAccountLL);

		}
		if (dialogShown) {
			pinChecker.dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the NewAccount screen started by onNewAccount; only RESULT_OK ends this
		// screen, and it reports IsNewAccount as false.
		if ( requestCode == BAConstants.FORCE_NEW_ACCOUNT_REQUEST ) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK,new Intent().putExtra("IsNewAccount", false));
				finish();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dlgId) {
		// Ids not handled below leave dlg null, which is returned as is; every dialog that is
		// built gets a DialogsKeyListener.
		Dialog dlg = null;
		AlertDialog.Builder builder = null;
		switch (dlgId) {

		case BAConstants.PIN_FORMAT_ERROR_DLG_ID:{

			 builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.pin_format_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dlg = builder.create();
		}break;

		case BAConstants.RESTORE_OP_COMPLETED_DLG_ID:{

			 builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			// Java evaluates the addition before the string concatenation because it reads left to
			// right, so 2 sent plus 5 received gives "7 " followed by the text.
			builder.setMessage(sendingItemsCount+receivingItemsCount+" "+getString(R.string.restoreCompletedDlgText)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// This is the successful exit from the whole restore flow.
					setResult(RESULT_OK);
					finish();
				}
			});
			dlg = builder.create();
		}break;

		case BAConstants.SYNC_IN_PROGRESS_DLG_ID: {
			 builder = new AlertDialog.Builder(this);
			 builder.setMessage(R.string.syncingNow)
			 .setCancelable(false)
			 .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					 dialog.dismiss();
				 }
			 });
			 dlg = builder.create();


		}
		break;
		}

		if (null != dlg) {
			dlg.setOnKeyListener(new DialogsKeyListener());
		}

		return dlg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (createNewAccTask != null) {
			// cancel(true) interrupts account creation while it runs; doInBackground checks
			// isCancelled before posting any error UI.
			createNewAccTask.cancel(true);
		}
		pinChecker.destroy();
		//To unbind  BASyncManagerService call unbind method
		try {
			// Any Throwable from unbinding is swallowed so that teardown completes.
			baSrvcMgrClntHlpr.unbindBASyncManager();
		} catch (Throwable t) {
		}
	}

	@Override
	public void onCorrectPinEntered() {
		// The field still holds the PIN even though it was disabled on submit. When checkPinResult
		// is false the PIN is saved and the account is created; when it is true the dialog is
		// dismissed and the activity ends as cancelled.
		String pin = pinET.getText().toString().trim().toLowerCase();
		if (!pinChecker.checkPinResult) {
			SharedPreferences appPreferences = getSharedPreferences("BA_APP_PREFERENCES", 0);
			SharedPreferences.Editor editor = appPreferences.edit();
			// Stores the raw text, while the task below receives the trimmed, lower-cased copy.
			editor.putString("BA_PIN", pinET.getEditableText().toString());
			editor.commit();
			createNewAccTask = new CreateNewAccountTask(this);
			createNewAccTask.execute(pin);
		} else if (pinChecker.checkPinResult) {
			pinChecker.dismissDialog();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public Context getContext() {

		return this;
	}

	@Override
	public void reset() {
		Log.i(TAG, "reset");
		// Undoes the disabling done in the restore button's click handler, so the user can enter a
		// PIN again.
		pinET.setText("");
		pinET.requestFocus();
		pinET.setEnabled(true);
		nextButton.setEnabled(true);
	}

	@Override
	public void resetLayout(View view) {

		// A non-null view is shown with a title chosen by isPinRetreived. A null view rebuilds the
		// restore screen from a fresh inflation and rebinds its widgets.
		if (view != null) {
			if (pinChecker.isPinRetreived) {
				getWindow().setTitle(getString(R.string.pin_sent_title));
			} else {
				getWindow().setTitle(getString(R.string.pin_failed_title));
			}
			setContentView(view);
		} else {
			getWindow().setTitle(getString(R.string.restore_contacts_title));
			restorAccountLL = LayoutInflater.from(this).inflate(R.layout.restore_account, null);
			setContentView(restorAccountLL);
			initializeViews();
		}
	}

	@Override
	public void showDialog(Dialog dlg) {
		// The argument is not used; the dialog held by pinChecker is the one shown.
		pinChecker.dialog.show();
	}

	@Override
	public void onPinRetreivedOk() {
		nextButton.setEnabled(true);
		getWindow().setTitle(getString(R.string.restore_contacts_title));
		// Reattaches the kept view rather than inflating a new one, so pinET and nextButton still
		// refer to the displayed widgets before reset() clears them.
		setContentView(restorAccountLL);
		pinET.clearFocus();
		reset();
	}

	@Override
	public void onPinCancelled() {

		setResult(RESULT_CANCELED);
		finish();	}

	@Override
	public void onNewAccount() {

		// Start New Account or Existing Account screen
		Intent newAccountIntent = new Intent(this,NewAccount.class);
		// The request code below routes this screen's result to onActivityResult.
		newAccountIntent.putExtra("ReuseAccounts", true);
		startActivityForResult(newAccountIntent,BAConstants.FORCE_NEW_ACCOUNT_REQUEST);

	}

	@Override
	public void onRetryOk() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * The constructor runs on the caller's thread, disabling the button and showing a progress
	 * dialog at once. doInBackground creates the account, and onPostExecute either starts the sync
	 * or enables the button again.
	 */
	private class CreateNewAccountTask extends AsyncTask<String, Void, Boolean> {
		private Context accContex;
		private ProgressDialog newAccountDialog;

		CreateNewAccountTask(Context c) {
			accContex = c;
		   nextButton.setEnabled(false);
			newAccountDialog = ProgressDialog.show(accContex,
					"", getString(R.string.restoringAccount), true, false);
			newAccountDialog.setOnKeyListener(new DialogsKeyListener());

		}

		@Override
		public Boolean doInBackground(String...  params) {
			// params[0] is the PIN, passed to the service under the key "PIN".
			String newPin = params[0];
			Boolean retVal = false;

			try {
				Map<String, Object> config = new HashMap<String, Object>();
				config.put("PIN", newPin);

				OperationResult accountResult = baSrvcMgrClntHlpr.getBASyncManager().createAccount(config);

				if (accountResult != null) {
					Map<String, Object> extras = accountResult.getExtras();
					if (extras != null) {
						Log.e("Testing ",extras.keySet().toString());
						// The credentials come from the map stored under "results_0"; any missing
						// value stays null, and putString with null clears that key in the
						// preferences.
						Map<String, Object> config2 = ((Map<String, Object>) extras.get("results_" + 0));
						String authUserName = null, authToken = null, localDeviceId = null;
						if (config2 != null && config2.get("authPasswd") != null) {
							authToken = (String) config2.get("authPasswd");
						}

						if (config2 != null && config2.get("userName") != null) {
							authUserName = (String) config2.get("userName");
						}

						if (config2 != null && config2.get("device_id") != null) {
							localDeviceId = (String) config2.get("device_id");
						}
						SharedPreferences appPreferences = getSharedPreferences("BA_APP_PREFERENCES",0);
						SharedPreferences.Editor editor = appPreferences.edit();
						editor.putString("authPasswd", authToken);
						editor.putString("userName", authUserName);
						editor.putString("device_id",localDeviceId);
						editor.commit();

					}
				}

				// Set once createAccount returns without throwing, even when the result or its
				// extras were null.
				retVal = true;
				Account account = new Account(RestoreAccount.this.getResources().getString(R.string.account_name),accContex.getString(R.string.account_type));

				AccountManager am = AccountManager.get(RestoreAccount.this.getApplicationContext());

				boolean accountCreated = false;

				// Returns false when the account already exists; the setup below is then skipped,
				// but the task still returns true, so the sync runs.
				accountCreated = am.addAccountExplicitly(account, newPin, null);

				// Only configure the account if it was newly added
				if (accountCreated) {

					// Make the account syncable for contacts and sync automatically
					ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
					ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

					Bundle result = new Bundle();
					result.putString(AccountManager.KEY_ACCOUNT_NAME,account.name);
					result.putString(AccountManager.KEY_ACCOUNT_TYPE,account.type);

					// AccountAuthenticatorActivity hands this bundle back to the authenticator
					// response when the activity finishes.
					RestoreAccount.this.setAccountAuthenticatorResult(result);

					ContentValues values = new ContentValues();
					values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
					values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
					// Marks this account's contacts for sync and makes its contacts without a
					// group visible.
					values.put(ContactsContract.Settings.SHOULD_SYNC, 1);
					values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);

					RestoreAccount.this.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);

					// assign contacts and groups without an account to the new account
					ContentResolver cr = RestoreAccount.this.getContentResolver();
					values = new ContentValues();
					values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
					values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);

					// Moves raw contacts and groups that belong to no account onto the new
					// account, using the same account name and type column values.
					cr.update(ContactsContract.RawContacts.CONTENT_URI, values, "account_name IS NULL AND account_type IS NULL", null);
					cr.update(ContactsContract.Groups.CONTENT_URI, values, "account_name IS NULL AND account_type IS NULL", null);
				}
			} catch (final BAException bae) {
				Log.i(TAG, "retval :" + retVal);
				// This runs off the UI thread, so the dialogs are posted with runOnUiThread, and
				// only when the task was not cancelled. Error code 6 brings back pinChecker's
				// dialog; any other code shows an error whose OK button ends the activity as
				// cancelled.
				if(!isCancelled()){
					runOnUiThread(new Runnable() {
						public void run() {
							Log.e(TAG, TAG, bae);
							if (newAccountDialog.isShowing()) {
								newAccountDialog.dismiss();
							}
							if (bae.getErrorCode() == 6) {
								showDialog(pinChecker.dialog);
							} else {
								errorDisplayer.showErrorDialog(bae,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setResult(RESULT_CANCELED);
										finish();
									}
								});
							}
						}
					});
				}
			}
			Log.e(TAG, "retVal: " + retVal);
			if (retVal) {
			}

			return retVal;
		}

		@Override
		public void onPostExecute(Boolean result) {
			Log.i(TAG, "result :" + result);
			// The error path may already have dismissed this dialog, so it is checked before
			// dismissing.
			if (newAccountDialog.isShowing()) {
				newAccountDialog.dismiss();
			}
			if (result) {
				// The sync only runs after account creation returned true.
				exSyncTask = new ExplicitSyncTask(accContex);
				exSyncTask.execute();
			}
			else {
				nextButton.setEnabled(true);
			}
		}
	}

	/**
	 * onPreExecute shows syncPrgDlg on the UI thread before the background work starts;
	 * SyncProgressListener then updates that dialog's message.
	 */
	public class ExplicitSyncTask extends AsyncTask<Void, Void, BAException>{

		Context ctx;

		public ExplicitSyncTask(Context ctx) {
			super();
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			syncPrgDlg = ProgressDialog.show(ctx, "", getString(R.string.syncingNow), true, false);
			syncPrgDlg.setOnKeyListener(new DialogsKeyListener());
		}

		@Override
		protected BAException doInBackground(Void... params) {
			BAException result = null;
			try {

				Map<String, Object>  configuration = new HashMap<String, Object>();
		        // The FORCEFULL_SYNC flag is passed to the service as a Boolean set to true.
		        configuration.put("FORCEFULL_SYNC", new Boolean(true));

				baSrvcMgrClntHlpr.getBASyncManager().initiateSyncNow(configuration, new SyncProgressListener());

			} catch (BAException bae) {
				Log.e(TAG, TAG, bae);
				// Any BAException is handed back to onPostExecute, which turns it into a dialog;
				// null means the sync call completed.
				result = bae;

			}
			return result;
		}

		@Override
		protected void onPostExecute(BAException result) {
			if (syncPrgDlg.isShowing()) {
				syncPrgDlg.dismiss();
			}

			// No exception leads to the completion dialog with the item counts. Error code 25 and
			// every other error both show the error and finish with RESULT_OK.
			if (result == null) {
				showDialog(BAConstants.RESTORE_OP_COMPLETED_DLG_ID);
			} else if ((result.getErrorCode() == 25)) {
				errorDisplayer.showErrorDialog(result, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						errorDisplayer.getErrorDialog().dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
			} else {
				errorDisplayer.showErrorDialog(result, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						errorDisplayer.getErrorDialog().dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}



}

	/**
	 * Progress callbacks from the sync manager. They update the shared counters and post dialog
	 * updates with runOnUiThread, because they may arrive on a thread other than the UI thread.
	 */
	private class SyncProgressListener extends ISyncProgressListener.Stub {

		@Override
		public void receivedChangesEstimation(String dataclass, int changes) throws RemoteException {

			debug("---------------Received Changes Estimation "+changes);
			Log.i(TAG, "Changes---"+changes);
			// Adds the estimate to the number of items received so far; for example, 4 received
			// with an estimate of 9 gives a total of 13.
			itemChanges = receivingItemsCount + changes;

		}

		@Override
		public void receivingItem(String dataclass) throws RemoteException {
			receivingItemsCount++;
			debug("----------------Receiving 1 item-total received="+receivingItemsCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (syncPrgDlg != null) {
						// Produces text such as "Receiving: 5 of 13", with the total taken from
						// itemChanges.
						syncPrgDlg.setMessage(getString(R.string.receiving)+ ": "+receivingItemsCount + " of " + itemChanges);

					}
				}
			});
		}

		@Override
		public void sendingItem(String dataclass) throws RemoteException {
			sendingItemsCount++;
			debug("------------sending 1 item-total sent="+sendingItemsCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (syncPrgDlg != null) {
						// Sending shows only the running count, because no total is known for sent
						// items.
						syncPrgDlg.setMessage(getString(R.string.sending)+ ": "+sendingItemsCount );
					}
				}
			});
		}

		@Override
		public void stateChanged(int state) throws RemoteException {
			 debug("SyncProgressListener: stateChanged() Method invoked, new state="+state);

		}

	}

	public void debug(String message){
		// Logs through BALogger, tagged with this activity's class.
		BALogger.debug(this.getClass(), message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// While a PinChecker layout is shown, Back clears both flags and returns to a freshly
		// inflated restore screen instead of leaving the activity; any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && (pinChecker.isPinLayout || pinChecker.isForgotPinLayout)) {
			pinChecker.isPinLayout = false;
			pinChecker.isForgotPinLayout = false;
			getWindow().setTitle(getString(R.string.restore_contacts_title));
			restorAccountLL = LayoutInflater.from(RestoreAccount.this).inflate(R.layout.restore_account, null);
			setContentView(restorAccountLL);
			initializeViews();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}



}
