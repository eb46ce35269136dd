/*
 * Redraws the password dots from the digit count. Every dot is reset to pwdnull, then the first
 * inputDigits.size() dots get pwdfill; for example, 3 digits fill dots 0 to 2. More digits than
 * dots would throw.
 */
package com.sina.mail;

import android.widget.ImageView;

final class PasswordDotsUpdater implements Runnable {
  final ValidAgainActivity self;

  PasswordDotsUpdater(final ValidAgainActivity self) {
    this.self = self;
  }

  @Override
  public final void run() {
    for (final ImageView dot : self.dots) {
      dot.setImageDrawable(self.getResources().getDrawable(R.drawable.pwdnull));
    }

    for (int i = 1; i <= self.inputDigits.size(); i++) {
      final ImageView imageView = self.dots.get(i - 1);
      imageView.setImageDrawable(self.getResources().getDrawable(R.drawable.pwdfill));
    }
  }
}
