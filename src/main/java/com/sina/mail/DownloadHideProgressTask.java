/*
 * Runnable that stops the download screen's progress-image animation and hides the image while
 * keeping its layout space; it does nothing when the image is null.
 */
package com.sina.mail;

import android.view.View;

final class DownloadHideProgressTask implements Runnable {

	final DownloadActivity activity;

	DownloadHideProgressTask(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.progressImageBase != null) {
			this.activity.progressImageBase.clearAnimation();
			this.activity.progressImageBase.setVisibility(View.INVISIBLE);
		}
	}
}
