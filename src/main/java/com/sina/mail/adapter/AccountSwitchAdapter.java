/*
 * Lists signed-in mail accounts for an account-switch popup, one row per access token. setAccounts
 * swaps the list and redraws. getView inflates a row once, caches its three child views in an
 * AccountSwitchViewHolder stored as the row's tag, and then binds the email, a selected mark and
 * an unread badge. The selected row takes the MenuTheme account-change style and hides its badge,
 * while other rows use the menu text color and show their unread count.
 */
package com.sina.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.R;
import com.sina.mail.model.Oauth2AccessToken;
import com.sina.mail.style.MenuTheme;

import java.util.List;

public final class AccountSwitchAdapter extends BaseAdapter {
    /**
     * Null until setAccounts is called, and getCount reports 0 then. So getItem and getView are
     * only reached for positions below the list size.
     */
    private List<Oauth2AccessToken> accounts;
    private LayoutInflater inflater;
    private Context context;

    public AccountSwitchAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
        this.accounts = null;
        this.context = context;
    }

    public final void setAccounts(final List<Oauth2AccessToken> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.accounts == null ? 0 : this.accounts.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.accounts.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        final AccountSwitchViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AccountSwitchViewHolder(this);
            convertView = this.inflater.inflate(R.layout.menu_account_change_pop_item, null);

            viewHolder.emailView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.ivSelected);
            viewHolder.unreadView = (TextView) convertView.findViewById(R.id.tvUnread);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountSwitchViewHolder) convertView.getTag();
        }

        final Oauth2AccessToken token = this.accounts.get(position);
        viewHolder.emailView.setText(token.getEmail());
        // Status 1 marks the active account. Any other value leaves the mark invisible but still
        // taking layout space.
        viewHolder.selectedView.setVisibility(token.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);

        // Branches on the visibility just set, so the active account never shows an unread badge.
        if (viewHolder.selectedView.getVisibility() == View.VISIBLE) {
            MenuTheme.setAccountChangeStyle(this.context, viewHolder.selectedView, viewHolder.emailView);
            viewHolder.unreadView.setVisibility(View.GONE);
        } else {
            // A count of 0 hides the badge but keeps its space. Counts above 999 are capped: 1200
            // shows as "999+", while 42 shows as "42".
            viewHolder.unreadView.setVisibility(token.getUnreadmsgcount() == 0 ? View.INVISIBLE : View.VISIBLE);
            MenuTheme.setMenuTextColor(this.context, viewHolder.emailView);
            viewHolder.unreadView.setText(token.getUnreadmsgcount() > 999 ? "999+" : String.valueOf(token.getUnreadmsgcount()));
        }

        return convertView;
    }

}
