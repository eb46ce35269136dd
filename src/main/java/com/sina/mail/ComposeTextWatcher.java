/*
 * Feeds each edit of a compose text field into the activity's suggestion filter, so the
 * suggestions follow what has been typed.
 */
package com.sina.mail;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeTextWatcher implements TextWatcher {

	final ComposeActivity activity;

	ComposeTextWatcher(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// The whole current text is filtered on every change, not just the inserted range; the
		// other two callbacks do nothing.
		this.activity.suggestionFilter.filter(s.toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
