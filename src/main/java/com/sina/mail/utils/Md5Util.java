/*
 * MD5-hashes a string's bytes in the default charset into a 32-character lowercase hex string.
 * Null or empty input gives "", and a digest failure gives null.
 */
package com.sina.mail.utils;

import java.security.MessageDigest;

/**
 * MD5
 */
public class Md5Util {
	private static String md5Hex(byte[] input) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		int j = 16;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input);

			byte digest[] = md.digest();

			char hex[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = digest[i];
				// The byte is sign-extended when widened, so the mask after the shift is what
				// keeps the high nibble: 0xAB gives 'a' and then 'b'.
				hex[k++] = hexDigits[b >>> 4 & 0xf];
				hex[k++] = hexDigits[b & 0xf];
			}
			return new String(hex);
		} catch (Exception e) {
			Logger.error(Md5Util.class, e.getMessage());
			return null;
		}
	}

	public static String md5(String text) {
		if (text != null && !"".equals(text)) {
			return md5Hex(text.getBytes());
		} else
			return "";
	}
}
