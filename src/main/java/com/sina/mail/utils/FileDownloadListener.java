/*
 * Callbacks a download task uses to report failure, the finished file path and progress.
 */
package com.sina.mail.utils;

/**
 * 异步下载线程回调接口
 */
public interface FileDownloadListener {	
	public void onDownloadFailed();
	public void onDownloadComplete(String filePath);
	public void onDownloadProgress(String url, long progress, long total, int percent);
}
