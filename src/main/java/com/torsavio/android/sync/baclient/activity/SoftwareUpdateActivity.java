/*
 * Shows an update prompt whose layout follows the status extra, which defaults to optional when it
 * is absent, and finishes with a result that echoes that status.
 */
package com.torsavio.android.sync.baclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.sprimebaclient.R;

/**
 * Offers an optional (failure.status 1) or mandatory (2) software update. Update opens the
 * address in failure.updUrl and returns RESULT_OK; the other button returns RESULT_CANCELED. Both
 * carry the status under "status", by which BAMain closes when a mandatory update is not taken.
 */
public class SoftwareUpdateActivity extends Activity {

	private int status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getIntent().getIntExtra("failure.status", BAConstants.UPDATE_OPTIONAL);
		setContentView(status == BAConstants.UPDATE_MANDATORY ? R.layout.update_mandatory : R.layout.update);
		findViewById(R.id.panelRightButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no update address, no viewer is opened, but the screen still finishes with
				// RESULT_OK.
				String updateUrl = getIntent().getStringExtra("failure.updUrl");
				if (updateUrl != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
				}
				finishWith(RESULT_OK);
			}
		});
		findViewById(R.id.panelLeftButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWith(RESULT_CANCELED);
			}
		});
	}

	/**
	 * Both buttons end here, so the result intent always carries the status the screen was opened
	 * with.
	 */
	private void finishWith(int resultCode) {
		setResult(resultCode, new Intent().putExtra("status", status));
		finish();
	}
}
