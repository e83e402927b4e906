/*
 * Checks an entered PIN against the sync manager service on a background task, then drives the
 * dialogs and screens that follow through callbacks on the IPinCheck host. doPinCheck starts
 * PinCheckerCheckPinTask, which counts tries in the static retryCount. Its result leads to an
 * invalid-PIN dialog, to the try-limit dialog from the third try on, or to onCorrectPinEntered.
 * The try-limit dialog and the forgot-PIN screen can start RetrievePINTask, which asks the service
 * for the stored PIN and hands a result layout to the host. CustomButtonClickListener maps each
 * dialog button to an action through a state code, and the PIN_RESTORE_AUTHORIZED preference
 * decides whether retrieval calls the service.
 */
package com.torsavio.android.sync.baclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.activity.IPinCheck;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.sprimebaclient.R;

public class PinChecker {
	Context context;
	public boolean checkPinResult = false;

	private IPinCheck pinCheck;
	private ErrorDisplayer errorDisplayer;
	/**
	 * Static, so the try count is shared by every PinChecker and outlives any one instance. Only
	 * destroy(), reset(), the retrieved PIN's OK and the new-account cancel button set it back to 0.
	 */
	static int retryCount = 0;
	public boolean accountExists = true;
	/**
	 * Held so destroy() can cancel a check in flight; doPinCheck replaces it on each call.
	 */
	private PinCheckerCheckPinTask mPinCheckerCheckPinTask;
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;
	/**
	 * These codes each select one case in CustomButtonClickListener.onClick.
	 */
	public final int VIEW_RESET = 1;
	private final int LAYOUT_RESET = 2;
	private final int TASK_COMPLETE = 3;
	private final int RETRIEVE_PIN = 4;
	private final int CREATE_ACCOUNT = 5;
	private final int TASK_CANCELLED = 6;
	private View chnView;

	private int buttonState = 0;
	/**
	 * Holds the dialog built most recently by createDialog, createNewAccountDialog or the
	 * CREATE_ACCOUNT case. The button listeners dismiss whatever this holds at click time.
	 */
	public Dialog dialog;
	/**
	 * Mirrors PIN_RESTORE_AUTHORIZED, which reads as true when absent. When false, the Retrieve
	 * button shows the failure layout instead of calling the service.
	 */
	public Boolean pinRetrieve = true;
    public View pinRetrievalLayout = null;
    public View forgetPinLL = null;
    public boolean isForgotPinLayout = false;
    public boolean isPinLayout = false;
    public boolean isPinRetreived = false;
    /**
     * An AsyncTask can execute only once, so a fresh instance replaces this one after a cancel or
     * an error. After a success it stays spent.
     */
    public RetrievePINTask retrievePinTask;

	public PinChecker(IPinCheck pincheck) {
		this.pinCheck = pincheck;
		this.context = pincheck.getContext();
		this.baSrvcMgrClntHlpr = new BASyncManagerClientHelper(context);
		this.errorDisplayer = new ErrorDisplayer(pincheck.getActivity());
		retrievePinTask = new RetrievePINTask();
	}


	/**
	 * Reads the preference on the calling thread, then builds a new task on every call, since an
	 * AsyncTask cannot be executed twice. The PIN reaches the task as text[0].
	 */
	public void doPinCheck(String checkPin) {
		SharedPreferences pinRetrieveAuthorized = context.getSharedPreferences(
				"BA_APP_PREFERENCES", Activity.MODE_PRIVATE);

		pinRetrieve = pinRetrieveAuthorized.getBoolean(
				"PIN_RESTORE_AUTHORIZED", true);
		mPinCheckerCheckPinTask = new PinCheckerCheckPinTask();

		mPinCheckerCheckPinTask.execute(checkPin);
	}

