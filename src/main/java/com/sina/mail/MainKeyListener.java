package com.sina.mail;

import android.view.KeyEvent;
import android.view.View;

final class MainKeyListener implements View.OnKeyListener {

	final MainActivity activity;

	MainKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int code, KeyEvent event) {
		boolean flag = false;
		// Back or Menu while the exit popup is showing closes it and consumes the key.
		if (code == KeyEvent.KEYCODE_BACK
				&& this.activity.exitPopup.isShowing()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.activity.exitPopup.dismiss();
			flag = true;
		} else if (code == KeyEvent.KEYCODE_MENU
				&& this.activity.exitPopup.isShowing()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.activity.exitPopup.dismiss();
			flag = true;
		}
		// Other keys, and key-up events, are not consumed.
		return flag;
	}
}
