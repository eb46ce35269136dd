/*
 * Downloads a URL over HTTP into a per-type download folder on a background thread and reports to
 * a FileDownloadListener. The constructor takes the file name from a DiskFile or Attachment
 * target. doInBackground runs download, whose progress calls reach onProgressUpdate on the UI
 * thread, and onPostExecute passes the resulting path to the listener unless cancelDownload was
 * called. The static helpers find an earlier download by looking for the same name in the same
 * folder.
 */
package com.sina.mail.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.sina.mail.model.Attachment;
import com.sina.mail.model.DiskFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台异步下载文件
 */
public final class FileDownloadTask extends AsyncTask<Object, Integer, String> {
	private String url;
	private String fileName;
	private Context context;
	private Object target;
	/**
	 * Set by cancelDownload from the caller's thread and checked by the download loop after each
	 * chunk.
	 */
	private Boolean cancelled = false;
	private FileDownloadListener listener;
	/**
	 * The last percent passed to the listener, so that only rising percentages are reported.
	 */
	private int lastProgress = 0;
	
	public FileDownloadTask(Context context, String url, Object target) {
		this.context = context;
		this.url = url;
		this.target = target;
		
		if (target instanceof DiskFile) {
			this.fileName = ((DiskFile) target).getDowloadFilename();
		} else if (target instanceof Attachment) {
			this.fileName = ((Attachment) target).getDownloadFilename();
		}
	}
	
	public final void setListener(FileDownloadListener listener) {
		this.listener = listener;
	}

	public final void cancelDownload() {
		cancelled = true;
	}

	public static final boolean isDownloaded(final Context context, final Object target) {
		String downloadFile = getDownloadedFilePath(context, target);
		// getDownloadedFilePath returns an empty string when nothing is found, so any other value
		// means the file exists.
		return !"".equals(downloadFile);
	}

	/**
	 * 判断指定文件是否已下载, 如果是则返回文件路径<br>
	 * 
	 * @param context
	 *            上下文
	 * @param target
	 *            下载源位置
	 * @return 如果下载过返回文件的路径, 否则返回空字符串
	 */
	public static final String getDownloadedFilePath(final Context context, final Object target) {
		String downloadName = "";
		String downloadDir = getDownloadDirectory(context, target);

		if (target instanceof DiskFile) {
			downloadName = ((DiskFile) target).getDowloadFilename();
		} else if (target instanceof Attachment) {
			downloadName = ((Attachment) target).getDownloadFilename();
		}

		File downloadDirFile = new File(downloadDir);
		// listFiles is null when the directory is missing or cannot be read
		File[] files = downloadDirFile.listFiles();
		// A target of any other type leaves the name empty and finds nothing.
		if (!downloadName.equals("") && files != null) {
			// 文件名是否相等
			for (File file : files) {
				if (file.getName().equals(downloadName)) {
					// downloadDir already ends with a slash, so this is the file's full path.
					return downloadDir + file.getName();
				}
			}
		}

		return "";
	}

	/**
	 * 获取下载附件或者网盘文件目录
	 * @param context 上下文
	 * @param target 网盘文件（DiskFile）或附件（Attachment）
     */
	private static String getDownloadDirectory(final Context context, final Object target) {
		// Example: an Attachment with storage mounted gives <external root>/<package
		// name>/download/attachment/. Every branch ends with a slash, and other target types get
		// download/ alone.
		String downloadPath = "";
		String itemType = "";

		// 从下载类别中获取目录
		if (target instanceof DiskFile) {
			itemType = "disk/";
		} else if (target instanceof Attachment) {
			itemType = "attachment/";
		}

		// 创建外部存储下载目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			downloadPath = sdcardDir + "/" + context.getPackageName() + "/" + "download/" + itemType;

			File path = new File(downloadPath);
			if (!path.exists()) {
				// mkdir creates only the last level; download later calls mkdirs for the whole
				// path.
				path.mkdir();
			}
		} else {
			// Without mounted storage, the path is under the app's internal cache folder and is
			// not created here.
			downloadPath = context.getCacheDir().getPath() + "/" + "download/" + itemType;
		}
		return downloadPath;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int downloadSize = values[0];
		int totalSize = values[1];

