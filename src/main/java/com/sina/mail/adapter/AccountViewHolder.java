/*
 * Caches the views of one account row that AccountAdapter toggles on each bind: check icon, minus
 * icon, delete button, row layout and divider line.
 */
package com.sina.mail.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用户管理，viewHolder
 * 
 */
final class AccountViewHolder {

	// 邮件地址
	TextView emailView;

	// 选中状态标识
	ImageView checkIcon;
	
	// 删除 标识
	ImageView deleteIcon;

	// 删除选中账户
	Button deleteButton;

	// 列表项布局
	RelativeLayout rowLayout;
	
	// 分隔线
	ImageView lineView;
	
	@SuppressWarnings("unused")
	final AccountAdapter adapter;

	AccountViewHolder(AccountAdapter adapter) {
		this.adapter = adapter;
	}
}
