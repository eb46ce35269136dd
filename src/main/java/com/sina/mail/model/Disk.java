package com.sina.mail.model;

import java.io.Serializable;
import java.util.List;

/**
 * Files of a disk folder: the reply of the disk list, or the files picked for a mail.
 */
public class Disk implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DiskFile> files;

	public Disk(List<DiskFile> files) {
		this.files = files;
	}

	public List<DiskFile> getFiles() {
		return files;
	}
}
