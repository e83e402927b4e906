/*
 * Runs in-process as the app's façade over a remote sync service reached through AIDL, turning
 * each remote IOperation into a blocking call that throws BAException on failure. Every public
 * operation first runs a network check, binds the remote service if it is not yet connected,
 * stores the operation in cOperation so cancelOngoingSyncOp can reach it, then starts it, joins it
 * and maps the result through isValidResult. A background thread binds the service, and the
 * connection callback publishes the remote interface in serviceRef and wakes waiters on that same
 * object. onStartCommand handles scheduled sync triggers on a new thread, checking for app updates
 * before syncing and reporting outcomes as notifications.
 */
package com.torsavio.android.sync.baclient.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.SyncScheduleEnum;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.util.BALogger;
import com.torsavio.android.sync.baclient.util.BAUtil;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.sprimebaclient.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * Serves both as a started service, which handles sync triggers, and as a bound local service
 * whose callers use the BASyncManager methods directly.
 */
public class BASyncManagerService extends Service implements BASyncManager {

	/**
	 * Local binder: clients in the same process get the service object itself, not a proxy.
	 */
	public class BASyncManagerLocalBinder extends Binder {
		public BASyncManager getService() {
			return BASyncManagerService.this;
		}
	}

	/**
	 * Default progress listener used when a sync is started without one; it only logs. A new
	 * instance is made per sync, so both counters start at zero for each run.
	 */
	private class SyncProgressListener extends ISyncProgressListener.Stub {

		private int fReceivingItemsCount;
		private int fSendingItemesCount;

		@Override
		public void receivedChangesEstimation(final String dataclass,
				final int changes) throws RemoteException {
			debug("***SyncProgressListener: receivedChangesEstimation() Method invoked---------"
					+ changes);

		}

		@Override
		public void receivingItem(final String dataclass)
				throws RemoteException {
			// Counts items across all data classes; the dataclass argument is not used.
			fReceivingItemsCount++;
			debug("++++++++++++++Receiving 1 item--total received="
					+ fReceivingItemsCount);
		}

		@Override
		public void sendingItem(final String dataclass) throws RemoteException {
			fSendingItemesCount++;
			debug("+++++++++++++send 1 item-total sent="
					+ fSendingItemesCount);
		}

		@Override
		public void stateChanged(final int state) throws RemoteException {
			debug("SyncProgressListener: stateChanged() Method invoked, new state="
					+ state);

		}
	}


	private final static String TAG = "BASyncManagerService";

	private final IBinder baSyncManagerBinder = new BASyncManagerLocalBinder();

	/**
	 * Holds the remote sync manager; the mark means "connected" and is the flag every operation
	 * tests before calling initBASyncManager. It doubles as the monitor that the bind task and the
	 * retry path in onStartCommand wait on.
	 */
	private final AtomicMarkableReference<ISyncManager> serviceRef = new AtomicMarkableReference<ISyncManager>(
			null, false);

	/**
	 * Most recent remote operation started by any method, kept so cancelOngoingSyncOp and the
	 * observer callback can reach it; it is not cleared when the operation ends.
	 */
	private IOperation cOperation;
	/**
	 * Set just after an operation is created and cleared in each method's finally block, so it
	 * reflects only the latest call.
	 */
	private boolean isSyncOpInProgress;
	// Controls indication on notification area
	private NotificationManager baNotificationManager;
	// To indicate if we are currently synching contacts.
	private boolean isSyncingContacts = false;

	// Set while a background bind to the sync service is running.
	private final AtomicBoolean syncServiceBindInProgress = new AtomicBoolean(
			false);

	private void debug(String message) {
		BALogger.debug(getClass(), message);
	}

	private void info(String message) {
		BALogger.info(getClass(), message);
	}

	/**
	 * Returns the remote per-data-class statistics array, or null when the remote call fails;
	 * callers such as initiateSyncNow use it only to refresh the remote status after a sync.
	 */
	@Override
	public String[] getMostRecentSyncOpStatus(boolean fetchSvrStat)
			throws BAException {
		info("getMostRecentSyncOpStatus(" + fetchSvrStat + ")");

		// May throw the code-26 BAException from checkAvailableNetworkConnections before any
		// remote work is done.
		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if(!serviceRef.isMarked()){
			initBASyncManager();
		}

		String[] dataclassStatistics = null;
		// A RemoteException is only logged, so the method returns null instead of throwing.
		try {
			dataclassStatistics = serviceRef.getReference().getDataclassStatistics(fetchSvrStat);
		} catch (RemoteException r) {
			warn("getMostRecentSyncOpStatus" + r.getMessage());
		}

		Log.d(getClass().getName(), "=========dataclassStatistics 3 = "
				+ dataclassStatistics);
		// The log reads indexes 1 to 4, so a non-null array must have at least five entries.
		if (dataclassStatistics != null) {
			Log.d(getClass().getName(), "=========dataclassStatistics = "
					+ dataclassStatistics[1] + ", pending cnt="
					+ dataclassStatistics[3] + ", total="
					+ dataclassStatistics[2] + ", &contactsCount = "
					+ dataclassStatistics[4]);
		}

		return dataclassStatistics;
	}

	private void warn(String message) {
		BALogger.warn(getClass(), message);
	}

	@Override
	public boolean isSyncOpInProgress() {
		info("isSyncOpInProgress()");
		return isSyncOpInProgress;
	}

