/*
 * Shows errors from a host Activity as modal alert dialogs. showErrorDialog(BAException) picks a
 * behaviour by error code: a plain dialog, a network dialog with a "don't show again" checkbox
 * saved to shared preferences, or launching the PIN-changed, MDN-changed or software-update screen
 * for a result. Each dialog call replaces the public lBuilder field. The code-based overload
 * clears changeParam first, and the screen launchers set it to "PIN". A separate non-cancelable
 * dialog is built once in the constructor and handed out by getErrorDialog.
 */
package com.torsavio.android.sync.baclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.activity.MDNChanged;
import com.torsavio.android.sync.baclient.activity.PinChanged;
import com.torsavio.android.sync.baclient.activity.SoftwareUpdateActivity;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.sprimebaclient.R;

public class ErrorDisplayer {

	private Activity activity;
	private Context _context;
	public static final int NO_TASK = 0;
	public static final int CHECK_ACCOUNT_TASK = 1;
	public static final int CHECK_PIN_TASK = 2;
	public static final int CREATE_ACCOUNT_TASK = 3;
	public static final int SYNCRONIZE_TASK = 4;
	public static final int RESET_TASK = 5;
	public static final int UPDATE_PIN_TASK = 6;
	public static final int UPDATE_SCHEDULE_TASK = 7;
	public static final int UPDATE_SERVICE_TASK = 8;
	public static final int UNDO_SETTINGS = 9;
	public static final int REQUEST_PIN = 10;
	public static final int CANCEL_SYNC = 11;
	public static final int CHANGE_PIN_TASK = 12;
	public static final int APPLY_SETTINGS = 13;
	public static final int SOFTWARE_UPDATE_CHECK_TASK = 14;
	public static final int TRANSFER_SERVICE_TASK = 15;

	public int CURRENT_SERVICE_TASK;

	/**
	 * Rebuilt on every dialog call, so it always holds the builder of the most recent dialog.
	 */
	public AlertDialog.Builder lBuilder;
	/**
	 * After showErrorDialog(BAException) returns, this is non-null only if that call opened the
	 * PIN-changed or MDN-changed screen.
	 */
	public String changeParam;
	private Dialog errorDialog;

	/**
	 * The prebuilt dialog uses the custom text layout and cannot be cancelled. This class never
	 * shows it itself.
	 */
	public ErrorDisplayer(Activity activity) {
		this.activity = activity;
		_context = activity;
		errorDialog = new Dialog(_context);
		errorDialog.setTitle(R.string.errorDialogTitle);
		errorDialog.setContentView(R.layout.custom_txt_dialog);
		errorDialog.setCancelable(false);
		errorDialog.setOnKeyListener(new DialogsKeyListener());
	}

