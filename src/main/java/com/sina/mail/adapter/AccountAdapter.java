/*
 * Renders the account list from Oauth2AccessToken entries and picks, for each row, which of a
 * check icon, a minus icon and a delete button show, based on the token's status and delete mark.
 * Tapping the minus icon runs DeleteMarkClickListener, which flips the mark between 1 and 2.
 * Tapping the delete button runs DeleteAccountClickListener, which removes the account. Both
 * listeners read the package-private fields directly, so they share the adapter's token list. Row
 * backgrounds follow the row's place in the list.
 */
package com.sina.mail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.mailops.AccountManager;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.AccountItemStyle;
import com.sina.mail.utils.StringUtils;

import java.util.List;

/**
 * 账户管理，adapter
 * 
 */
public final class AccountAdapter extends BaseAdapter {

	AccountManager accountManager;

	/**
	 * The caller's list itself, set by setTokens; DeleteAccountClickListener removes entries from
	 * it in place.
	 */
	List<Oauth2AccessToken> tokens;

	BaseActivity activity;

	private LayoutInflater inflater;
	
	
	public AccountAdapter(BaseActivity activity) {
		this.inflater = LayoutInflater.from(activity);
		this.tokens = null;
		this.activity = activity;
		accountManager = new AccountManager(activity);
	}

	public void setTokens(List<Oauth2AccessToken> tokens) {
		this.tokens = tokens;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return StringUtils.isEmpty(tokens) ? 0 : tokens.size();
	}

	@Override
	public Object getItem(int position) {

		return StringUtils.isEmpty(tokens) ? "" : tokens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return StringUtils.isEmpty(tokens) ? 0 : tokens.size();
	}

	/**
	 * Only consulted for rows whose status is not 0: in edit mode their minus icon is INVISIBLE,
	 * keeping its space, otherwise GONE.
	 */
	private boolean editMode=false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder viewHolder = null;
		
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.seting_account_item, null);

			viewHolder = new AccountViewHolder(this);

			viewHolder.emailView = (TextView) convertView
					.findViewById(R.id.textView);

			viewHolder.checkIcon = (ImageView) convertView
					.findViewById(R.id.ivSelected);

			viewHolder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.ivDelete);

			viewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.btnDelete);

			viewHolder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlRelativeLayout);
			
			viewHolder.lineView = (ImageView) convertView.findViewById(R.id.ivLine);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AccountViewHolder) convertView.getTag();
		}

		Oauth2AccessToken token = tokens.get(position);
		
		viewHolder.emailView.setText(token.getEmail());
		// 账户为启用
		if (token.getStatus() == 0) {
			// Mark 0 shows the plain row, 1 shows the minus icon, and 2 shows the minus icon in
			// its edit look plus the delete button; DeleteMarkClickListener moves between 1 and 2.
			switch (token.getDeleteMark()) {
			case 0:// 普通模式 账户未启用
				viewHolder.checkIcon.setVisibility(View.VISIBLE);
				viewHolder.deleteIcon.setVisibility(View.GONE);
				viewHolder.deleteButton.setVisibility(View.INVISIBLE);
				break;
			case 1:// 准备删除该账户 正常删除线
				viewHolder.checkIcon.setVisibility(View.GONE);
				viewHolder.deleteIcon
						.setBackgroundResource(R.drawable.account_delete);
				viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				viewHolder.deleteButton.setVisibility(View.INVISIBLE);
				break;
			case 2:// 删除选择状态
				viewHolder.deleteIcon
						.setBackgroundResource(R.drawable.account_edit_status);
				viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.checkIcon.setVisibility(View.GONE);
				break;
			}
		} else {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
			viewHolder.deleteIcon.setVisibility(editMode?View.INVISIBLE :View.GONE);
			viewHolder.deleteButton.setVisibility(View.INVISIBLE);
		}

		// 为删除按钮添加事件监听器
		viewHolder.deleteButton.setOnClickListener(new DeleteAccountClickListener(
						this,
						tokens.get(position),position));

		// 为"-"按钮添加事件监听器
		viewHolder.deleteIcon.setOnClickListener(new DeleteMarkClickListener(
				this, token));
		
		// Runs after the status branch, so it decides the check icon on every row: visible only
		// when status is 1, otherwise INVISIBLE.
		viewHolder.checkIcon.setVisibility(token.getStatus() ==1?View.VISIBLE:View.INVISIBLE);
		
		// Reset to visible first because a recycled row may still have it hidden from an earlier
		// last or only position.
		viewHolder.lineView.setVisibility(View.VISIBLE);
		// 根据位置设置点击背景图
		if (this.getCount() == 1) {
			// Example: with one account the row gets the center background and no line; with
			// three, rows 0, 1 and 2 get top, content and bottom, and only row 2 hides its line.
			AccountItemStyle.applyAccountCenterBackground(viewHolder.rowLayout);
			viewHolder.lineView.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				AccountItemStyle.applyAccountTopBackground(viewHolder.rowLayout);
			} else if (position == this.getCount() - 1) {
				AccountItemStyle.applyAccountBottomBackground(viewHolder.rowLayout);
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				AccountItemStyle.applyAccountContentBackground(viewHolder.rowLayout);
			}
		}

		return convertView;
	}

	/**
	 * @return the tokens
	 */
	public List<Oauth2AccessToken> getTokens() {
		return tokens;
	}
	/**
	 * @param editMode the editMode to set
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	/**
	 * @return the editMode
	 */
	public boolean isEditMode() {
		return editMode;
	}

}
