package com.sina.mail.model;

import java.io.Serializable;

/**
 * One address book entry; sortLetters is the index letter the contact list sorts by.
 */
public class ContactsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String email;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