		// Example: 300 of 1000 bytes gives 30. A total of zero or less never reaches this point,
		// because download publishes only when the length is positive.
		int percent = (int) (((float) downloadSize / (float) totalSize) * 100);
		int gap = percent - lastProgress;
		// Reports at most once per whole-percent increase, however many 1024-byte chunks arrive.
		if (gap > 0) {
			lastProgress = percent;
			if (listener != null) {
				listener.onDownloadProgress(url, downloadSize, totalSize, percent);
			}
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		return download();
	}

	@Override
	protected void onPostExecute(String result) {
		// A cancelled run skips the callback and resets the flag.
		if (!cancelled) {
			if (listener != null) {
				listener.onDownloadComplete(result);
			}
		} else {
			cancelled = false;
		}
	}

	/**
	 * 下载文件，返回文件的路径, 如果中途取消下载，则文件被删除
	 * 
	 * @return 完整的文件路径<br>
	 *         如果下载成功，返回下载文件所在的路径，如:/sdcard/a.png;
	 *         如果失败或中途取消，同样也返回路径，如:/sdcard/a.png
	 */
	private String download() {
		String filePath = "";
		String downloadDir = getDownloadDirectory(context, target);

		// 判断下载目录是否存在, 文件是否存在, 如果有则删除
		File downloadDirFile = new File(downloadDir);
		// Any earlier copy is deleted first, so the file is written again from the start.
		if (!downloadDirFile.exists()) {
			downloadDirFile.mkdirs();
		}
		File downloadFile = new File(downloadDir + fileName);
		// A name such as "../x" resolves outside the folder. It is then neither deleted nor
		// written, and the IOException below sends control to the catch block.
		boolean insideDir = isInsideDirectory(downloadDirFile, downloadFile);
		if (insideDir && downloadFile.exists()) {
			downloadFile.delete();
		}

		// 开始下载
		try {
			if (!insideDir) {
				throw new IOException("invalid file name: " + fileName);
			}
			// 创建网络连接，获取文件长度与InputStream
			URL serverURL = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();
			// Asks the server not to compress the body, so that getContentLength, which is -1 when
			// unknown, matches the bytes read.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.connect();
			int fileLength = connection.getContentLength();
			InputStream netInputStream = connection.getInputStream();

			// 以指定文件路径及名称创建文件
			filePath = downloadDir + fileName;
			File newFile = new File(filePath);
			FileOutputStream fileOutputStream = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int readLength = 0;
			int downloadLength = 0;

			while ((readLength = netInputStream.read(buffer)) > 0) {
				downloadLength += readLength;
				// When the length is unknown, no progress is published.
				if (fileLength > 0) {
					publishProgress(downloadLength, fileLength);
				}
				// Cancellation is checked after each write, so at most one more chunk is written
				// before the loop stops.
				fileOutputStream.write(buffer, 0, readLength);

				// 判断是否结束下载
				if (cancelled)
					break;
			}

			// 关闭InputStream和OutputStream
			fileOutputStream.close();
			netInputStream.close();
		} catch (Exception e) {
			// This runs on the worker thread. Unless the task was cancelled, onPostExecute later
			// still passes the path to onDownloadComplete.
			if (listener != null) {
				listener.onDownloadFailed();
			}
			Logger.error(getClass(), e.getMessage());
		} finally {
			// 如果取消下载，删除相关文件
			if (cancelled && insideDir) {
				// A cancelled download leaves a partial file, which is removed here. The insideDir
				// check keeps any deletion within the download folder.
				downloadFile = new File(downloadDir + fileName);
				if (downloadFile.exists()) {
					downloadFile.delete();
				}
			}
		}

		return downloadDir + fileName;
	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so that a sibling such as .../attachment2/f does not count
			// as inside .../attachment, and the folder itself does not count either. A path that
			// can't be resolved counts as outside.
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
