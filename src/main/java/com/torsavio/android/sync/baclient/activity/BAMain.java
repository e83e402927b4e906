/*
 * Main screen of the backup client. It refuses to run, and offers uninstall, when a separate sync
 * service package is installed or the device model is not listed. Otherwise it makes sure an
 * account and saved preferences exist, launching the EULA when they don't. It then initializes the
 * sync manager in a background task and shows the schedule and PIN settings. Sync Now runs in a
 * background task with live progress. The fields syncingNow, syncCancelled and mSyncSuccess are
 * shared by the button handler, the tasks and the service callbacks, and together they decide
 * which layout, status text and button label are shown.
 */
package com.torsavio.android.sync.baclient.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.SyncScheduleEnum;
import com.torsavio.android.sync.baclient.service.BASyncManager;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.BAUtil;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.provider.Dataclasses;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.sprimebaclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * (BA) Backup Assistant Application Client
 * Main Activity -- Right now being used for settings & progress report
 *
 */
public class BAMain extends Activity {
		
	private static final String TAG = "BAMain Activity";
	
	/**
	 * A reference of the BA SyncManager.
	 */
	private BASyncManager manager;
	
	/**
	 * Handles errors and display messages for Background Asynchronous Tasks.
	 */
	private ErrorDisplayer errorDisplayer;

	/**
	 * This is a handle to BA SyncManager Helper object.
	 */
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;
	
	/**
	 * Next Update TextView - Static text
	 */
	private TextView nextUpdateTV;
	/**
	 * Next Update TextView - value
	 */
	private TextView nextUpdateValueTV;
	/**
	 * Most Recent Update TextView - Static text
	 */
	private TextView mostRecentUpdateTV;
	/**
	 * Most Recent Update TextView - value
	 */
	private TextView mostRecentUpdateValueTV;
	/**
	 * Contacts TextView - value
	 */
	private TextView contactsValueTV;

	/**
	 * Now syncing TextView
	 */
	private TextView nowsyncingTV;

	/**
	 * Settings ListView
	 */
	private ListView baSettingsLV;

	/**
	 * Settings ListView Adapter to put the values in LV
	 */
	private SettingsArrayAdapter settingsAdapter;
	/**
	 * Hold the Key's information of Settings ListView
	 */
	private String[] settingsAdapterKeyListItem;
	/**
	 * Hold the values of Settings ListView
	 */
	private String[] settingsAdapterValueListItem;

	/**
	 * Idle state Layout
	 */
	private LinearLayout idleLayout;
	/**
	 * Syncing state Layout
	 */
	private RelativeLayout syncingLayout;
	/**
	 * The progress bar visible in the Activity main screen.
	 */
	private ProgressBar progressBar;

	/**
	 * The UI button on the main Activity view, which triggers, either Sync Now or Cancel Sync Operation
	 */
	private Button syncCancelBT;

	/**
	 * Shared by setupInitialView, the schedule task and the PIN task; each one replaces the
	 * reference with its own new progress dialog.
	 */
	ProgressDialog progDlg;
	
	private Activity baMainAct;
	
	/**
	 * Created anew for each choice made in the schedule dialog, and cancelled in onDestroy.
	 */
	private BAMainSetScheduleTask setScheduleTask;

	/**
	 * Background task that initializes the BA SyncManager.
	 */
	public BAMainInitialSetupTask atsk;
	/**
	 * An AsyncTask instance can run only once, so after each run finishes or is cancelled it is
	 * replaced by a fresh instance.
	 */
	public BAMainSyncNowBGTask syncNowBGTask;
	/**
	 * True from the sync task's onPreExecute until onPostExecute, a cancel, or
	 * OperationObserver.completed; it decides whether the center button cancels or starts a sync.
	 */
	private boolean syncingNow = false;
	/**
	 * True only while onCancelSyncClicked runs. During that time the view refresh shows the
	 * pending status, and the task's onPostExecute skips its own refresh.
	 */
	private boolean syncCancelled = false;
	private BAMainChangePinTask aChPinTsk;
	
	/**
	 * Whether the last Sync Now operation finished without being cancelled.
	 */
	private boolean mSyncSuccess;
	
	/**
	 * The activity itself, used as the Context for intents and dialogs built inside the inner task
	 * classes.
	 */
	Context c = this;
	
	/**
	 * This is the waiting time for Client to wait till SDK updates its status to 'Idle' along with 'Sync Status'
	 */
	private long waitForSDKtoUpdateSyncStatus = 1500;
	
	/**
	 * This will tell whether HTS Service is enabled or not
	 */
	private boolean isHTSincluded = false;
	/**
	 * Stops repeated onResume calls from stacking several EULA activities; the EULA result clears
	 * it.
	 */
	private boolean isEulaLaunched = false;
	/**
	 * Set when onCreate returns early; onResume then does nothing, because the helper and views
	 * were never created.
	 */
	private boolean hasToBeUninstalled = false;
	
	/**
	 * Set from the one-time preference or from a new-account EULA result, and read when the setup
	 * task builds the view.
	 */
	private boolean showPIN = false;
	
	/**
	 * This is the List View corresponding to HTS Service
	 */
	private ListView baHtsServiceLV;
	
	/**
	 * Expected number of incoming items: items received so far plus the latest estimate from the
	 * service.
	 */
	private int itemChanges;

	/**
	 * Reset to zero with sendingItemsCount and itemChanges at the start of every Sync Now.
	 */
	private int receivingItemsCount;

	private int sendingItemsCount;

	/**
	 * Key sequence, loaded from resources, that opens the debug panel when typed on the main
	 * screen.
	 */
	private String debugMatchString;

	/**
	 * Holds the keys typed so far that still match the start of debugMatchString.
	 */
	private StringBuffer debugPanelString;
	
	/**
	 * This will be called once Activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * Before every thing we need to check if fusion sync service is installed or not
		 * if so user has to uninstall in order to use application
		 */
		PackageManager packageManager = getPackageManager();
		// getApplicationIcon throws when the package is absent. Success therefore means the other
		// service is installed, and onCreate stops after showing the uninstall dialog; the empty
		// catch is the normal path.
		try{
		  packageManager.getApplicationIcon("com.torsavio.android.sync.service");
		  hasToBeUninstalled = true;		  
		  showDialog(BAConstants.PREINSTALLED_MODEL_DIALOG);
		  return;
		}catch(Exception ex){
			
		}
		/**
		 * Checking Program list to be run for current device.
		 */
		String PhoneModel = Build.MODEL;
	    Log.i("Phone Model", PhoneModel);	    

