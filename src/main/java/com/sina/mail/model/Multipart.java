package com.sina.mail.model;

import java.util.List;

/**
 * Reply of the multipart disk upload steps: status, file info and the uploaded parts.
 */
public class Multipart {

	private int status;
	private Fileinfo fileinfo;
	private List<Parts> parts;

	public int getStatus() {
		return status;
	}

	public Fileinfo getFileinfo() {
		return fileinfo;
	}

	public List<Parts> getParts() {
		return parts;
	}
}
