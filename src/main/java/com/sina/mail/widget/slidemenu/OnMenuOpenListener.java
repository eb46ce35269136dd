/*
 * Declares no methods, so implementers gain only this type and no behaviour.
 */
package com.sina.mail.widget.slidemenu;

public interface OnMenuOpenListener {
	
}
