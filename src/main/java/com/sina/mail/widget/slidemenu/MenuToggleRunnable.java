/*
 * Applies an open or close request to the helper's SlidingMenu when run. Opening animates through
 * openMenu or jumps through showMenu(false), while closing calls showContent(false) whatever the
 * animated flag says.
 */
package com.sina.mail.widget.slidemenu;

final class MenuToggleRunnable implements Runnable {
	
	final MenuHelper helper;
	
	private final boolean open;
	
	private final boolean animated;
	
	MenuToggleRunnable(MenuHelper helper, boolean open, boolean animated) {
		this.helper = helper;
		this.open = open;
		this.animated = animated;
	}
	
	@Override
	public final void run() {
		if (open){
			if (animated) {
				this.helper.slidingMenu.openMenu();
			} else {
				this.helper.slidingMenu.showMenu(false);
			}
		} else {
			this.helper.slidingMenu.showContent(false);
		}
	}
	
}
