/*
 * Waits six seconds with empty ticks, then calls registerToken again with the same token;
 * registerToken starts another timer while the client id is still empty.
 */
package com.sina.mail.pushmsg;

import android.os.CountDownTimer;

import com.sina.mail.model.Oauth2AccessToken;

final class RegisterTimer extends CountDownTimer {
	private final Oauth2AccessToken token;

	final MailPushManager manager;

	RegisterTimer(MailPushManager manager, Oauth2AccessToken token) {
		super(6000, 1000);
		this.manager = manager;
		this.token = token;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	/**
	 * @category Regist push server.
	 */
	@Override
	public final void onFinish() {
		this.manager.registerToken(this.token);
	}
}
