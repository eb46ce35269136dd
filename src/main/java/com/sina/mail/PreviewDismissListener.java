/*
 * Dialog button handler for the preview screen that only dismisses the dialog it was clicked in.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class PreviewDismissListener implements DialogInterface.OnClickListener {
	final PreviewActivity activity;

	PreviewDismissListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
