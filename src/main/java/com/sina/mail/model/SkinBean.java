package com.sina.mail.model;

/**
 * One skin of the skin list: its preview icon and whether it is the chosen one.
 */
public class SkinBean {

	private int icon;
	private boolean check;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