	@Override
	public void setOperationObserver(IOperationObserver syncMgrClient) {
		info("setOperationObserver()");
		opObserver = syncMgrClient;
	}

	/**
	 * Set by setOperationObserver and notified in initiateSyncNow's finally block; the sync path
	 * resets it to null first.
	 */
	private IOperationObserver opObserver = null;

	/**
	 * Writes a new schedule rule into the contacts data-class settings row, then asks the remote
	 * service to apply that row; if the remote step reports an error, the old rule is written
	 * back.
	 */
	@Override
	public void setSyncSchedule(SyncScheduleEnum newSchedule)
			throws BAException {
		info("setSyncSchedule()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		Dataclasses.DataclassSettings dataClassSettings = null;
		String currentRule = "";
		try {

			// Throwing here happens before the settings are loaded, so the rollback in the catch
			// block is skipped.
			if (newSchedule == null) {
				debug("New Scheduler is null ");
				throw new BAException(
						"Sync Schedule Time should not be null");
			} else {
				ContentResolver resolver = getContentResolver();
				dataClassSettings = Dataclasses.DataclassSettings
						.getByDataclassName(resolver,
								"contacts");
				if (dataClassSettings == null) {
					throw new BAException(getString(R.string.EMSG_UNSUPPORTED_DC), 4);
				}
				// Saved so the catch block can restore it if applying the new rule fails.
				currentRule = dataClassSettings.getSyncScheduleRule();
				Log.i("Current Rule ", ""+currentRule);
				// Each known schedule maps to a base hour of 6, 12, 18 or 0; any other enum value
				// leaves the rule as it was, but it is still stored and applied.
				if (newSchedule.equals(SyncScheduleEnum.EVERY_MORNING)) {

					dataClassSettings.setSyncScheduleRule(getScheduleRule("D1",
							6));
				} else if (newSchedule
						.equals(SyncScheduleEnum.EVERY_AFTERNOON)) {


					dataClassSettings.setSyncScheduleRule(getScheduleRule("D1",
							12));
				} else if (newSchedule.equals(SyncScheduleEnum.EVERY_EVENING)) {

					dataClassSettings.setSyncScheduleRule(getScheduleRule("D1",
							18));
				} else if (newSchedule.equals(SyncScheduleEnum.EVERY_LATENIGHT)) {

					dataClassSettings.setSyncScheduleRule(getScheduleRule("D1",
							0));
				}
				// The row must be stored before doApplySettings, since the remote side is given
				// only the row's URI to read from.
				int numOfRowsUpdated = dataClassSettings.store(resolver);
				debug("numOfRowsUpdated" + numOfRowsUpdated);

				Map<String, Object> configuration = new HashMap<String, Object>();
				// For example, a settings row with id 3 gives the content URI followed by "/3".
				configuration.put("PROVIDER_URI",
						Dataclasses.DataclassSettings.CONTENT_URI + "/"
								+ dataClassSettings.getId());

				IOperation operation = serviceRef.getReference()
						.doApplySettings(configuration);
				operation.start();
				final OperationResult result = operation.join();
				this.isValidResult(result);
			}

		} catch (RemoteException e) {
			// A BAException thrown from this catch clause is not caught by the sibling catch
			// below, so a remote failure does not roll the rule back.
			throw new BAException(e);

		} catch (BAException e) {
			// Settings are not loaded when the schedule itself is missing or there is no contacts row.
			if (dataClassSettings != null) {
				String changedRule = dataClassSettings.getSyncScheduleRule();
				Log.i("Current Rule in Exception b4 changing", changedRule);
				// Stores the rule read before the change, undoing the earlier store, then rethrows
				// the original exception.
				dataClassSettings.setSyncScheduleRule(currentRule);
				dataClassSettings.store(getContentResolver());
				currentRule = dataClassSettings.getSyncScheduleRule();
				Log.i("Current Rule in Exception after changing", currentRule);
			}
			throw e;
		}

	}

	/**
	 * Builds a rule of the form "prefix HHMM", with the time spread at random over the six hours
	 * after baseTime. Example: baseTime 6 and a random value of 135 give rmHours 2 and rmMinutes
	 * 15, so the rule is "D1 0815".
	 */
	private String getScheduleRule(String perfix, int baseTime) {
		// nextInt(359) yields 0 to 358 minutes, so the added offset is at most 5 h 58 min; with
		// base 18 the latest rule is 2358, with base 0 it is 0000 to 0558.
		int randomMinutes = new Random().nextInt(359);
		DecimalFormat dFormat = null;
		int rmHours = 0, rmMinutes = 0;
		if (randomMinutes > 59) {
			// Integer division splits the minutes; for 359 values the hour part ranges 0 to 5.
			rmHours = randomMinutes / 60;
			rmMinutes = randomMinutes - rmHours * 60;
		} else {
			rmMinutes = randomMinutes;
		}
		// Pads both parts to two digits, so 8 hours and 5 minutes becomes "0805".
		dFormat = new DecimalFormat("00");
		String rule = dFormat.format((baseTime + rmHours)) + ""
				+ dFormat.format(rmMinutes);
		// With a null prefix the bare four-digit time is returned.
		if (perfix != null) {
			rule = perfix + " " + rule;
			Log.d(TAG, "**************  Shceduled Sync time/rule= " + rule);
		}

		return rule;
	}

	/**
	 * Cancels whichever operation was started last; with none started it does nothing, and the
	 * remote call decides what cancelling a finished operation means.
	 */
	@Override
	public void cancelOngoingSyncOp() throws BAException {
		info("cancelOngoingSyncOp()");

		try {
			if (cOperation != null) {
				debug("canceling Operation -  ClassName"
						+ cOperation.getClass().getSimpleName());
				// Cleared before cancel() so the flag reads false even if the cancel call throws.
				this.isSyncOpInProgress = false;
				cOperation.cancel();
			}
		} catch (RemoteException e) {
			throw new BAException(e);
		}
	}


	/**
	 * Ensures a bind attempt is running and waits up to about two seconds for the connection,
	 * throwing if serviceRef is still unmarked after that.
	 */
	@Override
	public void initBASyncManager() throws BAException {
		debug("initSyncManager() Method - Invoked");

		// compareAndSet lets only one bind thread run at a time; concurrent callers skip starting
		// another and just wait below.
		if (syncServiceBindInProgress.compareAndSet(false, true)) {
			final BASyncServiceBindTask bindTask = new BASyncServiceBindTask();
			bindTask.start();
		}
	
		try {
			// Fixed sleeps instead of waiting on serviceRef, so the caller is never woken early by
			// onServiceConnected; interruptions are swallowed.
			Thread.sleep(1000);
		} catch(Exception e){
			
		}
		if (!serviceRef.isMarked())
		{
			try {
				Thread.sleep(1000);
			} catch(Exception e){
				
			}
			// The bind thread may still be waiting and may connect later; this caller gives up but
			// a later call will see the mark.
			if (!serviceRef.isMarked()) {
			throw new BAException(getString(R.string.EMSG_REMOTE_CONNECTION_FAILURE));
			}
		}
	}

	/**
	 * Validates that the Result object contains status code & Data. If the
	 * status code is application error it throws the BAException with the
	 * minimal information for the given error code.
	 * 
	 * @param result
	 * @return
	 * @throws BAException
	 */
	private boolean isValidResult(final OperationResult result)
			throws BAException {
		// Result code 0 or 2 counts as valid; code 3 carries an Integer error code in its data
		// that becomes a BAException with a matching message and the same code; a null result, any
		// other code, or an unmapped error code returns false without throwing.
		boolean valid = false;
		if (result == null) {
			debug("Result object is Null : now retuning false");
		} else {
			switch (result.getCode()) {

			case 0:
				valid = true;
				break;

			case 2:
				valid = true;
				break;

			// Codes 14, 17, 18, 26 and 30 have no case here, so they reach default and the method
			// returns false.
			case 3: {
				final Integer errorCode = (Integer) result.getData();
				switch (errorCode) {
				case 1:
					throw new BAException(getString(R.string.EMSG_INVALID_SERVICE), 1);
				case 2:
					throw new BAException(getString(R.string.EMSG_PARAM_MISSING), 2);
				case 3:
					throw new BAException(getString(R.string.EMSG_INVALID_PARAM), 3);
				case 4:
					throw new BAException(getString(R.string.EMSG_UNSUPPORTED_DC), 4);
				case 5:
					throw new BAException(getString(R.string.EMSG_COMM_ERROR), 5);
				case 6:
					throw new BAException(getString(R.string.EMSG_AUTH_ERROR), 6);
				case 7:
					throw new BAException(getString(R.string.EMSG_CONFIG_ERROR), 7);
				case 8:
					throw new BAException(getString(R.string.EMSG_SERVER_BUSY), 8);
				case 9:
					throw new BAException(getString(R.string.EMSG_SECURITY_ERROR), 9);
				case 10:
					throw new BAException(getString(R.string.EMSG_DATABASE_ERROR), 10);
				case 11:
					throw new BAException(getString(R.string.EMSG_UNKNOW_ERROR), 11);
				case 12:
					throw new BAException(getString(R.string.EMSG_PIN_FORMAT), 12);
				case 13:
					// Only this case attaches the OperationResult, which isUpdateMandatory later
					// reads its extras from.
					throw new BAException(getString(R.string.EMSG_UPDATE_REQUIRED), 13, result);

				case 15:
					BAException mdnEx = new BAException( getString(R.string.EMSG_MDNCHANGE), 15);
					throw mdnEx;

				case 16:
					throw new BAException(getString(R.string.EMSG_ACCOUNT_EXISTS), 16);

				case 19:
					throw new BAException(getString(R.string.EMSG_USER_NOT_ELIGIBLE), 19);

				case 20:
					throw new BAException(getString(R.string.EMSG_DEVICE_LOCKED), 20);

				case 21:
					throw new BAException(getString(R.string.EMSG_ACCOUNT_LOCKED), 21);

				case 22:
					throw new BAException(getString(R.string.EMSG_FMS_CONNECTION_FAILED), 22);

				case 23:
					throw new BAException(getString(R.string.EMSG_OPERATION_NOT_ALLOWED), 23);

				case 24:
					throw new BAException(getString(R.string.EMSG_OPERATION_FAILED), 24);
				case 25:
					throw new BAException(getString(R.string.EMSG_SYNC_UNAUTHORIZED_ERROR), 25);
				case 28:
					throw new BAException("Invalid sync request.", 28);
				case 27:
					throw new BAException(getString(R.string.EMSG_INVALID_ACCOUNT_ERROR), 27);
				case 32:
					throw new BAException(getString(R.string.EMSG_SYNC_TEMPORARILY_DISABLED), 32);
				// With RETRY_AFTER_TIME 15 in the extras, the message is the server-unavailable
				// text followed by " 15 min(s)"; without that key a no-retry message is used.
				case 29:
					final Map<String, Object> extras = result.getExtras();
					String dmsg = null;
					if (extras != null && extras.containsKey("RETRY_AFTER_TIME")) {
						final int timeInterval = ((Integer) extras.get("RETRY_AFTER_TIME")).intValue();
						dmsg = getString(R.string.EMSG_SERVER_UNAVAILABLE) + " " + timeInterval + " min(s)";
					} else {
						dmsg = getString(R.string.EMSG_SERVER_UNAVAILABLE_NORETRY);
					}
					throw new BAException(dmsg,
							29);
				case 31:
					throw new BAException(getString(R.string.EMSG_SERVER_FORBIDDEN), 31);
				// Leaves the switch so the outer break runs and the method returns false.
				default:
					break;
				}
				break;
			}
			}
		}
		return valid;
	}

	/**
	 * A worker thread, that performs binding into the Sync Service in the
	 * background.
	 */
	private class BASyncServiceBindTask extends Thread {

		@Override
		public void run() {
			// Only requests the bind; the connection arrives later on the main thread through
			// syncServiceConnection.
			bindSyncService();
			// Wait at most a minute for the service to bind.
			final long finishTm = System.currentTimeMillis() + BAConstants.MAX_WAIT_FOR_SERVICE;

			// Waits on serviceRef until onServiceConnected marks it and calls notifyAll, or until
			// the deadline; the loop recomputes the remaining time so spurious or interrupted
			// wakeups do not extend it.
			synchronized (serviceRef) {

				long sleepTm;
				while (((sleepTm = finishTm - System.currentTimeMillis()) > 0)
						&& !serviceRef.isMarked()) {
					try {
						serviceRef.wait(sleepTm);
					} catch (InterruptedException e) {
						// ignore
					}
				}
			}
			// Cleared whether or not the bind succeeded, allowing the next initBASyncManager call
			// to start a fresh attempt.
			syncServiceBindInProgress.set(false);
		}
	}

	/**
	 * SyncServiceConnection
	 */
	private final String SYNC_SERVICE = "com.torsavio.android.sync.rpc.ISyncManager";
	/**
	 * Publishes the remote interface when the service connects and clears it when the connection
	 * is lost.
	 */
	private final ServiceConnection syncServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className,
				final IBinder service) {
			try {
				synchronized (serviceRef) {
					// Reference and mark are set together under the monitor, and notifyAll wakes
					// the bind task and any thread waiting in onStartCommand's retry path.
					serviceRef.set(ISyncManager.Stub.asInterface(service), true);
					serviceRef.notifyAll();
				}

			} catch (Throwable e) {

				Log.d(TAG, TAG, e);
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			debug("onServiceDisconnected() method -  Invoked");
			// Unmarking forces the next operation to call initBASyncManager and bind again.
			serviceRef.set(null, false);
		}

	};

