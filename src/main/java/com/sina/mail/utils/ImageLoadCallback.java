package com.sina.mail.utils;

/**
 * Listener with a single no-argument notice that an image has been loaded (or failed to load).
 */
public interface ImageLoadCallback {
	void onImageLoaded();
}
