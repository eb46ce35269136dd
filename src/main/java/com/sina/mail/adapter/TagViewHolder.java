/*
 * Caches the label TextView of one tag row for FolderTagAdapter.
 */
package com.sina.mail.adapter;

import android.widget.TextView;

final class TagViewHolder {

    TextView labelView;
    final FolderTagAdapter adapter;

    TagViewHolder(final FolderTagAdapter adapter) {
        this.adapter = adapter;
    }
}
