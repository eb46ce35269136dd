/*
 * Sends the spam report when the report dialog's save button is pressed, then closes the dialog.
 */
package com.sina.mail.mailops;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.sina.mail.api.MailApi;

final class ReportSaveClickListener
	implements View.OnClickListener {
		final MailActionMenu owner;
	
		private final MailApi mailApi;
		private final String mailId;
		private final CheckBox blackCheck;
		private final String reason;
		private final Dialog dialog;
		
		ReportSaveClickListener(MailActionMenu owner, MailApi mailApi, String mailId,
				CheckBox blackCheck, String reason, Dialog dialog) {
			super();
			this.owner = owner;
			this.mailApi = mailApi;
			this.mailId = mailId;
			this.blackCheck = blackCheck;
			this.reason = reason;
			this.dialog = dialog;
		}

		@Override
		public final void onClick(View v) {
			mailApi.setRequestCode(15);
			// Request code 15 and true differ from the move-to-inbox call's 16 and false. The
			// reason is the subject only when cbBlack is checked at click time, otherwise null.
			mailApi.reportSpam(owner.folderType, mailId, true, owner.reportType, 
					blackCheck.isChecked() ? reason : null);
			dialog.dismiss();
		}
}
