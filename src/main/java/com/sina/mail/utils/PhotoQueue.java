/*
 * Holds pending image requests in a Stack shared with PhotoLoaderThread, whose pop makes the
 * latest request load first.
 */
package com.sina.mail.utils;

import android.util.Log;
import android.widget.ImageView;

import java.util.Stack;

final class PhotoQueue {
	Stack<PhotoToLoad> queue;

	PhotoQueue(ImageLoader owner) {
		this.owner = owner;
		this.queue = new Stack<PhotoToLoad>();
	}

	/**
	 * Removes all queued requests for the given view.
	 */
	public final void removeByView(ImageView imageView) {
		int j = 0;
		try {
			while (j < queue.size()) {
				// Views are compared by identity. After a removal the later items shift down, so
				// the index is not advanced.
				if (queue.get(j).imageView == imageView) {
					queue.remove(j);
					continue;
				}
				j++;
			}
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ImageLoader", e.getMessage());
		}
	}

	final ImageLoader owner;
}
