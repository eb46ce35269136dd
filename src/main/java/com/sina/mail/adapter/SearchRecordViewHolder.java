/*
 * Holds the single text view of one search record row.
 */
package com.sina.mail.adapter;

import android.widget.TextView;

/**
 * 搜索历史记录，viewHolder
 * 
 */
final class SearchRecordViewHolder {

	// 搜索记录
	TextView textView;

	@SuppressWarnings("unused")
	final SearchRecordAdapter adapter;

	SearchRecordViewHolder(SearchRecordAdapter adapter) {
		this.adapter = adapter;
	}
}
