/*
 * Click handler for a disk row's check box, bound to one file. It copies the box's checked state
 * into that file and then tells the adapter's data listener.
 */
package com.sina.mail.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.sina.mail.model.DiskFile;

final class DiskCheckListener implements View.OnClickListener {
    final DiskFileAdapter adapter;
    private final DiskFile file;

    DiskCheckListener(final DiskFileAdapter adapter, final DiskFile file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(final View v) {
        // Clicks from any view that is not a CheckBox are ignored.
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            this.file.setChecked(checkBox.isChecked());
            this.adapter.listener.onDataChanged();
        }
    }
}
