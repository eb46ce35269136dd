/*
 * Handles the reply to AccountLoader's token exchange. On success it keeps the original
 * authorization code on the new token, makes that token the loader's and the app's current one,
 * and starts the four requests whose results AccountLoader collects. A reply without a token, or
 * an error, is logged and passed to the loader's handleFailure.
 */
package com.sina.mail.mailops;

import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.prefs.PreferenceKeys;
import com.sina.mail.utils.Logger;

final class TokenCallback implements UploadCallback {
    final AccountLoader owner;

    TokenCallback(AccountLoader accountLoader) {
        this.owner = accountLoader;
    }

    @Override
    public final void onUploadResult(Object uploadContent, int status, int tag) {
        if (uploadContent instanceof Oauth2AccessToken) {
            // 获得access_token
            Oauth2AccessToken newToken = (Oauth2AccessToken) uploadContent;
            // The exchanged token replaces owner.token, so the code is carried over onto it.
            newToken.setCode(owner.token.getCode());
            owner.token = newToken;
            App.getInstance().setAccessToken(newToken);
            // 刷新文件夹列表,设置,邮件列表,联系人
            owner.loader.listFolders();
            owner.loader.getSettings();
            owner.loader.listMessages(1, 0, PreferenceKeys.maxCount);
            owner.loader.listContacts();
        } else {
            // The null argument selects the more specific String overload, so this goes down the
            // error path and logs "onError".
            onUploadResult(null, status, tag);
        }
    }

    @Override
    public final void onUploadResult(String errorMessage, int errorCode, int tag) {
        if (errorMessage == null) {
            errorMessage = "onError";
        }
        Logger.info(getClass(), errorMessage);
        owner.handleFailure();
    }
}
