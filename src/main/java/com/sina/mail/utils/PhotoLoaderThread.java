package com.sina.mail.utils;

import android.app.Activity;
import android.graphics.Bitmap;

final class PhotoLoaderThread extends Thread {
	PhotoLoaderThread(ImageLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				synchronized (this.owner.photoQueue.queue) {
					if (this.owner.photoQueue.queue.size() == 0)
						this.owner.photoQueue.queue.wait();
				}
				if (this.owner.photoQueue.queue.size() != 0) {
					PhotoToLoad photoToLoad = null;
					synchronized (this.owner.photoQueue.queue) {
						photoToLoad = this.owner.photoQueue.queue.pop();
					}
					Bitmap bmp = null;
					if (photoToLoad.url.startsWith("http://"))
						bmp = ImageLoader.loadFromNetwork(this.owner, photoToLoad.url);
					else
						bmp = ImageLoader.loadFromFile(this.owner, photoToLoad.url);
					if (this.owner.cornerRadius != 0)
						bmp = ImageLoader.applyCorners(bmp, this.owner.cornerRadius);
					this.owner.memoryCache.put(photoToLoad.url, bmp);
					String requestedUrl = this.owner.imageViews.get(photoToLoad.imageView);
					// The view may have been given another URL since this request was queued. Only
					// a still-matching request is shown, though the bitmap is cached either way.
					if ((requestedUrl != null) && (requestedUrl.equals(photoToLoad.url))) {
						((Activity) this.owner.activity).runOnUiThread(new BitmapDisplayTask(this.owner, bmp,
								photoToLoad.imageView));
					}
				}
				if (Thread.interrupted())
					break;
			}
		} catch (InterruptedException e) {
		}
	}

	final ImageLoader owner;
}
