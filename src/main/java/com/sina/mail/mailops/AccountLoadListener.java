/*
 * Callback contract for loading an account: onLoaded receives the refreshed token with its
 * folders, messages and contacts, and onFailed reports that the load stopped.
 */
package com.sina.mail.mailops;

import com.sina.mail.model.Contacts;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;

public interface AccountLoadListener {
    /**
     * <p>账户信息加载成功</p>
     */
    void onLoaded(Oauth2AccessToken token, FolderContent folderContent,
                  MailContent mailContent, Contacts contacts);

    /**
     * 账户信息加载失败
     */
    void onFailed();
}
