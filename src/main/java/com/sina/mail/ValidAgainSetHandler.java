/*
 * Shows each message's obj as text in passwordText on the handler's thread, then defers to
 * Handler; a message with a null obj would throw.
 */
package com.sina.mail;

import android.os.Handler;
import android.os.Message;

final class ValidAgainSetHandler extends Handler {
  final ValidAgainSetActivity activity;

  ValidAgainSetHandler(final ValidAgainSetActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(final Message message) {
    activity.passwordText.setText(message.obj.toString());
    super.handleMessage(message);
  }
}
