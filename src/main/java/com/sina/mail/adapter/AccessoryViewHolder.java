/*
 * Caches the five child views of one attachment row, so AccessoryAdapter looks them up once per
 * inflated view instead of on every bind.
 */
package com.sina.mail.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 撰写邮件页面，附件列表项viewholder
 * 
 */
final class AccessoryViewHolder {

	// 文件名称
	TextView fileNameView;

	// 文件大小
	TextView fileSizeView;

	// 文件提示，文件是否可用
	TextView promptView;

	// ImageView,文件类型图标
	ImageView iconView;

	// 删除当前列表项按钮
	ImageButton deleteButton;

	@SuppressWarnings("unused")
	final AccessoryAdapter adapter;

	AccessoryViewHolder(AccessoryAdapter adapter) {
		this.adapter = adapter;
	}
}
