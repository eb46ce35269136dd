package com.sina.mail.widget.slidemenu;

final class MenuToggleRunnable implements Runnable {
	
	final MenuHelper activity;
	
	private final boolean open;
	
	private final boolean animated;
	
	MenuToggleRunnable(MenuHelper activity, boolean open, boolean animated) {
		this.activity = activity;
		this.open = open;
		this.animated = animated;
	}
	
	@Override
	public final void run() {
		// Only opening can animate. Closing always calls showContent(false), whatever the animated
		// flag is.
		if (open){
			if (animated) {
				this.activity.slidingMenu.openMenu();
			} else {
				this.activity.slidingMenu.showMenu(false);
			}
		} else {
			this.activity.slidingMenu.showContent(false);
		}
	}
	
}
