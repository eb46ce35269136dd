package com.sina.mail.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An account: its token, as the server sends it, and what the client keeps about it.
 * status 1 marks the active account; deleteMark and unreadmsgcount are only shown on screen.
 */
public class Oauth2AccessToken implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String email;
	private String uploadLink;
	private String accessToken;
	private String refreshToken;
	private long expiresTime;
	private String code;
	private String nickname;
	private String signature;
	private String phone_number;
	private int status;
	private int deleteMark;
	private int unreadmsgcount;

	/**
	 * A session is valid while it has a token that has not expired; expiresTime is the time in
	 * milliseconds when it ends, 0 when the server gave none.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken)
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUploadLink() {
		return uploadLink;
	}

	public void setUploadLink(String uploadLink) {
		this.uploadLink = uploadLink;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDeleteMark() {
		return deleteMark;
	}

	public void setDeleteMark(int deleteMark) {
		this.deleteMark = deleteMark;
	}

	public int getUnreadmsgcount() {
		return unreadmsgcount;
	}

	public void setUnreadmsgcount(int unreadmsgcount) {
		this.unreadmsgcount = unreadmsgcount;
	}
}
