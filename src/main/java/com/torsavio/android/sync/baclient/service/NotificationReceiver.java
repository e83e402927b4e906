/*
 * Handles two kinds of broadcast. For outgoing calls, only the reset code is intercepted and other
 * numbers dial normally. Every other broadcast is forwarded to the sync service as a background
 * sync trigger.
 */
package com.torsavio.android.sync.baclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.activity.DebugPanelActivity;

/**
 * The BA receiver. Dialing the reset short code opens the debug panel's reset menu instead of
 * placing the call; a platform alarm starts BASyncManagerService for a background sync, with
 * the alarm's intent as the operation trigger.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			if (BAConstants.RESET_SHORT_CODE.equals(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))) {
				// Clearing the result data of the ordered outgoing-call broadcast cancels the
				// call.
				setResultData(null);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
				// context, which is not an Activity.
				context.startActivity(new Intent(context, DebugPanelActivity.class)
						.putExtra(BAConstants.RESET_RECEIVER, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else {
			// The whole received intent rides along as a Parcelable extra, so the service can tell
			// what triggered it.
			context.startService(new Intent(BAConstants.RECEIVER_ACTION).setClass(context, BASyncManagerService.class)
					.putExtra(BAConstants.SYNC_RECEIVER, true).putExtra("OP_TRIGGER", intent));
		}
	}
}
