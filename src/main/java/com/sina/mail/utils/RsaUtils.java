/*
 * Loads an RSA public key from Base64 text and encrypts strings with it using RSA with PKCS#1 v1.5
 * padding, returning Base64 ciphertext. One Cipher, created once in the static initializer, is
 * shared by every encrypt call, which initializes it again with the given key each time.
 */
package com.sina.mail.utils;

import codec.Base64Encoder;
import codec.Base64StreamDecoder;
import codec.StreamDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密相关工具方法
 *
 */
public final class RsaUtils {
	private static Cipher cipher;

	static {
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载一个RSA的Key
	 *
	 * @param key 密钥文本内容
	 */
	public static PublicKey loadPublicKey(final String key) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		// 先base64解码
		StreamDecoder decoder = new Base64StreamDecoder();
		byte[] byteKey = new byte[key.length()];
		// Copies the low 8 bits of each char, which keeps ASCII Base64 text byte for byte.
		key.getBytes(0, key.length(), byteKey, 0);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteKey);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		decoder.decode(inputStream, outputStream);
		byte[] decoded = outputStream.toByteArray();

		// The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, the usual DER
		// encoding of a public key.
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decoded);

		// RSA非对称加密算法
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// 取公钥匙对象
		return keyFactory.generatePublic(x509KeySpec);
	}

	/**
	 * 用指定的公钥加密原始内容
	 *
	 * @param publicKey 公钥
	 * @param rawText   文本内容
	 */
	public static String encrypt(PublicKey publicKey, String rawText) {
		try {
			// init resets the shared cipher, so the key passed here replaces the one from any
			// earlier call.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// getBytes uses the platform default charset; PKCS#1 padding limits input to the key
			// size in bytes minus 11, such as 245 bytes for a 2048-bit key, and longer input ends
			// in the IllegalBlockSizeException branch and null.
			byte[] resultBytes = cipher.doFinal(rawText.getBytes());

			return new Base64Encoder().encode(resultBytes);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
