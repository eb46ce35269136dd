package com.sina.mail.model;

/**
 * Download address of a disk file.
 */
public class DiskFileDownload {

	private String url;

	public String getUrl() {
		return url;
	}
}
