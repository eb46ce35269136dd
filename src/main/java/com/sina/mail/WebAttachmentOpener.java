/*
 * Runnable that treats a URL from the web screen as an attachment: if the file is already
 * downloaded it opens PreviewActivity with the local path set, otherwise DownloadActivity; if
 * anything throws, the URL goes to the system instead.
 */
package com.sina.mail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.mail.model.Attachment;
import com.sina.mail.utils.FileDownloadTask;

final class WebAttachmentOpener implements Runnable {

	private final String url;
	final WebActivity activity;

	WebAttachmentOpener(WebActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			Attachment attach = WebActivity.buildAttachment(this.url);
			Bundle bundle = new Bundle();
			bundle.putSerializable("attachment", attach);
			// Both branches send the same bundle; setDownload changes the attachment object the
			// bundle holds before the preview starts.
			if (FileDownloadTask.isDownloaded(this.activity, attach)) {
				attach.setDownload(FileDownloadTask.getDownloadedFilePath(
						this.activity, attach));
				activity.openActivityWithExtras(PreviewActivity.class,
						bundle);
			} else {
				activity.openActivityWithExtras(DownloadActivity.class,
						bundle);
			}
		} catch (Exception e) {
			// Not an attachment link: let the system open the URL
			Intent intent = new Intent();
			// Any exception in the try block, including one from starting either activity, falls
			// back to an ACTION_VIEW intent for the raw URL.
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(this.url);
			intent.setData(uri);
			activity.startActivity(intent);
		}
	}
}
