/*
 * When an entry in the compose screen's folder popup list is tapped, closes the popup and writes
 * the chosen Folder's name into the sender field.
 */
package com.sina.mail;

import android.view.View;
import android.widget.AdapterView;

import com.sina.mail.model.Folder;

final class ComposeFolderClickListener implements AdapterView.OnItemClickListener {

	final ComposeActivity activity;

	ComposeFolderClickListener(ComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter's item at the tapped position is cast to Folder, so any other item type
		// there would throw ClassCastException.
		Folder folder = (Folder) parent.getItemAtPosition(position);
		// useWhichOnePop may be null; in that case the folder name is still set.
		if (this.activity.useWhichOnePop != null) {
			this.activity.useWhichOnePop.dismiss();
		}
		this.activity.fromView.setText(folder.getFname());
	}
}
