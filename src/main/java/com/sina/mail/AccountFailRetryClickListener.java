package com.sina.mail;

import android.content.DialogInterface;

final class AccountFailRetryClickListener implements DialogInterface.OnClickListener {
  final AccountChangeCallback callback;

  AccountFailRetryClickListener(final AccountChangeCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(
      final DialogInterface arg0,
      final int arg1) {
    callback.activity.onAccountAction(1, callback.activity.editedToken);
  }
}
