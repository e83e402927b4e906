/*
 * Shared constant values for the sync client: activity request codes, preference file and key
 * names, intent extra keys, keys into operation result maps, update and sync status codes, dialog
 * IDs, a PIN pattern and short codes. As interface fields they are implicitly public, static and
 * final. Several string values are saved or sent verbatim, so changing a value, rather than a
 * name, loses data stored under the old key.
 */
package com.torsavio.android.sync.baclient;

public interface BAConstants {
	/**
	 * Request codes step by 100 from 100. Several values repeat among the dialog IDs below, so a
	 * number alone does not tell which group it came from.
	 */
	int BA_EULA_ACCEPT_REQUEST = 100;
	int RESTORE_ACTIVITY_REQUEST = 200;
	int NEW_ACCOUNT_ACTIVITY_REQUEST = 300;
	int AUTHORIZE_PIN_RETRIEVE_ACTIVITY_REQUEST = 400;
	int CHANGE_PIN_AUTHENTICATE_ACTIVITY_REQUEST = 500;
	int CHANGE_PIN_NEWPIN_ACTIVITY_REQUEST = 600;
	int FORCE_NEW_ACCOUNT_REQUEST = 700;
	int MDN_CHANGED_REQUEST = 800;
	int PIN_CHANGED_REQUEST = 900;
	int SOFTWARE_UPDATE_REQUEST = 1000;
	int INVALID_LOGIN_REQUEST = 1100;
	
	
	// BA preferences
	String BA_APP_PREFERENCES = "BA_APP_PREFERENCES";
	String BA_PIN = "BA_PIN";
	String BA_PIN_DEFAULT = "0000";
	String BA_EULA_ACCEPTED = "BA_EULA_ACCEPTED";
	/**
	 * The stored key is BA_IS_SYNC_ENABLED, not the constant's name.
	 */
	String BA_SYNC_ENABLED = "BA_IS_SYNC_ENABLED";
	String BA_ACCOUNT_CREATED = "BA_ACCOUNT_CREATED";
	String PIN_RESTORE_AUTHORIZED = "PIN_RESTORE_AUTHORIZED";
	String BA_CURRENT_SCHEDULE = "BA_CURRENT_SCHEDULE";
	
	// Service Manager
	String ALL_DEVICES = "AllDevices";
	long MAX_WAIT_FOR_SERVICE = 60000;
	
	
	// Error messages
	int STARTUP_ERROR_MESSAGE = 1400;

	
	// Authorize Pin Retrieve
	String CREATE_ACCOUNT_AUTH_PASSWORD = "authPasswd";
	/**
	 * These three keys name entries in the account creation result table. They are reused
	 * unchanged as preference keys when those entries are saved.
	 */
	String CREATE_ACCOUNT_USER_NAME = "userName";
	String DEVICE_LOCAL_ID = "device_id";
	String BA_NEED_TO_SHOW_PIN = "show_pin_on_start_up";

	// Intent extras
	// Account is new
	String BA_INTENT_EXTRAS_IS_NEW_ACCOUNT = "IsNewAccount";
	// There is another BA app on the phone
	String BA_INTENT_EXTRAS_ANOTHER_BAAPP = "AnotherBAApp";
	String BA_INTENT_EXTRAS_ERROR_MESSAGE = "errorMessage";
	String BA_INTENT_EXTRAS_REUSE_ACCOUNT = "ReuseAccounts";

	// Invalid Login
	String BA_INTENT_EXTRAS_INVALID_LOGIN_EXTRAS = "InvalidLogin";
	
	// Notification Receiver
	String SYNC_RECEIVER = "SYNC_RECEIVER";
	String RESET_RECEIVER = "RESET_RECEIVER";
	String WIFI_DONT_SHOW_MESSAGE_AGAIN= "WIFI_DONT_SHOW_MESSAGE_AGAIN";
	String RETRY_AFTER_TIME = "RETRY_AFTER_TIME";
	
	// Update check operation result keys
	String KEY_RESULTS_0 = "results_0";
	String UPDATE_CHECK_RESULT_STATUS = "failure.status";
	String UPDATE_URL = "failure.updUrl";
	
	// Update codes
	int UPDATE_NOTREQUIRED = 0;
	int UPDATE_OPTIONAL = 1;
	int UPDATE_MANDATORY = 2;
	
	// System Properties
	String SYSTEM_INFO_FILE_NAME = "system.properties";

	// Intent for this receiver
	static final String RECEIVER_ACTION = "com.torsavio.android.sync.baclient.service.ReceiverAction";
	
	//Sync Status code/////
	String SYNC_STATUS_SUCCEEDED = "0";
	String SYNC_STATUS_INCOMPLETE = "1";
	String SYNC_STATUS_CANCELLED = "2";
	String SYNC_STATUS_FAILED  = "3";
	
	
    // error dialogs
    int ACCOUNT_EXISTS_ERROR_DLG_ID = 100;
    int NEW_PIN_CONFIRM_ERROR_DLG_ID = 200;
    int PIN_FORMAT_ERROR_DLG_ID = 300;
    int RESTORE_OP_COMPLETED_DLG_ID = 400;
    int SYNC_IN_PROGRESS_DLG_ID = 500;
    int SELECT_SYNC_SCHEDULE_DLG_ID = 600;
    int INCORRECT_PIN_ERROR_DLG_ID = 700;
    int CHANGE_PIN_SAMEVALUE_ERROR_DLG_ID = 800;
    int BA_CANNOT_RUN_ERROR_DLG_ID = 900;
    int INVALID_MODEL_DIALOG = 1000; 
    int PREINSTALLED_MODEL_DIALOG = 1100;	
    int UNABLE_TO_SYNC_DIALOG = 1300; 
    int NEW_ACCOUNT_DIALOG = 1200;
    
    // Pin Format Constants
    String ACCEPTABLE_PIN_FORMAT = "\\d{4,8}";
    
    // Short codes
    String DEBUG_SHORT_CODE = "#33284";		// "DEBUG"
    String RESET_SHORT_CODE = "##7373822";
    
}
