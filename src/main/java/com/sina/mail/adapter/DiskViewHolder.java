/*
 * Holds the child views of one disk file row, so DiskFileAdapter can rebind a recycled row without
 * looking them up again.
 */
package com.sina.mail.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DiskViewHolder {
    final DiskFileAdapter adapter;
    TextView filenameView;
    TextView filesizeView;
    TextView promptView;
    ImageView thumbnailView;
    ImageView uploadView;
    ProgressBar progressBar;
    CheckBox checkBox;

    DiskViewHolder(final DiskFileAdapter adapter) {
        this.adapter = adapter;
    }
}
