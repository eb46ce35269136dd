/*
 * Counts down 60 seconds in one-second ticks for the register-code screen. Each tick stores the
 * remaining milliseconds in resendInterval, and the end calls onCountDownFinish.
 */
package com.sina.mail;

import android.os.CountDownTimer;

final class RegisterCodeCountDownTimer extends CountDownTimer {
  final RegisterCodeActivity self;

  RegisterCodeCountDownTimer(final RegisterCodeActivity self) {
    super(60000L, 1000L);
    this.self = self;
  }

  @Override
  public final void onFinish() {
    self.onCountDownFinish();
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    self.resendInterval = millisUntilFinished;
  }
}
