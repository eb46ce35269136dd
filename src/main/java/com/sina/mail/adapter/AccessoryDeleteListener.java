/*
 * Forwards a tap on one attachment row's delete button to the adapter's IndexListener, passing the
 * position captured when that row was bound.
 */
package com.sina.mail.adapter;

import android.view.View;

/**
 * 附件列表项删除 onClickListener
 * 
 */
final class AccessoryDeleteListener implements View.OnClickListener {

	final AccessoryAdapter adapter;

	private final int position;

	AccessoryDeleteListener(AccessoryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		adapter.listener.onIndexSelected(position);
	}
}
