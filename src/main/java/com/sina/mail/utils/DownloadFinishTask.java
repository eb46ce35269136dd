/*
 * Closes the owner's update dialog, then starts installApk; because it touches a dialog, it has to
 * run on the UI thread.
 */
package com.sina.mail.utils;

/**
 * 下载完成: 关闭进度对话框并安装
 */
final class DownloadFinishTask implements Runnable {
	final UpdateManager owner;

	DownloadFinishTask(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.updateDialog.dismiss();
		owner.installApk();
	}
}
