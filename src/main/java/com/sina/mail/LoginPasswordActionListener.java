/*
 * Handles the keyboard Done action on the password field: checks that account and password are
 * both filled in, shows a toast and consumes the action when one is missing, and otherwise starts
 * login.
 */
package com.sina.mail;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sina.mail.utils.StringUtils;

final class LoginPasswordActionListener implements TextView.OnEditorActionListener {
	final LoginActivity activity;

	LoginPasswordActionListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// The account is checked first and gets focus when empty; an empty password only shows
			// a toast.
			if (TextUtils.isEmpty(activity.accountInput.getText())) {
				activity.accountInput.requestFocus();
				{
					StringUtils.showToast(this.activity,
							R.string.login_please_input_account);
				}
				return true;
			} else if (TextUtils.isEmpty(v.getText())) {
				StringUtils
						.showToast(this.activity, R.string.login_please_input_password);
				return true;
			} else {
				activity.login();
			}
		}
		// Reached after login() too, so a successful Done, like any other action, is not reported
		// as handled.
		return false;
	}
}
