/*
 * Caches the name view and selection mark of one folder row for FolderAdapter.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件夹viewholder，提高listview性能
 * 
 */
final class FolderViewHolder {

	// 文件夹名称
	TextView nameView;
	// 文件夹选中标志
	ImageView selectedView;

	@SuppressWarnings("unused")
	final FolderAdapter adapter;

	FolderViewHolder(FolderAdapter adapter) {
		this.adapter = adapter;
	}
}
