/*
 * Matches whole strings against two precompiled patterns, one for a mainland mobile number and one
 * for a collection folder name; null input gives false instead of an exception.
 */
package com.sina.mail.utils;

import java.util.regex.Pattern;

/**
 * 手机号码与文件夹名称校验
 */
public final class PhoneValidator {
	/** 大陆手机号码: 1开头, 第二位3-9, 共11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 收藏文件夹名称 */
	private static final Pattern COLLECTION_FOLDER = Pattern.compile("^收藏夹?$");

	/**
	 * 是否为有效的大陆手机号码, 如"13800138000"
	 */
	public static boolean isValid(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/**
	 * 是否为收藏文件夹("收藏"或"收藏夹"), 用于显示收藏图标
	 */
	public static boolean isCollectionFolderName(String name) {
		return name != null && COLLECTION_FOLDER.matcher(name).matches();
	}
}
