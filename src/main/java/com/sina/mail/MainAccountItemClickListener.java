/*
 * Account picker on the main screen: closes the popup, switches to the tapped account only when
 * its token status is 0, and logs action "p15b3" on every tap.
 */
package com.sina.mail;

import android.view.View;
import android.widget.AdapterView;

import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.utils.DeviceInfoCollector;

final class MainAccountItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	MainAccountItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		this.activity.dismissAccountPopup();
		Oauth2AccessToken token = (Oauth2AccessToken) parent
				.getItemAtPosition(position);
		// A non-zero status leaves the current account in place; the popup is still closed and the
		// tap still logged.
		if (token.getStatus() == 0) {
			this.activity.switchAccount(token);
		}
		DeviceInfoCollector.saveActionLog(this.activity, "p15b3");
	}
}
