package com.sina.mail;

import android.content.DialogInterface;

final class MainDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	MainDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Delegates entirely to the activity.
		MainActivity.access$1100(this.activity);
	}
}
