/*
 * Receives the result of loading another account for MainActivity. On success it stores the token,
 * rebuilds the folder list and folder views, hands mail content to the mail fragment, opens any
 * pending mail and refreshes push and device registration; on failure it shows a retry dialog.
 * Both paths dismiss the progress dialog first and leave pendingExtras null.
 */
package com.sina.mail;

import com.sina.mail.mailops.AccountLoadListener;
import com.sina.mail.app.App;
import com.sina.mail.model.Contacts;
import com.sina.mail.model.Folder;
import com.sina.mail.model.FolderContent;
import com.sina.mail.model.MailContent;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.mailops.FolderHelper;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.DialogUtils;
import com.sina.mail.utils.StringUtils;

import java.util.List;

final class MainAccountSwitchCallback implements AccountLoadListener {

	final MainActivity activity;

	MainAccountSwitchCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoaded(Oauth2AccessToken token,
			FolderContent folderContent, MailContent mailContent,
			Contacts contacts) {
		this.activity.dismissProgressDialog();
		AccessTokenPrefs.saveToken(this.activity, token);
		this.activity.accountManager.addAccount(token);
		// Icons are set before filterFolders, so the synced list carries them.
		List<Folder> folders = folderContent.getFolders();
		FolderHelper.setFolderIcons(this.activity, folders);
		// The repository filters the icon-bearing list by the new account's uid, and the result
		// replaces activity.folders.
		this.activity.folders = this.activity.folderRepository
				.filterFolders(folders, token.getUid());
		this.activity.onDataRefresh();
		this.activity.emailView.setText(token.getEmail());
		// folders is replaced before the adapter is refreshed, so the adapter gets the new list.
		this.activity.folderAdapter.setFolders(this.activity.folders);
		// Old folder fragments are removed before showFolder(0) shows the first folder of the new
		// list.
		this.activity.removeFolderFragments();
		this.activity.showFolder(0);
		// mailFragment may be null; then the loaded mail content is not applied here.
		if (this.activity.mailFragment != null) {
			this.activity.mailFragment
					.setMailContent(mailContent);
		}

		this.activity.closeMenuIfOpen();
		StringUtils.showToast(this.activity,
				R.string.change_account_success);
		// Pending extras open ReadMailActivity once and are then cleared so they are not reused.
		if (this.activity.pendingExtras != null) {
			this.activity.openActivityWithExtras(ReadMailActivity.class,
					this.activity.pendingExtras);
			this.activity.pendingExtras = null;
		}

		// Push registration reads App's current access token rather than the token argument.
		MailPushManager.getInstance().registerToken(
				App.getInstance().getAccessToken());
		DeviceInfoCollector
				.getInstance(this.activity)
				.uploadDeviceInfo(String
						.valueOf(this.activity.versionCode));
	}

	@Override
	public final void onFailed() {
		this.activity.dismissProgressDialog();
		DialogUtils.showConfirmDialog(this.activity,
				R.string.change_account_faild,
				new MainAccountRetryDialogListener(this), null);
		// Clearing pendingExtras here means a later successful retry opens no pending mail.
		this.activity.pendingExtras = null;
	}
}
