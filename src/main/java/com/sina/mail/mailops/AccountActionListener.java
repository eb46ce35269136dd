package com.sina.mail.mailops;

import com.sina.mail.model.Oauth2AccessToken;

public interface AccountActionListener {
    /**
     * 账户切换回调
     *
     * @param action 操作类型
     * @param token  账户token
     */
    void onAccountAction(int action, Oauth2AccessToken token);
}
