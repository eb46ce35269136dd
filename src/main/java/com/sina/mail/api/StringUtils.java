/*
 * Holds one check: isNotEmpty is true only for a non-null sequence of length one or more.
 */
package com.sina.mail.api;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
abstract class StringUtils {
	public static boolean isNotEmpty(final CharSequence cs) {
		return cs != null && cs.length() > 0;
	}
}
