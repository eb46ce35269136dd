/*
 * Caches the text, avatar and container views of one recent-contact row for reuse.
 */
package com.sina.mail.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class RecentContactViewHolder {
    TextView emailView, nameView, catalogView;
    ImageView avatarView;
    RelativeLayout containerView;
}
