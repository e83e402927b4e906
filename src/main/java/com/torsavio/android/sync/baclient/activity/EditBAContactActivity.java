/*
 * Opens the system contact editor for an ACTION_EDIT intent carrying a raw contact URI, or for
 * ACTION_INSERT after creating an empty raw contact under the app's account. If no account of the
 * app's type exists, a dialog shows instead, and its button finishes the activity. A background
 * task finds any raw contact linked to the target through an aggregation exception, clears the
 * account type on those that belong to the app, starts the editor on the aggregate contact, waits
 * two seconds and puts the account type back. The editor's result ends the activity, and a newly
 * created raw contact is deleted if the editor is cancelled or if the activity is destroyed before
 * a result arrives.
 */
package com.torsavio.android.sync.baclient.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.baclient.service.BASyncManagerClientHelper;
import com.torsavio.android.sync.sprimebaclient.R;

import java.util.Vector;

/*
 * Opens the system contact editor for editing or inserting a contact. While the editor
 * is starting, this application's raw contacts are detached from their account type,
 * and attached again afterwards.
 * */
public class EditBAContactActivity extends Activity {
	private static final String TAG = "EditBAContactActivity";
	/**
	 * Gives the inner task and dialog listener a handle to this activity.
	 */
	EditBAContactActivity ctx = this;
	/**
	 * Request codes passed to the task as its second parameter and checked in onActivityResult;
	 * only CREATE_CONTACT causes a cancelled edit to be deleted.
	 */
	private final int EDIT_CONTACT = 1;
	private final int CREATE_CONTACT = 2;
	private final int NO_ACCOUNT_DLG = 1;
	/**
	 * Zero means no editor has been started; otherwise it holds the raw contact id taken from the
	 * intent or from the insert.
	 */
	private long contactId = 0;
	/**
	 * Set only for a raw contact inserted here, so onDestroy deletes it if no editor result ever
	 * cleared the flag.
	 */
	private boolean blackNewContactAdded = false;
	private BASyncManagerClientHelper baSrvcMgrClntHlpr;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Oncreate");
		baSrvcMgrClntHlpr = new BASyncManagerClientHelper(this);

