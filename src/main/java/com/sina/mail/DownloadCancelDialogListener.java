/*
 * Cancel handler for the download screen: marks the activity as not downloading, cancels the
 * download task if there is one, then closes the screen.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class DownloadCancelDialogListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;

	DownloadCancelDialogListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.notDownloading = true;
		// downloadTask may be null; the screen is finished either way.
		if (this.activity.downloadTask != null) {
			this.activity.downloadTask.cancelDownload();
		}
		this.activity.finish();
	}
}
