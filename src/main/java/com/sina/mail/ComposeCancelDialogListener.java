/*
 * Handles the cancel button of a compose-screen dialog by only logging action code "p20b15"
 * through DeviceInfoCollector; the compose activity is neither finished nor changed.
 */
package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.utils.DeviceInfoCollector;

final class ComposeCancelDialogListener implements DialogInterface.OnClickListener {
	final ComposeActivity activity;

	ComposeCancelDialogListener(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DeviceInfoCollector.saveActionLog(this.activity, "p20b15");
	}
}
