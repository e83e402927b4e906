/*
 * Activity that sets its layout and shows a short toast with the text of the intent that started
 * it. It also defines one non-cancelable account-exists dialog whose OK button closes the
 * activity.
 */
package com.torsavio.android.sync.baclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.sprimebaclient.R;

public class BAContactEditor extends Activity{

	/** Called when the activity is first created. */
    @Override    
    public void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);        
    	setContentView(R.layout.ba_acc_editor_activity);
    	// The toast text is whatever Intent.toString returns for the launching intent.
    	Toast.makeText(this,getIntent().toString(),Toast.LENGTH_SHORT).show();
    }
    
    
	protected Dialog onCreateDialog(int dlgId) {
		AlertDialog.Builder lNewdialogBuilder;
		Dialog newDialog;
		switch(dlgId) {
		case BAConstants.ACCOUNT_EXISTS_ERROR_DLG_ID:		
		    lNewdialogBuilder = new AlertDialog.Builder(this);		    
			lNewdialogBuilder.setMessage(R.string.account_exists_error).setCancelable(false).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					BAContactEditor.this.finish(); 
					}
			});
			newDialog = lNewdialogBuilder.create();
		    break;
		// Any other id gets no dialog, because null is returned.
		default:
		    newDialog = null;
		    break;
		}
		return newDialog;
    }
	
	
}
