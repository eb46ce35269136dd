package com.sina.mail.utils;

import android.widget.ImageView;

/**
 * 照片装载
 */

final class PhotoToLoad {
	/**
	 * Pairs a URL with the view that asked for it; PhotoQueue matches views by identity.
	 */
	public ImageView imageView;

	public String url;

	public PhotoToLoad(ImageLoader paramImageLoader, String u, ImageView i) {
		this.owner = paramImageLoader;
		this.url = u;
		this.imageView = i;
	}

	final ImageLoader owner;
}
