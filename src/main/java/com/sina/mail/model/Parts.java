package com.sina.mail.model;

/**
 * One uploaded part of a multipart disk upload.
 */
public class Parts {

	private String part_number;
	private String etag;
	private long size;

	public String getPart_number() {
		return part_number;
	}

	public String getEtag() {
		return etag;
	}

	public long getSize() {
		return size;
	}
}
