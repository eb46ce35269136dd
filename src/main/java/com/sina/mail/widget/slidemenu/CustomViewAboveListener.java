/*
 * Enables the children of the behind view when CustomViewAbove reports page 0 or 2 and disables
 * them on page 1. Any other page, or a missing behind view, changes nothing.
 */
package com.sina.mail.widget.slidemenu;

final class CustomViewAboveListener extends SimplePageChangeListener {
	
	final CustomViewAbove menuView;
	
	CustomViewAboveListener(CustomViewAbove menuView) {
		this.menuView = menuView;
	}
	
	@Override
	public final void onPageChanged(int page) {
		if (this.menuView.viewBehind != null) {
			switch (page){
				case 0:
				case 2:
					this.menuView.viewBehind.setChildrenEnabled(true);
					break;
				case 1:
					this.menuView.viewBehind.setChildrenEnabled(false);
					break;
				default:
					break;
			}
		}
	}
	
}
