/*
 * Runs on a worker thread to download the update package at the owning UpdateManager's lastVersion
 * URL into its apkPath, reporting through that manager's fields and handler. Each read updates
 * owner.progress and posts progressRunnable; reaching the end of the stream posts finishRunnable,
 * while the cancelled flag stops the loop without it.
 */
package com.sina.mail.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载任务
 *
 */
final class DownloadTask implements Runnable {
	final UpdateManager owner;

	DownloadTask(UpdateManager owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		try {
			URL url = new URL(owner.lastVersion.getUpdateUrl());
			// create the new connection
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 根据URL生成HttpURLConnection
			// Identity encoding keeps the bytes read in step with the content length used for the
			// percentage.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// 要求服务器返回未压缩的内容
			conn.connect();
			int totalSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(owner.downloadDir);
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(owner.apkPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			int count = 0;
			byte[] buffer = new byte[1024];
			while (true) {
				int numRead = is.read(buffer);
				count += numRead;
				// Percentage of the declared length: 512000 of 1024000 bytes gives 50.
				owner.progress = (int) (((float) count / totalSize) * 100);
				// 更新进度
				owner.handler.post(owner.progressRunnable);
				if (numRead > 0) {
					fos.write(buffer, 0, numRead);
					if (owner.cancelled) {
						// 中断文件下载任务
						break;
					}
				} else {
					owner.handler.post(owner.finishRunnable);
					break;
				}
			}
			fos.close();
			is.close();
		} catch (MalformedURLException e) {
			Logger.error(getClass(), e.getMessage());
		} catch (IOException e) {
			Logger.error(getClass(), e.getMessage());
		}
	}
}
