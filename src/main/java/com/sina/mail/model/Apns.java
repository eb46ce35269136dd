package com.sina.mail.model;

/**
 * Text shown in the notification of a notice.
 */
public class Apns {

	private String alert;

	public String getAlert() {
		return alert;
	}
}
