/*
 * Dismisses the given dialog on click and does nothing else; the stored activity reference is
 * never read.
 */
package com.sina.mail;

import android.app.Dialog;
import android.view.View;

final class RegisterDismissClickListener implements View.OnClickListener {
  final RegisterActivity self;
  private final Dialog dialog;

  RegisterDismissClickListener(
      final RegisterActivity self, final Dialog dialog) {
    this.self = self;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final View view) {
    dialog.dismiss();
  }
}
