/*
 * Handles the cancel button of the update prompt. When the check box is ticked, it stores the
 * offered version from UpdateManager in AppSettings. It then closes the prompt in either case.
 */
package com.sina.mail.utils;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.sina.mail.storage.AppSettings;

/**
 * 升级提示"取消": 勾选"不再询问"时记下此版本, 以后不再提示
 */
final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;
	final CheckBox checkBox;
	final AppSettings settings;

	UpdateDialogClickListener(UpdateManager owner, CheckBox checkBox, AppSettings settings) {
		this.owner = owner;
		this.checkBox = checkBox;
		this.settings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (checkBox.isChecked()) {
			settings.setLastVersion(owner.lastVersion.getLastVersion());
		}
		dialog.dismiss();
	}
}