	/**
	 * Entry point for callers; refuses with code 30 when automatic sync is off for contacts on the
	 * app's account, then runs the shared sync path.
	 */
	@Override
	public synchronized void initiateSyncNow(final Map<String, Object> parameters,
			final ISyncProgressListener srvListener)
					throws BAException {

		if (!isSyncSettingEnabled()) {
			debug("Sync Setting is disabled By User");
			throw new BAException(getString(R.string.EMSG_CONTACT_SYNC_DISABLED), 30);
		}

		// The background path in onStartCommand calls the private overload directly, so this check
		// does not apply there.
		initiateSyncNow(parameters, srvListener, false);
	}

	/**
	 * Overloaded initiateSyncNow method. sdkBgCall is true when the call
	 * comes from the background sync receiver.
	 * 
	 * @param parameters
	 * @param srvListener
	 * @param sdkBgCall
	 * @throws BAException
	 */
	private synchronized void initiateSyncNow(Map<String, Object> parameters,
			final ISyncProgressListener srvListener, boolean sdkBgCall)
					throws BAException {
		info("initiateSyncNow()");

		SharedPreferences baPreferences = null;
		// Only an explicit false stored under BA_IS_SYNC_ENABLED stops the sync, and it returns
		// silently without an exception; a missing key allows it.
		if ((baPreferences = getSharedPreferences("BA_APP_PREFERENCES", MODE_PRIVATE)).
				contains("BA_IS_SYNC_ENABLED")) {
			// permit to work only HTS allowed it
			if (!baPreferences.getBoolean("BA_IS_SYNC_ENABLED", true)) {
				debug("Sync Setting is disabled By HTS");
				return;
			}
		}
		// Any observer registered before this call is discarded; only one set while the sync runs
		// is told of completion.
		opObserver = null;

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		// Set before the binding wait so isSyncingContacts reads true while the connection is
		// still pending; initBASyncManager failing here leaves it true, since the finally block
		// below is not yet entered.
		isSyncingContacts = true;

		if (!serviceRef.isMarked())
			initBASyncManager();
			
		// Create sync operation accounts listener.
		// It will cancel sync operation in case BA account is missing.
		AccountsUpdateListener acctUpdateListener = null;
		try {
			if (parameters == null)
				parameters = new HashMap<String, Object>();

			// Use a local progress listener when none is given.
			ISyncProgressListener listener = srvListener;
			// A null listener would give the remote side nothing to report to, so a logging
			// listener is supplied.
			if (listener == null) {
				listener = new SyncProgressListener();
			}
			/** invoke the sync call. with the listener parameter */
			cOperation = serviceRef.getReference().doSynchronize(parameters, listener);

			// Both overloads are synchronized, so two syncs run one after another, but other
			// operations can still replace cOperation and this flag meanwhile.
			isSyncOpInProgress = true;

			// Created after doSynchronize so it holds the operation it may cancel when the account
			// of that type disappears.
			acctUpdateListener = 
				new AccountsUpdateListener(AccountManager.get(this.getApplicationContext()),
						getString(R.string.account_type),
						cOperation);

			cOperation.start();
			final OperationResult result = cOperation.join();
			// An error result throws here and skips the status refresh below; only success
			// refreshes with server statistics.
			isValidResult(result);
			// After sync completed, ask for the Syncservice for getMostRecentSyncOpStatus
			getMostRecentSyncOpStatus(true);
		} catch (RemoteException e) {
			// A remote failure still refreshes the local statistics without asking the server,
			// then is rethrown as BAException.
			warn(e.getMessage());
			// After sync Failed, ask for the Syncservice for getMostRecentSyncOpStatus
			getMostRecentSyncOpStatus(false);
			throw new BAException(e);
		} finally {
			// Runs on success and on every exception, so both flags are always reset and the
			// account listener is removed.
			isSyncOpInProgress = false;
			isSyncingContacts = false;

			try {
				// Exceptions from the observer are swallowed so they cannot hide the outcome of
				// the sync itself.
				if (opObserver != null) {
					opObserver.completed(cOperation);
				}
			} catch (Exception e) {
			} 

			// Null when the failure came before the listener was created.
			if (acctUpdateListener != null)
				acctUpdateListener.cancel();
		}
	}

