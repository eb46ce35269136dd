/*
 * Retry button of the dialog that MainAccountSwitchCallback.onFailed shows; it reaches
 * MainActivity through the callback and asks it to retry the account switch.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class MainAccountRetryDialogListener implements DialogInterface.OnClickListener {
	final MainAccountSwitchCallback callback;

	MainAccountRetryDialogListener(MainAccountSwitchCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.callback.activity.retryAccountSwitch();
	}
}
