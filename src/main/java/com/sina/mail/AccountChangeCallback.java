/*
 * Handles the result of switching to another account on the account-settings screen. On success it
 * hides loading and leaves edit mode. It then passes the loaded token, folders, mails and contacts
 * to the main activity's accountCallback, refreshes the account list, and registers the app's
 * current access token with MailPushManager. On failure it hides loading and shows a confirm
 * dialog whose button retries the switch.
 */
package com.sina.mail;

import com.sina.mail.app.App;
import com.sina.mail.mailops.AccountLoadListener;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.utils.DialogUtils;

final class AccountChangeCallback implements AccountLoadListener {
  final SetingAccountActivity activity;

  AccountChangeCallback(final SetingAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onLoaded(
      final Oauth2AccessToken token,
      final FolderContent folderContent,
      final MailContent mailContent,
      final Contacts contacts) {
    activity.dismissLoading();
    activity.exitEditMode();

    App.getInstance()
        .mainActivity
        .accountCallback
        .onLoaded(token, folderContent, mailContent, contacts);

    activity.accountAdapter.setTokens(activity.accountPresenter.getAllAccounts());
    MailPushManager.getInstance().registerToken(App.getInstance().getAccessToken());
  }

  @Override
  public final void onFailed() {
    activity.dismissLoading();
    // The retry listener reaches the activity and its editedToken through this callback instance.
    DialogUtils.showConfirmDialog(
        activity,
        R.string.change_account_faild,
        new AccountFailRetryClickListener(this),
        null);
  }
}