	/**
	 * The error code alone chooses the branch. Every dialog built here is non-cancelable and shows
	 * the message prefixed with the code, e.g. code 42 with message "Timeout" shows "42: Timeout".
	 */
	public void showErrorDialog(BAException be) {

		// Reset so a value left by an earlier call does not survive into this one.
		changeParam = null;

		System.out.println("Error message: " + be.getErrorMessage());
		System.out.println("ErrorCode: " + be.getErrorCode());
		if (be instanceof BAException) {
			switch (be.getErrorCode()) {
			case 6:
			case 25:
				// Read before building the dialog because the stored app state decides whether the
				// dialog is shown at all.
				Integer appState = Settings.SettingsTable.getIntSetting(_context
						.getContentResolver(), "app.state");

				lBuilder = new AlertDialog.Builder(_context);
				lBuilder.setCancelable(false);
				lBuilder.setOnKeyListener(new DialogsKeyListener());
				lBuilder.setTitle(R.string.errorDialogTitle);
				lBuilder.setMessage(Integer.toString(be.getErrorCode()) + ": "
						+ be.getErrorMessage());

				lBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

				// App state 1 sends the user straight to the PIN-changed screen, and the dialog
				// built above is left unshown; any other state shows it.
				if (appState.intValue() == 1) {
					startPINChangedActivity();
				} else {
					lBuilder.show();
				}

				break;
			// Codes 27 and 30 build the same dialog, with no title set, and OK only dismisses it.
			case 27: {
				lBuilder = new AlertDialog.Builder(_context);
				lBuilder.setCancelable(false);
				lBuilder.setOnKeyListener(new DialogsKeyListener());
				lBuilder.setMessage(Integer.toString(be.getErrorCode()) + ": "
						+ be.getErrorMessage());

				lBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						});
				lBuilder.show();

			}

				break;
			case 30: {
				lBuilder = new AlertDialog.Builder(_context);
				lBuilder.setCancelable(false);
				lBuilder.setOnKeyListener(new DialogsKeyListener());
				lBuilder.setMessage(Integer.toString(be.getErrorCode()) + ": "
						+ be.getErrorMessage());

				lBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						});
				lBuilder.show();

			}

				break;
			// Code 26 is a network error with a single checkbox item. Its checked state sits in a
			// one-element array so the anonymous listeners, which can only capture final locals,
			// can update and read it.
			case 26:
				lBuilder = new AlertDialog.Builder(_context);
				lBuilder.setCancelable(false);
				lBuilder.setOnKeyListener(new DialogsKeyListener());
				lBuilder.setTitle(R.string.networkErrorDialogTitle);
				lBuilder.setMessage(Integer.toString(be.getErrorCode()) + ": "
						+ be.getErrorMessage());

				final boolean[] dontShowAgain = { false };
				CharSequence[] msg = { "" };

				msg[0] = _context.getString(R.string.wifiDialogCbMessage);

				// The checkbox starts unchecked because the array is initialised to false.
				lBuilder.setMultiChoiceItems(msg, dontShowAgain,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {
								dontShowAgain[0] = isChecked;
							}
						});

				lBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The choice is stored only when OK is pressed, under
								// WIFI_DONT_SHOW_MESSAGE_AGAIN in the private BA_APP_PREFERENCES
								// file. commit() writes synchronously before the dialog is
								// dismissed.
								SharedPreferences baPreferences = _context
										.getSharedPreferences(
												"BA_APP_PREFERENCES",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor prefEditor = baPreferences.edit();
								prefEditor.putBoolean(
										"WIFI_DONT_SHOW_MESSAGE_AGAIN",
										dontShowAgain[0]);
								prefEditor.commit();
								dialog.dismiss();

							}
						});
				lBuilder.show();
				break;
			// Code 15 shows no dialog and goes straight to the MDN-changed screen.
			case 15:
				startMDNChangedActivity();
				changeParam = "PIN";
				break;
			// For code 13, pressing OK launches the software-update screen, then dismisses the
			// dialog.
			case 13:
				lBuilder = new AlertDialog.Builder(_context);
				lBuilder.setCancelable(false);
				lBuilder.setOnKeyListener(new DialogsKeyListener());
				lBuilder.setTitle(R.string.errorDialogTitle);
				lBuilder.setMessage(Integer.toString(be.getErrorCode()) + ": "
						+ be.getErrorMessage());
				lBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startSoftwareUpdateActivity();
								dialog.dismiss();
							}
						});
				lBuilder.show();
				break;

			default:
				lBuilder = new AlertDialog.Builder(_context);
				lBuilder.setCancelable(false);
				lBuilder.setOnKeyListener(new DialogsKeyListener());
				lBuilder.setTitle(R.string.errorDialogTitle);
				lBuilder.setMessage(Integer.toString(be.getErrorCode()) + ": "
						+ be.getErrorMessage());
				lBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						});
				lBuilder.show();

				break;
			}
		}
	}

	/**
	 * Uses the exception's own message with no code prefix, and the shared helper supplies a plain
	 * "OK" button.
	 */
	public void showErrorDialog(Exception e) {
		lBuilder = new AlertDialog.Builder(_context);
		crateDialogForAll(lBuilder, e.getMessage());
	}

	/**
	 * The caller's listener decides what OK does, which the other overloads fix to a plain
	 * dismiss.
	 */
	public void showErrorDialog(Exception e, DialogInterface.OnClickListener okOnclickListener) {
		lBuilder = new AlertDialog.Builder(_context);
		lBuilder.setOnKeyListener(new DialogsKeyListener());
		lBuilder.setTitle(R.string.errorDialogTitle);
		lBuilder.setMessage(e.getMessage()).setCancelable(false)
				.setPositiveButton(R.string.ok, okOnclickListener);
		lBuilder.show();
	}

	/**
	 * Takes the text from getMessage() rather than getErrorMessage() and adds no code prefix,
	 * unlike the single-argument BAException overload.
	 */
	public void showErrorDialog(BAException e,
			DialogInterface.OnClickListener okOnclickListener) {
		lBuilder = new AlertDialog.Builder(_context);
		lBuilder.setOnKeyListener(new DialogsKeyListener());
		lBuilder.setTitle(R.string.errorDialogTitle);
		lBuilder.setMessage(e.getMessage()).setCancelable(false)
				.setPositiveButton(R.string.ok, okOnclickListener);
		lBuilder.show();
	}

	/**
	 * Started for a result, so the outcome reaches the host activity's onActivityResult under
	 * SOFTWARE_UPDATE_REQUEST.
	 */
	private void startSoftwareUpdateActivity() {
		Intent softwareUpdateIntent = new Intent(_context,
				SoftwareUpdateActivity.class);
		activity.startActivityForResult(softwareUpdateIntent, BAConstants.SOFTWARE_UPDATE_REQUEST);
		Log.i("ErrorDispalyer", "Software_Update");
	}

	/**
	 * Started for a result; the host activity receives it under MDN_CHANGED_REQUEST.
	 */
	private void startMDNChangedActivity() {
		Intent mdnChangedIntent = new Intent(_context, MDNChanged.class);
		activity.startActivityForResult(mdnChangedIntent, BAConstants.MDN_CHANGED_REQUEST);
		changeParam = "PIN";
		Log.i("ErrorDispalyer", "MDN Changed");
	}

	/**
	 * Started for a result; the host activity receives it under PIN_CHANGED_REQUEST.
	 */
	private void startPINChangedActivity() {
		Intent pinChangedIntent = new Intent(_context, PinChanged.class);
		activity.startActivityForResult(pinChangedIntent, BAConstants.PIN_CHANGED_REQUEST);
		changeParam = "PIN";
		Log.i("ErrorDispalyer", "MDN Changed");
	}

	public Dialog getErrorDialog() {

		return errorDialog;
	}

	/**
	 * Applies the shared key listener, error title and non-cancelable flag to the given builder,
	 * then shows the dialog at once.
	 */
	private void crateDialogForAll(AlertDialog.Builder newDialog,
			String errorText) {
		newDialog.setOnKeyListener(new DialogsKeyListener());
		newDialog.setTitle(R.string.errorDialogTitle);
		newDialog
				.setMessage(errorText)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		newDialog.show();
	}
}
