/*
 * Starts loading a tapped account, but only when its status is 0 and the list is not in edit mode.
 * The token is stored in editedToken before loading so the failure dialog can retry it. The result
 * goes to the activity's accountCallback.
 */
package com.sina.mail;

import android.view.View;
import android.widget.AdapterView;

import com.sina.mail.mailops.AccountLoader;
import com.sina.mail.model.Oauth2AccessToken;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {
  final SetingAccountActivity activity;

  AccountItemClickListener(final SetingAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(
      final AdapterView<?> parent,
      final View view,
      final int position,
      final long id) {
    final Oauth2AccessToken token = (Oauth2AccessToken) parent.getItemAtPosition(position);

    if (token.getStatus() == 0 && !activity.accountAdapter.isEditMode()) {
      activity.editedToken = token;
      activity.showLoading();
      new AccountLoader(activity.self).load(token, activity.accountCallback);
    }
  }
}
