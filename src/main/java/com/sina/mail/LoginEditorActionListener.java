/*
 * Handles the Done action for the field passed as v on the login screen. An empty account field
 * takes focus and shows a toast, an empty v shows the password toast, and otherwise login() runs.
 */
package com.sina.mail;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sina.mail.utils.StringUtils;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
  final SetingLoginAuthorizeActivity activity;

  LoginEditorActionListener(final SetingLoginAuthorizeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(
      final TextView v, final int actionId, final KeyEvent event) {
    boolean retValue = false;

    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (TextUtils.isEmpty(activity.accountEdit.getText())) {
        activity.accountEdit.requestFocus();
        StringUtils.showToast(activity, R.string.login_please_input_account);
      } else {
        if (TextUtils.isEmpty(v.getText())) {
          StringUtils.showToast(activity, R.string.login_please_input_password);
        } else {
          // Returns false after starting login, so Done is not consumed. The two toast cases
          // return true, and any other action returns false.
          activity.login();
          return retValue;
        }
      }

      retValue = true;
    }

    return retValue;
  }
}
