/*
 * Handles a click on a menu folder's hide box. It flips the folder's isHide flag between 0 and 1
 * and moves the folder to the end of the adapter's list.
 */
package com.sina.mail.adapter;

import android.view.View;

import com.sina.mail.model.Folder;

final class FolderHideListener implements View.OnClickListener {
    final MenuFolderAdapter adapter;
    private final Folder folder;

    FolderHideListener(final MenuFolderAdapter adapter, final Folder folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public final void onClick(final View v) {
        adapter.folders.remove(this.folder);
        folder.setIsHide(folder.getIsHide() == 0 ? 1 : 0);
        adapter.folders.add(folder);
    }
}
