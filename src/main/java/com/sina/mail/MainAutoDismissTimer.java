/*
 * Three-second countdown that ticks each second with no tick work; when it finishes, it clears
 * MainActivity's exitPending flag.
 */
package com.sina.mail;

import android.os.CountDownTimer;

final class MainAutoDismissTimer extends CountDownTimer {

	final MainActivity activity;

	MainAutoDismissTimer(MainActivity activity) {
		super(3000L, 1000L);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		this.activity.exitPending = false;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