	/**
	 * Watches the device's account list while a sync runs and cancels the operation once no
	 * account of the given type is present.
	 */
	private static class AccountsUpdateListener implements OnAccountsUpdateListener {
		AccountsUpdateListener(AccountManager am, String acctType,
				IOperation syncOperation) {
			mAcctMgr = am;
			mBaAccountType = acctType;
			mSyncOp = syncOperation;

			// We use accounts changes only to detect BA account being deleted.
			// No need to process initial accounts list snapshot.
			am.addOnAccountsUpdatedListener(this, null, true);
			// Registration happens inside the constructor, so the object is live as soon as it is
			// built and must be released with cancel().
			mRegistered = true;
		}

		/**
		 * Synchronized and guarded by mRegistered so the callback and the finally block in
		 * initiateSyncNow can both call it; the second call does nothing.
		 */
		public synchronized void cancel() {
			if (mRegistered) {
				try {
					mAcctMgr.removeOnAccountsUpdatedListener(this);
				} catch (IllegalStateException e) {/* ignore */}
				mRegistered = false;
			}
		}
		// OnAccountsUpdateListener
		@Override
		public void onAccountsUpdated(Account[] accounts) {
			// A null list is ignored; a list with any account of the configured type keeps the
			// sync running, otherwise the sync is cancelled once and the listener unregisters
			// itself.
			if (accounts != null) {
				final int count = accounts.length;
				final String baAcctType = mBaAccountType;
				for (int i = 0; i < count; i++) {
					final Account acct = accounts[i];
					final String type = acct.type;
					if (type.equals(baAcctType)) {
						// BA account exists. Keep ongoing sync. operation running.
						return;
					}
				}
				// BA account does not exist. Stop ongoing sync. operation.
				try {
					Log.d(TAG, "AccountsUpdateListener.onAccountsUpdated() - BA account missing. Stop ongoing sync. operation now...");
					mSyncOp.cancel();
				} catch (RemoteException ignore) {
					Log.d(TAG, "Unable to stop ongoing sync. operation", ignore);
				}
				cancel();
			}
		}
		private AccountManager mAcctMgr;
		// Type of BA account
		private String mBaAccountType;
		// Ongoing sync. operation
		private IOperation mSyncOp;
		// Whenever this listener is registered by this AccountUpdateListener
		private boolean mRegistered;
	}

