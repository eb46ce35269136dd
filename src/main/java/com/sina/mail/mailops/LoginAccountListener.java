/*
 * Listener for the confirmation shown by AccountManager.confirmLoginAccount; on click it reports
 * action 1, the same code as a confirmed switch, with the token to the manager's listener, if one
 * is set.
 */
package com.sina.mail.mailops;

import android.content.DialogInterface;

import com.sina.mail.model.Oauth2AccessToken;

final class LoginAccountListener implements DialogInterface.OnClickListener {
    final AccountManager owner;
    private final Oauth2AccessToken token;

    LoginAccountListener(AccountManager accountManager, Oauth2AccessToken token) {
        this.owner = accountManager;
        this.token = token;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        if (owner.listener != null) {
            owner.listener.onAccountAction(1, token);
        }
    }
}
