/*
 * Closes the report dialog on the back button without calling MailApi, so the owner's reportType
 * keeps the last radio choice.
 */
package com.sina.mail.mailops;

import android.app.Dialog;
import android.view.View;

final class ReportCancelClickListener
	implements View.OnClickListener {
		final MailActionMenu owner;
		
		private final Dialog dialog;

		ReportCancelClickListener(MailActionMenu owner, Dialog dialog) {
			super();
			this.owner = owner;
			this.dialog = dialog;
		}

		@Override
		public final void onClick(View v) {
			dialog.dismiss();
		}

}
