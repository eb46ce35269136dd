package com.sina.mail.adapter;

import android.widget.TextView;

/**
 * Holds the row's account text view, kept as the row tag.
 */
final class AccountViewHolder2 {

    TextView accountView;
    final LoginAccountAdapter adapter;

    AccountViewHolder2(final LoginAccountAdapter adapter) {
        this.adapter = adapter;
    }

}
