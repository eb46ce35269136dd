package com.sina.mail.model;

import java.io.Serializable;
import java.util.List;

/**
 * The address book of an account.
 */
public class Contacts implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ContactsInfo> contacts;

	public List<ContactsInfo> getContacts() {
		return contacts;
	}
}
