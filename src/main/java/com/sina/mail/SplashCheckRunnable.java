/*
 * Chooses where the splash screen goes next. First launch opens GuideActivity with the same
 * extras, and a token lacking uid or code goes to preload. Otherwise a pending token request or a
 * missing userAccessToken makes it post timeoutTask after 6 seconds and count the try in
 * backoffCount. A present token goes to main.
 */
package com.sina.mail;

import com.sina.mail.storage.AppSettings;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.StringUtils;

final class SplashCheckRunnable implements Runnable {
  final SplashActivity activity;

  SplashCheckRunnable(final SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (new AppSettings(activity).getFirstLaunch()) {
      activity.openActivityWithExtras(GuideActivity.class, activity.getIntent().getExtras());
      activity.finish();
    } else {
      if (StringUtils.isEmpty(activity.accessToken.getUid()) ||
          StringUtils.isEmpty(activity.accessToken.getCode())) {
        activity.goToPreLoad();
      } else {
        // With networkUnavailable set, a network type of -1 goes straight to main; any other type
        // starts a new token request before the retry check.
        if (activity.networkUnavailable) {
          if (NetworkUtils.getNetworkType(activity) == -1) {
            SplashActivity.goToMain(activity);
            return;
          }

          activity.requestAccessToken();
        }

        // Trace: backoffCount values 0, 1 and 2 each post timeoutTask and increment. A run that
        // sees 3 stops waiting: it goes to preload if tokenRequested is set, else to main.
        if (activity.backoffCount >= 3) {
          Logger.info(getClass(), "more than MAX_REQUEST");

          if (activity.tokenRequested) {
            activity.goToPreLoad();
          } else {
            SplashActivity.goToMain(activity);
          }
        } else {
          if (activity.tokenRequested) {
            activity.handler.postDelayed(
                activity.timeoutTask, 6000L);
            activity.backoffCount++;
          } else {
            if (activity.userAccessToken != null) {
              SplashActivity.goToMain(activity);
            } else {
              activity.handler.postDelayed(
                  activity.timeoutTask, 6000L);
              activity.backoffCount++;
            }
          }
        }
      }
    }
  }
}
