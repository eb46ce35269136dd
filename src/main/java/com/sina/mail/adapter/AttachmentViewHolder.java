/*
 * Caches the icon, name and size views of one attachment row, stored as the row's tag by
 * AttachmentAdapter.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 附件列表viewHolder，提高listview性能
 * 
 */
final class AttachmentViewHolder {

	// 附件文件类型图标
	ImageView iconView;

	// 附件文件名称
	public TextView nameView;

	// 附件文件大小
	public TextView sizeView;

	@SuppressWarnings("unused")
	final AttachmentAdapter adapter;

	AttachmentViewHolder(AttachmentAdapter adapter) {
		this.adapter = adapter;
	}
}
