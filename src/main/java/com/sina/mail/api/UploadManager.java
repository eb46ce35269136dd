/*
 * Uploads queued files one at a time and reports their progress. One instance keeps uploadQueue,
 * completedFiles and the currentFile at currentIndex. Each step is posted as a numbered message to
 * handler. Results come back through the onUploadResult methods from MailApi and through the
 * FileTransferListener methods. uploadFile sends a whole file in one multipart POST. uploadPart
 * sends one 4194304-byte part of a large file, copied to a single temp file, and uploadnum counts
 * the finished parts. Progress, part and error reports carry a fid and are ignored unless it
 * matches currentFile. Finished files go to the front of completedFiles.
 */
package com.sina.mail.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.mail.R;
import com.sina.mail.callback.DiskFileListListener;
import com.sina.mail.callback.FileTransferListener;
import com.sina.mail.model.DiskFile;
import com.sina.mail.model.FileEntityEx;
import com.sina.mail.model.Fileinfo;
import com.sina.mail.model.Multipart;
import com.sina.mail.model.MultipartEntityEx;
import com.sina.mail.model.Parts;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager implements UploadCallback, FileTransferListener {
	Context context;
	private static UploadManager instance;
	MailApi helper;

	/**
	 * Not synchronized; the first call's context is kept, and later contexts are ignored.
	 */
	public static UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context);
		}
		return instance;
	}

	private UploadManager(Context context) {
		this.context = context;
		helper = new MailApi(context);
		// Answers to MailApi calls come back to the onUploadResult methods of this instance.
		helper.setCallback(this);
		this.uploadQueue = new ArrayList<DiskFile>();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new UploadHandler(this);
	/**
	 * The file being sent, or null when nothing runs; updatePrompt and onUploadError write it back
	 * into uploadQueue at currentIndex.
	 */
	DiskFile currentFile;

	/**
	 * Branches on tag and data type. Tag 2 stores the file's server details, tag 3 compares the
	 * parts already stored with partnum, and tag 4 acts on the final status. A String answer gives
	 * the upload URL.
	 */
	@Override
	public final void onUploadResult(Object data, int status, int tag) {
		// An empty part listing clears uploadKey and uploadId and posts message 0, the same
		// message addToQueue posts for a newly current file.
		if (data == null && tag == 3) {
			currentFile.setUploadKey(null);
			currentFile.setUploadId(null);
			handler.sendEmptyMessage(0);
			return;
		}
		if (data instanceof String) {
			if (currentFile != null) {
				try {
					// The URL is read from the "d" object under a key equal to the file name; a
					// parse error posts message 7, as a failed call does.
					String resp = new JSONObject(data.toString()).getJSONObject("d").toString();
					JSONObject json = new JSONObject(resp);
					currentFile.setUploadUrl(json.getString(currentFile.getFilename()));
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					Logger.error(getClass(), e.getMessage());
					handler.sendEmptyMessage(7);
				}
			}
		} else if (data instanceof Multipart) {
			Multipart item = (Multipart) data;
			if (tag == 2) {
				// On status 202 no data is sent: uploading is cleared, so onPartFinished completes
				// the file with the returned file info.
				if (item.getStatus() == 202) {
					currentFile.setUploading(false);
					DiskFile diskFile = new DiskFile(item.getFileinfo());
					this.onPartFinished(currentFile.getFid(), diskFile);
					String msg = context.getResources().getString(R.string.networkdisk_secondpass, diskFile.getFilename());
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					return;
				} else {

					DiskFile file = currentFile;
					Fileinfo info = item.getFileinfo();
					file.setStatus(item.getStatus());
					file.setHost("http://" + info.getS3Server() + ":" + info.getS3Port());
					file.setUploadId(info.getUpload_id());
					file.setUploadKey(info.getUpload_key());
					file.setPartsign(info.getPart_sign());
					currentFile.setPartsign(item.getFileinfo().getPart_sign());
				}
				handler.sendEmptyMessage(1);
				return;
			}
			if (tag == 3) {
				List<Parts> parts = item.getParts();
				Logger.info(getClass(),
						"Check_-_-_-_-_Parts: " + parts.size() + ", Partnum: " + currentFile.getPartnum() + ", Uploadnum: " + currentFile.getUploadnum());
				// When the count equals partnum, all parts are stored. Their etags are joined in
				// list order, e.g. "e1,e2,e3", and message 5 follows.
				if (parts.size() == currentFile.getPartnum()) {
					String hash = "";
					for (Parts part : parts) {
						hash = StringUtils.isEmpty(hash) ? part.getEtag() : hash + "," + part.getEtag();
					}
					currentFile.setHash(hash);
					handler.sendEmptyMessage(5);
					return;
				}
				for (Parts part : parts) {
					Logger.info(getClass(),
							"Parts " + part.getPart_number() + "_-_-_-_-_Etag: " + part.getEtag() + ", Size: " + part.getSize());
				}
				// Otherwise the stored count becomes uploadnum, so sending picks up at that part.
				// For example, 2 stored parts of a 10,000,000-byte file give progress 8,388,608 /
				// 10,000,000 ≈ 0.84.
				currentFile.setUploadnum(parts.size());
				float percent = 4194304F * currentFile.getUploadnum() / currentFile.getBytes();
				currentFile.setProgress(percent);
				handler.sendEmptyMessage(1);
				return;
			}
			if (tag == 4) {
				// On 531, message 5 is reposted after 500 ms. On 532 the file fails. On 200 it
				// completes and keeps the local MIME type. Other statuses do nothing.
				switch (item.getStatus()) {
				case 531:
					handler.sendEmptyMessageDelayed(5, 500);
					break;
				case 532:
					handler.sendEmptyMessage(7);
					break;
				case 200:
					DiskFile diskFile = new DiskFile(item.getFileinfo());
					diskFile.setMime_type(currentFile.getMime_type());
					onUploadComplete(diskFile);
					break;
				default:
					break;
				}
				return;
			}
		}
	}

	/**
	 * A failed call (no answer or an error status): the current file fails.
	 */
	@Override
	public void onUploadResult(final String value, final int status, final int tag) {
		handler.sendEmptyMessage(7);
	}

	/**
	 * A null listener is ignored and the previous one stays.
	 */
	public final void setListener(final DiskFileListListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * Blocks the calling thread. An empty response passes null to onPartFinished, and any
	 * exception fails the file through onUploadError.
	 */
	public final void uploadFile(final DiskFile diskFile) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			MultipartEntityEx entity = new MultipartEntityEx(diskFile.getFid(), this);
			File file = new File(diskFile.getPath());
			entity.addPart("file", new org.apache.http.entity.mime.content.FileBody(file));
			String url = diskFile.getUploadUrl();
			HttpPost httpPost = new HttpPost(url);
			HttpParams myHttpParams = new BasicHttpParams();
			HttpProtocolParams.setUserAgent(myHttpParams, "SMail/1.0.3");
			HttpConnectionParams.setConnectionTimeout(myHttpParams, 30000);
			HttpConnectionParams.setSoTimeout(myHttpParams, 60000);
			httpPost.setParams(myHttpParams);
			httpPost.setEntity(entity);
			HttpEntity entityResult = httpClient.execute(httpPost).getEntity();
			DiskFile diskFileResult = null;
			if (entityResult != null) {
				final String result = EntityUtils.toString(entityResult, "utf-8");
				Logger.info(getClass(), "Executing result " + result);
				diskFileResult = (new com.google.gson.GsonBuilder()).create().fromJson(result, DiskFile.class);
			}
			onPartFinished(diskFile.getFid(), diskFileResult);
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
			onUploadError(diskFile.getFid());
		}
	}

	public final void uploadPart(final DiskFile diskFile) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// uploadnum picks the part's uri and also the byte range that writePartToTemp copies.
			String url = diskFile.getHost() + diskFile.getPartsign().get(diskFile.getUploadnum()).getUri();
			File tempFile = writePartToTemp(currentFile);
			if (tempFile == null) {
				onUploadError(diskFile.getFid());
			} else {
				HttpPut httpPut = new HttpPut(url);
				HttpParams myHttpParams = new BasicHttpParams();
				HttpProtocolParams.setUserAgent(myHttpParams, "SMail/1.0.3");
				HttpConnectionParams.setConnectionTimeout(myHttpParams, 30000);
				HttpConnectionParams.setSoTimeout(myHttpParams, 60000);
				httpPut.setParams(myHttpParams);
				httpPut.setEntity(new FileEntityEx(tempFile, "application/octet-stream", diskFile.getFid(), this));
				HttpResponse resp = httpClient.execute(httpPut);
				int status = resp.getStatusLine().getStatusCode();
				// Only status 200 counts as a stored part; any other status fails the file.
				if (status == 200) {
					onPartFinished(diskFile.getFid(), null);
				} else {
					onUploadError(diskFile.getFid());
				}
			}
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
			onUploadError(diskFile.getFid());
		}
	}

	/**
	 * Returns the current file's pause flag; for any other fid it returns true, so a transfer
	 * under an old fid counts as stopped.
	 */
	@Override
	public final boolean isStopped(final String fid) {
		if (currentFile != null && fid.equals(currentFile.getFid())) {
			return currentFile.isPause();
		}
		return true;
	}

	@Override
	public final void onFileProgress(final String fid, final long size) {
		if (currentFile == null || !currentFile.getFid().equals(fid)) {
			return;
		}
		// Example for a large 10,000,000-byte file at uploadnum 1 with 1,000,000 bytes of this
		// part sent: 0.1 + 4,194,304 / 10,000,000 ≈ 0.519, shown as 51%.
		float percent = (float) size / currentFile.getBytes();
		if (currentFile.isLarge()) {
			percent += 4194304F * currentFile.getUploadnum() / currentFile.getBytes();
		}
		Logger.info(getClass(),
				"Filesize: " + currentFile.getBytes() + ", UploadNum: " + currentFile.getUploadnum() + ", Progress: " + percent + ", Size: " + size);

		// At 1.0 or more every byte has been sent, so the prompt switches to the checking text.
		if (percent >= 1.0F) {
			updatePrompt("正在校验文件...", percent);
		} else {
			updatePrompt("普通上传, 已完成(" + (int) (percent * 100) + "%)", percent);
		}
	}

	private void onPartFinished(final String fid, final DiskFile diskFile) {
		if (currentFile == null || !currentFile.getFid().equals(fid)) {
			return;
		}
		// A finished part of a large, still-uploading file removes the temp copy and increments
		// uploadnum. Then it schedules message 1 after 300 ms, or posts message 6 once no part
		// remains. Any other case completes the file.
		if (currentFile.isLarge() && currentFile.isUploading()) {
			deleteCacheFile();
			currentFile.setUploadnum(currentFile.getUploadnum() + 1);
			if (currentFile.hasPartRemain()) {
				handler.sendEmptyMessageDelayed(1, 300);
			} else {
				handler.sendEmptyMessage(6);
			}
			return;
		}
		onUploadComplete(diskFile);
	}

	private void onUploadError(final String fid) {
		if (currentFile == null || !currentFile.getFid().equals(fid)) {
			return;
		}
		// Pausing also ends here, so the flag picks the prompt, and only a real failure sets the
		// error mark.
		if (currentFile.isPause()) {
			currentFile.setPrompt("暂停上传");
		} else {
			currentFile.setError(true);
			currentFile.setPrompt("上传出错, 请重试!");
		}
		if (currentFile.isLarge()) {
			deleteCacheFile();
		}
		// The file is written back into its slot before currentFile is cleared, so the queue keeps
		// its prompt and flags.
		uploadQueue.set(currentIndex, currentFile);
		currentFile = null;
		handler.sendEmptyMessage(4);
		handler.sendEmptyMessage(2);
	}

	/**
	 * Removes the entry at currentIndex, so currentIndex must still point at the finished file
	 * when this runs.
	 */
	private void onUploadComplete(final DiskFile diskFile) {
		currentFile = null;
		uploadQueue.remove(currentIndex);
		completedFiles.add(0, diskFile);
		handler.sendEmptyMessage(2);
		handler.sendEmptyMessage(4);
		String msg = context.getResources().getString(R.string.networkdisk_normalupload, diskFile.getFilename());
		// Message 8 carries the finished text under the key "text".
		Message message = new Message();
		message.what = 8;
		Bundle data = new Bundle();
		data.putString("text", msg);
		message.setData(data);
		handler.sendMessage(message);
	}

	public final void addToQueue(final File file) {
		boolean isExists = false;
		// Only entries still marked uploading with the same path count as duplicates.
		if (uploadQueue.size() != 0) {
			for (DiskFile item : uploadQueue) {
				if (item.isUploading() && item.getPath().equals(file.getPath())) {
					isExists = true;
					break;
				}
			}
		}
		if (isExists) {
			Toast.makeText(context, "文件已经存在于上传队列中", Toast.LENGTH_SHORT).show();
		} else {
			DiskFile diskFile = new DiskFile(file);
			uploadQueue.add(diskFile);
			if (currentFile == null) {
				// A file is picked only when nothing runs; findNextIndex takes the first entry
				// that is neither paused nor failed, which may be an older one.
				currentIndex = findNextIndex();
				currentFile = uploadQueue.get(currentIndex);
				handler.sendEmptyMessage(0);
			}
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Returns -1 for an empty queue or when every entry is paused or failed.
	 */
	final int findNextIndex() {
		for (int i = 0; i < uploadQueue.size(); i++) {
			DiskFile diskFile = uploadQueue.get(i);
			if (!diskFile.isPause() && !diskFile.isError()) {
				return i;
			}
		}
		return -1;
	}

	public final void setCompletedFiles(final List<DiskFile> files) {
		if (files != null) {
			List<DiskFile> queue = new ArrayList<DiskFile>();
			for (DiskFile file : files) {
				// Entries still marked uploading are dropped, so only finished files are kept; a
				// null list changes nothing.
				if (!file.isUploading()) {
					queue.add(file);
				}
			}
			completedFiles = queue;
		}
	}

	public final boolean hasTasks() {
		return uploadQueue.size() > 0;
	}

	/**
	 * Returns a new list with queued files first and completed ones after.
	 */
	public final List<DiskFile> getAllFiles() {
		List<DiskFile> files = new ArrayList<DiskFile>();
		files.addAll(uploadQueue);
		files.addAll(completedFiles);
		return files;
	}

	/**
	 * Returns the live queue, so a caller's changes affect the manager.
	 */
	public final List<DiskFile> getQueue() {
		return uploadQueue;
	}

	/**
	 * Position of currentFile in uploadQueue; removeFile moves it down when an earlier entry is
	 * removed.
	 */
	int currentIndex;
	List<DiskFile> uploadQueue;
	private List<DiskFile> completedFiles;
	DiskFileListListener listener;

	// Lets the upload handler update the prompt and progress of the current file
	static void postPrompt(UploadManager manager, String desc, float percent) {
		manager.updatePrompt(desc, percent);
	}

	/**
	 * Does nothing when no file is current; otherwise stores the file back in its slot and posts
	 * message 4.
	 */
	private void updatePrompt(final String desc, final float percent) {
		if (currentFile != null) {
			currentFile.setPrompt(desc);
			currentFile.setProgress(percent);
			uploadQueue.set(currentIndex, currentFile);
			handler.sendEmptyMessage(4);
		}
	}

	public final void removeFile(final DiskFile file) {
		// A paused or failed file is only taken out: toggling would start it again
		int index = file.isPause() || file.isError() ? uploadQueue.indexOf(file) : this.togglePause(file);
		// Example: with currentIndex 3, removing index 1 sets currentIndex to 2, so it still names
		// the same file.
		if (index >= 0) {
			uploadQueue.remove(index);
			if (currentFile != null && index < currentIndex) {
				currentIndex--;
			}
		}
		handler.sendEmptyMessage(4);
	}

	/**
	 * Matches by path, not identity. Returns the queue index, or -1 when no entry has that path.
	 */
	public final int togglePause(final DiskFile file) {
		for (int i = 0; i < uploadQueue.size(); i++) {
			DiskFile item = uploadQueue.get(i);
			if (!file.getPath().equals(item.getPath())) {
				continue;
			}
			// A fresh fid makes each later report under the old fid fail the checks in
			// onFileProgress, onPartFinished, onUploadError and isStopped.
			item.setFid(String.valueOf(System.currentTimeMillis()));
			if (item.isError() || item.isPause()) {
				item.setPause(false);
				// A resumed file starts at once when nothing runs; otherwise it waits with a
				// waiting prompt.
				if (currentFile == null) {
					currentIndex = i;
					currentFile = item;
					handler.sendEmptyMessage(0);
				} else {
					item.setPrompt("等待上传");
					uploadQueue.set(i, item);
					handler.sendEmptyMessage(4);
				}
			} else {
				item.setPause(true);
				// Pausing the running file ends it through onUploadError, which clears currentFile
				// and stores the pause prompt.
				if (i == currentIndex) {
					currentFile = item;
					onUploadError(currentFile.getFid());
				} else {
					item.setPrompt("暂停上传");
					uploadQueue.set(i, item);
					handler.sendEmptyMessage(4);
				}
			}
			return i;
		}
		return -1;
	}

	private File writePartToTemp(final DiskFile diskFile) {
		RandomAccessFile source = null;
		RandomAccessFile partFile = null;
		File tempFile = null;
		try {
			File file = new File(diskFile.getPath());
			tempFile = new File(getCacheFilePath());
			tempFile.getParentFile().mkdirs();
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
			source = new RandomAccessFile(file, "r");
			partFile = new RandomAccessFile(tempFile, "rw");
			int partSize;
			// The last part takes the remainder: 10,000,000 bytes at uploadnum 2 gives 10,000,000
			// − 8,388,608 = 1,611,392. Every other part is 4194304 bytes.
			if (diskFile.isLastPart()) {
				partSize = (int) (diskFile.getBytes() - diskFile.getUploadnum() * 4194304L);
			} else {
				partSize = 4194304;
			}
			int currpartsize = 4194304;
			// Computed as a long because from part 512 on, uploadnum × 4194304 passes the int
			// range.
			long currindex = (long) diskFile.getUploadnum() * currpartsize;
			byte[] part = new byte[partSize];
			source.seek(currindex);
			// readFully throws on a short file, and the catch then returns null, so uploadPart
			// fails the file.
			source.readFully(part, 0, partSize);
			partFile.write(part, 0, partSize);
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
			tempFile = null;
		} finally {
			try {
				if (source != null) {
					source.close();
				}
				if (partFile != null) {
					partFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempFile;
	}

	private String getCacheFilePath() {
		// One fixed path serves every part: on external storage when it is mounted, in the app
		// cache otherwise.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/cache/.sina" : context.getCacheDir()
						.getPath() + "/.sina";
	}

	/**
	 * Runs after each finished part and when a large upload fails, so the next part is written
	 * into a fresh file.
	 */
	private void deleteCacheFile() {
		File tempFile = new File(getCacheFilePath());
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}
}