		try {
			// Only requests the manager here; a BAException is ignored and the editing flow does
			// not depend on it.
			baSrvcMgrClntHlpr.getBASyncManager();
		} catch (BAException e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		final AccountManager am = AccountManager.get(getApplicationContext());
		Account baAccounts[] = am.getAccountsByType(getString(R.string.account_type));

		if (baAccounts == null || baAccounts.length == 0) {
			this.showDialog(NO_ACCOUNT_DLG);
			return;
		}

		// onStart runs again when the editor returns, before onActivityResult, so the editor is
		// started only once.
		if (contactId > 0)
			return;

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_EDIT.equals(action)) {
			Uri data = intent.getData();
			// A non-positive id stops here without starting the editor.
			contactId = ContentUris.parseId(data);
			if (contactId <= 0)
				return;

			// The task receives the raw contact id and the request code as Long values.
			new EditContactsTask().execute(contactId , (long)EDIT_CONTACT);
		} else if (Intent.ACTION_INSERT.equals(action)) {
			ContentValues values = new ContentValues();
			values.put(RawContacts.ACCOUNT_TYPE,ctx.getString(R.string.account_type));
			values.put(RawContacts.ACCOUNT_NAME,ctx.getString(R.string.account_name));			
			// The row is created with only the account type and name, and its id becomes the
			// editor target.
			Uri personUri = getContentResolver().insert(RawContacts.CONTENT_URI,values);
			blackNewContactAdded = true;
			contactId = ContentUris.parseId(personUri); 

			new EditContactsTask().execute(contactId , (long)CREATE_CONTACT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode == CREATE_CONTACT && resultCode == RESULT_CANCELED) {
			if (contactId > 0) {
				Uri uri = ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI, contactId);
				this.getContentResolver().delete(uri, null, null);
			}
		}
		// Clearing the flag before finish keeps onDestroy from deleting a contact the editor
		// saved.
		contactId = 0;
		blackNewContactAdded = false;
		finish();
	}

	protected Dialog onCreateDialog(int dlgId) {
		Dialog newDialog;
		switch (dlgId) {
		case NO_ACCOUNT_DLG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.account_not_exist_error);
			builder.setCancelable(false).setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ctx.finish();
				}
			})
			
			;
			newDialog = builder.create();
		}
			break;
		default:
			newDialog = null;
		}
		return newDialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		System.out.println(" -------------destryoed----------");
		try {
			// Covers the case where the activity is destroyed before onActivityResult runs, which
			// would otherwise leave an empty raw contact behind.
			if (blackNewContactAdded && contactId > 0) {
				Uri uri = ContentUris.withAppendedId(
						android.provider.ContactsContract.RawContacts.CONTENT_URI, contactId);
				this.getContentResolver().delete(uri, null, null);
				blackNewContactAdded = false;
				contactId = 0;
				System.out.println(" -------------destryoed-deleted");
			}
		} catch (Throwable t) {
		}

		try {
			baSrvcMgrClntHlpr.unbindBASyncManager();
		} catch (Throwable t) {
		}
	}

	private class EditContactsTask extends AsyncTask<Long, Void, Void> {

		@Override
		public Void doInBackground(Long... params) {

			/*
			 * Code to get the ids of the aggregated contacts
			 */
			long raw_contact_id1 = 0,raw_contact_id2 = 0;

			// Finds aggregation-exception rows naming the id on either side; only the first
			// matching row is read.
			String where = AggregationExceptions.RAW_CONTACT_ID1 + "=" + params[0] + " or "
					+ AggregationExceptions.RAW_CONTACT_ID2 + "=" + params[0];
			Cursor cur = ctx.getContentResolver().query(AggregationExceptions.CONTENT_URI, null, where, null, null);
			if (cur.moveToNext()) {
				raw_contact_id1 = cur.getLong(cur.getColumnIndexOrThrow(AggregationExceptions.RAW_CONTACT_ID1));
				raw_contact_id2 = cur.getLong(cur.getColumnIndexOrThrow(AggregationExceptions.RAW_CONTACT_ID2));
			}
			cur.close();
			// With no exception row the target's own id is used, and the IN list then holds that
			// id and 0.
			if (raw_contact_id1 == 0) {
				raw_contact_id1 = params[0];
			}
			where = RawContacts._ID + " in (" + raw_contact_id1 + ", " + raw_contact_id2 + ")";
			cur = ctx.getContentResolver().query(RawContacts.CONTENT_URI, null, where, null, null);
			long type = 0;
			long cont_id;
			String acc_type;
			Vector<Long> baContactIds = new Vector<Long>(2);
			while (cur.moveToNext()) {
				cont_id = cur.getLong(cur.getColumnIndex(RawContacts.CONTACT_ID));
				// Holds the row's raw contact _ID, which is what gets detached and later restored.
				type = cur.getLong(cur.getColumnIndex(RawContacts._ID));
				acc_type = cur.getString(cur.getColumnIndex(RawContacts.ACCOUNT_TYPE));
				// Overwritten with each row's CONTACT_ID, so the last row decides the aggregate
				// opened; for example, raw contact 12 in contact 5 opens the contact with id 5.
				params[0] = cont_id;
				if ((acc_type != null && acc_type.equals(ctx.getString(R.string.account_type)))){
					baContactIds.add(type);
					
					// To remove, account type and name pair
					ContentValues values = new ContentValues();
					// Detaches the raw contact from the app's account type; the id is collected so
					// it can be restored after the editor starts.
					values.put(RawContacts.ACCOUNT_TYPE, "");
					ctx.getContentResolver().update(RawContacts.CONTENT_URI,
							values,
							RawContacts._ID + "=" + type,
							null);
				}
			}
			cur.close();

			/*
			 * Code to edit/create person
			 */
			Uri selectedPerson = ContentUris.withAppendedId(Contacts.CONTENT_URI,params[0]);
			// The editor's result returns to onActivityResult with the request code given in
			// params[1].
			ctx.startActivityForResult(new Intent(Intent.ACTION_EDIT,selectedPerson), params[1].intValue());

			// To revert back the current account
			try{Thread.sleep(2000);}catch(Exception e){}
			for(Long rid:baContactIds){
				// To revert back the current account
				ContentValues values = new ContentValues();
				values.put(RawContacts.ACCOUNT_TYPE,ctx.getString(R.string.account_type));
				ctx.getContentResolver().update(RawContacts.CONTENT_URI,values,RawContacts._ID + "=" + rid,null);
			}
			
			return (Void) null;
		}

		@Override
		public void onPostExecute(Void result) {
		}

	}

}
