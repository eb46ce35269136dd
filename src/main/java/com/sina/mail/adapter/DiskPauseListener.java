/*
 * Click handler for a disk row's upload control. It asks the shared UploadManager, obtained with
 * the adapter's context, to pause or resume this row's file.
 */
package com.sina.mail.adapter;

import android.view.View;

import com.sina.mail.api.UploadManager;
import com.sina.mail.model.DiskFile;

final class DiskPauseListener implements View.OnClickListener {
    final DiskFileAdapter adapter;
    private final DiskFile file;

    DiskPauseListener(final DiskFileAdapter adapter, final DiskFile file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View v) {
        UploadManager.getInstance(this.adapter.context).togglePause(this.file);
    }
}
