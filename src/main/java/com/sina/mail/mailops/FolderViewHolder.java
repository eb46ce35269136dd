/*
 * Holds one folder row's icon and name views; it is stored as the row's tag so FolderAdapter can
 * reuse it.
 */
package com.sina.mail.mailops;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {

    final FolderChooserDialog owner;

    ImageView icon;

    TextView nameView;

    FolderViewHolder(FolderChooserDialog dialog) {
        this.owner = dialog;
    }
}
