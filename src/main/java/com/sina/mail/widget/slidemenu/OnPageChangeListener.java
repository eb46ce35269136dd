/*
 * Callback given a page index; the implementations here react to 0, 1 and 2.
 */
package com.sina.mail.widget.slidemenu;

public interface OnPageChangeListener {
	
	void onPageChanged(int page);
	
}
