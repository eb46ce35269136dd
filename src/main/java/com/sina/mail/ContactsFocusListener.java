/*
 * Clears the contacts filter field's hint when it gains focus; losing focus does nothing, so the
 * hint stays empty afterwards.
 */
package com.sina.mail;

import android.view.View;

final class ContactsFocusListener implements View.OnFocusChangeListener {

	final ContactsActivity activity;

	ContactsFocusListener(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.activity.filterEdit.setHint("");
		}
	}
}
