/*
 * Handles confirm on the move-to-inbox dialog by sending a reportSpam request built from the
 * owner's shared state, then logging the action.
 */
package com.sina.mail.mailops;

import android.content.DialogInterface;

import com.sina.mail.api.MailApi;
import com.sina.mail.utils.DeviceInfoCollector;

final class MoveToInboxConfirmListener
	implements android.content.DialogInterface.OnClickListener {

	final MailActionMenu owner;

	private final MailApi mailApi;
	private final String mailId;
	private final String reason;
	
	MoveToInboxConfirmListener(MailActionMenu owner, MailApi mailApi, String mailId,
			String reason) {
		super();
		this.owner = owner;
		this.mailApi = mailApi;
		this.mailId = mailId;
		this.reason = reason;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Request code 16 differs from the 15 used by ReportSaveClickListener. The subject is
		// always sent as reason here, whatever cbBlack shows.
		mailApi.setRequestCode(16);
		mailApi.reportSpam(owner.folderType, mailId, false, owner.reportType, reason);
		DeviceInfoCollector.saveActionLog(owner.context,"p19b13");
	}

}
