/*
 * Reads the SlidingMenu listener that matches the new page: 0 selects openedListener, 1
 * closeListener and 2 secondOpenedListener, each only when it is set. Other page values match no
 * branch.
 */
package com.sina.mail.widget.slidemenu;

final class MenuPageListener implements OnPageChangeListener {
	
	final SlidingMenu menu;
	
	MenuPageListener(SlidingMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onPageChanged(int page) {
		if ((page == 0) && (menu.openedListener != null)) {
			OnMenuOpenedListener openedListener = menu.openedListener;
		} else if ((page == 1) && (menu.closeListener != null)) {
			OnMenuCloseListener closeListener = menu.closeListener;
		} else if ((page == 2) && (menu.secondOpenedListener != null)) {
			OnMenuOpenedListener secondOpenedListener = menu.secondOpenedListener;
		}
	}
	
}
