/*
 * Retry button of the failed account-switch dialog: it calls onAccountAction with 1 and
 * editedToken, the token the item-click handler stored before loading.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class AccountFailRetryClickListener implements DialogInterface.OnClickListener {
  final AccountChangeCallback callback;

  AccountFailRetryClickListener(final AccountChangeCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(
      final DialogInterface dialog,
      final int which) {
    callback.activity.onAccountAction(1, callback.activity.editedToken);
  }
}
