/*
 * Deletes one row's account when its delete button is tapped. It removes the account through the
 * adapter's AccountManager by uid and drops it from the shared token list. It then unregisters its
 * push token, redraws, shows a toast and writes an action log entry.
 */
package com.sina.mail.adapter;

import android.view.View;

import com.sina.mail.R;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.pushmsg.MailPushManager;
import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.StringUtils;

/**
 * 删除账户按钮，onClickListener
 * 
 */
final class DeleteAccountClickListener implements View.OnClickListener {

	private final Oauth2AccessToken token;

	final AccountAdapter adapter;
	private final int position;

	DeleteAccountClickListener(AccountAdapter adapter, Oauth2AccessToken token, int position) {
		this.adapter = adapter;
		this.token = token;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// 删除账户
		adapter.accountManager.removeAccount(token.getUid());
		// Removes by the position captured at bind time, and unregisters the token that this
		// removal returns.
		Oauth2AccessToken tk = adapter.tokens.remove(position);
		// 同时删除推送
		MailPushManager.getInstance().unregisterToken(tk);
		// 刷新listView
		adapter.notifyDataSetChanged();
		// UI提示
		StringUtils.showToast(adapter.activity,
				R.string.delete_success);
		// 保存统计
		DeviceInfoCollector
				.saveActionLog(adapter.activity, "p25b4");
	}
}
