/*
 * Second step of changing the PIN: the user types a new PIN twice. Next runs three checks in
 * order: the format, that both fields match, and that the PIN differs from the one stored in
 * preferences. When all pass, the new PIN goes back to the caller as the "BA_PIN" extra with
 * RESULT_OK. Preferences are only read here, never written. Each failed check leaves the inputs
 * disabled and shows a non-cancelable dialog whose OK button enables them again. The back button
 * ends with RESULT_CANCELED.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.regex.Pattern;

public class ChangePinNewPin extends Activity {

	private EditText pinET;
	private Button nextButton;
	private Button backButton;
	private CheckBox showPassCB;
	private EditText pinConfirmET;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_account);
		pinET = (EditText) findViewById(R.id.pinET);
		pinConfirmET = (EditText) findViewById(R.id.pinConfirmET);
		// Phone-type input for both fields brings up a numeric-style keyboard, and the
		// transformations mask the digits.
		pinET.setInputType(InputType.TYPE_CLASS_PHONE);
		pinConfirmET.setInputType(InputType.TYPE_CLASS_PHONE);

		pinET.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		pinConfirmET.setTransformationMethod(PasswordTransformationMethod.getInstance());

		nextButton = (Button) findViewById(R.id.panelRightButton);
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// All three views are disabled before any check. Every path after this either
				// shows a dialog that enables them again or finishes the activity.
				nextButton.setEnabled(false);
				pinET.setEnabled(false);
				pinConfirmET.setEnabled(false);
				final String pin = pinET.getText().toString().toLowerCase();
				final String pinconfirm = pinConfirmET.getText().toString().toLowerCase();				

				// Only the first field is checked for format. The confirmation then has to be
				// equal to it, so it inherits the same rule.
				if(pin != null && pin.length() >= 4 && pin.length() <= 8 && Pattern.matches("\\d{4,8}", pin)){ 
					// For example, "1234" and "1243" give the confirm error, and the early return
					// keeps the views disabled until OK is pressed.
					if(!(pin.equals(pinconfirm))){
						showDialog(BAConstants.NEW_PIN_CONFIRM_ERROR_DLG_ID);
						return;
					} else { //check if the new pin is the same as the old one!
						SharedPreferences prefs = getSharedPreferences("BA_APP_PREFERENCES", Context.MODE_PRIVATE);						
						String currentPin =  prefs.getString("BA_PIN",""); 
						// For example, if "1234" is stored, entering "1234" twice gives the
						// same-value error, while "5678" goes on to build the result.
						if (currentPin.equals(pin)){
							showDialog(BAConstants.CHANGE_PIN_SAMEVALUE_ERROR_DLG_ID);//new pin same as the old one
							return;
						} else {
							Intent newPinDataIntent = new Intent();
							// The extra is read from the field's own text rather than the
							// lowercased copy. For a value that passed the digit check, the two
							// are the same.
							newPinDataIntent.putExtra("BA_PIN",pinET.getEditableText().toString());	
							final InputMethodManager lManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
							lManager.hideSoftInputFromWindow(nextButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							try {
								// Blocks the UI thread for 250 ms after the keyboard is hidden,
								// before the result is set.
								Thread.sleep(250);
							} catch (InterruptedException e) {            
								e.printStackTrace();
							}						
							setResult(RESULT_OK, newPinDataIntent);
							finish();
						}
					}		
				} else {
					showDialog(BAConstants.PIN_FORMAT_ERROR_DLG_ID);
				}
			}
		});

		backButton = (Button) findViewById(R.id.panelLeftButton);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// ChangePinAuthenticate reacts to this result by enabling its own inputs again.
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});		

		showPassCB = (CheckBox) findViewById(R.id.showPasswordNewCB);
		showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {				
				// Both fields are switched together, and each cursor is moved to the end of its
				// text after the transformation changes.
				if(isChecked){
					pinET.setTransformationMethod(null);
					pinET.setSelection(pinET.getText().length(),pinET.getText().length());
					pinConfirmET.setTransformationMethod(null);
					pinConfirmET.setSelection(pinConfirmET.getText().length(),pinConfirmET.getText().length());
				}else{
					pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pinET.setSelection(pinET.getText().length(),pinET.getText().length());
					pinConfirmET.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pinConfirmET.setSelection(pinConfirmET.getText().length(),pinConfirmET.getText().length());
				}
			}
		});
	}

	protected Dialog onCreateDialog(int dlgId) {
		AlertDialog.Builder dialogBuilder;
		Dialog newDialog;
		switch(dlgId) {
		case BAConstants.NEW_PIN_CONFIRM_ERROR_DLG_ID:		
			dialogBuilder = new AlertDialog.Builder(this);
			// Not cancelable, so the OK handler is where Next and both PIN fields are enabled
			// again. The other two dialogs follow the same pattern.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage(R.string.pin_confirm_error);
			dialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {	
					dialog.dismiss();               
					nextButton.setEnabled(true);
					pinET.setEnabled(true);
					pinConfirmET.setEnabled(true);
				}
			});
			newDialog = dialogBuilder.create();
			break;
		case BAConstants.PIN_FORMAT_ERROR_DLG_ID: //invalid pin format
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage(R.string.pin_format_error);
			dialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {	
					dialog.dismiss();                
					nextButton.setEnabled(true);
					pinET.setEnabled(true);
					pinConfirmET.setEnabled(true);
				}
			});
			newDialog = dialogBuilder.create();
			break;
		case BAConstants.CHANGE_PIN_SAMEVALUE_ERROR_DLG_ID: //new pin same as old one
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage(R.string.changePINSameAsOldPINError);
			dialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {	
					dialog.dismiss();                
					nextButton.setEnabled(true);
					pinET.setEnabled(true);
					pinConfirmET.setEnabled(true);
				}
			});
			newDialog = dialogBuilder.create();
			break;
		default:
			newDialog = null;
			break;
		}
		// Only dialogs that were actually created get the key listener, because unknown ids return
		// null.
		if(newDialog != null) newDialog.setOnKeyListener(new DialogsKeyListener());
		return newDialog;
	}	
}
