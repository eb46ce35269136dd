package com.sina.mail.model;

import java.io.Serializable;

/**
 * Sender or recipient of a mail, as the server sends it.
 */
public class MailRole implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String email;

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
