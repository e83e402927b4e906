package com.torsavio.android.sync.baclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torsavio.android.sync.baclient.activity.BAMain;

/**
 * BAMainLauncherActivity
 * Launches BAMain and finishes as soon as BAMain returns a result.
 */
public class BAMainLauncherActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BAMain is started for a result so that its return brings control back here.
		Intent BaIntent = new Intent(this, BAMain.class);

		// Returned to BAMain on stack 
		startActivityForResult( BaIntent, 1 );
	}

	/**
	 * Any result, including a cancel, finishes this launcher. Request and result codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    //Close active screen and show previous screen on back stack
		finish();
	}
}
