/*
 * Treats a pressed Enter key in the search field as a tap on cancelButton by passing that button
 * to the activity's onClick. Only the Enter key-down is consumed; its key-up and all other keys
 * pass through.
 */
package com.sina.mail;

import android.view.KeyEvent;
import android.view.View;

final class SearchEnterKeyListener implements View.OnKeyListener {
  final SearchActivity activity;

  SearchEnterKeyListener(final SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
    boolean retValue = false;

    if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
      activity.onClick(activity.cancelButton);
      retValue = true;
    }
    return retValue;
  }
}
