/*
 * Shows a summary screen first, then swaps in a PIN entry screen and passes a well-formed PIN to a
 * PinChecker, which calls back into this activity through the IPinCheck methods. Both screens are
 * inflated once in onCreate and swapped with setContentView, so their views, listeners and typed
 * text persist across swaps. The activity finishes with RESULT_OK when the PIN is accepted or when
 * NewAccount reports success, and with RESULT_CANCELED on cancel or Back. All dialogs go through
 * the single dialog field, and each newly shown dialog dismisses the one before it.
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
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.PinChecker;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.regex.Pattern;

public class MDNChanged extends Activity implements IPinCheck {
    private static final int DIALOG_ACCOUNTEXISTS = 3;
    private static final int DIALOG_COMMUNICATION_EXCEPTION_ID = 1;
    private static final String TAG = "UpdateAccount";
    private static final int DIALOG_DISPLAY = 0;
    private BASyncManagerClientHelper baSrvcMgrClntHlpr;
    private EditText pinET;
    private CheckBox showPassCB;
    private Context context;
    /**
     * Holds the last dialog this activity showed. Both onCreateDialog and showDialog(Dialog)
     * dismiss it before replacing it, which keeps one of these dialogs on screen at a time.
     */
    private Dialog dialog;
    private InputMethodManager imm;
    private View pinScreenLay;
    private View summaryScreenLay;
    /**
     * Set when the field is initialised, so it already refers to this activity when onCreate hands
     * it to the PinChecker.
     */
    IPinCheck pinCheck = this;
    PinChecker pinChecker;
    private Button hashButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Created before any listener is attached, because the button handlers below call into it.
        pinChecker = new PinChecker(pinCheck);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Both layouts are inflated without a parent so either can become the content view. Their
        // children are looked up through the layout objects rather than the activity, because only
        // one layout is attached at a time.
        pinScreenLay = inflater.inflate(R.layout.single_pin_box, null);

        summaryScreenLay = inflater.inflate(R.layout.mdn_changedscreen, null);
        
        // The summary text is replaced only when the launching intent has InvalidLogin set to
        // true. A missing extra or a false value keeps the layout's own text.
        if (getIntent().getExtras() != null && getIntent().hasExtra("InvalidLogin") && getIntent().getExtras().getBoolean("InvalidLogin")) {
            ((TextView)summaryScreenLay.findViewById(R.id.TextView01)).setText(R.string.invalid_login_text);
        }

        baSrvcMgrClntHlpr = new BASyncManagerClientHelper(context);

        setContentView(summaryScreenLay);
        showWindow(getWindow(), false);

        // The field belongs to the PIN layout, which is not attached yet, so it is found through
        // pinScreenLay.
        pinET = (EditText) pinScreenLay.findViewById(R.id.pinET);

        // The field uses a phone keypad and hides its contents by default. The show-PIN checkbox
        // below undoes this.
        pinET.setInputType(InputType.TYPE_CLASS_PHONE);
        pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());

        summaryScreenLay.findViewById(R.id.panelRightButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Each visit to the PIN screen clears the field and puts the cursor at position 0,
                // so a PIN typed on an earlier visit is never reused.
                setContentView(pinScreenLay);
                showWindow(getWindow(), true);
                getWindow().setTitle(getString(R.string.updateAccountActivityLabel));
                pinET.setText("");
                pinET.requestFocus();
                int spos = 0;
                pinET.setSelection(spos, spos);
                imm.updateCursor(pinET, spos, spos, spos, spos);
                pinET.bringToFront();
            }
        });

        
        summaryScreenLay.findViewById(R.id.panelLeftButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
            	// The checker is reset before the 250 ms pause and before the cancel result is
            	// set.
            	pinChecker.reset();
            	try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        
        
        pinScreenLay.findViewById(R.id.panelRightButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String pin = pinET.getText().toString().toLowerCase();

                // Accepts only 4 to 8 digits. For example, "123" and "12a4" open the format-error
                // dialog, while "01234" passes.
                if (pin == null || pin.length() < 4 || pin.length() > 8 || !Pattern.matches("\\d{4,8}", pin)) {
                    MDNChanged.this.showDialog(BAConstants.PIN_FORMAT_ERROR_DLG_ID);
                } else {
                    try {
                        Integer.valueOf(pin);
                        Log.i(TAG, "PIN entered");
                        ((Button) v).setEnabled(true);
                        ((Button) v).invalidate();
                        // The checker receives the original string, not the parsed number, so a
                        // leading zero as in "0123" is kept.
                        pinChecker.doPinCheck(pin);
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "UpdateAccount", e);
                    }
                }
            }
        });

        // Returns to the summary screen. The PIN screen and its contents stay in memory for the
        // next visit.
        pinScreenLay.findViewById(R.id.panelLeftButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                showWindow(getWindow(), false);
                setContentView(summaryScreenLay);
            }
        });
        showPassCB = ((CheckBox) pinScreenLay.findViewById(R.id.pincheckBox));
        showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Either way, the cursor is moved back to the end of the text so that typing
                // continues after the last digit.
                if (isChecked) {
                    pinET.setTransformationMethod(null);
                    pinET.setSelection(pinET.getText().length(), pinET.getText().length());
                } else {
                    pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pinET.setSelection(pinET.getText().length(), pinET.getText().length());
                }
            }
        });

        // Opens the forgot-PIN screen.
        hashButton = ((Button) pinScreenLay.findViewById(R.id.hash_button));
        // Replaces the content with the layout the checker provides for a forgotten PIN.
        hashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pinScreenLay) {
                MDNChanged.this.getWindow().setTitle(context.getString(R.string.forgot_pin_title));
                showWindow(getWindow(), true);
                setContentView(pinChecker.getForgetPinLL());
            }
        });

    }

    private void showWindow(Window win, boolean updateTitleBar) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from NewAccount ends this activity. A cancelled NewAccount
        // returns the user to whichever screen was showing here.
        if (requestCode == BAConstants.FORCE_NEW_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reached through showDialog(int). DIALOG_DISPLAY shows the stored dialog again. The two
     * alerts are shown immediately with builder.show() and then returned. OK on the format error
     * only dismisses it so the user can retry, while OK on the account-exists alert cancels the
     * activity.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int dialogID) {
        dismissDilagoue();
        switch (dialogID) {
        case DIALOG_DISPLAY:
            if (dialog != null) {
                dialog.show();
            }
            break;
        case BAConstants.PIN_FORMAT_ERROR_DLG_ID:
            AlertDialog.Builder lBuilder1 = new AlertDialog.Builder(context);
            lBuilder1.setMessage(R.string.pin_format_error).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = lBuilder1.show();
            break;
        case DIALOG_ACCOUNTEXISTS:
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(context);
            lBuilder.setMessage(R.string.account_existstxt).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
            dialog = lBuilder.show();
            break;

        }
        // Every returned dialog gets the shared key listener.
        if (dialog != null)
            dialog.setOnKeyListener(new DialogsKeyListener());
        return dialog;
    }

    private void dismissDilagoue() {
        if (dialog != null)
            dialog.dismiss();
    }

    public Context getContext() {

        return this;
    }

    /**
     * Brings the PIN screen back to an empty, enabled and focused state and enables its submit
     * button, so a new attempt can start.
     */
    public void reset() {
        pinET.setText("");
        pinET.requestFocus();
        pinET.setEnabled(true);
        int spos = 0;
        pinET.setSelection(spos, spos);
        imm.updateCursor(pinET, spos, spos, spos, spos);
        pinET.bringToFront();
        this.pinScreenLay.findViewById(R.id.panelRightButton).setEnabled(true);

    }

    /**
     * Used when the checker supplies a ready-made dialog. The dialog that was showing is dismissed
     * first and the new one becomes the tracked dialog.
     */
    public void showDialog(Dialog d) {
        dismissDilagoue();
        this.dialog = d;
        d.show();
    }

    /**
     * A non-null view becomes the content, titled by whether the checker reports the PIN as
     * retrieved. A null view returns to the PIN entry screen.
     */
    public void resetLayout(View view) {
        System.out.println("ResetLayout");
        if (view != null) {
            showWindow(getWindow(), true);

            if (pinChecker.isPinRetreived)
                getWindow().setTitle(getString(R.string.pin_sent_title));

            else
                getWindow().setTitle(getString(R.string.pin_failed_title));

            setContentView(view);
        } else {

            getWindow().setTitle(getString(R.string.updateAccountActivityLabel));
            showWindow(getWindow(), true);
            setContentView(pinScreenLay);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any failure while unbinding is swallowed so that pinChecker.destroy() still runs.
        try {
            baSrvcMgrClntHlpr.unbindBASyncManager();
        } catch (Throwable ignored) {
        }
        pinChecker.destroy();
    }

    public void onPinCancelled() {
        setResult(RESULT_CANCELED);
        finish();

    }

    /**
     * PIN_RESTORE_AUTHORIZED defaults to true, so when it is absent the PIN is accepted without a
     * local comparison. When it is false, the trimmed text is compared with the stored BA_PIN. For
     * example, with "1234" stored, entering "1234" finishes with OK, while entering "4321" shows
     * the checker's dialog.
     */
    public void onCorrectPinEntered() {
        Boolean valuePinBAUnserMotionFlag = false;
        SharedPreferences baPreferences = context.getSharedPreferences("BA_APP_PREFERENCES",
                Context.MODE_PRIVATE);
        valuePinBAUnserMotionFlag = baPreferences.getBoolean("PIN_RESTORE_AUTHORIZED", true);
        if (valuePinBAUnserMotionFlag) {
            setResult(RESULT_OK);
            finish();
        } else {
            final String enteredPin = pinET.getText().toString().trim();
            final String existingPin = baPreferences.getString("BA_PIN", "");

            if (!existingPin.equals(enteredPin)) {
                showDialog(pinChecker.dialog);
            } else {

                setResult(RESULT_OK);
                finish();

            }
        }

    }

    /**
     * The ReuseAccounts flag is passed to NewAccount. NewAccount's result comes back through
     * onActivityResult under FORCE_NEW_ACCOUNT_REQUEST.
     */
    public void onNewAccount() {

        Intent newAccountIntent = new Intent(this, NewAccount.class);
        newAccountIntent.putExtra("ReuseAccounts", true);
        startActivityForResult(newAccountIntent, BAConstants.FORCE_NEW_ACCOUNT_REQUEST);

    }

    /**
     * Returns to the PIN screen with an empty, focused field and its submit button enabled.
     */
    public void onPinRetreivedOk() {
        pinScreenLay.findViewById(R.id.panelRightButton).setEnabled(true);
        getWindow().setTitle(getString(R.string.updateAccountActivityLabel));
        showWindow(getWindow(), true);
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
     * If the checker reports its PIN or forgot-PIN layout, Back clears both flags, shows the PIN
     * screen and consumes the event. Otherwise Back sets the cancel result and finishes, then
     * still goes to the default handling. Other keys go straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pinChecker.isPinLayout || pinChecker.isForgotPinLayout) {
                pinChecker.isPinLayout = false;
                pinChecker.isForgotPinLayout = false;
                showWindow(getWindow(), true);
                getWindow().setTitle(getString(R.string.updateAccountActivityLabel));
                setContentView(pinScreenLay);
                return true;
            } else if (!pinChecker.isPinLayout && !pinChecker.isForgotPinLayout) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        returnValue = super.onKeyDown(keyCode, event);
        return returnValue;

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
