package com.sina.mail.utils;

/**
 * Listener with a single no-argument notice that data has changed.
 */
public interface ImageLoadCallback {
	void onDataChanged();
}
