/*
 * Callbacks a PIN-entry screen supplies to the PIN flow: its context and activity for building
 * dialogs, a way to show a dialog, resets of the entry or the layout, and one notification for
 * each outcome.
 */
package com.torsavio.android.sync.baclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A screen that asks for the PIN through PinChecker, which calls it back with each outcome. */
public interface IPinCheck {

	Context getContext();

	Activity getActivity();

	void showDialog(Dialog dialog);

	/** Clears the PIN entry for another try. */
	void reset();

	/** Shows the given layout, or the screen's own PIN entry when it is null. */
	void resetLayout(View view);

	void onCorrectPinEntered();

	void onPinRetreivedOk();

	void onPinCancelled();

	void onNewAccount();

	void onRetryOk();
}
