/*
 * Copies UpdateManager's current progress into its progress bar and percent label; it touches
 * views, so it has to run on the UI thread.
 */
package com.sina.mail.utils;

/**
 * 在UI线程显示下载进度
 */
final class ProgressUpdateTask implements Runnable {
	final UpdateManager owner;

	ProgressUpdateTask(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.progressBar.setProgress(owner.progress);
		owner.progressText.setText(owner.progress + "%");
	}
}
