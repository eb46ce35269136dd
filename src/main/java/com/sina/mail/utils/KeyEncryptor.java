/*
 * Loads the public key from the app's string resources on each call and passes "account newline
 * password" through RsaUtils; any failure in loading or encrypting is thrown to the caller.
 */
package com.sina.mail.utils;

import com.sina.mail.R;
import com.sina.mail.app.App;

import java.security.PublicKey;

/**
 * 登录凭证加密：帐号和密码以换行分隔，用公钥（资源 login_public_key）做 RSA 加密后 Base64 输出。
 * 服务器用私钥解开后校验帐号和密码。
 */
public final class KeyEncryptor {

	public static String encrypt(String account, String password) throws Exception {
		PublicKey publicKey = RsaUtils.loadPublicKey(App.getInstance().getString(R.string.login_public_key));
		return RsaUtils.encrypt(publicKey, account + "\n" + password);
	}
}
