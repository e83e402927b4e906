/*
 * Lets the user enter a PIN after it has changed, swapping between a summary screen, a PIN entry
 * screen and a forgot-PIN view with setContentView. The activity is the IPinCheck callback for the
 * PinChecker it creates. The entry button checks the format locally and hands the digits to
 * doPinCheck, and the checker answers through onCorrectPinEntered, onPinCancelled, onNewAccount,
 * onPinRetreivedOk, reset, resetLayout and showDialog. A correct PIN is saved in private shared
 * preferences and the activity finishes with RESULT_OK, while every cancel path finishes with
 * RESULT_CANCELED. PinChecker's isPinLayout and isForgotPinLayout flags decide what the back key
 * does.
 */
package com.torsavio.android.sync.baclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.PinChecker;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.regex.Pattern;

public class PinChanged extends Activity implements IPinCheck{
	private static final String TAG="PINChanged";
	private View summaryScreenLay;
	private View pinScreenLay;
	private static final int DIALOG_COMMUNICATION_EXCEPTION_ID = 1;
	private static final int DIALOG_DISPLAY = 0;
	private static final int DIALOG_ACCOUNTEXISTS = 3;
	private static final int DIALOG_PIN_ERROR = 300;
	private static final int NEW_ACCOUNT_FOR_INVALID_PIN_ERROR = 700;
	private static final String BA_APP_PREFERENCES = "BA_APP_PREFERENCES";
	private static final String PIN_VALUE_KEY = "BA_PIN";
	private PinChecker pinChecker;
	/**
	 * Points at this activity; onCreate passes it to PinChecker so every checker callback lands in
	 * this class.
	 */
	private IPinCheck pinCheck=this;
	private EditText pinET;
	private Context context;
	private InputMethodManager imm;
	/**
	 * The one tracked dialog; both dialog paths dismiss it before replacing it, so a new one never
	 * stacks on an old one this class knows about.
	 */
	private Dialog dialog;
	private Button hashButton;
    private void showWindow(Window w, boolean is_on)
    {
    	return;
    }
    
