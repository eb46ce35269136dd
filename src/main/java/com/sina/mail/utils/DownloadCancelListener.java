/*
 * Forwards a cancelled dialog to UpdateManager.cancelDownload; it does not dismiss, because
 * cancelling a dialog already closes it.
 */
package com.sina.mail.utils;

import android.content.DialogInterface;

/**
 * 下载进度对话框被取消(返回键): 中断下载
 */
final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final UpdateManager owner;

	DownloadCancelListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.cancelDownload();
	}
}
