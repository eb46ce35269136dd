package com.sina.mail.callback;

/**
 * Reports attachment download state and transfer progress, keyed by md5 or cid.
 */
public interface FileTransferListener {

	/**
	 * 返回附件是否已下载
	 */
	public boolean isDownloaded(String md5);
	
	public void onFileProgress(String cid, long progress);
}
