package com.sina.mail.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hmac sha1
 * 
 */
public final class HmacSha1Util {

	/**
	 * Both strings use the platform default charset; the result is 40 lowercase hex chars, and any
	 * failure is rethrown unchecked.
	 */
	public static String hmacSha1(String value, String key) {
		try {
			// Get an hmac_sha1 key from the raw key bytes
			byte[] keyBytes = key.getBytes();
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

			// Get an hmac_sha1 Mac instance and initialize with the signing
			// key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);

			// Compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(value.getBytes());

			return toHex(rawHmac);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		String rst = "";
		for (int i = 0; i < bytes.length; i++) {
			// The 0xFF mask stops sign extension, and single digits get a leading zero, so every
			// byte is two chars, e.g. 0x0A gives "0a".
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1) {
				rst += "0" + hexString;
			} else {
				rst += hexString;
			}
		}
		return rst;
	}
}
