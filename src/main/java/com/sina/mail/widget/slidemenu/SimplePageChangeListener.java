/*
 * Empty OnPageChangeListener, so subclasses such as CustomViewAboveListener override only what
 * they need.
 */
package com.sina.mail.widget.slidemenu;

public class SimplePageChangeListener implements OnPageChangeListener {
	
	@Override
	public void onPageChanged(int page) {
	}
	
}
