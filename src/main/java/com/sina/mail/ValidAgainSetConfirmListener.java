package com.sina.mail;

import android.content.DialogInterface;

final class ValidAgainSetConfirmListener implements DialogInterface.OnClickListener {
  final ValidAgainSetActivity activity;

  ValidAgainSetConfirmListener(final ValidAgainSetActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface arg0, final int arg1) {
    ValidAgainSetActivity.clearPassword(activity);
  }
}
