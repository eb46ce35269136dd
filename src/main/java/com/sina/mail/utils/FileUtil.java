/*
 * Static helpers that take a file path or URL and give its name, extension, parent directory or
 * MIME type, and that turn byte counts into readable sizes. Most results are logged through
 * Logger.
 */
package com.sina.mail.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
	/**
	 * Returns 0 when the path does not exist or names a directory.
	 */
	public static long fileSize(String path) {
		long size = 0;
		if (new File(path).exists()) {
			File file = new File(path);
			if (file.isFile())
				size = file.length();
		}
		Logger.debug(FileUtil.class, " fileSize = " + size);
		return size;
	}

	public static String fileName(String path) {
		String fileName = "";
		if (!StringUtils.isEmpty(path)) {
			// Each index is one past the last '/', '?', '&' or '=', or 0 if that character is
			// absent. The largest index wins, so "dir/pic.jpg?name=a.png" yields "a.png", and a
			// path with none of them is returned whole.
			int lastIndex = path.lastIndexOf("/") + 1;
			int lastIndex1 = path.lastIndexOf("?") + 1;
			int lastIndex2 = path.lastIndexOf("&") + 1;
			int lastIndex3 = path.lastIndexOf("=") + 1;
			if (lastIndex > lastIndex1)
				lastIndex1 = lastIndex;
			if (lastIndex1 > lastIndex2)
				lastIndex2 = lastIndex1;
			if (lastIndex2 > lastIndex3)
				lastIndex3 = lastIndex2;
			fileName = path.substring(lastIndex3);
			Logger.info(FileUtil.class, " fileName = " + fileName);
		}
		return fileName;
	}

	public static String fileExtension(String path) {
		String extension = "";
		if (!StringUtils.isEmpty(path) && path.indexOf(".") != -1) {
			// Keeps the dot, so "a.tar.gz" gives ".gz".
			extension = path.substring(path.lastIndexOf("."), path.length());
			Logger.info(FileUtil.class, " fileExtension = " + extension);
		}
		return extension;
	}

	public static String parentDir(String path) {
		String parent = "";
		if (!StringUtils.isEmpty(path)) {
			// File.getParent returns null for a bare name with no separator.
			parent = new File(path).getParent();
		}
		return parent;
	}

	public static String formatSize(double length) {
		// The input is always divided once, so the result is in K or MB. At 1024 MB or more it
		// returns "0".
		float temp = (float) length / 1024;
		if (temp < 1024) {
			return StringUtils.formatFloat(temp) + "K";
		} else {
			temp = temp / 1024;
			if (temp < 1024) {
				return StringUtils.formatFloat(temp) + "MB";
			} else {
				return "0";
			}
		}
	}

	public static String formatSize(long length) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		// At most two fraction digits are shown, so 1536 gives "1.5KB". Sizes of 1024 MB and above
		// return "0".
		if (length < 1024) {
			return df.format(length) + "B";
		} else {
			float temp = length / 1024F;
			if (temp < 1024) {
				return df.format(temp) + "KB";
			} else {
				temp = temp / 1024F;
				if (temp < 1024) {
					return df.format(temp) + "MB";
				} else {
					return "0";
				}
			}
		}
	}

	public static String mimeType(String url) {
		String extension = fileExtension(url);
		// drop the leading "." when there is an extension at all
		extension = extension.length() > 0 ? extension.substring(1) : extension;
		if (StringUtils.isEmpty(extension)) {
			return null;
		} else {
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
			return myMime.getMimeTypeFromExtension(extension);
		}
	}
}
