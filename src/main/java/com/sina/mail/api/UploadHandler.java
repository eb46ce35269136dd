package com.sina.mail.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sina.mail.R;
import com.sina.mail.model.DiskFile;
import com.sina.mail.utils.FileSha1Utils;

/**
 * Drives the upload queue of UploadManager on the main thread.
 * 0: start the current file (upload address for a small file; sha1 and multipart init, tag 2,
 *    for a large one; a large one with an upload id resumes through the parts list);
 * 1: send the file or its next part on a worker thread;
 * 2: take the next waiting file;
 * 4: hand the file list to the listener;
 * 5: complete the multipart upload (tag 4);
 * 6: list the stored parts (tag 3);
 * 7: the current file failed;
 * 8: toast the bundle's "text".
 */
final class UploadHandler extends Handler {
	/** 分片大小 4M */
	static final long PART_SIZE = 4194304L;

	private final UploadManager manager;

	UploadHandler(UploadManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		final DiskFile file = manager.currentFile;
		switch (msg.what) {
		case 0:
			if (file != null) {
				start(file);
			}
			break;
		case 1:
			if (file != null) {
				new Thread() {
					@Override
					public void run() {
						if (file.isLarge()) {
							manager.uploadPart(file);
						} else {
							manager.uploadFile(file);
						}
					}
				}.start();
			}
			break;
		case 2:
			if (manager.currentFile == null) {
				int index = manager.findNextIndex();
				if (index >= 0) {
					manager.currentIndex = index;
					manager.currentFile = manager.uploadQueue.get(index);
					sendEmptyMessage(0);
				}
			}
			break;
		case 4:
			if (manager.listener != null) {
				manager.listener.onDiskFilesChanged(manager.getAllFiles());
			}
			break;
		case 5:
			if (file != null) {
				UploadManager.postPrompt(manager, "正在校验文件...", file.getProgress());
				manager.helper.setRequestCode(4);
				manager.helper.completeMultipartUpload(file.getUploadId(), file.getUploadKey(), file.getHash());
			}
			break;
		case 6:
			if (file != null) {
				manager.helper.setRequestCode(3);
				manager.helper.listUploadedParts(file.getUploadId(), file.getUploadKey());
			}
			break;
		case 7:
			if (file != null) {
				file.setError(true);
				file.setPrompt("上传出错, 请重试!");
				manager.uploadQueue.set(manager.currentIndex, file);
				manager.currentFile = null;
				sendEmptyMessage(4);
				sendEmptyMessage(2);
			}
			break;
		case 8:
			Toast.makeText(manager.context, msg.getData().getString("text"), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void start(final DiskFile file) {
		final String folder = "/" + manager.context.getText(R.string.email_network_disk);
		file.setError(false);
		file.setUploading(true);
		file.setPartnum((int) ((file.getBytes() + PART_SIZE - 1) / PART_SIZE));
		file.setLarge(file.getPartnum() > 1);
		UploadManager.postPrompt(manager, "正在准备上传...", file.getProgress());
		if (!file.isLarge()) {
			manager.helper.getDiskUploadUrl(folder, file.getFilename());
		} else if (file.getUploadId() != null) {
			// 续传：先查询已上传的分片
			sendEmptyMessage(6);
		} else {
			// 大文件先计算 sha1，服务器已有相同内容时秒传
			new Thread() {
				@Override
				public void run() {
					file.setSha1(FileSha1Utils.fileSha1(file.getPath()));
					post(new Runnable() {
						@Override
						public void run() {
							if (manager.currentFile != file) {
								return;
							}
							file.setUploadnum(0);
							manager.helper.setRequestCode(2);
							manager.helper.initMultipartUpload(folder, file.getFilename(), file.getBytes(),
									file.getSha1(), file.getPartnum());
						}
					});
				}
			}.start();
		}
	}
}
