package com.sina.mail.model;

import java.io.Serializable;

/**
 * Flags of a mail: read, starred, with attachments, sent by the system.
 */
public class MailFlag implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean read;
	private boolean star;
	private boolean att;
	private boolean system;

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isStar() {
		return star;
	}

	public boolean isAtt() {
		return att;
	}

	public boolean isSystem() {
		return system;
	}
}
