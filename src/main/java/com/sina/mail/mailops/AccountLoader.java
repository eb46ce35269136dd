/*
 * Loads an account in two stages. load exchanges the token's code for an access token through a
 * separate MailApi, whose TokenCallback then has this class's own MailApi request folders,
 * settings, messages and contacts. Each result arrives in onUploadResult and is stored by its
 * type, and the listener hears of success only once folders, messages, account info and contacts
 * are all non-null. An error from either callback restores the app-wide access token that was
 * saved during load and calls onFailed.
 */
package com.sina.mail.mailops;

import android.content.Context;

import com.sina.mail.api.MailApi;
import com.sina.mail.api.UploadCallback;
import com.sina.mail.app.App;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;

/**
 * 账户加载类:加载文件夹, 账户信息. 联系人.
 */
public final class AccountLoader implements UploadCallback {

    private MailContent mailContent;

    private FolderContent folderContent;

    private Contacts contacts;

    private Context context;

    /**
     * Set by load, then replaced by TokenCallback with the exchanged token, onto which the
     * account-info result is later merged.
     */
    Oauth2AccessToken token;

    private Oauth2AccessToken savedToken;

    private Oauth2AccessToken verifiedToken;

    private AccountLoadListener listener;

    MailApi loader;

    public AccountLoader(Context context) {
        this.context = context;
        loader = new MailApi(this.context);
        loader.setCallback(this);
    }

    public final void load(Oauth2AccessToken accessToken, AccountLoadListener loadListener) {
        this.token = accessToken;
        this.listener = loadListener;
        MailApi authLoader = new MailApi(context);
        authLoader.setCallback(new TokenCallback(this));
        authLoader.fetchAccessToken(token.getCode());
        // Saved so that handleFailure can put it back as the app-wide token if any step of the
        // load fails.
        verifiedToken = App.getInstance().getAccessToken();
    }

    /**
     * Package-visible so that TokenCallback reports a failed exchange through the same path as a
     * failed data request.
     */
    final void handleFailure() {
        // 恢复加载前的accesstoken
        App.getInstance().setAccessToken(verifiedToken);
        listener.onFailed();
    }

    @Override
    public final void onUploadResult(Object uploadContent, int status, int tag) {
        if (uploadContent instanceof FolderContent) {
            folderContent = (FolderContent) uploadContent;
        } else if (uploadContent instanceof MailContent) {
            mailContent = (MailContent) uploadContent;
        } else if (uploadContent instanceof Oauth2AccessToken) {
            // email,uploadlink
            Oauth2AccessToken accountInfo = (Oauth2AccessToken) uploadContent;
            // Only the email and upload link are copied from the account-info result onto the
            // exchanged token; savedToken becoming non-null marks this piece as done.
            this.token.setEmail(accountInfo.getEmail());
            this.token.setUploadLink(accountInfo.getUploadLink());
            savedToken = this.token;
        } else if (uploadContent instanceof Contacts) {
            contacts = (Contacts) uploadContent;
        }
        // 四项全部加载完成后才通知成功
        if (folderContent != null && mailContent != null && savedToken != null && contacts != null) {
            listener.onLoaded(savedToken, folderContent, mailContent, contacts);
        }
    }

    @Override
    public final void onUploadResult(String message, int errorCode, int tag) {
        handleFailure();
    }
}
