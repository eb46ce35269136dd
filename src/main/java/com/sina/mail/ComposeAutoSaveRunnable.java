/*
 * Periodic compose task: when the draft has changed and no progress dialog is showing it calls
 * submit(1), then always reposts autoSaveTask for 60 seconds later.
 */
package com.sina.mail;

final class ComposeAutoSaveRunnable implements Runnable {
  final ComposeActivity activity;

  ComposeAutoSaveRunnable(final ComposeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (activity.hasChanged() && !(activity.progressDialog != null && activity.progressDialog.isShowing())) {
      activity.submit(1);
    }

    activity.handler.postDelayed(activity.autoSaveTask, 60000L);
  }
}