	    // A listed model or the entry "AllDevices" lets the app run; any other model gets the
	    // uninstall dialog.
	    String[] includedModels = getResources().getStringArray(R.array.includedModels);
	    boolean valid = false;
	    for (int i = 0; i < includedModels.length; i++) {
	    	Log.i("Included Models", includedModels[i]);
	    	if (PhoneModel.equals(includedModels[i]) || "AllDevices".equals(includedModels[i])) {
	        	valid = true;
	        	break;
	        }
		}
	    
	    
	    // Returning here leaves the helper, tasks and views null, which is why onResume checks
	    // hasToBeUninstalled first.
	    if(!valid){
	    	/**
			 *  Show the invalid model dialog
			 */
	    	showDialog(BAConstants.INVALID_MODEL_DIALOG);
	    	hasToBeUninstalled = true;
	    	
	    	return;
	    }
		
		errorDisplayer = new ErrorDisplayer(this);
		baSrvcMgrClntHlpr = new BASyncManagerClientHelper(this);
		try {
			// A failure is ignored here; every later service call fetches the manager from the
			// helper again.
			manager = baSrvcMgrClntHlpr.getBASyncManager();
		} catch(BAException bae) {
			
		}
		
		debugMatchString = getResources().getString(R.string.debugMatchString);
		
		debugPanelString = new StringBuffer();


		// Both tasks are created up front: onResume executes atsk, and the Sync Now button
		// replaces syncNowBGTask before each run.
		atsk = new BAMainInitialSetupTask();
		syncNowBGTask = new BAMainSyncNowBGTask();
		
		baMainAct = this;
		
		// Decides whether initializeView shows the extra HTS service list.
		isHTSincluded = BAUtil.isHtsEnabled(c);

		System.out.println("Oncreate");
		
		/**
		 * If the PIN has to be shown at start up, show it once and clear the flag
		 */		
		SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
		showPIN = baPreferences.getBoolean("show_pin_on_start_up", false);
		if(showPIN){
			SharedPreferences.Editor prefEdit = baPreferences.edit();
			prefEdit.putBoolean("show_pin_on_start_up", false);
			prefEdit.commit(); 			
		}
		
