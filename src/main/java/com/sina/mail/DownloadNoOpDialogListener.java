/*
 * Dialog button handler for the download screen whose click performs no action of its own.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class DownloadNoOpDialogListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;

	DownloadNoOpDialogListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
