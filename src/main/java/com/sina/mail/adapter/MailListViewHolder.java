/*
 * Holds the widgets of one mail list row as package-private fields with no logic of its own; each
 * field stays null until code elsewhere in the package sets it.
 */
package com.sina.mail.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.widget.HorizontalListView;

/**
 * 邮件列表项viewHolder
 * 
 */
final class MailListViewHolder {

	// 官方邮件图标
	ImageView officialView;

	// 附件图标
	ImageView attachmentView;

	// 是否未读
	ImageView unreadView;

	// 编辑模式下的选择框
	ImageView checkBox;

	// 发件人
	TextView fromView;

	// 日期
	TextView dateView;

	// 邮件主题
	TextView subjectView;

	// 邮件概要
	TextView summaryView;

	// 删除按钮
	Button deleteButton;

	// 邮件标签列表
	HorizontalListView tagListView;

	/**
	 * Package-private, so only code in this package can create a holder.
	 */
	MailListViewHolder(MailListAdapter adapter) {
	}
}
