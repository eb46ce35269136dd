/*
 * Confirm handler that clears cached data from settings. Between state broadcasts of true and then
 * false, it clears the image loader's data and the data store cache. It then shows the new cache
 * size and logs "p24b12".
 */
package com.sina.mail;

import android.content.DialogInterface;

import com.sina.mail.app.App;
import com.sina.mail.utils.DeviceInfoCollector;

final class ResetDataConfirmClickListener implements DialogInterface.OnClickListener {
  final SetingActivity activity;

  ResetDataConfirmClickListener(final SetingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    SetingActivity.sendStateBroadcast(activity, true);
    activity.imageLoader.clearData();
    App.getInstance().getDataStore().clearCache();
    SetingActivity.sendStateBroadcast(activity, false);
    // Read after clearing, so the label shows the size that remains.
    activity.cacheSizeText.setText(activity.imageLoader.getCacheSize());
    DeviceInfoCollector.saveActionLog(activity, "p24b12");
  }
}