	/**
	 * Sends the old and new PIN under the keys PIN and NEW_PIN as a change-PIN operation and
	 * throws on any error result.
	 */
	@Override
	public void changePIN(final String oldPin, final String newPin)
			throws BAException {
		info("changePIN()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {

			final Map<String, Object> configuration = new HashMap<String, Object>();
			configuration.put("PIN", oldPin);
			configuration.put("NEW_PIN", newPin);

			// The operation is stored in cOperation so a concurrent cancelOngoingSyncOp can stop
			// it.
			cOperation = serviceRef.getReference().doChangePin(configuration);
			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			isValidResult(result);
			debug("Pin Changed:- StatusCode -" + result.getCode() + " Data- "
					+ result.getData());

		} catch (final RemoteException e) {
			debug("changePIN() method - Exception Found " + e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}
	}

	/**
	 * Returns the PIN string carried in a valid result; a result that is not valid but raises no
	 * exception yields null.
	 */
	@Override
	public String restorePIN() throws BAException {
		info("restorePIN()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {
			cOperation = serviceRef.getReference().doRequestPin(null);
			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			if (this.isValidResult(result)) {
				return (String) result.getData();
			}

		} catch (final RemoteException e) {
			debug("restorePIN() method - Exception Found " + e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}
		return null;
	}

	/**
	 * A single direct remote call with no IOperation, so cOperation and isSyncOpInProgress are
	 * left untouched.
	 */
	@Override
	public String generatePIN() throws BAException {
		info("generatePIN()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {
			return serviceRef.getReference().doGeneratePIN();
		} catch (final RemoteException e) {
			debug("generatePIN() method - Exception Found " + e.getMessage());
			throw new BAException(e);
		}

	}

	/**
	 * Runs a provisioning operation with the caller's configuration.
	 */
	@Override
	public OperationResult createAccount(final Map<String, Object> configuration)
			throws BAException {
		info("createAccount()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		OperationResult result = null;
		try {

			debug("createAccount() method -  Invoked");

			cOperation = serviceRef.getReference().doProvision(configuration);
			isSyncOpInProgress = true;
			cOperation.start();
			result = cOperation.join();
			isValidResult(result);
			debug("Account Created :- StatusCode -" + result.getCode()
					+ " Data- " + result.getData());

		} catch (final RemoteException e) {
			debug("createAccount() method - Exception Found " + e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}

		// Returned even when isValidResult returned false without throwing, so callers should
		// check its code.
		return result;

	}

	/**
	 * Runs an update check; a code-13 error carries the OperationResult that backgroundUpdateCheck
	 * inspects.
	 */
	@Override
	public void doUpdatesCheck(final Map<String, Object> configuration)
			throws BAException {
		info("doUpdatesCheck()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {

			debug("doUpdatesCheck() method -  Invoked");

			cOperation = serviceRef.getReference().doCheckUpdates(configuration);
			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			isValidResult(result);

		} catch (final RemoteException e) {
			debug("doUpdatesCheck() method - Exception Found " + e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}

	}

	/**
	 * Returns the Boolean carried in a valid result, and false when the result is not valid.
	 */
	@Override
	public boolean checkBAAccountExists() throws BAException {
		info("checkBAAccountExists()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {

			debug("checkBAAccountExists() method -  Invoked");

			cOperation = serviceRef.getReference().doCheckAccount(null);
			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			if (this.isValidResult(result)) {
				return ((Boolean) result.getData()).booleanValue();
			}

		} catch (final RemoteException e) {
			debug("checkBAAccountExists() method - Exception Found "
					+ e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}
		return false;
	}

	/**
	 * Binds by action name restricted to this app's package; BIND_AUTO_CREATE starts the remote
	 * service if needed. The return value only says whether the bind request was accepted.
	 */
	@Override
	public boolean bindSyncService() {
		info("bindSyncService()");

		debug("bindSyncService() method - Context Package Name "
				+ getPackageName());
		return bindService(new Intent(SYNC_SERVICE).setPackage(getPackageName()), syncServiceConnection,
				BIND_AUTO_CREATE);

	}

	/**
	 * Leaves serviceRef as it is; only onServiceDisconnected clears it.
	 */
	@Override
	public void unbindSyncService() {
		info("unbindSyncService()");

		debug("unbindSyncService() method - Context Package Name "
				+ getPackageName());
		unbindService(syncServiceConnection);
	}

	/**
	 * Fetches the stored PIN through the same request used by restorePIN and compares it with the
	 * entered one, recording in preferences whether a server PIN existed.
	 */
	@Override
	public boolean checkPin(final String enteredPin) throws BAException {
		info("checkPin()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {

			cOperation = serviceRef.getReference().doRequestPin(null);

			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			if (this.isValidResult(result)) {
				final String serverPin = (String) result.getData();
				if(result.getExtras() != null){
					// Pin Restore Authorized.
					Log.i("Check pin ", "not  extras");
				}else {
					Log.i("Check pin ", "null extras");
				}

				// A null server PIN is accepted for any entry; equalsIgnoreCase returns false for
				// null, so the second test is what lets it pass.
				if (enteredPin.equalsIgnoreCase(serverPin) ||
						serverPin == null) {
					final SharedPreferences baPreferences = getSharedPreferences(
							"BA_APP_PREFERENCES",
							MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = baPreferences.edit();
					// False is stored when no server PIN existed, true when the entered PIN
					// matched one.
					if(serverPin == null) {
						prefEditor.putBoolean("PIN_RESTORE_AUTHORIZED", false);
					} else {
						prefEditor.putBoolean("PIN_RESTORE_AUTHORIZED", true);
					}
					prefEditor.commit();

					return true;
				}
			}

		} catch (final RemoteException e) {
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}
		return false;
	}

	/**
	 * Forwards the caller's map unchanged as an apply-settings operation.
	 */
	@Override
	public void applySettings(final Map<String, Object> applySettings)
			throws BAException {
		info("ApplySettings()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		debug("ApplySettings() Method invoked");

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {
			cOperation = serviceRef.getReference().doApplySettings(applySettings);
			isSyncOpInProgress = true;

			cOperation.start();
			final OperationResult result = cOperation.join();

			this.isValidResult(result);
		} catch (final RemoteException e) {
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}
	}

	/**
	 * Same flow as applySettings but with the undo-settings operation.
	 */
	@Override
	public void undoSettings(final Map<String, Object> undoSettings)
			throws BAException {
		info("undoSettings()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		debug("undoSettings() Method invoked");

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {
			cOperation = serviceRef.getReference().doUndoSettings(undoSettings);

			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			this.isValidResult(result);

		} catch (final RemoteException e) {
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}

	}

	/**
	 * Runs the remote reset operation with no parameters.
	 */
	@Override
	public void resetApp() throws BAException {
		info("resetApp()");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		debug("resetApp() Method invoked");

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {
			cOperation = serviceRef.getReference().doResetApp(null);

			isSyncOpInProgress = true;
			cOperation.start();
			final OperationResult result = cOperation.join();
			this.isValidResult(result);

		} catch (final RemoteException e) {
			debug("Error " + e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}

	}

	/**
	 * Runs the remote update operation with no parameters.
	 */
	@Override
	public void updateApp() throws BAException {
		debug("updateApp() Method invoked");

		if (!BAUtil.isWifiEnabled(this))
			checkAvailableNetworkConnections();

		if (!serviceRef.isMarked())
			initBASyncManager();

		try {
			cOperation = serviceRef.getReference().doUpdateApp(null);
			isSyncOpInProgress = true;

			cOperation.start();
			final OperationResult result = cOperation.join();
			this.isValidResult(result);

		} catch (final RemoteException e) {
			debug("Error " + e.getMessage());
			throw new BAException(e);
		} finally {
			isSyncOpInProgress = false;
		}

	}

	/**
	 * True only when the app.state setting exists and equals 1; a missing setting counts as not
	 * provisioned.
	 */
	@Override
	public boolean isSyncServiceProvisioned() {
		debug("getSyncServiceState() Method invoked");
		final Integer state = Settings.SettingsTable.getIntSetting(getContentResolver(), "app.state");
		return ((state != null) && (state.intValue() == 1));
	}

	/**
	 * The notification manager must exist before onStartCommand's worker thread or onDestroy uses
	 * it.
	 */
	@Override
	public void onCreate() {
		baNotificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
	}

	/**
	 * START_STICKY means the system may restart the service with a null intent, which the null
	 * check below lets through without work.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		info("Received start id " + startId + ": " + intent);
		super.onStartCommand(intent, flags, startId);

		/**
		 * Get the Operation Trigger intent from bundle and start the sync
		 * operation in the background.
		 */
		if (intent != null) {
			// Only the receiver action starts work; any other start intent just keeps the service
			// running.
			if ((intent.getAction() != null)
					&& (intent.getAction()
							.equalsIgnoreCase(
									"com.torsavio.android.sync.baclient.service.ReceiverAction"))) {
				final Bundle receiverExtras = intent.getExtras();
				boolean syncReceiver = receiverExtras
						.getBoolean("SYNC_RECEIVER");

				// The nested OP_TRIGGER intent is passed to the remote sync under the same key.
				if (syncReceiver) {
					final Intent externalIntent = (Intent) receiverExtras
							.getParcelable("OP_TRIGGER");
					final int syncType = externalIntent
							.getIntExtra(
									"com.torsavio.android.sync.extra.SYNC_TYPE",
									0);
					info("**** syncType= " + syncType);
					boolean allowed = true;
					// Only type 2 is gated by the background-data and automatic-sync settings;
					// other types always run.
					if (syncType == 2) {
						// if bg data disabled or sync disabled -> do not perform sync.operation on schedule
						allowed = isBGDataAllowed()  && isSyncSettingEnabled();
					}
					if (allowed) {
						Log.d(getClass().getName(), "Sync opreation fired");

						final Intent trigger_intent = (Intent) receiverExtras
								.getParcelable("OP_TRIGGER");

						Map<String, Object> map = null;
						if (intent != null) {
							map = new HashMap<String, Object>();
							map.put("OP_TRIGGER", trigger_intent);
						}
						// Copied to a final local so the anonymous Runnable can capture it.
						final Map<String, Object> finalMap = map;

						(new Thread(new Runnable() {

							@Override
							public void run() {

								boolean updateMandatory;
								try {
									// Clears earlier failure and update notifications so only the
									// outcome of this run is shown.
									baNotificationManager
									.cancel(R.string.sync_operation_failed);
									baNotificationManager.cancel(R.string.sw_update_mandatory);
									baNotificationManager.cancel(R.string.sw_update_optional);
									// Display notification message
									showNotification(R.string.sync_operation_started);
									// A mandatory update suppresses the sync entirely; an optional
									// one still syncs after its notification.
									updateMandatory = backgroundUpdateCheck();
									if (!updateMandatory)
										initiateSyncNow(finalMap,
												null, true);
								} catch (final BAException e) {
									Log.d(TAG, TAG, e);
									// Code 32 gets its own message; every other BAException shows
									// the generic failure notification.
									if (e.getErrorCode() == 32) {
										showNotification(R.string.EMSG_SYNC_TEMPORARILY_DISABLED_WILL_BE_RETRIED);
									} else {
										showNotification(R.string.sync_operation_failed);	
									}
								} catch (final Exception e) {
									// Non-BAException failures get one retry after waiting up to
									// two seconds on serviceRef, which onServiceConnected wakes
									// early.
									Log.d(TAG, TAG, e);
									// wait for a few seconds for remote to bind
									synchronized(serviceRef) {
										try {
											serviceRef.wait(2000);
										} catch(Exception e1) {}
									}
									try {
										updateMandatory = backgroundUpdateCheck();
										if (!updateMandatory)
											initiateSyncNow(finalMap,
													null, true);
									} catch (BAException e1) {
										Log.d(TAG, "after second attempt", e1);
										showNotification(R.string.sync_operation_failed);
									} catch(Exception e2) {
										Log.d(TAG, "after second attempt", e2);
									}
								} finally {
									// Runs on every path, so the started notification is removed
									// once this attempt ends.
									baNotificationManager.cancel(R.string.sync_operation_started);
								}
							}
						})).start();
					}
				}
			}
		}

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cancel the persistent notification.
		baNotificationManager.cancel(R.string.basyncmanager_started);
	}

	/**
	 * Every client gets the same local binder.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return baSyncManagerBinder;
	}

	/**
	 * Shows a notification with the given string resource.
	 */
	private void showNotification(int NotificationType) {

		// Use the same text for the ticker and the expanded notification
		CharSequence text = getText(NotificationType);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.icon, text,
				System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent intent = new Intent(this, BAMain.class);

		// The message text is passed to BAMain as the errorMessage extra.
		intent.putExtra("errorMessage", text);
		// All notifications share request code 0, so FLAG_UPDATE_CURRENT makes the newest one's
		// text the extra that every pending tap delivers.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getText(R.string.app_name),
				text, contentIntent);

		// The string resource id doubles as the notification id, so showing the same message again
		// replaces it and cancel(id) elsewhere removes it.
		baNotificationManager.notify(NotificationType, notification);
	}

	/**
	 * 
	 * @return true if mandatory update required.
	 */
	@Override
	public boolean backgroundUpdateCheck() {
		// Returns true only for an error 13 whose extras mark it mandatory; any other error is
		// swallowed and treated as no update.
		boolean updateMandatory = false;
		try {
			doUpdatesCheck(null);
		} catch (final BAException ue) {
			// Both kinds of error 13 show a notification; only the mandatory kind changes the
			// return value.
			if (ue.getErrorCode() == 13) {
				// Check in failure extras.
				if (isUpdateMandatory(ue)) {
					updateMandatory = true;
					// Show mandatory dialog
					showNotification(R.string.sw_update_mandatory);
				} else {
					// Show optional dialog
					showNotification(R.string.sw_update_optional);
				}
			}
		} catch (final Exception e) {
			// ignore
		}
		return updateMandatory;
	}

	/**
	 * Relies on the result attached by isValidResult's code-13 case; reads the failure.status
	 * extra and compares it with BAConstants.UPDATE_MANDATORY.
	 */
	private boolean isUpdateMandatory(final BAException bae) {
		final OperationResult opRes = bae.getOperationResult();
		final Map<String, Object> extras = opRes.getExtras();
		if (extras != null) {
			final Integer istatus = (Integer) extras.get("failure.status");
			if(istatus != null && istatus.intValue() == BAConstants.UPDATE_MANDATORY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws code 26 when the Wi-Fi network is available, mobile data is not, and the user has not
	 * set WIFI_DONT_SHOW_MESSAGE_AGAIN; otherwise returns quietly.
	 */
	private void checkAvailableNetworkConnections() throws BAException {

		String connectString = "connectivity";
		ConnectivityManager connMgr = ((ConnectivityManager) 
				getSystemService(connectString));

		NetworkInfo wifiNetwrkInfo = connMgr
		.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwrkInfo = connMgr
		.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without mobile data hardware has no mobile network info.
		boolean mobileAvailable = mobileNetwrkInfo != null && mobileNetwrkInfo.isAvailable();

		// Despite its name this holds the "don't show again" choice, so true suppresses the
		// exception.
		boolean showWifiDialog = getSharedPreferences("BA_APP_PREFERENCES",
				MODE_WORLD_READABLE).getBoolean(
						"WIFI_DONT_SHOW_MESSAGE_AGAIN", false);

		Log.i(TAG, "********************BASMS-checkAvailableNetworkConnections, wifi=" + 
				wifiNetwrkInfo.isAvailable() + ", xx=" + 
				mobileAvailable);

		// For example, a Wi-Fi-only device with the preference unset always fails here.
		if (wifiNetwrkInfo.isAvailable() && !mobileAvailable
				&& !showWifiDialog) {
			throw new BAException(getString(R.string.EMSG_WIFI_IS_ON_ERROR), 26);
		}

	}

	/**
	 * Reads the system's automatic-sync switch for the contacts authority on the account named by
	 * the app's string resources.
	 */
	private boolean isSyncSettingEnabled() {
		boolean shouldSyncOption = ContentResolver.getSyncAutomatically(
				new Account(getString(R.string.account_name),
						getString(R.string.account_type)),
						"com.android.contacts");

		Log.i(TAG, "********************BASMS-getSyncAutomatically Value="
				+ shouldSyncOption);

		return shouldSyncOption;
	}

	/**
	 * Defaults to allowed; only the exact setting value "0" turns it off, and a missing setting
	 * keeps it allowed.
	 */
	private boolean isBGDataAllowed() {
		boolean result = true;
		final String backGrounddata = android.provider.Settings.Secure.getString(getContentResolver(), 
				"background_data");
		if (backGrounddata != null &&  "0".equals(backGrounddata)) {
			result = false;
			Log.i(TAG, "********************BASMS- BG data is off");
		}
		return result;
	}

	/**
	 * Reflects only the sync path in initiateSyncNow, not the other remote operations.
	 */
	@Override
	public boolean isSyncingContacts() {
		return isSyncingContacts;
	}
}
