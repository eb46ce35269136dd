package com.sina.mail.fragment;

import android.content.DialogInterface;

import java.util.Map;

final class MapDialogClickListener implements DialogInterface.OnClickListener{
	final MailFragment fragment;
	private final Map map;
	/**
	 * The map is held until the click and passed unchanged to the fragment's deleteSelected.
	 */
	MapDialogClickListener(MailFragment _fragment, Map _map){
		fragment = _fragment;
		map = _map;
	}
	public final void onClick(DialogInterface dialog, int i)
    {
        // Every button index leads to the delete; `which` is not checked.
        fragment.deleteSelected(map);
    }

}
