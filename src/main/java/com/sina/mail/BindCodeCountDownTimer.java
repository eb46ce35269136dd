/*
 * Counts down 60 seconds in one-second ticks for the bind-code screen. Each tick stores the
 * remaining milliseconds in resendIntervalMillis, and the end calls onCounterFinish.
 */
package com.sina.mail;

import android.os.CountDownTimer;

final class BindCodeCountDownTimer extends CountDownTimer {
  final BindCodeActivity activity;

  BindCodeCountDownTimer(final BindCodeActivity activity) {
    super(60000L, 1000L);
    this.activity = activity;
  }

  @Override
  public final void onFinish() {
    activity.onCounterFinish();
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    activity.resendIntervalMillis = millisUntilFinished;
  }
}
