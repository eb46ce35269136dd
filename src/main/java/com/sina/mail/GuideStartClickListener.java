/*
 * Start button on the guide screen: on the first launch it clears the first-launch setting and
 * opens PreLoadActivity with the guide's intent extras; in every case it then finishes the guide.
 */
package com.sina.mail;

import android.view.View;

import com.sina.mail.storage.AppSettings;

final class GuideStartClickListener implements View.OnClickListener {

	final GuideActivity activity;

	GuideStartClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppSettings appSettings = new AppSettings(activity);
		if (appSettings.getFirstLaunch()) {
			appSettings.setFirstLaunch(Boolean.valueOf(false));
			activity.openActivityWithExtras(
					PreLoadActivity.class, this.activity
							.getIntent().getExtras());
		}
		activity.finish();
	}
}
