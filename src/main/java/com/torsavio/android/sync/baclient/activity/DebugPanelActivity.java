/*
 * Runs a hidden settings panel whose list view switches between a menu of actions and a read-only
 * information list of key/value rows. The menu click listener maps list positions to actions:
 * reset the app and remove its account, show the information rows, or open a dialog to edit the AM
 * and SyncML server URLs. A URL edit writes the values into the settings content provider and then
 * asks the sync manager, reached through the client helper, to apply settings from that provider.
 * If applying fails and a PIN or number change later returns successfully, onActivityResult
 * applies the settings again with the stored PIN.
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
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.HashMap;
import java.util.Map;

public class DebugPanelActivity extends Activity{
	
	/**
	 * Refers to the activity itself, so dialogs built inside anonymous listeners, where this is
	 * the listener, still get the activity as their context.
	 */
	Context c=this;
	private ListView debug_panel_lv;
	private TextView debug_panel_title;
	private String[] generalSettingsAdapterListItem;
	private String[] transferServiceAdapterListItem;
	private ArrayAdapter<String> generalSettingsAdapter;
	private ArrayAdapter<String> transferServiceAdapter;
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;
	private ErrorDisplayer errorDisplayer;
	private static final String SERVER_META_ASSET_FILE_NAME = "default-serverMeta.xml";
	
	private String httpProtocolString = "http://";
	private String httpsProtocolString = "https://";
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; an id with no case there is handed
	 * to the superclass.
	 */
	private static final int DIALOG_SYNC_URL_EDIT 				= 1;
	private static final int DIALOG_SETTINGS_APPLIED 			= 2;
	private static final int DIALOG_INVALID_URL 				= 3;
	private static final int DIALOG_RESET_DONE                  = 4;
	private static final int DIALOG_TRANSFER_EDIT_URL			= 5;
	
	private TextView hts_debug_panel_title;
	private ListView hts_debug_panel_lv;
	private String[] notificationAdapterKeyListItem;//key values of informaton panel
	private String[] notificationAdapterValueListItem;//value values of information panel
	private ArrayAdapter<String> informationAdapter;
	private Button syncNowButton;
	
	
	public static final String HTS_URL_PATTREN = "^http://.*|^https://.*";
	public static final int HTS_RESET = 0;
	public static final int HTS_UPDATE_URL = 1;
	public static final int HTS_UPLOAD_LOGS = 2;
	public static final int HTS_CHANGE_LOGLEVEL = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_panel_layout);
		// One helper serves every menu action through getBASyncManager and is unbound in
		// onDestroy.
		baSrvcMgrClntHlpr = new BASyncManagerClientHelper(this);
		errorDisplayer = new ErrorDisplayer(this);
		
		// initializing the views
		debug_panel_lv = (ListView)findViewById(R.id.DebugPanelLV);
		debug_panel_title = (TextView)findViewById(R.id.DebugPanelTitleTV);
						
		// get from bundle of the starting activity
		boolean resetReceiver = false;
		// With no extras, or without RESET_RECEIVER, the flag stays false and the full debug menu
		// is shown instead of the reset menu.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		   resetReceiver = bundle.getBoolean("RESET_RECEIVER");
				
		// choose the menu items
		if(resetReceiver)
			generalSettingsAdapterListItem = getResources().getStringArray(R.array.ResetPanelItems);
		else
			generalSettingsAdapterListItem = getResources().getStringArray(R.array.DebugPanelItems);
		

		
		notificationAdapterKeyListItem = getResources().getStringArray(R.array.Information_keys);
		
		// Values pair with Information_keys by position, because NotificationArrayAdapter reads
		// values[position]; a keys array longer than two entries would overrun this array when a
		// third row is drawn.
		String[] appvalues = new String[2];
		appvalues[0] = getResources().getString(R.string.appName);
		try{
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(   getPackageName(), 0  );        
			// A versionName of 1.2 is shown as "BA 1.2".
			appvalues[1] = "BA "+ pkgInfo.versionName;	
		}catch (PackageManager.NameNotFoundException e) {
			Log.i( getClass().getSimpleName(),e.getMessage()  );
			// The lookup failure is only logged, and the version row is left blank.
			appvalues[1] = "";
		}
		 
		
		generalSettingsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                generalSettingsAdapterListItem);
		
		informationAdapter = new NotificationArrayAdapter(this,
				R.layout.debug_panel_information_list_items, 
				R.id.information_key_TV,
				R.id.information_value_TV,
				notificationAdapterKeyListItem,appvalues);

		
		
		// The panel always opens on the menu list; the information list is reached only through
		// menu position 1.
		displaySettingsItems();
	}
	
	/**
	 * Clearing the click listener keeps information rows from firing menu actions when tapped,
	 * since both lists share the same ListView.
	 */
	private void displayInformationItems(){
		debug_panel_lv.setAdapter(informationAdapter);
		debug_panel_lv.setOnItemClickListener(null);
		debug_panel_lv.setDivider(null);
	}
	
	private void displaySettingsItems(){
		debug_panel_lv.setAdapter(generalSettingsAdapter);
		debug_panel_lv.setOnItemClickListener(debugPanelItemListener);
	}
	
	/**
	 * Positions follow the order of whichever menu array was loaded, so ResetPanelItems and
	 * DebugPanelItems must both put reset at 0, information at 1 and URL editing at 2; any higher
	 * position does nothing.
	 */
	private AdapterView.OnItemClickListener debugPanelItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
        	switch (position) {
            case 0:
			try {
				// If resetApp throws BAException, the account is not removed and an error dialog
				// replaces the confirmation.
				baSrvcMgrClntHlpr.getBASyncManager().resetApp();

				final AccountManager am = AccountManager.get(getApplicationContext());
                final Account baAccounts[] = am.getAccountsByType(getString(R.string.account_type));

                if (baAccounts != null && baAccounts.length > 0) 
                {
                	// Only the first account of the type is removed, and AccountHandler ignores
                	// the outcome, so a failed removal is not reported.
                	am.removeAccount(baAccounts[0],new AccountHandler(),new Handler());
                }
                
				
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(R.string.applicationReset)
				       .setCancelable(false)
				       .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
				       {
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.dismiss();
							}
				       });
				builder.setOnKeyListener(new DialogsKeyListener());
				AlertDialog alert = builder.create();
			    alert.show();
			} 
            catch (BAException e) 
			{
				errorDisplayer.showErrorDialog(e);
			}
              
                break;

            case 1:
          	  displayInformationItems();
            	break;

            case 2:
            	DebugPanelActivity.this.showDialog(DIALOG_SYNC_URL_EDIT);
            	break;
                
            }
        }
    };
    
    
	/**
	 * applyUrlSettings leaves CURRENT_SERVICE_TASK at APPLY_SETTINGS when applySettings throws, so
	 * this branch runs only for a failed apply followed by a successful number or PIN change, and
	 * it retries with the saved PIN.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == BAConstants.MDN_CHANGED_REQUEST || requestCode == BAConstants.PIN_CHANGED_REQUEST) && resultCode == RESULT_OK) 
		{
			switch (errorDisplayer.CURRENT_SERVICE_TASK) 
			{
				case ErrorDisplayer.APPLY_SETTINGS:
				{
					SharedPreferences preferences = getSharedPreferences("BA_APP_PREFERENCES",MODE_PRIVATE);
					// A missing BA_PIN yields an empty string rather than null, so the retry still
					// adds a PIN entry to the configuration.
					String updatedPin = preferences.getString("BA_PIN", "");
					applyUrlSettings(updatedPin);
				}
				break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The framework caches each managed dialog after its first creation, so the URL fields are
	 * filled from the provider only the first time the edit dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog d = null;
		switch(id)
		{
			case DIALOG_SETTINGS_APPLIED:
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(DebugPanelActivity.this)
				.setTitle(R.string.syncUrlConfirmation)
				  .setMessage(R.string.syncUrlUpdated)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				});
				builder.setOnKeyListener(new DialogsKeyListener());
				d = builder.create();
			}
				break;
			case DIALOG_SYNC_URL_EDIT:
			{
				d = new Dialog(this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.debug_panel_change_url);
				
				final EditText amUrlET = (EditText)d.findViewById(R.id.Am_urlET);
				final EditText syncMlUrlET = (EditText)d.findViewById(R.id.syncml_urlET);
				
				// Reads the value column of the am.url and sync.url settings; the first row fills
				// the AM field and the next row fills the SyncML field.
				Cursor cur = getContentResolver().query(Settings.SettingsTable.CONTENT_URI, new String[]{"value"},"name= ? or name = ? ", new String[]{"am.url","sync.url"}, null);
				
				// The activity owns this cursor from here on and deactivates it with its own
				// lifecycle, which is why it is never closed in this method.
				startManagingCursor(cur);
				cur.moveToFirst();
				// A field is filled only when the current row's value is non-null, and the cursor
				// moves on only after a field has been filled.
				if(cur.getString(0)!=null){amUrlET.setText(cur.getString(0));cur.moveToNext();}
				if(cur.getString(0)!=null){syncMlUrlET.setText(cur.getString(0));cur.moveToNext();}
				
				((Button)d.findViewById(R.id.panelLeftButton)).setText(R.string.ok);
				
				final Dialog dia =d;
				((Button)d.findViewById(R.id.panelLeftButton)).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
							String amUrl = amUrlET.getText().toString();
							String syncMlUrl = syncMlUrlET.getText().toString();
							
							if((amUrl.length() == 0 && syncMlUrl.length() == 0 ) || !(amUrl.contains(getString(R.string.httpProtocolString)) || amUrl.contains(getString(R.string.httpsProtocolString)))||(!(syncMlUrl.contains(getString(R.string.httpProtocolString)) || syncMlUrl.contains(getString(R.string.httpsProtocolString)))))
							{
								// The edit dialog is hidden before the alert, and pressing OK
								// shows the same dialog instance again with the typed text still
								// in place.
								dia.dismiss();
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(amUrlET.getContext());
								alertDialog.setTitle(R.string.incorrectUrls)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dia.show();
									}
								})
								.create().show();
							}
							else if(amUrl.length() == 0 )
							{
								dia.dismiss();
								updateURL(null,syncMlUrl);
							}
							else if(syncMlUrl.length() == 0)
							{
								dia.dismiss();
								updateURL(amUrl,null);
							}
							else
							{
								// Both URLs are stored, and settings are applied once after the
								// second write.
								dia.dismiss();
								updateURL(amUrl,syncMlUrl);
							}
					}
				});
				
				((Button)d.findViewById(R.id.panelRightButton)).setText(R.string.cancelLabel);
				((Button)d.findViewById(R.id.panelRightButton)).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
							// dismissDialog keeps the managed instance, so reopening shows the
							// last typed values instead of querying the provider again.
							DebugPanelActivity.this.dismissDialog(DIALOG_SYNC_URL_EDIT);
					}
				});	
				
			}
			break;
			
			default: d = super.onCreateDialog(id);
		}
		
		return d;
	}
	
	/**
	 * A null argument leaves that setting untouched; afterwards settings are applied with no PIN.
	 */
	private void updateURL(String amUrl, String syncMlUrl) 
	{
		Log.v("am","url: " +amUrl);
		Log.v("syncml","url: " +syncMlUrl);
		if(amUrl!=null)
			updateSetting(getContentResolver(),"am.url" ,amUrl);
		if(syncMlUrl!=null)
			updateSetting(getContentResolver(),"sync.url" ,syncMlUrl);
		applyUrlSettings(null);
    }
    
    /**
     * The configuration tells the sync manager which provider URI to read settings from; a PIN is
     * added only when one is given, as on the retry from onActivityResult.
     */
    private void applyUrlSettings(String updatePin)
    {
		Map<String, Object> configuration = new HashMap<String, Object>();
		configuration.put("PROVIDER_URI", Settings.SettingsTable.CONTENT_URI);
		if(updatePin != null)
		{
			configuration.put("PIN", updatePin);
		}
		try 
		{
			// The task marker is set before the call and cleared only after success, so a failure
			// leaves it set for onActivityResult to detect.
			errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.APPLY_SETTINGS;
			baSrvcMgrClntHlpr.getBASyncManager().applySettings(configuration);
			errorDisplayer.CURRENT_SERVICE_TASK = ErrorDisplayer.NO_TASK;
			showDialog(DIALOG_SETTINGS_APPLIED);
		} 
		catch (BAException e) 
		{
			errorDisplayer.showErrorDialog(e);
			return;
		}
    }
    
    /**
     * Writes the row found by name with its new value, type "0" and dirty "1".
     */
    private void updateSetting(ContentResolver contentResolver, String settingType, String value)
	{
		ContentValues cv = new ContentValues();
		cv.put("name", settingType);
		cv.put("value", value);
		cv.put("type","0");
		cv.put("dirty","1");
		Settings.SettingsTable.updateSettingByName(contentResolver, settingType, cv);

		
	}
    
    @Override
    protected void onDestroy() {
		super.onDestroy();

		// Any failure while unbinding is swallowed so destroying the activity cannot throw from
		// here.
		try {
			baSrvcMgrClntHlpr.unbindBASyncManager();
		} catch (Throwable t) {
		}
	}

    @Override
    public void onBackPressed() {
		// from the information list go back to the menu, from the menu leave
		if (debug_panel_lv.getAdapter().equals(informationAdapter)) {
			displaySettingsItems();
		} else if (debug_panel_lv.getAdapter().equals(generalSettingsAdapter)) {
			finish();
		}
	}

    /**
     * Callback for removeAccount that ignores the future, so neither the result nor any exception
     * from the removal is read.
     */
    private class AccountHandler implements AccountManagerCallback{

        @Override
        public void run(AccountManagerFuture future) {
        }

    }
    private class UploadTransferLogFileTask extends AsyncTask<Void,Void,Exception>
	{
		ProgressDialog uploadingDialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog is indeterminate and cancelable; cancelling it cancels this task
			// with interruption.
			uploadingDialog = ProgressDialog.show(c, null,getString(R.string.uploadingLogFile), true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) 
                {
                    cancel(true);
                }
            });

		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Exception result) {
			// The progress dialog is dismissed only if it is still showing, and the uploaded
			// message appears only when no exception is returned.
			if(uploadingDialog.isShowing())
				uploadingDialog.dismiss();
			if(result == null)
			{
				(new AlertDialog.Builder(c)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						return;
					}
				})
				.setMessage(getString(R.string.LogFileUploaded))
				.create()
				.show();
			}
		}
		
	}
    
    
    /**
     * Puts each key into keyResourceId through the ArrayAdapter base and each value into the row's
     * value view; the values array must be at least as long as the keys array.
     */
    public class NotificationArrayAdapter extends ArrayAdapter<String> {

		private int valueResourceId;
		private String[] values;

		public NotificationArrayAdapter(Context context, int resource,
				int keyResourceId, int valueResourceId, String[] keys, String[] values) {
			super(context, resource, keyResourceId, keys);
			this.valueResourceId = valueResourceId;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row gets this position's key from the ArrayAdapter and its value here.
			View view = super.getView(position, convertView, parent);
			// The value view is located as the second child of the row root rather than by
			// valueResourceId, so the row layout must have a RelativeLayout root with the value
			// TextView at child index 1, or the cast or setText fails.
			TextView value_inforamtionTV = (TextView) ((RelativeLayout) view).getChildAt(1);
			value_inforamtionTV.setText(values[position]);
			return view;
		}
	}
    
    
    private AdapterView.OnItemClickListener htsItemListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
        	switch (position) {
            case HTS_RESET:
            	break;

            case HTS_UPDATE_URL:
            	break;
                
            case HTS_UPLOAD_LOGS:
            	break;
            case HTS_CHANGE_LOGLEVEL:
                break;
            
            }
        } 
    };

}
