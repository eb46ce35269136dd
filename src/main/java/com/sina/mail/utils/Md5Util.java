package com.sina.mail.utils;

import java.security.MessageDigest;

/**
 * MD5
 */
public class Md5Util {
	/**
	 * Renders the 16-byte digest as 32 lowercase hex chars; returns null if MD5 is unavailable.
	 */
	private static String md5Hex(byte[] thedigest) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		int j = 16;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(thedigest);

			byte tmp[] = md.digest();

			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = tmp[i];
				// >>> widens the byte with its sign first, so the 0xf mask is what isolates the
				// high nibble.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			Logger.error(Md5Util.class, e.getMessage());
			return null;
		}
	}

	/**
	 * Null or empty input returns "" without hashing.
	 */
	public static String md5(String thedigest) {
		if (thedigest != null && !"".equals(thedigest)) {
			byte[] digestToByte = thedigest.getBytes();
			return md5Hex(digestToByte);
		} else
			return "";
	}
}
