/*
 * Handles a compose-screen dialog button by finishing the compose activity and then logging action
 * code "p20b13"; finish() only requests the close, so the activity is still a usable context for
 * the log call.
 */
package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.utils.DeviceInfoCollector;

final class ComposeExitDialogListener implements DialogInterface.OnClickListener {
	final ComposeActivity activity;

	ComposeExitDialogListener(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
		DeviceInfoCollector.saveActionLog(this.activity, "p20b13");
	}
}
