/*
 * Rebuilds the account field's email suggestions after each edit and opens the dropdown. Without
 * "@" in the text, the whole text gets every entry of EMAIL_SUFFIXES. With "@", only suffixes
 * starting with the typed "@…" tail are kept, each joined to the part before "@".
 */
package com.sina.mail;

import android.text.Editable;
import android.text.TextWatcher;

final class AccountAutoCompleteWatcher implements TextWatcher {
  final SetingLoginAuthorizeActivity activity;

  AccountAutoCompleteWatcher(final SetingLoginAuthorizeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onTextChanged(
      final CharSequence s, final int start, final int before, final int count) {
  }

  @Override
  public final void beforeTextChanged(
      final CharSequence s, final int start, final int count, final int after) {
  }

  @Override
  public final void afterTextChanged(final Editable s) {
    final String text = s.toString();
    int index;

    // Empties the shared list in place so the adapter receives only this edit's suggestions.
    activity.suffixes.removeAll(activity.suffixes);
    if (text.indexOf("@") == -1) {
      for (final String suffix : SetingLoginAuthorizeActivity.EMAIL_SUFFIXES) {
        activity.suffixes.add(text + suffix);
      }
    } else {
      index = text.indexOf("@");
      // For "bob@gm" the tail is "@gm", and each suffix starting with "@gm" yields "bob" plus that
      // suffix.
      final String suffixInput = text.substring(index, text.length());

      for (final String suffix : SetingLoginAuthorizeActivity.EMAIL_SUFFIXES) {
        if (suffix.startsWith(suffixInput)) {
          activity.suffixes.add(text.substring(0, text.indexOf("@")) + suffix);
        }
      }
    }

    activity.suffixAdapter.setAccounts(activity.suffixes);
    activity.accountEdit.showDropDown();
  }
}
