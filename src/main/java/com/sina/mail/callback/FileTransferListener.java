package com.sina.mail.callback;

/**
 * Reports a file's transfer progress and tells whether its transfer is to stop, keyed by fid.
 */
public interface FileTransferListener {

	/**
	 * 返回该文件的传输是否应停止
	 */
	public boolean isStopped(String fid);
	
	public void onFileProgress(String fid, long progress);
}
