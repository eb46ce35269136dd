/*
 * Cancel handler of the clear-data dialog in settings; it only records action log "p24b13" and
 * changes no data.
 */
package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.utils.DeviceInfoCollector;

final class ResetDataCancelClickListener implements DialogInterface.OnClickListener {
  final SetingActivity activity;

  ResetDataCancelClickListener(final SetingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    DeviceInfoCollector.saveActionLog(activity, "p24b13");
  }
}
