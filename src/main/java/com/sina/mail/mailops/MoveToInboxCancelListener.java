/*
 * Handles cancel on the move-to-inbox confirmation by recording an action log through the owner's
 * context; no request is sent to MailApi.
 */
package com.sina.mail.mailops;

import android.content.DialogInterface;

import com.sina.mail.utils.DeviceInfoCollector;

final class MoveToInboxCancelListener
	implements android.content.DialogInterface.OnClickListener {
	final MailActionMenu owner;

	MoveToInboxCancelListener(MailActionMenu owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DeviceInfoCollector.saveActionLog(owner.context,"p19b14");
	}

}
