/*
 * On touch down it sets cancelButton's text to R.string.search. It always returns false, so every
 * touch still reaches the view's own handling.
 */
package com.sina.mail;

import android.view.MotionEvent;
import android.view.View;

final class SearchFocusTouchListener implements View.OnTouchListener {
  final SearchActivity activity;

  SearchFocusTouchListener(final SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(final View view, final MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        activity.cancelButton.setText(R.string.search);
      default:
    }
    return false;
  }
}