	@Override
    protected void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		context = this;
		// Must be built before the listeners below, which all call into it.
		pinChecker=new PinChecker(pinCheck);
 		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both layouts are inflated once with no parent and reused, so moving between screens
		// keeps the views, their listeners and any typed text.
		pinScreenLay = LayoutInflater.from(this).inflate(R.layout.single_pin_box, null);
		summaryScreenLay = LayoutInflater.from(this).inflate(R.layout.pin_changedscreen, null);
		baSrvcMgrClntHlpr  = new BASyncManagerClientHelper(context);
        setContentView(summaryScreenLay);
        showWindow(getWindow(), false);
		pinET = ((EditText)pinScreenLay.findViewById(R.id.pinET));
		// The phone input class asks for a numeric keypad, and the password transformation masks
		// the digits until the checkbox below turns it off.
		pinET.setInputType(InputType.TYPE_CLASS_PHONE);
		pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());

        

        // Moves from the summary to the entry screen with an empty field and the cursor at
        // position 0.
        summaryScreenLay.findViewById(R.id.panelRightButton).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {	
            setContentView(pinScreenLay);
            showWindow(getWindow(),true);
            PinChanged.this.getWindow().setTitle(getString(R.string.updateAccountActivityLabel));
    		pinET.setText("");
    		pinET.requestFocus();
    		pinET.setSelection(0, 0);
            imm.updateCursor(pinET, 0, 0, 0, 0);
    		pinET.bringToFront();
        }}); 
        // Cancels from the summary: the checker is reset, the calling thread waits 250 ms, and the
        // activity ends with RESULT_CANCELED.
        summaryScreenLay.findViewById(R.id.panelLeftButton).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    		pinChecker.reset();
            try
            {
                Thread.sleep(250);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        	setResult(RESULT_CANCELED);
        	finish();

        }});
        pinScreenLay.findViewById(R.id.panelRightButton).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {	
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pinScreenLay.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	        String PIN=pinET.getText().toString().toLowerCase();
	        // The pattern alone enforces both rules: four to eight decimal digits. For example
	        // "123" and "12a45" bring up DIALOG_PIN_ERROR, while "004321" passes.
	        if (PIN == null || PIN.length()<4 ||PIN.length()>8 || !Pattern.matches("\\d{4,8}",PIN)){
	        	showDialog(DIALOG_PIN_ERROR);
	        	return;
	        }else{
				try{
					// Eight digits at most stay below Integer.MAX_VALUE (99999999 < 2147483647),
					// so any input that passed the pattern parses.
					Integer.valueOf(PIN);
					Log.i(TAG, "PIN entered");
					((Button)v).setEnabled(true);
					// The result of the check is not returned here; it arrives later through the
					// IPinCheck callbacks.
					pinChecker.doPinCheck(PIN);
				}catch(NumberFormatException nfe){
					Log.i(TAG, "PINChanged",nfe);
				}
	        }
        
        }});
        // Goes back to the summary; the entry field keeps what was typed.
        pinScreenLay.findViewById(R.id.panelLeftButton).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {

			showWindow(getWindow(),false);
			setContentView(summaryScreenLay);

        }}); 
        
        showPassCB=(CheckBox)pinScreenLay.findViewById(R.id.pincheckBox);
        showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
     		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     			if(isChecked){
     	        	pinET.setTransformationMethod(null);
     	        	// Changing the transformation can move the cursor, so it is put back after the
     	        	// last character.
     	        	pinET.setSelection(pinET.getText().length(), pinET.getText().length());
     			}else{
     				pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());
     	        	pinET.setSelection(pinET.getText().length(), pinET.getText().length());
     			}
     		}
     	});
        
        hashButton=(Button)pinScreenLay.findViewById(R.id.hash_button);
        hashButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
    			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	        imm.hideSoftInputFromWindow(pinScreenLay.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    	        getWindow().setTitle(context.getString(R.string.forgot_pin_title));
    			showWindow(getWindow(),true);
    	        // Shows the checker's own forgot-PIN view; the back key or resetLayout brings the
    	        // entry screen back.
    	        setContentView(pinChecker.getForgetPinLL());
            }
            
        });




	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only the NewAccount result is handled: RESULT_OK is passed on and the activity closes,
		// and any other result leaves the user on the current screen.
		if (requestCode == NEW_ACCOUNT_FOR_INVALID_PIN_ERROR)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
    /**
     * Serves showDialog(int). DIALOG_DISPLAY shows the stored dialog again, and the other two ids
     * build, show and store a new alert. The stored dialog is returned, so an unknown id returns
     * whatever was stored before.
     */
    protected Dialog onCreateDialog(int id) {
    	dismissDilagoue();
        switch(id) {
        case DIALOG_DISPLAY:
        	if(dialog!=null){
        		dialog.show();
        	}
            break;

       case DIALOG_ACCOUNTEXISTS: {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.account_existstxt)
                   .setCancelable(false)
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        	setResult(RESULT_CANCELED);
                        	finish();
                        }
                   });
            dialog = builder.show();
		}
		break;
		case DIALOG_PIN_ERROR:
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(R.string.pin_format_error)
	               .setCancelable(false)
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	dialog.dismiss();
	                    }
	               });
	        dialog = builder.show();
	        break;
        }
        if(dialog != null){
            // The key listener goes on whichever dialog ends up stored, including one that was
            // shown again.
            dialog.setOnKeyListener(new DialogsKeyListener());
        }
        return dialog;
    }
    private void dismissDilagoue(){
    	if(dialog!=null){
    		dialog.dismiss();
    	}
    }
	public Context getContext() {
		return this;
	}
	/**
	 * Called by the checker to make the entry field and the entry button usable again with an
	 * empty field.
	 */
	public void reset() {
		pinET.setText("");
		pinET.requestFocus();
		pinET.setEnabled(true);
		pinET.setSelection(0, 0);
        imm.updateCursor(pinET, 0, 0, 0, 0);
		pinET.bringToFront();
		pinScreenLay.findViewById(R.id.panelRightButton).setEnabled(true);
	}
	/**
	 * The checker's way of showing its own dialogs; the old one is dismissed before this one is
	 * stored, so later dismissals reach it.
	 */
	public void showDialog(Dialog dialog) {
		dismissDilagoue();
		this.dialog=dialog;
		dialog.show();
	}
	/**
	 * A non-null view is a retrieval result screen, and its title depends on the checker's
	 * isPinRetreived; null returns to the entry screen.
	 */
	public void resetLayout(View view) {
		System.out.println("ResetLayout");
        if(view!=null){	
        	showWindow(getWindow(),true);
			if(pinChecker.isPinRetreived){
                PinChanged.this.getWindow().setTitle(getString(R.string.pin_sent_title));
			}else{
                PinChanged.this.getWindow().setTitle(getString(R.string.pin_failed_title));
			}
			setContentView(view);
		}else{
            PinChanged.this.getWindow().setTitle(getString(R.string.updateAccountActivityLabel));
			showWindow(getWindow(),true);
			setContentView(pinScreenLay);
		}
	}
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;
	private CheckBox showPassCB;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    try
	    {
	        // Errors from unbinding are swallowed so that pinChecker.destroy still runs.
	        baSrvcMgrClntHlpr.unbindBASyncManager();
	    }
	    catch (Throwable e)
	    {
	    }
        pinChecker.destroy();
	}
	public void onPinCancelled() {
	    try
	    {
	        Thread.sleep(250);
	    }
	    catch (InterruptedException e)
	    {
	        e.printStackTrace();
	    }
		setResult(RESULT_CANCELED);
		finish();
	}
	public void onCorrectPinEntered() {
        SharedPreferences baPreferences = getSharedPreferences(BA_APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = baPreferences.edit();;
        // Saves the field text under BA_PIN in BA_APP_PREFERENCES; commit writes synchronously, so
        // the value is stored before finish.
        prefEditor.putString(PIN_VALUE_KEY, pinET.getEditableText().toString());
        prefEditor.commit();
		setResult(RESULT_OK);
		finish();
		
	}


	@Override
	public void onNewAccount() {
	    //user wishes to go thru NewAccount activity
	    //just do it from here
	    Intent intent = new Intent(this, NewAccount.class);
	    // The ReuseAccounts extra goes to NewAccount, and the request code lets onActivityResult
	    // pick out this result.
	    intent.putExtra("ReuseAccounts", true);
	    startActivityForResult(intent, NEW_ACCOUNT_FOR_INVALID_PIN_ERROR);
		
	}
	@Override
	public void onPinRetreivedOk() {
		pinScreenLay.findViewById(R.id.panelRightButton).setEnabled(true);
        PinChanged.this.getWindow().setTitle(getString(R.string.pin_changedtxt));
		showWindow(getWindow(),true);
		setContentView(pinScreenLay);
        pinET.clearFocus();
		pinET.setText("");
		pinET.requestFocus();
		
	}
    public void onRetryOk() {
	
	}
    public Activity getActivity() {
		return this;
	}
    /**
     * Back from a checker sub-layout clears both flags and returns to the entry screen, consuming
     * the key. From anywhere else the activity cancels and finishes, and the event still goes on
     * to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pinChecker.isPinLayout || pinChecker.isForgotPinLayout){
            	pinChecker.isPinLayout=pinChecker.isForgotPinLayout=false;
            	showWindow(getWindow(),true);
            	getWindow().setTitle(getString(R.string.pin_changedtxt));
        		setContentView(pinScreenLay);
        		return true;
            }else if(!pinChecker.isPinLayout && !pinChecker.isForgotPinLayout){
	        	setResult(RESULT_CANCELED);
	        	finish();
            }
        }
        return super.onKeyDown(keyCode, msg);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
