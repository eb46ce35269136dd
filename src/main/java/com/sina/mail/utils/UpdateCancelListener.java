/*
 * Dismisses the update prompt when it is cancelled, for example with the back key, and does
 * nothing else.
 */
package com.sina.mail.utils;

import android.content.DialogInterface;

/**
 * 升级提示被取消: 关闭对话框
 */
final class UpdateCancelListener implements DialogInterface.OnCancelListener {
	final UpdateManager owner;

	UpdateCancelListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
