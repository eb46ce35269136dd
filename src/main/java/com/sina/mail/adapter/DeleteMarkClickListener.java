/*
 * Toggles one account's delete mark between 1 and 2 when its minus icon is tapped, leaving any
 * other mark as is, then redraws so AccountAdapter shows or hides the delete button.
 */
package com.sina.mail.adapter;

import android.view.View;

import com.sina.mail.model.Oauth2AccessToken;

/**
 * 账户删除按钮，onClickListener
 * 
 */
final class DeleteMarkClickListener implements View.OnClickListener {

	final AccountAdapter adapter;

	Oauth2AccessToken token = null;

	public DeleteMarkClickListener(AccountAdapter adapter, Oauth2AccessToken token) {
		this.adapter = adapter;
		this.token = token;
	}

	@Override
	public void onClick(View v) {

		switch (token.getDeleteMark()) {
		case 1:
			token.setDeleteMark(2);
			break;
		case 2:
			token.setDeleteMark(1);
			break;
		}

		adapter.notifyDataSetChanged();
	}
}
