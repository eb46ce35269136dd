package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.utils.DeviceInfoCollector;

final class ComposeSaveDialogListener implements DialogInterface.OnClickListener {

	final ComposeActivity activity;

	ComposeSaveDialogListener(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Saves the draft; the activity finishes once the save has succeeded.
		this.activity.submit(0);
		this.activity.finishAfterSave = true;
		DeviceInfoCollector.saveActionLog(this.activity, "p20b14");
	}
}
