/*
 * Caches one account-switch row's email text, unread badge and selected mark, so recycled rows
 * skip findViewById.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AccountSwitchViewHolder {
    final AccountSwitchAdapter adapter;
    TextView emailView, unreadView;
    ImageView selectedView;

    AccountSwitchViewHolder(final AccountSwitchAdapter adapter) {
        this.adapter = adapter;
    }

}
