/*
 * Views of one contact row, cached by ContactsAdapter.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 联系人列表项viewholder
 * 
 */
final class ContactViewHolder {

	/**
	 * Letter header, shown only on a group's first contact.
	 */
	TextView catalogView;
	// 联系人邮箱
	TextView emailView;
	// 联系人姓名
	TextView nameView;
	// 联系人选中标志
	ImageView avatarView;
}
