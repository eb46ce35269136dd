/*
 * Only getters are defined, with no constructor or setter, so each field keeps its Java default
 * (null or 0) unless something writes it directly; size appears twice, as text and as a long byte
 * count.
 */
package com.sina.mail.model;

import java.util.List;

/**
 * File info of a disk upload, with the store address and part signatures of a multipart upload.
 */
public class Fileinfo {

	private String path;
	private String size;
	private long bytes;
	private String modified;
	private String icon;
	private String md5;
	private String sha1;
	private String mime_type;
	private String id;
	private String s3Server;
	/**
	 * s3Port is an int, so an absent port reads as 0.
	 */
	private int s3Port;
	private String upload_id;
	private String upload_key;
	/**
	 * part_sign stays null, not empty, when unset.
	 */
	private List<PartSign> part_sign;

	public String getPath() {
		return path;
	}

	public String getSize() {
		return size;
	}

	public long getBytes() {
		return bytes;
	}

	public String getModified() {
		return modified;
	}

	public String getIcon() {
		return icon;
	}

	public String getMd5() {
		return md5;
	}

	public String getSha1() {
		return sha1;
	}

	public String getMime_type() {
		return mime_type;
	}

	public String getId() {
		return id;
	}

	public String getS3Server() {
		return s3Server;
	}

	public int getS3Port() {
		return s3Port;
	}

	public String getUpload_id() {
		return upload_id;
	}

	public String getUpload_key() {
		return upload_key;
	}

	public List<PartSign> getPart_sign() {
		return part_sign;
	}
}
