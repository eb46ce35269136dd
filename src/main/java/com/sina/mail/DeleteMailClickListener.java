/*
 * Confirm handler for deleting the mail on screen. It sets request code 12 on the presenter, then
 * deletes using the folder's fid and the mid of the entry at position in mails.
 */
package com.sina.mail;

import android.content.DialogInterface;

final class DeleteMailClickListener implements DialogInterface.OnClickListener {
  final ReadMailActivity activity;

  DeleteMailClickListener(final ReadMailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    activity.mailPresenter.setRequestCode(12);
    activity.mailPresenter.deleteMessage(
        activity.folder.getFid(), activity.mails.get(activity.position).getMid());
  }
}
