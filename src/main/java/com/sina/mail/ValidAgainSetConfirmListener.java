/*
 * Dialog handler for ValidAgainSetActivity that calls the static clearPassword on it, whichever
 * button index is passed.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class ValidAgainSetConfirmListener implements DialogInterface.OnClickListener {
  final ValidAgainSetActivity activity;

  ValidAgainSetConfirmListener(final ValidAgainSetActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    ValidAgainSetActivity.clearPassword(activity);
  }
}
