/*
 * Dialog click handler that hands the selected-mail map, fixed at construction, to the fragment's
 * deleteSelected, whichever button was pressed.
 */
package com.sina.mail.fragment;

import android.content.DialogInterface;

import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final MailFragment fragment;
	private final Map selectedMails;
	DeleteConfirmListener(MailFragment _fragment, Map _selectedMails){
		fragment = _fragment;
		selectedMails = _selectedMails;
	}
	public final void onClick(DialogInterface dialog, int which)
    {
        fragment.deleteSelected(selectedMails);
    }

}
