package com.sina.mail.pushmsg;

import android.telephony.TelephonyManager;

import com.sina.mail.api.MailApi;
import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.StringUtils;

/**
 * The singleton of mail push data class for get push data class to register and
 * unregister push action.
 */
public final class MailPushManager extends PushManager {

	private MailApi mailApi;

	private static MailPushManager instance;

	private MailPushManager() {
		super(App.getInstance().getApplicationContext());
	}

	/**
	 * @return The singleton object of MailPushManager.
	 */
	public static MailPushManager getInstance() {
		if (instance == null)
			instance = new MailPushManager();
		return instance;
	}

	/**
	 * Register the push client of the account on the server.
	 * @param token the access token of the account.
	 */
	public final void registerToken(Oauth2AccessToken token) {
		if (!StringUtils.isEmpty(getClientId())) {
			getMailApi().setClientNoticeSetting(token.getAccessToken(),
					getDeviceId(), getClientId(), true);
		} else {
			// 6秒后重新尝试
			new RegisterTimer(this, token).start();
		}
	}

	/**
	 * Unregister the push client of the account on the server.
	 * @param token the access token of the account.
	 */
	public final void unregisterToken(Oauth2AccessToken token) {
		if (!StringUtils.isEmpty(getClientId())) {
			getMailApi().setClientNoticeSetting(token != null ? token.getAccessToken() : null,
					getDeviceId(), getClientId(), false);
		} else {
			// 6秒后重新尝试
			new UnregisterTimer(this, token).start();
		}
	}

	private MailApi getMailApi() {
		if (mailApi == null) {
			mailApi = new MailApi(App.getInstance());
		}
		return mailApi;
	}

	private static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) App.getInstance()
				.getSystemService(App.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

}
