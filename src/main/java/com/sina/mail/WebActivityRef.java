/*
 * Holds one WebActivity reference and declares no methods.
 */
package com.sina.mail;

final class WebActivityRef {

	final WebActivity activity;

	WebActivityRef(WebActivity activity) {
		this.activity = activity;
	}
}
