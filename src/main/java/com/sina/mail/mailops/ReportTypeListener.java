/*
 * Copies the chosen report category into the owner's reportType each time the radio selection
 * changes.
 */
package com.sina.mail.mailops;

import android.widget.RadioGroup;

import com.sina.mail.R;

final class ReportTypeListener
	implements RadioGroup.OnCheckedChangeListener {
		final MailActionMenu owner;
		
		ReportTypeListener(MailActionMenu owner) {
			super();
			this.owner = owner;
		}

		@Override
		public final void onCheckedChanged(RadioGroup group, int checkedId) {
			// rbCheat maps to 2 and rbOther to 3; any other id leaves reportType unchanged.
			switch (checkedId) {
			case R.id.rbJunk:
				owner.reportType = 1;
				break;
			case R.id.rbOther:
				owner.reportType = 3;
				break;
			case R.id.rbCheat:
				owner.reportType = 2;
				break;
			}
		}

}
