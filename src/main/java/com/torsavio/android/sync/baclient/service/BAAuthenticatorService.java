/*
 * Connects the system's account framework to an authenticator whose only supported action is
 * adding an account. It answers with an intent for a screen to open, chosen by whether any account
 * of the requested type already exists. It passes along the framework's response object so that
 * screen can report back. All other authenticator calls return null, so the framework gets no
 * result from them.
 */
package com.torsavio.android.sync.baclient.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.torsavio.android.sync.baclient.activity.BAAccountExists;
import com.torsavio.android.sync.baclient.activity.Eula;

/**
 * The BA account type's authenticator. Adding an account from the system's account settings opens
 * Eula, or BAAccountExists when the app's account is already there; the rest is not offered.
 */
public class BAAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// A new Authenticator is made on each bind, and getIBinder exposes it to the account
		// framework.
		return new Authenticator(this).getIBinder();
	}

	private static class Authenticator extends AbstractAccountAuthenticator {
		private final Context context;

		Authenticator(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			// Any existing account of the type, whatever its name, sends the user to
			// BAAccountExists instead of Eula.
			boolean exists = AccountManager.get(context).getAccountsByType(accountType).length > 0;
			Intent intent = new Intent(context, exists ? BAAccountExists.class : Eula.class);
			// The response travels in the intent so the opened screen can finish or cancel the
			// framework's pending add request.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle result = new Bundle();
			// Returning KEY_INTENT instead of account details tells the framework to launch that
			// screen to complete the request.
			result.putParcelable(AccountManager.KEY_INTENT, intent);
			return result;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			return null;
		}
	}
}