	/**
	 * Cancels both tasks, drops the host, unbinds the helper made in the constructor and clears
	 * the shared try count, so the next PinChecker starts at zero.
	 */
	public void destroy() {
		if (null != retrievePinTask) {
			// A cancelled task skips onPostExecute, so its progress dialog is dismissed here.
			if (null != retrievePinTask.retrievingPinDialog) {
				retrievePinTask.retrievingPinDialog.dismiss();
			}
			retrievePinTask.cancel(true);
			retrievePinTask = null;
		}
		if (null != mPinCheckerCheckPinTask) {
			mPinCheckerCheckPinTask.cancel(true);
			mPinCheckerCheckPinTask = null;

		}
		pinCheck = null;
		retryCount = 0;
		baSrvcMgrClntHlpr.unbindBASyncManager();
	}

	public void reset() {
		retryCount = 0;
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Builds the dialog but does not show it; the caller does. doInBackground stops incrementing
	 * at 3, so tries 1 and 2 give the invalid-PIN dialog with OK (VIEW_RESET), while try 3 and
	 * every later try give New account, Retrieve and Cancel.
	 */
	public void createDialog() {
		if (retryCount == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.pinretryfailed)
					.setCancelable(false)
					.setPositiveButton(
							R.string.newAccountActivityLabel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									new CustomButtonClickListener(
											CREATE_ACCOUNT)
											.onClick(null);
								}
							})
					.setNeutralButton(R.string.retrieveLabel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									new CustomButtonClickListener(
											RETRIEVE_PIN)
											.onClick(null);
								}
							})
					.setNegativeButton(R.string.cancelLabel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {

									new CustomButtonClickListener(
											TASK_CANCELLED).onClick(null);
								}
							});

			dialog = builder.create();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(R.string.invalidPin)
					.setCancelable(false)
					.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									new CustomButtonClickListener(
											VIEW_RESET).onClick(null);
								}
							});
			dialog = builder.create();
		}
	}


	/**
	 * builder.show() displays the dialog at once and also stores it in dialog. Cancel only
	 * dismisses it, so the current screen stays.
	 */
	public void createNewAccountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
				.setTitle(R.string.attention)
				.setMessage(R.string.newSignUp)
				.setCancelable(false)

				.setPositiveButton(R.string.newAccountActivityLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								pinCheck.onNewAccount();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancelLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});

		dialog = builder.show();
	}
	/**
	 * Inflates the forgot-PIN view on first use and reuses it afterwards. The flags tell the host
	 * which screen is up.
	 */
	public View getForgetPinLL(){
		if(forgetPinLL==null) {
			initializeForgetUserView();
		}
		isForgotPinLayout=true;
		isPinLayout=false;
		return forgetPinLL;
	}
	/**
	 * A null PIN means retrieval returned nothing: the failure layout's button cancels. Otherwise
	 * the PIN is appended after two spaces to the label's text, and the button clears the try
	 * count before onPinRetreivedOk.
	 */
	public void createPinRetreivalResultLayout(String pinRetrieved)

	{
		if(null==pinRetrieved)
		{
			pinRetrievalLayout = LayoutInflater.from(context).inflate(
					R.layout.pinretrieval_failed, null);
			TextView tv = (TextView) pinRetrievalLayout.findViewById(R.id.TextView02);
			tv.setClickable(true);

			// Turns web addresses, emails, phone numbers and map addresses in the failure text
			// into tappable links.
			Linkify.addLinks(tv, Linkify.ALL);
			pinRetrievalLayout.findViewById(R.id.panelCenterButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					pinCheck.onPinCancelled();
				}
			});
			isPinLayout=true;
			isPinRetreived=false;
			pinCheck.resetLayout(pinRetrievalLayout);

		}
		else
		{
			pinRetrievalLayout = LayoutInflater.from(context).inflate(
					R.layout.pin_retrievedscreen, null);
			TextView tx = (TextView) pinRetrievalLayout.findViewById(R.id.TextView01);
			tx.append("  "+pinRetrieved);
			pinRetrievalLayout.findViewById(R.id.panelCenterButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					retryCount = 0;
					isPinLayout=false;
					isForgotPinLayout=false;
					pinCheck.onPinRetreivedOk();
				}
			});
			isPinLayout=true;
			isPinRetreived=true;
			pinCheck.resetLayout(pinRetrievalLayout);
		}
	}
	public void initializeForgetUserView(){
		forgetPinLL = LayoutInflater.from(context).inflate(
				R.layout.forgot_pin_screen, null);
		Button hash2Button = (Button) forgetPinLL.findViewById(R.id.hash_button);
		hash2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				// createNewAccountDialog already shows the dialog; it is then passed to the host
				// as well.
				createNewAccountDialog();
				pinCheck.showDialog(dialog);

			}
		});

		Button leftButton = (Button) forgetPinLL.findViewById(R.id.panelLeftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				isPinLayout=false;
				isForgotPinLayout=false;
				pinCheck.resetLayout(null);
			}
		});
		Button rightButton = (Button) forgetPinLL.findViewById(R.id.panelRightButton);
		rightButton.setText(R.string.ok);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				try {
					// This is the same task object the try-limit dialog's Retrieve button runs, so
					// whichever runs first spends it.
					retrievePinTask.execute();
				} catch (IllegalStateException e) {
					// the task has already run once
					pinCheck.resetLayout(pinRetrievalLayout);
				}
			}
		});

	}
	/**
	 * The result is the service exception, with null meaning success. The PIN travels in
	 * pinRetrieved instead.
	 */
	public class RetrievePINTask extends AsyncTask<Void,Void,BAException> {
		String pinRetrieved=null;

		ProgressDialog retrievingPinDialog;


		@Override
		protected void onPreExecute() {
			// The progress dialog is cancelable. Cancelling it marks this task cancelled and
			// stores a fresh task, so retrieval can be tried again.
			retrievingPinDialog = ProgressDialog.show(context, null,
					context.getString(R.string.retrievePin), true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialogInterface) {
							RetrievePINTask.this.cancel(true);
							retrievePinTask = new RetrievePINTask();
						}
					});

			retrievingPinDialog.setOnKeyListener(new DialogsKeyListener());

		}
		@Override
		protected BAException  doInBackground(Void... progress) {
			BAException res=null;
			try {

				// Runs on the background thread. Only a BAException is caught; it becomes the
				// result.
				pinRetrieved = baSrvcMgrClntHlpr.getBASyncManager().restorePIN();

			} catch (BAException e) {
				e.printStackTrace();

				res=e;
			}
			return res;

		}

	    @Override

	    protected void onPostExecute(BAException result) {

	        // Dismisses only if the dialog is still showing.
	        if (retrievingPinDialog.isShowing()) {
				retrievingPinDialog.dismiss();
			}
	        if(result==null)
	        {
		        createPinRetreivalResultLayout(pinRetrieved);

	        }
	        else
	        {
	        	errorDisplayer.showErrorDialog(result);
				// Swaps in a fresh task after an error so the next Retrieve tap can run.
				retrievePinTask =new RetrievePINTask();
	        }

	    }
	}

	/**
	 * Returns the outcome as a string: 1 for a correct PIN, 0 for a wrong one or a reached limit,
	 * -1 after a service error.
	 */
	private class PinCheckerCheckPinTask extends AsyncTask<String, Void, String> {
		boolean checkPinResponse = false;
		int result = 0;


		@Override
		public String doInBackground(String... text) {
			// After three tries the service is not called. result is still 0, so the try-limit
			// dialog follows again.
			if (retryCount >= 3) {
				Log.d("Pin Retry", "3 retries over...");
				return String.valueOf(result);
			}
			// The count rises before the service call, so a service error also uses up a try.
			// Example: retryCount 2 becomes 3, the PIN is wrong, and createDialog then sees 3 and
			// builds the try-limit dialog.
			retryCount++;


			try {
				// On the first try, the flag is forced true, overriding the value doPinCheck just
				// read. It is read from preferences again only after a correct PIN.
				if (retryCount == 1) {
					pinRetrieve = true;
				}
				checkPinResponse = baSrvcMgrClntHlpr.getBASyncManager()
						.checkPin(text[0]);

				if (checkPinResponse == true) {
					result = 1;
				} else {
						result = 0;
				}
			} catch (final BAException bae) {
				Log.e("ba ", "//////////execption");
				result = -1;
				// Dialogs must be shown on the UI thread, so the error dialog is posted there. Its
				// button ends the activity with RESULT_CANCELED.
				if (!isCancelled()) {
				pinCheck.getActivity().runOnUiThread((new Runnable() {
					public void run() {
						errorDisplayer.showErrorDialog(bae,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
													int i) {
										errorDisplayer.getErrorDialog().dismiss();

										pinCheck.getActivity().setResult(Activity.RESULT_CANCELED);
										pinCheck.getActivity().finish();

							}
						});
					}
				}));
				}

			}
			return String.valueOf(result);
		}

		@Override
		public void onPostExecute(String res) {
			// createDialog runs for every result but is shown only for 0. For -1, the error dialog
			// has already been posted from doInBackground.
			int result = Integer.parseInt(res);
			createDialog();
			if (result == 0) {
					pinCheck.showDialog(dialog);
			} else {
				if (result == 1) {
					// Reloads the preference after a correct PIN, undoing the override made on the
					// first try.
					SharedPreferences baPreferences = context.getSharedPreferences(
							"BA_APP_PREFERENCES", Activity.MODE_PRIVATE);
					pinRetrieve = baPreferences.getBoolean(
							"PIN_RESTORE_AUTHORIZED", true);
					pinCheck.onCorrectPinEntered();

				}
			}

		}
	}

	/**
	 * Each instance carries one state code. The dialog listeners call onClick with a null view,
	 * which is never read.
	 */
	private class CustomButtonClickListener implements View.OnClickListener {

		int buttonState;

		CustomButtonClickListener(int buttonState) {

			this.buttonState = buttonState;
		}

		public void onClick(View v) {

			switch (buttonState) {
			case VIEW_RESET:
				dialog.dismiss();
				Log.i("Dismiss dialog", "dialog");
				pinCheck.reset();
				break;
			case LAYOUT_RESET:
				dialog.dismiss();
				pinCheck.resetLayout(chnView);
				break;
			case RETRIEVE_PIN:

				System.out.println("pinretrieved clicked");
				// When retrieval is not authorized, the failure layout is shown without calling
				// the service. Its button runs TASK_CANCELLED, which ends in onPinCancelled.
				if (pinRetrieve == false) {
					dialog.dismiss();
					View chanLayout = LayoutInflater.from(context).inflate(
							R.layout.pinretrieval_failed, null);
					TextView tv = (TextView) chanLayout.findViewById(R.id.TextView02);
					tv.setClickable(true);

					Linkify.addLinks(tv, Linkify.ALL);
					chanLayout.findViewById(R.id.panelCenterButton).setOnClickListener(new CustomButtonClickListener(
							TASK_CANCELLED));
					isPinRetreived=false;
					pinCheck.resetLayout(chanLayout);
					break;
				}
				dialog.dismiss();
				try {
					// A spent task throws IllegalStateException, and the catch then shows the last
					// result layout again.
					retrievePinTask.execute();
				} catch (IllegalStateException e) {
					// the task has already run once
					pinCheck.resetLayout(pinRetrievalLayout);
				}
				break;
			// Replaces dialog with a new-account confirmation. Unlike createNewAccountDialog,
			// Cancel here clears the tries and calls onPinRetreivedOk.
			case CREATE_ACCOUNT:
				dialog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);

				builder
						.setTitle(R.string.attention)
						.setMessage(R.string.newSignUp)
						.setCancelable(false)

						.setPositiveButton(R.string.newAccountActivityLabel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										pinCheck.onNewAccount();
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.cancelLabel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										retryCount = 0;
										isPinLayout=false;
										isForgotPinLayout=false;
										pinCheck.onPinRetreivedOk();
									}
								});

				dialog = builder.create();
				pinCheck.showDialog(dialog);
				break;
			// Does the same as the OK button on the retrieved-PIN screen.
			case TASK_COMPLETE:
				dialog.dismiss();

				retryCount = 0;
				isPinLayout=false;
				isForgotPinLayout=false;
				pinCheck.onPinRetreivedOk();
				break;
			case TASK_CANCELLED:
				dialog.dismiss();
				pinCheck.onPinCancelled();

				break;
			}

		}

	}

}
