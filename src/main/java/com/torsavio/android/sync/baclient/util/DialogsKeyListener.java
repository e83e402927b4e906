/*
 * Dialog key listener that consumes only the search key by returning true for it, so every other
 * key keeps its default handling.
 */
package com.torsavio.android.sync.baclient.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps the search key from acting on the app's dialogs; other keys go on as usual. */
public class DialogsKeyListener implements DialogInterface.OnKeyListener {

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
