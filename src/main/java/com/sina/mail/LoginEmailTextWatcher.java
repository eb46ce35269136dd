/*
 * Rebuilds the login account field's email suggestions after each edit by joining what was typed
 * with suffixes from LoginActivity.emailSuffixes, then gives the list to the adapter and opens the
 * dropdown.
 */
package com.sina.mail;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginEmailTextWatcher implements TextWatcher {

	final LoginActivity activity;

	LoginEmailTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		String input = s.toString();
		// The list is emptied in place rather than replaced, so emailSuggestions stays the same
		// object that is later handed to the adapter.
		this.activity.emailSuggestions.removeAll(activity.emailSuggestions);
		// With no '@' typed, every suffix is appended: "bob" yields "bob" followed by each suffix
		// in turn.
		if (input.indexOf("@") == -1) {
			String[] emailSuffixes = LoginActivity.emailSuffixes;
			int length = emailSuffixes.length;
			for (int i = 0; i < length; i++) {
				String emailSuffix = emailSuffixes[i];
				this.activity.emailSuggestions
						.add(input + emailSuffix);
			}
		} else {
			// The domain part keeps the first '@' onward: for "bob@s" only suffixes starting with
			// "@s" are kept, each joined to "bob".
			String domainPart = input.substring(input.indexOf("@"), input.length());
			String[] emailSuffixes = LoginActivity.emailSuffixes;
			int length = emailSuffixes.length;
			for (int i = 0; i < length; i++) {
				String emailSuffix = emailSuffixes[i];
				if (emailSuffix.startsWith(domainPart)) {
					this.activity.emailSuggestions
							.add(input.substring(0, input.indexOf("@")) + emailSuffix);
				}
			}
		}
		this.activity.suggestionAdapter
				.setAccounts(this.activity.emailSuggestions);
		activity.accountInput.showDropDown();
	}
}
