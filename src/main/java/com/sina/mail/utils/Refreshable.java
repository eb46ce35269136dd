/*
 * Declares one method, refresh, which takes no arguments and returns nothing, for implementers to
 * provide.
 */
package com.sina.mail.utils;

public interface Refreshable {
	public void refresh();
}
