/*
 * On touch down, if mailListView is GONE, the search screen finishes and the touch is consumed.
 * Otherwise searchListView is hidden, the soft keyboard tied to searchEdit is dismissed, and the
 * touch is passed on.
 */
package com.sina.mail;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchTouchListener implements View.OnTouchListener {
  final SearchActivity activity;

  SearchTouchListener(final SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(final View view, final MotionEvent motionEvent) {
    boolean retValue = false;

    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (activity.mailListView.getVisibility() == View.GONE) {
          activity.finish();
          retValue = true;
        } else {
          activity.searchListView.setVisibility(View.GONE);
          final InputMethodManager imm =
              (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
          // The keyboard is closed through searchEdit's window token, since
          // hideSoftInputFromWindow needs one.
          imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
        }
      default:
    }
    return retValue;
  }
}
