/*
 * Logs the current account out when the dialog is confirmed. Using the stored token, it first
 * sends a client notice setting of false for this device. It then removes that account by uid and
 * clears the "mail" preferences. Finally it opens PreLoadActivity, finishes this screen, runs
 * runActivityUtils and calls deactivateAccounts.
 */
package com.sina.mail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.sina.mail.api.MailApi;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.ContextUtil;

final class LogoutClickListener implements DialogInterface.OnClickListener {
  final SetingActivity activity;

  LogoutClickListener(final SetingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    new MailApi(activity)
        .setClientNoticeSettingBasic(
            AccessTokenPrefs.loadToken(activity).getAccessToken(),
            ContextUtil.getPhoneDeviceId(),
            false);

    activity.accountStore.removeAccount(AccessTokenPrefs.loadToken(activity).getUid());
    final SharedPreferences settings
        = activity.getSharedPreferences("mail", Context.MODE_APPEND);
    final SharedPreferences.Editor editor = settings.edit();
    // commit writes the emptied preferences synchronously, before the screen changes below.
    editor.clear();
    editor.commit();
    activity.openActivity(PreLoadActivity.class);
    activity.finish();
    SetingActivity.runActivityUtils(activity);
    activity.accountStore.deactivateAccounts();
  }
}
