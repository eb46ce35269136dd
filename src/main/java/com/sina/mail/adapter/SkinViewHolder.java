/*
 * Caches the background image and check mark of one skin row for SkinAdapter.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;

public final class SkinViewHolder {
	public ImageView backgroundView;
	
	public ImageView checkView;
	
	@SuppressWarnings("unused")
	final SkinAdapter adapter;

	public SkinViewHolder(SkinAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
