/*
 * Polls in the background for the push client id, then on the UI thread registers the current
 * token and adjusts push. A normal sync sets push from shouldNotify. A forced one refreshes the
 * push service only when notifications are wanted and it runs.
 */
package com.sina.mail.service;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.mail.app.App;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.utils.BackgroundTask;

final class SyncTask extends BackgroundTask {

	final MailService service;
	private final boolean forceSync;

	SyncTask(MailService service, boolean forceSync) {
		this.service = service;
		this.forceSync = forceSync;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// With the id never appearing, count reaches 4 after about 20 seconds and the task returns
		// false.
		int count = 0;
		// 每5秒重新尝试，最多4次
		while (TextUtils.isEmpty(MailPushManager.getInstance().getClientId())) {
			SystemClock.sleep(5000L);
			count++;
			if (count > 3)
				return Boolean.valueOf(false);
		}

		return Boolean.valueOf(true);
	}

	@Override
	protected final void onPostExecute(Object object) {
		Boolean result = (Boolean) object;
		super.onPostExecute(result);
		if (result.booleanValue()) {
			MailPushManager.getInstance().registerToken(
					App.getInstance().getAccessToken());
			boolean shouldNotify = this.service.shouldNotify();
			if (!this.forceSync)
				MailService.setEnabled(shouldNotify);
			else if ((shouldNotify)
					&& (MailPushManager.getInstance().isServiceRunning()))
				MailPushManager.getInstance().releasePush();
		}
	}
}
