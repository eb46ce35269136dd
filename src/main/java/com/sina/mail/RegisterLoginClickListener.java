/*
 * Dialog button that leaves registration for login. It dismisses the dialog, opens LoginActivity,
 * finishes the registration activity and records action log "p3b2".
 */
package com.sina.mail;

import android.app.Dialog;
import android.view.View;

import com.sina.mail.utils.DeviceInfoCollector;

final class RegisterLoginClickListener implements View.OnClickListener {
  final RegisterActivity self;
  private final Dialog dialog;

  RegisterLoginClickListener(
      final RegisterActivity self, final Dialog dialog) {
    this.self = self;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final View view) {
    dialog.dismiss();
    self.openActivity(LoginActivity.class);
    self.finish();
    DeviceInfoCollector.saveActionLog(self, "p3b2");
  }
}
