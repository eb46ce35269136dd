package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.utils.DeviceInfoCollector;

final class ComposeDiscardDialogListener implements DialogInterface.OnClickListener {

	final ComposeActivity activity;

	ComposeDiscardDialogListener(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Submits with argument 0, then calls the activity hook, then logs; the order is kept as
		// written.
		this.activity.submit(0);
		this.activity.finishAfterSave = true;
		DeviceInfoCollector.saveActionLog(this.activity, "p20b14");
	}
}
