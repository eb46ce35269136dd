/*
 * Maps cache keys to files in per-app folders on external storage, or in the app's internal cache
 * folder when storage isn't mounted, and reports or clears what those folders hold. The
 * constructor fixes the three directory fields once, and getCacheFile, getCacheSize and clearCache
 * all read them. Only the image directory is created here, and in the fallback case it is the only
 * one assigned.
 */
package com.sina.mail.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片Cache, 在sdcard上建立文件系统映射，需要权限：
 * android.permission.READ_EXTERNAL_STORAGE
 * android.permission.WRITE_EXTERNAL_STORAGE
 * 
 * 
 */

public final class CacheManager {
	private File imageDirectory;
	private File logDirectory;
	private File attachmentDirectory;

	public CacheManager(Context context) {
		// Paths are built as <external root>/<package name>/image, /log and /download/attachment.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			String cacheDir = root.getAbsolutePath() + "/" + context.getPackageName() + "/image";
			String logDir = root.getAbsolutePath() + "/" + context.getPackageName() + "/log";
			String attatchmentDir = root.getAbsolutePath() + "/" + context.getPackageName() + "/download/attachment";

			imageDirectory = new File(cacheDir);
			logDirectory = new File(logDir);
			attachmentDirectory = new File(attatchmentDir);
		} else {
			imageDirectory = context.getCacheDir();
		}

		if (!imageDirectory.exists()) {
			imageDirectory.mkdirs();
		}
	}

	/**
	 * 取得指定URL对应的文件对像, 以URL的hashCode作为文件名
	 * 
	 * @param url
	 *            资源路径
	 * @return File对像
	 */
	public File getCacheFile(String url) {
		// Names come from String.hashCode, so a name may start with "-" and two different URLs can
		// share one file.
		String filename = String.valueOf(url.hashCode());
		return new File(imageDirectory, filename);
	}

	public long getCacheSize() {
		// Adds the three directories, each already truncated to kilobytes by calculateSize.
		return calculateSize(imageDirectory) + calculateSize(logDirectory) + calculateSize(attachmentDirectory);
	}
	
	private long calculateSize(File file) {
		long size = 0;
		try {
			// A missing directory adds 0. On an exception the error is logged and the sum so far
			// is kept.
			if (file.exists()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						size = size + calculateSize(files[i]);
					} else {
						size = size + files[i].length();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
		}

		// Integer division truncates, so a directory holding only files that total 1500 bytes
		// reports 1.
		return size / 1024;
	}

	/**
	 * Cache文件清除
	 */
	public void clearCache() {
		try {
			if (imageDirectory.exists()) {
				File[] files = imageDirectory.listFiles();
				// Only direct children are deleted. File.delete fails on a subdirectory that still
				// holds files, so such a subdirectory stays.
				for (File file : files) {
					file.delete();
				}
			}
			
			if (logDirectory.exists()) {
				File[] files = logDirectory.listFiles();
				for (File file : files) {
					file.delete();
				}
			}
			
			if (attachmentDirectory.exists()) {
				File[] files = attachmentDirectory.listFiles();
				for (File file : files) {
					file.delete();
				}
			}
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
		}
	}
}
