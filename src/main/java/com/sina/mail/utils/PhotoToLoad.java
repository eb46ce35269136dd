/*
 * Pairs an image URL with the ImageView that requested it, as one entry in the request stack.
 */
package com.sina.mail.utils;

import android.widget.ImageView;

/**
 * 照片装载
 */

final class PhotoToLoad {
	public ImageView imageView;

	public String url;

	public PhotoToLoad(ImageLoader owner, String url, ImageView imageView) {
		this.owner = owner;
		this.url = url;
		this.imageView = imageView;
	}

	final ImageLoader owner;
}
