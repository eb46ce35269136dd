/*
 * Manages the stored mail accounts on top of the app's MailDao: it adds, updates, removes and
 * lists login tokens, and reads or writes the current account's signature and phone number. The
 * current account is found by the uid of the token loaded from AccessTokenPrefs when the manager
 * is built. Switching accounts or logging into one goes through a confirmation dialog. Its button
 * listeners report back through the shared AccountActionListener with an action code: 1 to change,
 * 2 when a switch is cancelled, and 3 when the chosen account is already the current one.
 */
package com.sina.mail.mailops;

import android.content.Context;

import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.storage.MailDao;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.StringUtils;

import java.util.List;

/**
 * 账号管理类.
 */
public final class AccountManager {

    private MailDao store = App.getInstance().getDataStore();

    private Context context;

    /**
     * Read once, in the constructor; getCurrentToken uses only its uid, so it must be non-null
     * when that method runs.
     */
    private Oauth2AccessToken currentToken;

    AccountActionListener listener;

    public AccountManager(Context context) {
        this.context = context;
        currentToken = AccessTokenPrefs.loadToken(this.context);
    }

    /**
     * 复制Token
     */
    public static Oauth2AccessToken copyToken(Oauth2AccessToken dest, Oauth2AccessToken src) {

        // A null dest gets a new token. Only the access token, refresh token, expiry and uid are
        // copied, so any email, upload link or code already on dest is left unchanged.
        if (dest == null) {
            dest = new Oauth2AccessToken();
        }

        dest.setAccessToken(src.getAccessToken());
        dest.setRefreshToken(src.getRefreshToken());
        dest.setExpiresTime(src.getExpiresTime());
        dest.setUid(src.getUid());

        return dest;
    }

    public final void removeAccount(String uid) {

        // An empty uid deletes nothing.
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        store.deleteUserData(uid);
    }

    public final String getCurrentSignature() {
        Oauth2AccessToken token = getCurrentToken();
        // Returns "" rather than null when no current account is stored.
        return token != null ? store.getSignature(token.getUid()) : "";
    }

    /**
     * 获取当前登录的token
     */
    public final Oauth2AccessToken getCurrentToken() {
        // Takes the first stored token for the current uid, or null when the query finds none.
        List<Oauth2AccessToken> tokens = store.getLoginTokens(currentToken.getUid(), 1);
        return !StringUtils.isEmpty(tokens) ? tokens.get(0) : null;
    }

    /**
     * Adds a token to database.
     */
    public final void addAccount(Oauth2AccessToken dbToken) {
        store.saveLoginToken(dbToken);
    }

    /**
     * Update a token in the database.
     */
    public final void updateAccount(Oauth2AccessToken dbToken) {
        store.updateLoginToken(dbToken);
    }

    /**
     * Marks every account inactive.
     */
    public final void deactivateAccounts() {
        store.deactivateAllAccounts();
    }

    /**
     * Returns primary email.
     */
    public final String getFirstEmail() {
        // Uses the same query with no uid and a count of 1, and takes the email of the first token
        // returned.
        List<Oauth2AccessToken> tokens = store.getLoginTokens(null, 1);
        return !StringUtils.isEmpty(tokens) ? tokens.get(0).getEmail() : null;
    }

    /**
     * 获取第一个账号的upload_link
     */
    public final String getFirstUploadLink() {

        List<Oauth2AccessToken> tokens = store.getLoginTokens(null, 1);
        return !StringUtils.isEmpty(tokens) ? tokens.get(0).getUploadLink() : null;
    }

    public final int getAccountCount() {

        // getAllAccounts passes the same -1 count; a null result counts as zero accounts.
        List<Oauth2AccessToken> tokens = store.getLoginTokens(null, -1);
        return tokens == null ? 0 : tokens.size();
    }

    public final void setSignature(String signature) {
        Oauth2AccessToken token = getCurrentToken();
        if (token != null) {
            store.updateSignature(token.getUid(), signature);
        }
    }

    public final void setPhoneNumber(String phoneNumber) {
        Oauth2AccessToken token = getCurrentToken();
        if (token != null) {
            store.updatePhoneNumber(phoneNumber, token.getUid());
        }
    }

    public final List<Oauth2AccessToken> getAllAccounts() {
        return store.getLoginTokens(null, -1);
    }

    /**
     * 切换账号
     */
    public final void switchAccount(Oauth2AccessToken token) {

        // Reads the saved token afresh rather than using the currentToken field, so a switch saved
        // after construction is taken into account.
        Oauth2AccessToken currentToken = AccessTokenPrefs.loadToken(context);
        if (token.getUid().equals(currentToken.getUid())) {
            if (listener != null) {
                // Choosing the account that is already active skips the dialog and reports action
                // 3.
                listener.onAccountAction(3, token);
            }
        } else {
            DialogUtils.showConfirmDialog(context, R.string.change_message_prompt,
                    new ChangeAccountListener(this, token), new CancelAccountListener(this, token));
        }
    }

    /**
     * 登录账号
     */
    public final void confirmLoginAccount(Oauth2AccessToken token) {
        // Passes null as the second listener, so only LoginAccountListener reports back, with
        // action 1.
        DialogUtils.showConfirmDialog(context, R.string.change_login_account,
                new LoginAccountListener(this, token), null);
    }

    public final void setListener(AccountActionListener listener) {
        this.listener = listener;
    }
}
