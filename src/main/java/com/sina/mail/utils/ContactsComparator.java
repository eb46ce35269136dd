/*
 * Orders contacts by their sort letter, putting "@" before every other letter and "#" after every
 * other letter; other letters compare as strings.
 */
package com.sina.mail.utils;

import com.sina.mail.model.ContactsInfo;

import java.util.Comparator;

/**
 * 联系人排序
 *
 */
public final class ContactsComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		ContactsInfo c1 = (ContactsInfo) o1;
		ContactsInfo c2 = (ContactsInfo) o2;
		// Two contacts under the same letter, "@" and "#" included, are equal.
		if (c1.getSortLetters().equals(c2.getSortLetters())) {
			return 0;
			// 把"@"放在前面
		} else if (c1.getSortLetters().equals("@") || c2.getSortLetters().equals("#")) {
			return -1;
			// 把"#"放在后面
		} else if (c1.getSortLetters().equals("#") || c2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return c1.getSortLetters().compareTo(c2.getSortLetters());
		}
	}

}
