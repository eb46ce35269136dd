package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.app.App;

final class MainDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	MainDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Exits the app: releases its resources and finishes every activity.
		App.getInstance().refresh();
	}
}
