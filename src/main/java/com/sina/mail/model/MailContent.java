package com.sina.mail.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a folder's mail list, with the folder's total and unread counts.
 */
public class MailContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Mail> mails;
	private int msgcount;
	private int unreadcount;

	public List<Mail> getMails() {
		return mails;
	}

	public void setMails(List<Mail> mails) {
		this.mails = mails;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}
}
