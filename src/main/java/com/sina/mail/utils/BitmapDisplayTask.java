/*
 * Runnable run on the UI thread that hands a loaded bitmap to ImageLoader for its ImageView, or
 * shows the loader's default image when loading produced no bitmap.
 */
package com.sina.mail.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Used to display bitmap 显示信息
 */
final class BitmapDisplayTask implements Runnable {
	Bitmap bitmap;

	ImageView imageView;
	final ImageLoader owner;

	public BitmapDisplayTask(ImageLoader owner, Bitmap bitmap, ImageView imageView) {
		this.owner = owner;
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		if (this.bitmap != null) {
			ImageLoader.showBitmap(this.owner, this.imageView, this.bitmap);
		} else {
			ImageLoader.showDefault(this.owner, this.imageView);
		}
	}
}
