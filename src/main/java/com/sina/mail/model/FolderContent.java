/*
 * setFolders stores the given list as is, and getFolders returns that same list, so changes to it
 * are shared.
 */
package com.sina.mail.model;

import java.io.Serializable;
import java.util.List;

/**
 * The folder list of an account.
 */
public class FolderContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Folder> folders;

	public List<Folder> getFolders() {
		return folders;
	}

	public void setFolders(List<Folder> folders) {
		this.folders = folders;
	}
}
