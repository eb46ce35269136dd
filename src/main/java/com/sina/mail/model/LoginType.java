/*
 * Login error codes, each pairing a display message with its numeric server code.
 */
package com.sina.mail.model;

/**
 * 密码不正确：10521
 * 用户名不存在：10522
 * 用户不是新浪邮箱用户：10523
 * 参数错误：10500
 *
 */
public enum LoginType {

	PARAMS_ERROR("参数错误",10500),
	PASSWORD_ERROR("用户名密码不正确",10521),
	USER_NO_EXIST("用户名不存在",10522),
	ACCOUNT_NO_SINA_USER("用户不是新浪邮箱用户",10523);
	
	private String name;
	private int index;

	private LoginType(String name, int index) {
		this.name = name;
		this.index = index;
	}

	/**
	 * Searches all constants in turn and returns the message for a matching code; for example,
	 * 10522 gives 用户名不存在, and any unknown code gives an empty string.
	 */
	public static String getName(int index) {
		for (LoginType c : LoginType.values()) {
			if (c.getIndex() == index) {
				return c.name;
			}
		}
		return "";
	}

	public final String getName() {
		return name;
	}

	/**
	 * These setters change the enum constant itself, which every user of LoginType shares.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

}
