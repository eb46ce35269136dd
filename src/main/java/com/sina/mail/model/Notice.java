package com.sina.mail.model;

/**
 * A notice of the notice poll: the notification text (apns) and its action (acts).
 */
public class Notice {

	private Apns apns;
	private String[] acts;

	public Apns getApns() {
		return apns;
	}

	public String[] getActs() {
		return acts;
	}
}