		// onCreateDialog builds this dialog's text from the same intent extra.
		if(getIntent().hasExtra("errorMessage")) {
			showDialog(BAConstants.STARTUP_ERROR_MESSAGE);
		}


	}

	public void checkForHTSStatus() {
	}
	
	/**
	 * Check for BA Account existence
	 * @return true if BA account exists in the phone otherwise it returns false
	 */
	public boolean checkForBAAccountExistence() {
		// Any number of accounts of the app's account type above zero counts as existing; onResume
		// repeats the same test inline.
		AccountManager am = AccountManager.get(getApplicationContext());
		Account[] baAccounts = am.getAccountsByType(getString(R.string.account_type));
		boolean baAccountExists = false;
		if (baAccounts.length > 0) {
			baAccountExists = true;
		}
		return baAccountExists;
	}
	
	/**
	 * Runs from the setup task's onPreExecute on the UI thread. Until then no content view is set
	 * and every view field is null.
	 */
	public void initializeView() {
		setContentView(R.layout.ba_main);
		baSettingsLV = (ListView) findViewById(R.id.BAMain_SettingsLV);
		baSettingsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the sync schedule and row 1 is Change PIN, matching indexes 0 and 1 of
				// settingsAdapterValueListItem.
				if(position == 0) {
					showDialog(BAConstants.SELECT_SYNC_SCHEDULE_DLG_ID);
				}
				
				if(position == 1) {
					/**
					 * Ask the user to authenticate before changing the PIN
					 */
					startActivityForResult(new Intent(BAMain.this, ChangePinAuthenticate.class), BAConstants.CHANGE_PIN_AUTHENTICATE_ACTIVITY_REQUEST);
				}		

			}
		});

		nextUpdateTV = (TextView) findViewById(R.id.baMainNextUpdateTV);
		nextUpdateValueTV = (TextView) findViewById(R.id.baMainNextUpdateValueTV);
		mostRecentUpdateTV = (TextView) findViewById(R.id.baMainRecentUpdateTV);
		mostRecentUpdateValueTV = (TextView) findViewById(R.id.baMainRecentUpdateValueTV);
		contactsValueTV = (TextView) findViewById(R.id.baMainContactsValueTV);

		idleLayout = (LinearLayout) findViewById(R.id.idleStateLL);
		syncingLayout = (RelativeLayout) findViewById(R.id.syncingStateLL);
		nowsyncingTV = (TextView) findViewById(R.id.baMainNowSyncingTV);
		progressBar = (ProgressBar) findViewById(R.id.baMainSyncPB);
		progressBar.setIndeterminate(false);
		syncCancelBT = (Button) findViewById(R.id.panelCenterButton);
		syncCancelBT.setText(R.string.singleButtonSyncNow);
		syncCancelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The one button has three roles: cancel while syncing, close the screen after a
				// successful sync, and start a sync otherwise. updateActivityViewForState sets the
				// matching label.
				if(syncingNow) {
					onCancelSyncClicked();
				} else if(mSyncSuccess) {
					finish();
				} else {
					onSyncNowClicked();
				}

			}

		});

		/**
		 * Initialize settings list view
		 */	
		settingsAdapterKeyListItem = getResources().getStringArray(
				R.array.baMainListViewKeys);
		// Entry 0 stays empty until updateActivityViewForState or the schedule task writes the
		// current schedule label.
		settingsAdapterValueListItem = new String[2];
		settingsAdapterValueListItem[0] = "";
		settingsAdapterValueListItem[1] = getString(R.string.baMainChangePinValueTV);

		settingsAdapter = new SettingsArrayAdapter(this,
				settingsAdapterKeyListItem, settingsAdapterValueListItem);
		baSettingsLV.setAdapter(settingsAdapter);
		
		// The HTS list only shows resource text; its item clicks do nothing.
		if(isHTSincluded){
			//make HTS service to visible
			TextView htsTV = (TextView) findViewById(R.id.ba_Hts_service_TV);
			htsTV.setVisibility(View.VISIBLE);
			
			baHtsServiceLV = (ListView) findViewById(R.id.BA_HTS_ServiceLV);
			baHtsServiceLV.setVisibility(View.VISIBLE);
			
			baHtsServiceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			
			
			SettingsArrayAdapter htsAdapter = new SettingsArrayAdapter(this, getResources().getStringArray(R.array.baHTSListViewKeys), getResources().getStringArray(R.array.baHTSListViewValues));
			baHtsServiceLV.setAdapter(htsAdapter);
		}
	}

	private void executeTransferFlow() {
		
		getPackageManager();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * If the eula already accepted we just need to start the worker thread
	 * if not we need to initialize eula activity 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Skipped when onCreate bailed out, since the helper and atsk were never created.
		if(!hasToBeUninstalled) {
			AccountManager am = AccountManager.get(getApplicationContext());
			Account[] baAccounts = am.getAccountsByType(getString(R.string.account_type));
			boolean baAccountExists = false;
			if (baAccounts.length > 0) {
				baAccountExists = true;
			}
			/**
			 * Code to check if the user has been created successfully
			 */
			SharedPreferences baPref = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
			// Preferences with no entries at all are treated as an unfinished first setup; a
			// failure reading them counts the same way.
			Map mp = null;
			boolean prefExists = true;
			try {
				mp = baPref.getAll();
			} catch(Exception ex) {}
				
			if(mp == null || mp.size() == 0) {
				prefExists = false;
			}  
	
			if(baAccountExists && prefExists) {
				// An AsyncTask may execute only once, so the PENDING check keeps later resumes
				// from starting it again.
				if(atsk.getStatus() == AsyncTask.Status.PENDING && baAccountExists) {
					atsk.execute();
				}
			} else {
				/**
				 * Remove the account if user is first time not completed the eula and the settings are removed.
				 */
				if(baAccountExists && !prefExists) {
					// An account left without preferences is removed before the EULA runs again;
					// the AccountHandler callback ignores the result.
					am.removeAccount(baAccounts[0], new AccountHandler(), new Handler());
				}
				
				// Android calls onActivityResult before the next onResume, so the EULA result
				// clears the flag before this check runs again.
				synchronized(this) {
					if(!isEulaLaunched) {
						startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, Eula.class), BAConstants.BA_EULA_ACCEPT_REQUEST);
					}
					isEulaLaunched = true;
				}				
			}		
		
			// Once setup has finished, a later resume puts focus back on the settings list.
			if(atsk.getStatus() == AsyncTask.Status.FINISHED) {
				baSettingsLV.requestFocus();
			}
		}
	}


	@Override
	protected void onDestroy() {
		// Cancels any running task before unbinding, so none calls the service after the activity
		// is gone.
		if(syncNowBGTask != null) {
			syncNowBGTask.cancel(true);
			syncNowBGTask = null;
		}
		
		if(aChPinTsk != null) {
			aChPinTsk.cancel(true);
			aChPinTsk = null;
		}
		
		if(setScheduleTask != null) {
			setScheduleTask.cancel(true);
			setScheduleTask = null;
		}
		
		// Any Throwable is swallowed. When onCreate returned early the helper is null, and the
		// resulting NullPointerException ends up here.
		try{
		baSrvcMgrClntHlpr.unbindBASyncManager();
		} catch(Throwable tw){
			
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			
			//This is for Time: Synch Schedule
			case BAConstants.SELECT_SYNC_SCHEDULE_DLG_ID:
				String[] syncSchOptions = new String[4];
				syncSchOptions[0] = getString(R.string.every_morning);
				syncSchOptions[1] = getString(R.string.every_afternoon);
				syncSchOptions[2] = getString(R.string.every_evening);
				syncSchOptions[3] = getString(R.string.every_late_night);
				
				// The loop finds the index of the stored schedule so the dialog preselects it; -1
				// would leave no choice checked.
				final SyncScheduleEnum[] syncValues = SyncScheduleEnum.values();
				String[] syncValuesStr = new String[syncValues.length];
				int i = 0; 
				int indexOfCurrentScheduleEnum = -1;
				

			    SyncScheduleEnum currentScheduleValue = getCurrentSyncScheduleFromDatabase();
				for(SyncScheduleEnum anEnum : syncValues) {
					if(currentScheduleValue != null && anEnum.equals(currentScheduleValue)) {
						indexOfCurrentScheduleEnum = i;
					}
					syncValuesStr[i++] = anEnum.getDescription();
				}

				// The dialog shows the four resource labels, while a tapped index is looked up in
				// syncValues. Both arrays must list morning, afternoon, evening and late night in
				// the same order.
				syncValuesStr = syncSchOptions;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.sync_schedule));
				builder.setSingleChoiceItems(syncValuesStr, indexOfCurrentScheduleEnum, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						Log.d(TAG, syncValues[item].getDescription());
						// Constructing the task shows its progress dialog right away on the UI
						// thread, before the background work starts.
						setScheduleTask = new BAMainSetScheduleTask();
						setScheduleTask.execute(syncValues[item]);
						dialog.dismiss();
					}
				});

				dialog = builder.create();

			break;

			/**
			 * Throw this dialog if the device model is invalid
			 */
		case BAConstants.INVALID_MODEL_DIALOG:
		// Both refusal dialogs share one builder and can't be cancelled, so the only way out is
		// the uninstall button.
		case BAConstants.PREINSTALLED_MODEL_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			if(id == BAConstants.PREINSTALLED_MODEL_DIALOG){
				builder.setMessage(getString(R.string.preinstalledModelMessage));
			}else{
			  builder.setMessage(getString(R.string.invalidModelMessage));
			}
			
			builder.setPositiveButton(getString(R.string.uninstall), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					String deletePackage = "package:" + getString(R.string.package_string);
					
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse(deletePackage));
					startActivity(uninstallIntent);
				}
			});
			dialog = builder.create();
		break;
		// This case and the next return directly, so DialogsKeyListener is attached only to the
		// schedule and model dialogs.
		case BAConstants.UNABLE_TO_SYNC_DIALOG:
			new Dialog(this);
			  builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.unableToSync));
			builder.setPositiveButton(R.string.centerButtonDefaultText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			return dialog;
			/**
			 * This is the dialog to be displayed if upgrade is failed
			 */
		case BAConstants.STARTUP_ERROR_MESSAGE:
			new Dialog(this);
			builder = new AlertDialog.Builder(BAMain.this);
			builder.setCancelable(false);
			builder.setMessage(getIntent().getStringExtra("errorMessage"));
			builder.setPositiveButton(R.string.centerButtonDefaultText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();				
			return dialog;
		}
		
		// The Activity caches each dialog after its first creation, so this listener is attached
		// once per dialog id.
		if(dialog != null) {
			dialog.setOnKeyListener(new DialogsKeyListener());
		}
		return dialog;
	}

	/**
	 * Always returns a value, never null. Missing settings, a rule shorter than four characters or
	 * a number outside the ranges below all give EVERY_LATENIGHT.
	 */
	private SyncScheduleEnum getCurrentSyncScheduleFromDatabase() {
		/**
		 * Derive the current sync schedule from the contacts dataclass settings
		 */		
		SyncScheduleEnum sse;

		String currentRule;
		int scheduleTime;
		
		Dataclasses.DataclassSettings dataClassSettings = Dataclasses.DataclassSettings.getByDataclassName(getContentResolver(), "contacts");
		
		/*No settings available yet: default to late night.*/
		if(dataClassSettings == null)
			sse = SyncScheduleEnum.EVERY_LATENIGHT;
		
		else{
		
			currentRule = dataClassSettings.getSyncScheduleRule(); 
			Log.i("BAMAIN - Current Rule", ""+currentRule);
	
			scheduleTime = 0;
			
			// Only the last four characters are parsed. A rule ending in "1430" gives 1430, and a
			// null or shorter rule leaves 0.
			if(currentRule != null && currentRule.length() >= 4) {
				scheduleTime = Integer.valueOf(currentRule.substring((currentRule.length() - 4), (currentRule.length())));
			}
			Log.i("BAMAIN - Schedule Time ", ""+scheduleTime);
			
			// WE have got the time as int, based on this value we are setting the sync Schedule
			
			if(scheduleTime >= 0 && scheduleTime <= 559) {
				sse = SyncScheduleEnum.EVERY_LATENIGHT;
			} else if(scheduleTime >= 600 && scheduleTime <= 1159) {
				sse = SyncScheduleEnum.EVERY_MORNING;
			} else if(scheduleTime >= 1200 && scheduleTime <= 1759) {
				sse = SyncScheduleEnum.EVERY_AFTERNOON;
			} else if(scheduleTime >= 1800 && scheduleTime <= 2359){
				sse = SyncScheduleEnum.EVERY_EVENING;
			} else {
				sse = SyncScheduleEnum.EVERY_LATENIGHT;
			}
		}
		return sse;
	}
	
	/**
	 * Runs on the schedule task's background thread. The preference is written only after the
	 * service call succeeds.
	 */
	private void setSyncSchedule(SyncScheduleEnum newSyncSchedule) throws BAException {
		try {
			// CURRENT_SERVICE_TASK records which service call is under way. If the call throws, it
			// stays UPDATE_SCHEDULE_TASK.
			errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.UPDATE_SCHEDULE_TASK;
			baSrvcMgrClntHlpr.getBASyncManager().setSyncSchedule(newSyncSchedule);
			errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.NO_TASK;

			SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = baPreferences.edit();
			// Stored under the enum constant's name.
			prefEditor.putString("BA_CURRENT_SCHEDULE", newSyncSchedule.name());
			prefEditor.commit();
		} catch (BAException bae) {
			throw bae;
		}

	}
	
	/**
	 * This will be called when End user requested SyncNow Operation
	 */
	private void onSyncNowClicked() {	
		
		SharedPreferences prefs = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
		// A missing preference counts as enabled; only an explicit false leads to the
		// unable-to-sync dialog.
		boolean isSyncEnabled = prefs.getBoolean("BA_IS_SYNC_ENABLED", true);
		
		if(isSyncEnabled) {
			nowsyncingTV.setText(getString(R.string.baMainRecentSyncingTV));
			// A fresh task on every click, because an AsyncTask instance can only be executed
			// once.
			syncNowBGTask = new BAMainSyncNowBGTask();
			try {
				
				syncNowBGTask.execute();
			}catch(IllegalStateException ise) {
				Log.e("BA Main - on SyncNowClicked", ise.getMessage());
			}
		} else {
			showDialog(BAConstants.UNABLE_TO_SYNC_DIALOG);
		}
	}
	
	/**
	 * This will be called when client indicates cancel operation
	 */
	private void onCancelSyncClicked() {
		nowsyncingTV.setText(getString(R.string.baMainRecentSyncingTV));
		syncingNow = false;
		// The flags are set before cancelling, so the refresh below shows the pending status
		// instead of the stored result.
		syncCancelled = true;
		if(syncNowBGTask != null) {
			try {
				// Stops both the local task and the service operation. A service failure is shown
				// in the error dialog, and the view is still refreshed.
				if(syncNowBGTask.getStatus() != AsyncTask.Status.FINISHED) {
					syncNowBGTask.cancel(true);
					errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.CANCEL_SYNC;
					baSrvcMgrClntHlpr.getBASyncManager().cancelOngoingSyncOp();
					errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.NO_TASK;
				}
			} catch(BAException ex) {
				Log.e("BAMain Activity", "BAMain Activity",ex);
				errorDisplayer.showErrorDialog(ex);
			}
		}
		/**
		 * Wait for the SDK to update its status to IDLE along with the recent Sync Status
		 */
		
		try {
			// Waits 1500 ms on the calling thread so the service can report idle and store the
			// final status before the view reads it.
			Thread.sleep(waitForSDKtoUpdateSyncStatus);
		}catch(Exception e) {
			
		}
		updateActivityViewForState(syncingNow);
		syncCancelled = false;
	}
	
	/**
	 * Fills in the schedule label and swaps between the idle and syncing layouts. When idle, it
	 * also reads the last sync time, status and contact counts from the service.
	 */
	private void updateActivityViewForState(boolean nowSyncing) {

		String[] syncSchOptions = { getString(R.string.every_morning),
				getString(R.string.every_afternoon),
				getString(R.string.every_evening),
				getString(R.string.every_late_night) };

		// update the next schedule info
		SyncScheduleEnum currentSyncSchedule = getCurrentSyncScheduleFromDatabase();
		if(currentSyncSchedule != null) {
			// The enum ordinal indexes the label array, so the enum must keep the same four-entry
			// order as these labels.
			nextUpdateValueTV.setText(syncSchOptions[currentSyncSchedule
					.ordinal()]);
			settingsAdapterValueListItem[0] = syncSchOptions[currentSyncSchedule.ordinal()];
			settingsAdapter.notifyDataSetChanged(settingsAdapterValueListItem);
			baSettingsLV.invalidate();
		}

		if (nowSyncing) {
			if(nowsyncingTV != null) {
				nowsyncingTV.setText(getString(R.string.baMainRecentSyncingTV));
			}
			idleLayout.setVisibility(View.INVISIBLE);
			syncingLayout.setVisibility(View.VISIBLE);
			syncCancelBT.setText(R.string.singleButtonCancelSync);
		} else {
			idleLayout.setVisibility(View.VISIBLE);
			syncingLayout.setVisibility(View.INVISIBLE);
			// After a successful Sync Now the button turns into Exit, and the click handler then
			// finishes the activity.
			if(mSyncSuccess) {
				syncCancelBT.setText(R.string.EXIT_BUTTON_TEXT);
			} else {
				syncCancelBT.setText(R.string.singleButtonSyncNow);
			}

			/**
			 * Now update the most recent stats
			 */
			String[] dataclassStats;
			try {
				// The code reads entries 0 to 3 as last sync time in milliseconds, status code,
				// total contacts and pending contacts; with fewer than four entries nothing is
				// updated.
				dataclassStats = baSrvcMgrClntHlpr.getBASyncManager().getMostRecentSyncOpStatus(false);
				
				if (dataclassStats != null && dataclassStats.length >= 4) {
					if (dataclassStats[0] != null
							&& dataclassStats[1] != null) {

						// The time text is parsed as milliseconds since the epoch; text that
						// doesn't parse throws and lands in the catch below.
						Date lastSyncTime = new Date(
								Long.parseLong(dataclassStats[0]));

						String lastSyncStatus;
						// Status codes: 0 success, 1 incomplete, 2 cancelled, 3 failed
						
						/*
						 * This line is to check whether Sync Operation is cancelled or not
						 * If so we need to show that as Sync Status Pending
						 */
						if(syncCancelled) {
							lastSyncStatus = getString(R.string.sync_status_pending);
						} else {
							if (dataclassStats[1].equals("0")) {
								lastSyncStatus = getString(R.string.sync_status_success);
							} else if (dataclassStats[1].equals("3")) {
								lastSyncStatus = getString(R.string.sync_status_fail);
							} else if (dataclassStats[1].equals("1")) {
								lastSyncStatus = getString(R.string.sync_status_incomplete);
							} else if (dataclassStats[1].equals("2")) {
								lastSyncStatus = getString(R.string.sync_status_cancel);
							} else {
								lastSyncStatus = getString(R.string.sync_status_fail);
							}
						}

						// Printed on a 12-hour clock with an AM/PM marker, followed by three
						// spaces and the status text.
						mostRecentUpdateValueTV.setText(new SimpleDateFormat(
								"yyyy-MM-dd hh:mm a").format(lastSyncTime)+ "   "+ lastSyncStatus);
					}

					// Runs even when the time or status entry is null, since only the time line
					// depends on those two.
					showContactCntStatus(dataclassStats);
				}

			} catch (Exception bae) {
				Log.e("BAMain Activity", "BAMain Activity",bae);
			}
		}
	}
	
	private void showContactCntStatus(String[] dataclassStats) {
		String contactVal = "";
		
		// Null or the literal text "null" counts as absent. For example, entries "120" and "5"
		// give the total label, ": 120, ", the pending label and ": 5". An absent total leaves the
		// text empty even when a pending count exists.
		if((dataclassStats[2] != null && !dataclassStats[2].equalsIgnoreCase("null"))) {
			contactVal = getString(R.string.baMainContactsTotal);
			contactVal += ": ";
			contactVal += dataclassStats[2];
			
			// now append the contacts pending field
			if(dataclassStats[3] != null && !dataclassStats[3].equalsIgnoreCase("null")) {
				contactVal += ", ";
				contactVal += getString(R.string.baMainContactsPending);
				contactVal += ": ";
				contactVal += dataclassStats[3];
			}
		}
		contactsValueTV.setText(contactVal);
	}

	/**
	 * Called from the setup task's onPostExecute once the service reports it is provisioned.
	 */
	private void setupInitialView() {
		if(progDlg != null) {
			progDlg = null;
		}
		progDlg = ProgressDialog.show(this, "", getString(R.string.checkingConfiguration),true, false);
		progDlg.setCancelable(false);
		
	    syncingNow = false;
	    
	    /**
	     * This is to check if Sync Operation is in Progress or not
	     * 
	     */
	    try {
	    	syncingNow = baSrvcMgrClntHlpr.getBASyncManager().isSyncOpInProgress();
	    	if(syncingNow) {
	    		// A sync already running at launch gets an observer, so its completion switches
	    		// the screen back to idle.
	    		baSrvcMgrClntHlpr.getBASyncManager().setOperationObserver(new OperationObserver());
	    	}
	    	
	    	
			Log.i("syncingNow", ""+syncingNow);
			// Queried again after the observer is set, so a sync that ended in between reads as
			// not running.
			syncingNow = baSrvcMgrClntHlpr.getBASyncManager().isSyncOpInProgress();
			Log.i("syncingNow", ""+syncingNow);
	    } catch(BAException ex) {
	    	// Any service failure here shows the idle layout.
	    	Log.e(TAG, ex.getMessage());
	    	syncingNow = false;
	    }
	    progDlg.dismiss();
	    
	    getCurrentSyncScheduleFromDatabase();	    
		updateActivityViewForState(syncingNow);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case BAConstants.BA_EULA_ACCEPT_REQUEST:
			{
				// Cleared first, so the next onResume can launch the EULA again if setup is still
				// unfinished.
				isEulaLaunched = false;
				if(resultCode == Activity.RESULT_CANCELED) {
					// A declined EULA closes the screen and stops any setup task already running.
					if(atsk.getStatus() == AsyncTask.Status.RUNNING) {
						atsk.cancel(true);
					}
					finish();
				} else {	
					// A new account makes the PIN visible when the setup task builds the view in
					// the following onResume.
					if(data != null && data.getExtras() != null && data.getExtras().containsKey("IsNewAccount")) {
						if(data.getExtras().getBoolean("IsNewAccount")) {
							showPIN = true;
						}
					}
				}
			}
		break;
		case BAConstants.CHANGE_PIN_AUTHENTICATE_ACTIVITY_REQUEST:
			if(resultCode == RESULT_OK) {
					String oldPin;
					SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
					// The new PIN comes back in the result's "BA_PIN" extra; the old one is the
					// stored PIN, or "0000" when none is saved.
					oldPin = baPreferences.getString("BA_PIN", "0000");
					String newPin = data.getStringExtra("BA_PIN");
					aChPinTsk = new BAMainChangePinTask(oldPin, newPin);
					aChPinTsk.execute();
			}
		break;
		case BAConstants.MDN_CHANGED_REQUEST:
		case BAConstants.PIN_CHANGED_REQUEST:
			if(resultCode == RESULT_OK) {
				
				// A sync is retried only when the failure happened during the sync or the update
				// check. When the changed value was the PIN, the stored PIN is passed along.
				switch(errorDisplayer.CURRENT_SERVICE_TASK) {
				
				case ErrorDisplayer.SYNCRONIZE_TASK:
				case ErrorDisplayer.SOFTWARE_UPDATE_CHECK_TASK:
					if(errorDisplayer.changeParam == "PIN") {
						SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
						String updatedPin = baPreferences.getString("BA_PIN", "");
						// The two strings become one key/value entry in the configuration map that
						// the sync task builds.
						new BAMainSyncNowBGTask().execute(new String[]{"PIN", updatedPin});
					} else {
						new BAMainSyncNowBGTask().execute(new String[]{});
					}
				break;
				
				}
			}
		break;
		case BAConstants.INVALID_LOGIN_REQUEST:
		 if (resultCode == RESULT_OK) {
			 /**
			  * Retry the sync with the stored PIN
			  */
			 String updatedPinNumber = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE).getString("BA_PIN", "");
			 new BAMainSyncNowBGTask().execute(new String[]{"PIN", updatedPinNumber});
		 }
		 
		break;
		case BAConstants.SOFTWARE_UPDATE_REQUEST:{
			 // A result code of 0 is RESULT_CANCELED. The screen then closes when there is no data
			 // or when the returned status is UPDATE_MANDATORY.
			 if (resultCode == 0) {
				 if(data == null) {
					 finish();
				 } else {
					 if(data.getExtras() != null && data.getExtras().containsKey("status") && data.getExtras().getInt("status") == BAConstants.UPDATE_MANDATORY) {
						 finish();			
					 }
				 }
			 }
			break;
		 }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnV = false;
		Log.i("event", event+"*"+event.getCharacters()+"*"+keyCode+"*"+
				event.getFlags()+"*"+event.getDisplayLabel()+"*"+event.isAltPressed()+"*"+
				event.isShiftPressed()+"*"+event.isSymPressed()+"*"+event.isTracking());
		
		// Digit keys and '#' build up the debug panel code
		if((keyCode >= 7 && keyCode <= 16) || keyCode == 18) {
		
			Log.i("event", event+"*");
			Log.i("debugString", ""+debugPanelString);
			Log.i("debugMatch", ""+debugMatchString);
			
			debugPanelString.append(event.getNumber());
			// A key that leaves the code starts the buffer over from that key.
			if(!debugMatchString.startsWith(debugPanelString.toString())) {
				// Restarting from the current key keeps a code that begins mid-sequence. With a
				// code such as "12#", typing 1,1,2,# leaves "1" after the second 1, then "12",
				// then a match.
				debugPanelString = new StringBuffer().append(event.getNumber());
			}
			
			if(debugPanelString.toString().equals(debugMatchString)) {
				Log.i("debugString", ""+debugPanelString);
				// A match opens the debug panel and empties the buffer for the next attempt.
				startActivity(new Intent(this, DebugPanelActivity.class));
				debugPanelString = new StringBuffer();
			}
			returnV = true;
			
		} else {
			returnV = super.onKeyDown(keyCode, event);
		}
		return returnV;
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     Log.i("orientation chnaged","config changed");
	               
	}
	
	/**
	 * This is to check whether the Sync Operation in progress or not
	 * @return true if Operation is in progress otherwise returns false
	 */
	public boolean isSyncOperationInprogress(){
		boolean syncInProgress=false;
		try {
			// Asks the service whether contacts are syncing; a service error is printed and
			// reported as false.
			syncInProgress = baSrvcMgrClntHlpr.getBASyncManager().isSyncingContacts();
		} catch (BAException e) {			
			e.printStackTrace();
		}
		System.out.println("BAMAINsyncInProgress"+syncInProgress);
		return syncInProgress;
	}

	/**
	 * This class displays the key name and value of settings list in the specified format
	 * @example 
	 * Key			Value
	 * ----------------------------
	 * Key1			value
	 * Key2			value
	 */
	public class SettingsArrayAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private String[] keys;
		private String[] values;
		private Context context;
		
		/**
		 * Keeps references to both arrays. getCount uses keys, so values must have at least as
		 * many entries as keys.
		 */
		public SettingsArrayAdapter(Context context, String[] keys,
				String[] values) {
			this.keys = keys;
			this.values = values;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new two-line row on every call rather than reusing convertView.
			TwoLineListItem item = (TwoLineListItem) mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			item.getText1().setText(keys[position]);
			item.getText1().setPadding(10, 0, 0, 0);
			item.getText1().setTextSize(20);
			item.getText1().setTypeface(Typeface.DEFAULT_BOLD);
			item.getText2().setText(values[position]);
			item.getText2().setPadding(20, 0, 0, 0);
			item.getText2().setTextSize(14);
			item.getText2().setTypeface(Typeface.DEFAULT_BOLD);
			return item;
		}

		@Override
		public int getCount() {
			return keys.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; click handlers work from the row position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in a new value array and redraws the list; call it on the UI thread.
		 */
		public void notifyDataSetChanged(String[] value) {
			this.values = value;
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * The main sync flow: run an update check first, open the update screen when the service asks
	 * for it, then start a full sync unless the update is mandatory.
	 */
	public class BAMainSyncNowBGTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, switching to the syncing layout
			// and resetting the progress counters.
			syncingNow = true;
			receivingItemsCount = sendingItemsCount = itemChanges = 0;
			updateActivityViewForState(syncingNow);
		}

		@Override
		public Boolean doInBackground(String... params) {
			boolean succeeded;
			try {
				Map<String, Object> configuration = new HashMap<String, Object>();
				// Params hold either nothing or exactly one key/value pair, as passed from
				// onActivityResult.
				if(params.length != 0) {
					configuration.put(params[0], params[1]);
				}
				boolean mandatoryUpdate = false;
				try {
					errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.SOFTWARE_UPDATE_CHECK_TASK;
					baSrvcMgrClntHlpr.getBASyncManager().doUpdatesCheck(configuration);
				} catch (BAException updateError) {
					// Error code 13 with a positive "failure.status" opens SoftwareUpdateActivity,
					// and a mandatory status also skips the sync. Error code 5 is ignored and the
					// sync goes ahead. Any other code goes to the outer catch.
					if (updateError.getErrorCode() == 13) {
						OperationResult opRes = updateError.getOperationResult();
						Map<String, Object> extras = opRes.getExtras();
						if (extras != null) {
							Integer statusObj = (Integer) extras.get("failure.status");
							if (statusObj != null) {
								int status = statusObj.intValue();
								if (status > 0) {

									if (status == BAConstants.UPDATE_MANDATORY) {
										mandatoryUpdate = true;
									}
									Intent swUpdateIntent = new Intent(c,
											SoftwareUpdateActivity.class);
									swUpdateIntent.putExtra(
											"failure.status", status);
									if (extras.containsKey("failure.updUrl")) {
										String updateUrl = (String) extras
												.get("failure.updUrl");
										swUpdateIntent.putExtra("failure.updUrl",
												updateUrl);
									}
									startActivityForResult(swUpdateIntent,
											BAConstants.SOFTWARE_UPDATE_REQUEST);	

								}
							}
						}
					} else if (updateError.getErrorCode() != 5) {
						throw updateError;
					}
				}
				if (!mandatoryUpdate) {
					// Every Sync Now asks the service for a forced full sync.
					configuration.put("FORCEFULL_SYNC", new Boolean(true));
					
					errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.SYNCRONIZE_TASK;
					// Blocks this background thread until the service returns; progress arrives
					// meanwhile through SyncProgressListener on other threads.
					baSrvcMgrClntHlpr.getBASyncManager().initiateSyncNow(configuration, new SyncProgressListener());
					errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.NO_TASK;
					// A cancelled task leaves mSyncSuccess false, so the button goes back to Sync
					// Now and not Exit.
					mSyncSuccess = !isCancelled();
				}
				// A mandatory update that skipped the sync also reports success.
				succeeded = true;
			}catch(final BAException bae) {
				// Errors from a cancelled run are not shown; the others go to the UI thread
				// because dialogs can't be built here.
				if(!isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("BAMain Activity", "BAMain Activity",bae);
							errorDisplayer.showErrorDialog(bae);
						}
					});
				}
				succeeded = false;
			} 
			return succeeded;
		}

		@Override
		public void onPostExecute(Boolean result) {
			syncingNow = false;
			
			// A user cancel refreshes the view itself in onCancelSyncClicked, so this refresh runs
			// only after a normal finish.
			if(!syncCancelled && !isCancelled()) {
				/**
				 * This is to wait till SDK updates its status, we need to wait atleast for 1.5 seconds for the SDK to update its status to IDLE along with the recent Sync Status
				 */				
				try {
					Thread.sleep(waitForSDKtoUpdateSyncStatus);
				}catch(Exception e) {
					
				}
				updateActivityViewForState(syncingNow);
			}
			// Puts an unused instance in place, so the next click and onDestroy work with a task
			// that can still execute.
			syncNowBGTask = new BAMainSyncNowBGTask();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			syncNowBGTask = new BAMainSyncNowBGTask();
		}
	}
	
	public class BAMainInitialSetupTask extends AsyncTask <Void, Void, BASyncManager> {
		ProgressDialog progDlgIST = null;

		public BAMainInitialSetupTask() {
			Log.d(TAG, "BAMainInitialSetupTask");
				
		}
		@Override
		protected void onPreExecute() {
			// Both the dialog and the view are built here, on the UI thread, before any service
			// work starts.
			progDlgIST = ProgressDialog.show(BAMain.this,"", getString(R.string.initiatingServices),true, false);
			initializeView();
			/**
			 * If it is new user then we need to show PIN in starting of the activity
			 */
			TextView newPINTV = (TextView) findViewById(R.id.baMainNewPINTV);
			TextView newPINTVValue = (TextView) findViewById(R.id.baMainNewPINValueTV);		
			if(showPIN) {
				SharedPreferences baPref = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);			
				// Shows the stored PIN, or "0000" when none is saved.
				newPINTVValue.setText(baPref.getString("BA_PIN", "0000"));
				newPINTV.setVisibility(View.VISIBLE);
				newPINTVValue.setVisibility(View.VISIBLE);				
			} else {
				newPINTV.setVisibility(View.GONE);
				newPINTVValue.setVisibility(View.GONE);
			}			
		}
		
		@Override
		protected BASyncManager doInBackground(Void... params) {
			BASyncManager retVal = null;
			try {
				retVal = baSrvcMgrClntHlpr.getBASyncManager(true);
				retVal.initBASyncManager();
				// Pauses 500 ms after initialization before handing the manager to onPostExecute.
				Thread.sleep(500);
			} catch(Throwable bae) {
				Log.e("BAMain Activity", "BAMain Activity",bae);
				retVal = null;
			}
			return retVal;
		}
		
		@Override
		protected void onPostExecute(BASyncManager baSyncMgr) {
			if(baSyncMgr != null) {
				try {
					baSettingsLV.requestFocus();
					baSettingsLV.clearFocus();
					// The initial view is filled in only for a provisioned service; otherwise, or
					// on any exception, the screen keeps its empty values.
					if(baSrvcMgrClntHlpr.getBASyncManager().isSyncServiceProvisioned()) {
						setupInitialView();
					}
				} catch(Exception e) {
					
				}
			} else {
				Toast.makeText(BAMain.this, R.string.initiatingServicesFailed, Toast.LENGTH_SHORT).show();
			}
			progDlgIST.dismiss();
			
		}

		@Override
		protected void onCancelled() {
			if(progDlgIST.isShowing()) {
				progDlgIST.dismiss();
			}
			super.onCancelled();
		}
	}
	
	private class BAMainSetScheduleTask extends AsyncTask<SyncScheduleEnum, Void, SyncScheduleEnum> {
		/**
		 * Runs on the UI thread, in the schedule dialog's click handler, so the progress dialog
		 * shows before execute is called.
		 */
		BAMainSetScheduleTask() {
			if(progDlg != null) {
				progDlg = null;
			}
			progDlg = ProgressDialog.show(BAMain.this, "", getString(R.string.baSettingSchedule),
					true, false);
			progDlg.setCancelable(false);
		}

		@Override
		public SyncScheduleEnum doInBackground(SyncScheduleEnum... params) {
			final Dataclasses.DataclassSettings dataClassSettings = Dataclasses.DataclassSettings.getByDataclassName(
					getContentResolver(), "contacts");
			
			// The current rule is saved before the change so it can be written back if the service
			// call fails.
			final String currentRule = dataClassSettings == null ? null : dataClassSettings.getSyncScheduleRule(); 

			try {
				setSyncSchedule(params[0]);
			} catch(final BAException bae) {
				if(!isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("BAMain Activity", "BAMain Activity",bae);
							errorDisplayer.showErrorDialog(bae);
							if(dataClassSettings != null)
								dataClassSettings.setSyncScheduleRule(currentRule);
						}
					});
				}
				// Null tells onPostExecute the change failed, so the labels are left as they were.
				return null;
			}
			return params[0];
		}

		@Override
		public void onPostExecute(SyncScheduleEnum retVal) {
			progDlg.dismiss();
			if(retVal != null) {
				String[] syncSchOptions = { getString(R.string.every_morning),
						getString(R.string.every_afternoon),
						getString(R.string.every_evening),
						getString(R.string.every_late_night) };
				
				// The ordinal indexes the label array, using the same order rule as
				// updateActivityViewForState.
				settingsAdapterValueListItem[0] = syncSchOptions[retVal.ordinal()];
				settingsAdapter.notifyDataSetChanged(settingsAdapterValueListItem);
				baSettingsLV.invalidate();
				nextUpdateValueTV.setText(syncSchOptions[retVal.ordinal()]);
			}
		}
	}
	
	private class BAMainGetRecentSyncStatusTask extends AsyncTask<Void, Void, BAException> {
		String[] dataclassStats = null;
		@Override
		protected BAException doInBackground(Void... params) {
			BAException result = null;
			try {
				dataclassStats = baSrvcMgrClntHlpr.getBASyncManager().getMostRecentSyncOpStatus(true);
			} catch (BAException bae) {
				result = bae;
				Log.i("BAMain Activity", bae.getErrorMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(BAException result) {
			updateActivityViewForState(syncingNow);
		}
	}
	
	/**
	 * Callback for removeAccount in onResume; the removal result is ignored.
	 */
	private class AccountHandler implements AccountManagerCallback {
		@Override
		public void run(AccountManagerFuture future) {
			
		}
	}
	
	/**
	 * The service calls these methods off the UI thread, so each text update is posted with
	 * runOnUiThread.
	 */
	private class SyncProgressListener extends ISyncProgressListener.Stub {

		@Override
		public void receivedChangesEstimation(String dataclass, int changes)
				throws RemoteException {
			Log.d(TAG,"---------------Received Changes Estimation " + changes);
			// For example, with 3 items received and an estimate of 10, itemChanges becomes 13,
			// and the next item shows "4 of 13".
			itemChanges = receivingItemsCount + changes;
		}

		@Override
		public void receivingItem(String dataclass) throws RemoteException {
			receivingItemsCount++;
			Log.d(TAG, "----------------Receiving 1 item-" + "total received=" + receivingItemsCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nowsyncingTV.setText(getString(R.string.receiving) + ": " + receivingItemsCount + " of " + itemChanges);
				}
			});
		}
		
		@Override
		public void sendingItem(String dataclass) throws RemoteException {
			sendingItemsCount++;
			Log.d(TAG, "------------sending 1 item-" + "total sent=" + sendingItemsCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sending shows only a running count, since no total is estimated for outgoing
					// items.
					nowsyncingTV.setText(getString(R.string.sending) + ": " + sendingItemsCount);
				}
			});
		}
		
		@Override
		public void stateChanged(int state) throws RemoteException {
			Log.d(TAG, "--------SyncProgressListener: stateChanged() Method invoked, new state=" + state);
		}
	}
	
	private class BAMainChangePinTask extends AsyncTask<Void, Void, Boolean> {
		final String oldPin;
		final String newPin;
		/**
		 * Built in onActivityResult on the UI thread, so the non-cancelable progress dialog
		 * appears before the background call.
		 */
		BAMainChangePinTask(String oldPin, String newPin) {
			if(progDlg != null) {
				progDlg = null;
			}
			progDlg = ProgressDialog.show(BAMain.this, "", getString(R.string.baChangingPin), true, false);
			progDlg.setCancelable(false);
			this.oldPin = oldPin;
			this.newPin = newPin;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean succeeded;
			try {
				errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.CHANGE_PIN_TASK;
				baSrvcMgrClntHlpr.getBASyncManager().changePIN(oldPin, newPin);
				errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.NO_TASK;
				
				SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = baPreferences.edit();
				// The new PIN is saved locally only after the service has accepted the change.
				prefEditor.putString("BA_PIN", newPin);
				prefEditor.commit();
				
				succeeded = true;
			} catch (final BAException nex) {
				Log.e("BAMain Activity", "BAMain Activity",nex);
				if(!isCancelled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("BAMain Activity", "BAMain Activity",nex);
							// The progress dialog is closed before the error dialog opens;
							// onPostExecute calls dismiss again afterwards.
							if(progDlg.isShowing()) {
								progDlg.dismiss();
							}
							errorDisplayer.showErrorDialog(nex);
						}
					});
				}
				succeeded = false;
			}
			return succeeded;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progDlg.dismiss();
			// Only a successful change shows the confirmation; failures were already reported by
			// the error dialog.
			if(result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(R.string.pinSuccess)
				.setCancelable(false)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}	
		
	}
	
	/**
	 * Registered in setupInitialView for a sync that was already running when the screen opened.
	 */
	private class OperationObserver extends IOperationObserver.Stub {
		@Override
		public void communicating(IOperation opRef) throws RemoteException {
			Log.d(TAG, "OperationObserver : communicating() method -  Invoked");
		}

		@Override
		public void completed(IOperation opRef) throws RemoteException {
			Log.d(TAG, "OperationObserver : completed() method -  Invoked");
			try {
				// Waits on the callback thread for the service to store its final status, then
				// switches the UI back to idle.
				Thread.sleep(waitForSDKtoUpdateSyncStatus);
			}catch(Exception e) {
				
			}
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					syncingNow = false;
					updateActivityViewForState(syncingNow);
				}
			});
			
		}
	}

}
