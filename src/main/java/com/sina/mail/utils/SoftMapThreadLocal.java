/*
 * Gives each thread an initial SoftReference to an empty map from pattern to SimpleDateFormat, so
 * DateFormatter never gets a null value for a thread.
 */
package com.sina.mail.utils;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class SoftMapThreadLocal extends ThreadLocal {
	@Override
	protected final Object initialValue() {
		return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
	}
}
