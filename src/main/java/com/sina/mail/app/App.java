/*
 * Application subclass driven by BaseApplication.onCreate. initApp records this object as the
 * shared instance, starts push and builds the theme manager, while the access token and the mail
 * store are created lazily on first request. releaseResources, called on the base refresh path,
 * clears the store's cached token, closes its database and drops it, so the next getDataStore
 * opens a fresh one. getLogDirectory puts logs under external storage when there is enough room,
 * or under a fixed sdcard path otherwise.
 */
package com.sina.mail.app;

import android.os.Environment;

import com.sina.mail.MainActivity;
import com.sina.mail.prefs.PreferenceKeys;
import com.sina.mail.base.BaseApplication;
import com.sina.mail.storage.MailDao;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.StorageUtils;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.storage.MailStore;

import java.io.File;

/**
 * 应用全局对象，自定义应用初始化动作
 * 
 */
public class App extends BaseApplication {
	/**
	 * Set by initApp on the running application object; getInstance builds a bare App only if it
	 * is called before that.
	 */
	private static App instance;
	private MailDao dataStore;
	private Oauth2AccessToken accessToken;
	public MainActivity mainActivity;

	public App() {
	}

	public static App getInstance() {
		if (null == instance) {
			instance = new App();
		}
		return instance;
	}

	@Override
	protected final void initApp() {
		instance = this;
		MailPushManager.getInstance().startPush();
		new ThemeManager(getApplicationContext());
	}

	@Override
	protected final boolean isDebuggable() {
		// This is the negation of releaseMode, so with that switch true, logging is configured
		// as non-debuggable.
		return !PreferenceKeys.releaseMode;
	}

	public final Oauth2AccessToken getAccessToken() {
		// The token is reloaded from preferences when it is absent, has an empty token string or
		// reports an invalid session; otherwise the cached object is returned.
		if (null == accessToken || "".equals(accessToken.getAccessToken())
				|| !accessToken.isSessionValid()) {
			accessToken = AccessTokenPrefs.loadToken(this);
		}
		return accessToken;
	}

	public final void setAccessToken(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public final MailDao getDataStore() {
		if (null == dataStore) {
			dataStore = new MailStore(getApplicationContext());
		}

		return dataStore;
	}

	@Override
	protected final void releaseResources() {
		// The null check makes repeated calls harmless, and nulling the field makes getDataStore
		// build a new MailStore next time.
		if (null != dataStore) {
			dataStore.clearCachedToken();
			dataStore.closeDatabase();
			dataStore = null;
		}
	}

	@Override
	protected final String getLogDirectory() {
		// Example: with external storage available the result is <external root>/<package>/log;
		// without it, /sdcard/<package>/log.
		StringBuffer buffer = new StringBuffer();
		if (null != getExternalLogDir()) {
			buffer.append(getExternalLogDir());
			buffer.append(File.separator);
		} else {
			buffer.append(File.separator);
			buffer.append("sdcard");
			buffer.append(File.separator);
			buffer.append(getPackageName());
			buffer.append(File.separator);
		}
		buffer.append("log");
		return buffer.toString();
	}

	private String getExternalLogDir() {
		String path = null;
		// Returns null when StorageUtils reports too little storage, which sends getLogDirectory
		// to its fallback path.
		if (StorageUtils.hasEnoughStorage()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Environment.getExternalStorageDirectory().getPath());
			buffer.append(File.separator);
			buffer.append(getPackageName());
			path = buffer.toString();
		}
		return path;
	}
}
