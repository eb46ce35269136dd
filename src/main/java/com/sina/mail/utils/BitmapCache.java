/*
 * Caches bitmaps by name behind soft references, so the garbage collector may drop an entry under
 * memory pressure and get then returns null. Removing one name or all names recycles the bitmap
 * before the entry is dropped, so a caller still holding that bitmap must not draw it afterwards.
 */
package com.sina.mail.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单图片缓存管理
 *
 */
public final class BitmapCache {
	/**
	 * bitmap map<br>
	 * 由于bitmap放在SoftReference里面，所以将不会被强引用而收回，
	 * 此类对象使用完毕后的回收动作不建议放在gc中进行，因为无法得知bitmap何时才被回收，所以当bitmap对象被回收时，
	 * 可能bitmap是正在被使用的状态，从而有可能导致异常的出错闪退。
	 */
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 从缓存中查找给定名字的bitmap对象
	 *
	 * @param name bitmap名字
	 */
	public final Bitmap get(String name) {
		// Null comes back for a name never put or already removed, and also, below, for one whose
		// bitmap the collector has dropped.
		if (!cache.containsKey(name)) return null;
		SoftReference<Bitmap> reference = cache.get(name);
		return reference == null ? null : reference.get();
	}

	/**
	 * 插入一个bitmap cache对象
	 *
	 * @param name   bitmap名字
	 * @param bitmap bitmap对象
	 */
	public final void put(String name, Bitmap bitmap) {
		// A second put under the same name replaces the reference without recycling the bitmap the
		// old one held.
		this.cache.put(name, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 回收所有缓存的bitmap对象，同时终止bitmap缓存
	 */
	public final void recycleAll() {
		for (Map.Entry<String, SoftReference<Bitmap>> entry : cache.entrySet()) {
			recycle(entry.getValue());
		}
		cache.clear();
	}

	/**
	 * 移除缓存中给定名字的一个bitmap
	 *
	 * @param name bitmap名字
	 */
	public final void remove(String name) {
		// An unknown name gives a null reference here, which recycle ignores.
		recycle(cache.get(name));
		cache.remove(name);
	}

	/**
	 * 回收给定的bitmap软引用
	 *
	 * @param bitmapRef 回收引用持有的bitmap
	 */
	private static void recycle(SoftReference<Bitmap> bitmapRef) {
		if (bitmapRef == null) return;
		Bitmap bitmap = bitmapRef.get();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmapRef.clear();
	}
}
