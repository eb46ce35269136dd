/*
 * Sets the download screen's wifiConfirmed flag and then simulates a tap on the download button,
 * so the button's click handling runs again with the flag already true.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class DownloadRetryDialogListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;

	DownloadRetryDialogListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.wifiConfirmed = true;
		this.activity.findViewById(R.id.btnDownload).performClick();
	}
}
