/*
 * Persists an OAuth2 token's seven fields into the "mail" shared preferences and rebuilds a token
 * from them. saveToken and loadToken must use the same keys for a token to round-trip.
 */
package com.sina.mail.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.mail.model.Oauth2AccessToken;

/**
 * AccessToken保持
 * 
 */
public final class AccessTokenPrefs {

	public static void saveToken(Context context, Oauth2AccessToken token) {
		// All fields go through one editor and are written with commit(), which writes
		// synchronously before returning.
		SharedPreferences mPrefs = context.getSharedPreferences("mail", Context.MODE_APPEND);
		mPrefs.edit().putString("uid", token.getUid()).putString("email", token.getEmail()).
				putString("uploadLink", token.getUploadLink()).putString("access_token", token.getAccessToken()).
				putString("refresh_token", token.getRefreshToken()).putLong("expiresTime", token.getExpiresTime())
				.putString("code", token.getCode()).commit();
	}

	public static Oauth2AccessToken loadToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences mPrefs = context.getSharedPreferences("mail", Context.MODE_APPEND);
		// When nothing was saved, each string comes back empty and the expiry time comes back as
		// 0.
		token.setUid(mPrefs.getString("uid", ""));
		token.setEmail(mPrefs.getString("email", ""));
		token.setUploadLink(mPrefs.getString("uploadLink", ""));
		token.setAccessToken(mPrefs.getString("access_token", ""));
		token.setRefreshToken(mPrefs.getString("refresh_token", ""));
		token.setExpiresTime(mPrefs.getLong("expiresTime", 0));
		token.setCode(mPrefs.getString("code", ""));
		return token;
	}
}
