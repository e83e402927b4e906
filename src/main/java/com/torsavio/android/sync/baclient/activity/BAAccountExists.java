/*
 * Shows one non-cancelable error dialog that says an account already exists. When the launching
 * intent's "AnotherBAApp" extra is true, it says instead that another app already holds one.
 * onCreate reads the extras before it asks for the dialog, so onCreateDialog already knows which
 * message to use. Pressing OK reports an error through the account authenticator response, if the
 * intent carried one, and then closes the activity.
 */
package com.torsavio.android.sync.baclient.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.sprimebaclient.R;

public class BAAccountExists extends Activity {
	/**
	 * Callback taken from the intent extras under the account manager's response key. It stays
	 * null when the intent has no extras or no such entry.
	 */
	private AccountAuthenticatorResponse res;	
	/**
	 * Stays false when there are no extras, and getBoolean also gives false when the key is
	 * absent.
	 */
	private boolean anotherApp=false;
    
  

	/** Called when the activity is first created. */
    @Override    
    public void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);        
    	setContentView(R.layout.ba_acc_exists_activity);
    	Bundle responseBundle;
    	
        Intent intent = this.getIntent();
    	responseBundle = intent.getExtras();
          if(responseBundle != null)
          	{
        	  res = (AccountAuthenticatorResponse) responseBundle.get(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);  
        	  anotherApp = responseBundle.getBoolean("AnotherBAApp");
          	}
        // showDialog builds the dialog through onCreateDialog once per id and reuses it later, so
        // the message chosen from anotherApp is fixed at first display.
        showDialog(BAConstants.ACCOUNT_EXISTS_ERROR_DLG_ID); 
    }
    
    
	protected Dialog onCreateDialog(int dlgId) {
		AlertDialog.Builder lNewdialogBuilder;
		Dialog newDialog;
		switch(dlgId) {
		case BAConstants.ACCOUNT_EXISTS_ERROR_DLG_ID:		
		    lNewdialogBuilder = new AlertDialog.Builder(this);		    
		    if(anotherApp)
		    lNewdialogBuilder.setMessage(R.string.another_app_exists_error);
		    else
		    	lNewdialogBuilder.setMessage(R.string.account_exists_error);		    	
			lNewdialogBuilder.setCancelable(false).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(res != null)
					{
						res.onError(1,"errorMessage");
						System.out.println("Here is Res code"+res);
					}
					else
						System.out.println("It is null");
						// Runs whether res is set or not, because only the println belongs to the
						// else.
						BAAccountExists.this.finish(); 
					}
					
			});
			newDialog = lNewdialogBuilder.create();
		    break;
		default:
		    newDialog = null;
		    break;
		}
		// Both the created dialog and a null result for unknown ids are handled here, so the key
		// listener is only attached when a dialog exists.
		if(newDialog != null) newDialog.setOnKeyListener(new DialogsKeyListener());
		return newDialog;
    }
}
