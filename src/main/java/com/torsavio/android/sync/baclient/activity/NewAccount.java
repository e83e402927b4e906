/*
 * Collects a new PIN twice, checks that it is 4 to 8 digits and that both entries match, and saves
 * it in BA_APP_PREFERENCES under BA_PIN, the key MDNChanged compares against. After saving, it
 * starts AuthorizePinRetrieval and finishes with RESULT_OK when that activity succeeds. The inputs
 * and the Next button are disabled while this happens, and are enabled again when an error dialog
 * is dismissed or the started activity is cancelled.
 */
package com.torsavio.android.sync.baclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.util.DialogsKeyListener;
import com.torsavio.android.sync.baclient.util.ErrorDisplayer;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.regex.Pattern;

public class NewAccount extends Activity {
    private Button backButton;
    private Button nextButton;
    private EditText pinET;
    private EditText pinConfirmET;
    private CheckBox showPassCB;
    private ErrorDisplayer errorDisplayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_account);

        errorDisplayer = new ErrorDisplayer(this);

        pinET = (EditText) findViewById(R.id.pinET);

        pinET.setInputType(InputType.TYPE_CLASS_PHONE);
        pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());

        pinConfirmET = (EditText) findViewById(R.id.pinConfirmET);

        pinConfirmET.setInputType(InputType.TYPE_CLASS_PHONE);

        pinConfirmET.setTransformationMethod(PasswordTransformationMethod.getInstance());

        nextButton = (Button) findViewById(R.id.panelRightButton);
        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                String pin = pinET.getText().toString().toLowerCase();
                String pinconfirm = pinConfirmET.getText().toString().toLowerCase();
                // The format check runs before the match check. For example, "12" with "12" shows
                // the format error, "1234" with "1243" shows the mismatch error, and "1234" with
                // "1234" is saved.
                if (pin == null || pin.length() < 4 || pin.length() > 8 || !Pattern.matches("\\d{4,8}", pin))
                    NewAccount.this.showDialog(BAConstants.PIN_FORMAT_ERROR_DLG_ID);
                else if (!pin.equals(pinconfirm)) {
                    NewAccount.this.showDialog(BAConstants.NEW_PIN_CONFIRM_ERROR_DLG_ID);
                } else {
                    // Disabling the inputs here prevents a second submit while the next activity
                    // is being started.
                    nextButton.setEnabled(false);
                    pinET.setEnabled(false);
                    pinConfirmET.setEnabled(false);
                    SharedPreferences baPreferences = getSharedPreferences("BA_APP_PREFERENCES",
                            MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = baPreferences.edit();
                    // The text saved is the same digit string that passed validation, because
                    // lowercasing leaves digits unchanged. commit() writes the value before the
                    // next activity is launched.
                    prefEditor.putString("BA_PIN", pinET.getEditableText().toString());
                    prefEditor.commit();
                    delegateToNextActivity();

                }
            }
        });
        backButton = (Button) findViewById(R.id.panelLeftButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        showPassCB = (CheckBox) findViewById(R.id.showPasswordNewCB);
        showPassCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both fields are shown or masked together, and each cursor is moved to the end of
                // its text after the change.
                if (isChecked) {
                    pinET.setTransformationMethod(null);
                    pinET.setSelection(pinET.getText().length(), pinET.getText().length());

                    pinConfirmET.setTransformationMethod(null);
                    pinConfirmET.setSelection(pinConfirmET.getText().length(), pinConfirmET.getText().length());

                } else {
                    pinET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pinET.setSelection(pinET.getText().length(), pinET.getText().length());

                    pinConfirmET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pinConfirmET.setSelection(pinConfirmET.getText().length(), pinConfirmET.getText().length());
                    if (pinConfirmET.hasFocus()) {
                        pinConfirmET.clearFocus();
                        pinConfirmET.requestFocus();
                    } else {
                        pinET.clearFocus();
                        pinET.requestFocus();
                    }
                }
            }
        });

    }

    /**
     * The activity creates each dialog once per ID and reuses it afterwards. Pressing OK on either
     * alert enables the inputs again so the user can correct them.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int dlgId) {
        AlertDialog.Builder lBuilder;
        Dialog lDlg = null;
        switch (dlgId) {
        case BAConstants.NEW_PIN_CONFIRM_ERROR_DLG_ID:
            lBuilder = new AlertDialog.Builder(this);
            lBuilder.setMessage(R.string.pin_confirm_error).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            nextButton.setEnabled(true);
                            pinET.setEnabled(true);
                            pinConfirmET.setEnabled(true);
                        }
                    });

            lDlg = lBuilder.create();
            break;
        case BAConstants.PIN_FORMAT_ERROR_DLG_ID:
            lBuilder = new AlertDialog.Builder(this);
            lBuilder.setMessage(R.string.pin_format_error).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            nextButton.setEnabled(true);
                            pinET.setEnabled(true);
                            pinConfirmET.setEnabled(true);
                        }
                    });

            lDlg = lBuilder.create();

            break;
        }
        if (lDlg != null)
            lDlg.setOnKeyListener(new DialogsKeyListener());
        return lDlg;
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {

        // Only the AuthorizePinRetrieval request is handled. OK is passed on to the caller, such
        // as MDNChanged, and Canceled enables the inputs again for another try.
        if (reqCode == BAConstants.AUTHORIZE_PIN_RETRIEVE_ACTIVITY_REQUEST) {
            if (resCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();

            }
            if (resCode == RESULT_CANCELED) {
                nextButton.setEnabled(true);
                pinET.setEnabled(true);
                pinConfirmET.setEnabled(true);
            }
        }

    }

    private void delegateToNextActivity() {
        try {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, AuthorizePinRetrieval.class);

            // Only the presence of ReuseAccounts is checked, not its value. When present, it is
            // forwarded as true.
            if (getIntent().hasExtra("ReuseAccounts"))
                i.putExtra("ReuseAccounts", true);
            startActivityForResult(i, BAConstants.AUTHORIZE_PIN_RETRIEVE_ACTIVITY_REQUEST);
        } catch (Exception e) {
            // If the launch throws, the error is shown through ErrorDisplayer instead of ending
            // the activity.
            errorDisplayer.showErrorDialog(e);
        }
    }
}
