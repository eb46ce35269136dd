/*
 * Loads bitmaps into ImageViews from http URLs or local file paths, keeping decoded bitmaps in a
 * memory cache and network downloads in cache files. displayImage records the newest URL for each
 * view and shows a memory hit at once. Otherwise it replaces any pending request for that view on
 * a shared queue and wakes threads waiting on it. The static helpers fetch or decode a file,
 * subsample it to the max size, round its corners, and show the result or a default image, firing
 * the callback in both cases. release stops the thread and empties the queue, the view map and the
 * cache.
 */
package com.sina.mail.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

import com.sina.mail.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片异步加载<br>
 * 网络图片(http://)先查CacheManager的文件缓存, 没有则下载到缓存; 其他路径按本地文件读取。
 * 一个后台线程(PhotoLoaderThread)从PhotoQueue取请求加载, 在UI线程(BitmapDisplayTask)显示。
 */
public final class ImageLoader {
	/** 内存缓存 */
	BitmapCache memoryCache = new BitmapCache();
	/** 每个ImageView最近一次请求的URL */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** 等待加载的请求 */
	PhotoQueue photoQueue = new PhotoQueue(this);
	/** 圆角半径, 0为不处理 */
	int cornerRadius = 0;
	/** 显示图片所在的Activity */
	Context activity;

	private CacheManager cacheManager;
	/**
	 * The thread is created here but runs only after start(); a Thread can be started once, so
	 * calling start again, even after release, throws.
	 */
	private PhotoLoaderThread loaderThread = new PhotoLoaderThread(this);
	/** 解码的最大宽高, 0为不限 */
	private int maxWidth = 0;
	private int maxHeight = 0;
	private ImageLoadCallback callback;

	public ImageLoader(Context context) {
		this.activity = context;
		this.cacheManager = new CacheManager(context);
	}

	/**
	 * 设置解码的最大宽高, 大图按2的倍数缩小
	 */
	public final void setMaxSize(int width, int height) {
		// Scaling happens only when both values are positive; a zero or negative in either one
		// decodes at full size.
		this.maxWidth = width;
		this.maxHeight = height;
	}

	/**
	 * 设置图片显示(或加载失败)后的回调
	 */
	public final void setCallback(ImageLoadCallback callback) {
		this.callback = callback;
	}

	/**
	 * 启动加载线程
	 */
	public final void start() {
		loaderThread.start();
	}

	/**
	 * 显示图片: 内存缓存中有则直接显示, 否则排入加载队列
	 *
	 * @param imageView 显示图片的控件
	 * @param url       http地址或本地文件路径
	 */
	public final void displayImage(ImageView imageView, String url) {
		// A later call for the same view overwrites its URL, and the weak keys let a discarded
		// view drop out of the map.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			// On a memory hit the view is changed directly on the calling thread, so displayImage
			// must be called on the UI thread.
			showBitmap(this, imageView, bitmap);
			return;
		}
		// This is the same lock that release holds while clearing, so a push and a clear never
		// interleave.
		synchronized (photoQueue.queue) {
			// A reused view keeps only its newest request; otherwise an older URL could load later
			// and overwrite the right image.
			photoQueue.removeByView(imageView);
			photoQueue.queue.push(new PhotoToLoad(this, url, imageView));
			// Wakes any thread waiting on the queue's monitor so it picks up the new request.
			photoQueue.queue.notifyAll();
		}
	}

	/**
	 * 停止加载线程, 清空队列并回收缓存的图片
	 */
	public final void release() {
		loaderThread.interrupt();
		synchronized (photoQueue.queue) {
			photoQueue.queue.clear();
		}
		imageViews.clear();
		memoryCache.recycleAll();
	}

	/**
	 * 缓存(图片、日志、附件)大小, 如"12.00K"
	 */
	public final CharSequence getCacheSize() {
		// CacheManager counts in KB; the formatter takes bytes.
		return FileSizeFormatter.formatFileSize(cacheManager.getCacheSize() * 1024D);
	}

	/**
	 * 清除缓存文件
	 */
	public final void clearData() {
		cacheManager.clearCache();
	}

	/**
	 * 加载网络图片, 先读文件缓存, 没有则下载到缓存文件再读
	 */
	static Bitmap loadFromNetwork(ImageLoader loader, String url) {
		// The cache file is chosen by CacheManager from the URL, so a second request for the same
		// URL reads the file instead of downloading.
		File file = loader.cacheManager.getCacheFile(url);
		// Returns null when the file is missing or cannot be decoded, which falls through to
		// downloading into the same file.
		Bitmap bitmap = decodeFile(loader, file);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The 30 s limit applies separately to connecting and to each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int count;
			// read returns -1 at end of stream, which ends the loop; the data is copied in 1 KB
			// chunks.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			conn.disconnect();
			// The fresh file is decoded with the same size limits as a cache hit.
			return decodeFile(loader, file);
		} catch (Exception e) {
			// Any failure is logged with its URL and gives null, and the caller then shows the
			// default image.
			Logger.error(ImageLoader.class, url + ": " + e);
			return null;
		}
	}

	/**
	 * 加载本地图片文件
	 */
	static Bitmap loadFromFile(ImageLoader loader, String path) {
		return decodeFile(loader, new File(path));
	}

	/**
	 * 解码图片文件, 不存在或无法解码时返回null
	 */
	private static Bitmap decodeFile(ImageLoader loader, File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (loader.maxWidth > 0 && loader.maxHeight > 0) {
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int scale = 1;
			// Doubles the scale until both sides fit, e.g. 1600x1200 with max 400x400 goes 1, 2, 4
			// and decodes at 400x300.
			while (options.outWidth / scale > loader.maxWidth || options.outHeight / scale > loader.maxHeight) {
				scale *= 2;
			}
			options.inJustDecodeBounds = false;
			// inSampleSize of 4 keeps every fourth pixel in each direction.
			options.inSampleSize = scale;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * 图片圆角处理
	 */
	static Bitmap applyCorners(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives an alpha channel, so the cut-off corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Paints an opaque rounded rectangle that acts as a mask.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// With SRC_IN the source is kept only where the mask is opaque, so pixels outside the
		// rounded corners stay transparent; a new bitmap is returned.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 显示加载好的图片(UI线程)
	 */
	static void showBitmap(ImageLoader loader, ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		if (loader.callback != null) {
			loader.callback.onImageLoaded();
		}
	}

	/**
	 * 加载失败时显示默认图片(UI线程)
	 */
	static void showDefault(ImageLoader loader, ImageView imageView) {
		// The callback fires on failure too, so a listener learns that the request ended either
		// way.
		imageView.setImageResource(R.drawable.att_img);
		if (loader.callback != null) {
			loader.callback.onImageLoaded();
		}
	}
}
