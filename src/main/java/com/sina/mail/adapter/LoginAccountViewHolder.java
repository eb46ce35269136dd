/*
 * Caches the account TextView of one login dropdown row for reuse.
 */
package com.sina.mail.adapter;

import android.widget.TextView;

final class LoginAccountViewHolder {

    TextView accountView;
    final LoginAccountAdapter adapter;

    LoginAccountViewHolder(final LoginAccountAdapter adapter) {
        this.adapter = adapter;
    }

}
