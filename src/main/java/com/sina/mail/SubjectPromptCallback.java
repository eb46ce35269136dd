/*
 * Holds the compose values captured when the prompt was built, so a later click sends exactly
 * those strings even if the fields have changed since.
 */
package com.sina.mail;

import android.content.DialogInterface;

/**
 * Sends the mail without a subject once the user confirms the empty-subject prompt.
 */
final class SubjectPromptCallback implements DialogInterface.OnClickListener {

	final ComposeActivity activity;

	private final String to;
	private final String cc;
	private final String bcc;
	private final String subject;
	private final String mimeText;
	private final String attachmentIds;

	SubjectPromptCallback(ComposeActivity activity, String from, String to, String cc,
			String bcc, String subject, String mimeText, String attachmentIds) {
		this.activity = activity;
		this.to = to;
		this.cc = cc;
		this.bcc = bcc;
		this.subject = subject;
		this.mimeText = mimeText;
		this.attachmentIds = attachmentIds;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is not checked, so every button this listener is attached to sends
		// the mail.
		this.activity.sendMail(to, cc, bcc, subject, mimeText, attachmentIds);
	}
}
