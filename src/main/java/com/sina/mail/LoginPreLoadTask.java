/*
 * One polling step of the pre-load screen: while the token, folder content or mail content is
 * still null and pendingCount is below 3, it posts skipRunnable two seconds later; otherwise it
 * bundles the loaded data, opens MainActivity and finishes.
 */
package com.sina.mail;

import android.os.Bundle;

final class LoginPreLoadTask implements Runnable {

	final LoginPreLoadActivity activity;

	LoginPreLoadTask(LoginPreLoadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Keep polling until all data is loaded or three retries have passed
		if ((this.activity.accessToken == null
				|| this.activity.folderContent == null || this.activity.mailContent == null)
				&& this.activity.pendingCount < 3) {
			// pendingCount rises on each delay; once it reaches 3 the else branch runs even if
			// values are still null, so MainActivity may receive null extras.
			this.activity.handler.postDelayed(this.activity.skipRunnable, 2000L);
			++this.activity.pendingCount;
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("folderContent", this.activity.folderContent);
			bundle.putSerializable("mailContent", this.activity.mailContent);
			bundle.putSerializable("userInfo", this.activity.accessToken);
			bundle.putSerializable("constacts", this.activity.contacts);
			this.activity.openActivityWithExtras(
					MainActivity.class, bundle);
			this.activity.finish();
		}
	}
}
