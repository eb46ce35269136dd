/*
 * Handles the confirm button of the update prompt by closing the prompt before asking
 * UpdateManager to open its download dialog.
 */
package com.sina.mail.utils;

import android.content.DialogInterface;

/**
 * 升级提示"是": 开始下载
 */
final class StartDownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	StartDownloadClickListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.showDownloadDialog();
	}
}
