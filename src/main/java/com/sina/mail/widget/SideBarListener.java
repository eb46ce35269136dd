package com.sina.mail.widget;

/**
 * SideBar的字母选择监听
 */
public interface SideBarListener {

	/**
	 * @param letter 触摸到的字母, 如"A"或"#"
	 */
	void scrollToLetter(String letter);
}
