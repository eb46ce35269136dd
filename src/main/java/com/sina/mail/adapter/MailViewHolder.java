/*
 * Caches the seven child views of one search result row, from the official and attachment icons to
 * the summary, which MailAdapter stores in the row's tag and rebinds for each mail.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 搜索结果邮件列表，viewHolder，提高listview性能
 * 
 */
public final class MailViewHolder {

	// 官方邮件图标
	public ImageView officialIcon;

	// 附件图标
	public ImageView attachmentIcon;

	// 发件人
	public TextView fromView;

	// 日期
	public TextView dateView;

	// 是否未读
	public ImageView unreadIcon;

	// 邮件主题
	public TextView subjectView;

	// 邮件概要
	public TextView summaryView;
	
	@SuppressWarnings("unused")
	final MailAdapter adapter;

	public MailViewHolder(MailAdapter adapter) {
		this.adapter = adapter;
	}
}
