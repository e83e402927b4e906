/*
 * First step of changing the PIN: checks the PIN the user types against the one stored under
 * "BA_PIN" in the private "BA_APP_PREFERENCES" preferences. On a match it starts ChangePinNewPin
 * for a result. A RESULT_OK from that activity, together with its data, is passed on to this
 * activity's own caller before this one finishes. While a check runs, the Next button and the PIN
 * field are disabled. They come back on through the error dialogs' OK buttons, or when the new-PIN
 * step is cancelled. A BASyncManagerClientHelper is created here and unbound in onDestroy.
 */
package com.torsavio.android.sync.baclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.regex.Pattern;

public class ChangePinAuthenticate extends Activity {
	
	private static final String TAG = "ChangePinAuthenticate";
	private EditText pinET;
	private Button nextButton;
	private Button backButton;
	private ErrorDisplayer errorDisplayer;	
	private CheckBox showPassCB;
	
	/**
	 * Created in onCreate and only released in onDestroy. Nothing else in this class calls it.
	 */
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        		
		setContentView(R.layout.restore_account);		
		errorDisplayer = new ErrorDisplayer(ChangePinAuthenticate.this);
		setTitle(R.string.changePINTitle);
		
		baSrvcMgrClntHlpr = new BASyncManagerClientHelper(ChangePinAuthenticate.this);
		
		pinET = (EditText) findViewById(R.id.restorePinET);
		// Phone-type input brings up a numeric-style keyboard, and the password transformation
		// below hides the digits.
		pinET.setInputType(InputType.TYPE_CLASS_PHONE);
		
		//Adding transformation method to password field
		final PasswordTransformationMethod passTraMet = PasswordTransformationMethod.getInstance();
		pinET.setTransformationMethod(passTraMet);
		
		nextButton = (Button) findViewById(R.id.panelRightButton);
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String pin = pinET.getText().toString().toLowerCase();
				// The regex must match the whole string, which means 4 to 8 digits. For example,
				// "1234" passes, while "123" and "12a4" fall through to the format dialog.
				if(pin != null && pin.length() >= 4 && pin.length() <= 8 && Pattern.matches("\\d{4,8}", pin)){		
					try{ 						
						// Disabled before the check so the input cannot change or be sent twice
						// while a dialog or the next activity is open.
						nextButton.setEnabled(false);
						pinET.setEnabled(false);
						final SharedPreferences prefs = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);						
						// Compared as strings, so "0123" matches only a stored "0123", not "123".
						String currentPin =  prefs.getString("BA_PIN",""); 
						//first authenticate the current PIN
						if (!currentPin.equals(pin)){
							showDialog(BAConstants.INCORRECT_PIN_ERROR_DLG_ID);//wrong pin
						} else {
							// The result of this request comes back in onActivityResult under
							// CHANGE_PIN_NEWPIN_ACTIVITY_REQUEST.
							Intent confirm = new Intent(ChangePinAuthenticate.this, ChangePinNewPin.class);
							startActivityForResult(confirm, BAConstants.CHANGE_PIN_NEWPIN_ACTIVITY_REQUEST);
						}
					}catch (NumberFormatException nfe) {
						//Log exception
						Log.i(TAG, "ChangePinAuthenticate", nfe);
						//Display error msg
						errorDisplayer.showErrorDialog(nfe);							
					}
				}else{		
					// The controls were not disabled on this path, and the dialog's OK enables
					// them again either way.
					showDialog(BAConstants.PIN_FORMAT_ERROR_DLG_ID); //User entered invalid characters 
				}
			}
		});
		
		backButton = (Button) findViewById(R.id.panelLeftButton);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final InputMethodManager lManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				// Hides the soft keyboard before the activity closes.
				lManager.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				try {
					// Blocks the UI thread for 250 ms before finish is called.
					Thread.sleep(250);
				} catch (InterruptedException e) {          
					e.printStackTrace();
				}
				ChangePinAuthenticate.this.finish();
			}
		});
		
		showPassCB = (CheckBox) findViewById(R.id.showPasswordRestoreCB);
		showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {			
				// Removing the transformation method shows the digits in plain text. Putting the
				// selection at the end of the text puts the cursor back at the end after the
				// switch.
				if(isChecked){
					pinET.setTransformationMethod(null);
					pinET.setSelection(pinET.getText().length(),pinET.getText().length());
				}else{
					pinET.setTransformationMethod(passTraMet);
					pinET.setSelection(pinET.getText().length(),pinET.getText().length());
				}
			}
		});
		//Hiding the hash button
		((Button) findViewById(R.id.hash_button)).setVisibility(View.GONE);			
		
		//change account is not provided on change pin authentication page
		((TextView)findViewById(R.id.Forget_user_TV)).setVisibility(View.GONE);
	}

	/**
	 * Both dialogs are non-cancelable, so their OK handlers are where Next and the PIN field get
	 * switched back on.
	 */
	protected Dialog onCreateDialog(int dlgId) {
		AlertDialog.Builder lNewdialogBuilder;
		Dialog newDialog;
		switch (dlgId) {
		case BAConstants.PIN_FORMAT_ERROR_DLG_ID: //invalid pin format
			lNewdialogBuilder = new AlertDialog.Builder(this);
			lNewdialogBuilder
					.setMessage(getString(R.string.pin_format_error))
					.setCancelable(false).setPositiveButton(
							"OK", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
									nextButton.setEnabled(true);
									pinET.setEnabled(true);
								}
							});
			newDialog = lNewdialogBuilder.create();
			break;
		case BAConstants.INCORRECT_PIN_ERROR_DLG_ID://wrong pin!
			lNewdialogBuilder = new AlertDialog.Builder(this);
			lNewdialogBuilder
					.setMessage(getString(R.string.changePINIncorrectPIN))
					.setCancelable(false).setPositiveButton(
							"OK", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
									nextButton.setEnabled(true);
									pinET.setEnabled(true);
								}
							});
			newDialog = lNewdialogBuilder.create();
			break;
		default:
			newDialog = null;
			break;
		}
		// Only attached when a dialog was created, because unknown ids give null.
		if (newDialog != null)
			newDialog.setOnKeyListener(new DialogsKeyListener());
		return newDialog;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Any Throwable from unbinding is swallowed, so onDestroy finishes even if the helper
		// cannot unbind.
		try {
			baSrvcMgrClntHlpr.unbindBASyncManager();
		} catch (Throwable e) {
			
		}
	}
	/**  
	 * This method is used to return the pin authentication activity result to the parent class.
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		switch (requestCode) {
		case BAConstants.CHANGE_PIN_NEWPIN_ACTIVITY_REQUEST:
			// Passes the new-PIN data on unchanged to whoever started this activity, so the caller
			// receives the "BA_PIN" extra.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				this.finish();
			}			
			// Comes from the new-PIN screen's back button, or from the default result when that
			// screen is left any other way. This screen stays open so the user can try again.
			if (resultCode == Activity.RESULT_CANCELED){				
				nextButton.setEnabled(true);
				pinET.setEnabled(true);
			}
			break;
		}
	}

}
