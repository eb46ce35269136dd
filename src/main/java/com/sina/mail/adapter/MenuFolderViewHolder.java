/*
 * Caches the check box, name, unread badge, icon and drag handle of one menu folder row for reuse.
 */
package com.sina.mail.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class MenuFolderViewHolder {
    public CheckBox checkBox;
    public TextView nameView;
    public ImageView dragView;
    public TextView unreadView;
    ImageView iconView;
    final MenuFolderAdapter adapter;

    MenuFolderViewHolder(final MenuFolderAdapter adapter) {
        this.adapter = adapter;
    }
}
