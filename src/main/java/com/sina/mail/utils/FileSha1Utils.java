/*
 * Computes a file's SHA-1 digest by streaming it through MessageDigest in 1024-byte chunks and
 * returns it as lowercase hex; any caught failure is logged and null is returned.
 */
package com.sina.mail.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileSha1Utils {

	/**
	 * 获取文件的sha1值
	 */
	public static String fileSha1(String filePath) {

		File file = new File(filePath);
		FileInputStream in = null;
		String value = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digester = MessageDigest.getInstance("SHA-1");
			byte[] bytes = new byte[1024];
			int byteCount;
			// The loop ends when read returns -1 at end of file, or 0.
			while ((byteCount = in.read(bytes)) > 0) {
				digester.update(bytes, 0, byteCount);
			}
			value = bytesToHex(digester.digest());
		} catch (NoSuchAlgorithmException e) {
			Logger.error(FileSha1Utils.class, e.getMessage());
		} catch (OutOfMemoryError e) {
			Logger.error(FileSha1Utils.class, e.getMessage());
		} catch (FileNotFoundException e) {
			Logger.error(FileSha1Utils.class, e.getMessage());
		} catch (IOException e) {
			Logger.error(FileSha1Utils.class, e.getMessage());
		} finally {
			// Closes the stream whether hashing succeeded or not.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.error(FileSha1Utils.class, e.getMessage());
				}
			}
		}
		return value;
	}

	private static String bytesToHex(byte[] bytes) {
		String hs = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF reads the byte as unsigned: -1 becomes "ff", and 10 becomes "a",
			// padded to "0a" below, so 20 digest bytes give 40 characters.
			String temp = Integer.toHexString(bytes[i] & 0xFF);
			if (temp.length() == 1) {
				hs = hs + "0" + temp;
			} else {
				hs = hs + temp;
			}
		}
		return hs;
	}
}
