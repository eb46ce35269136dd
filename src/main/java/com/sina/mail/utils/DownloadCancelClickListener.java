/*
 * Handles the Cancel button of the download progress dialog: it closes the dialog first, then
 * tells the owning UpdateManager to stop downloading.
 */
package com.sina.mail.utils;

import android.content.DialogInterface;

/**
 * 下载进度对话框"取消": 中断下载
 */
final class DownloadCancelClickListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	DownloadCancelClickListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.cancelDownload();
	}
}
