/*
 * Retry button of a registration dialog. It dismisses the dialog, sets bindFlag and again requests
 * phone verification for the stored phone with false. It then records action log "p3b1".
 */
package com.sina.mail;

import android.app.Dialog;
import android.view.View;

import com.sina.mail.utils.DeviceInfoCollector;

final class RegisterRetryClickListener implements View.OnClickListener {
  final RegisterActivity self;
  private final Dialog dialog;

  RegisterRetryClickListener(
      final RegisterActivity self, final Dialog dialog) {
    this.self = self;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final View view) {
    dialog.dismiss();
    self.bindFlag = true;
    self.registerPresenter.requestPhoneVerification(self.phone, false);
    DeviceInfoCollector.saveActionLog(self, "p3b1");
  }
}
