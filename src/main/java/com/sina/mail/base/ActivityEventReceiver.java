/*
 * Receiver that each BaseActivity creates for itself, turning broadcasts into UI actions on that
 * activity. Broadcasts whose action is the package name plus ".broadcast" carry an int extra
 * "intent". The progress event shows or hides the base progress bar and spinning image according
 * to the boolean "state", the close event finishes the activity, the refresh event calls
 * onDataRefresh, and any other value goes to onCustomEvent. A system close-dialogs broadcast sets
 * the "background" flag that BaseActivity.onResume reads when deciding to ask for the password
 * again.
 */
package com.sina.mail.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.sina.mail.PreviewActivity;
import com.sina.mail.R;
import com.sina.mail.utils.Logger;

/**
 * Activity Broadcast事件数据处理
 * 
 */
final class ActivityEventReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	ActivityEventReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// The package name is looked up on every delivery to rebuild the expected action
			// string, the same one BroadcastSender sets.
			PackageInfo pkg = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			if (intent.getAction().equals(
					pkg.packageName + ".broadcast")) {
				Bundle bundle = intent.getExtras();
				int intent_type = bundle.getInt("intent");
				switch (intent_type) {
				case 1281: // 进度显示
					// Both views come from the layout by fixed ids and may be absent; with neither
					// present the progress event is ignored.
					if (null == activity.progressBar && null == activity.progressImage) {
						return;
					}
					boolean showState = bundle.getBoolean("state");
					if (showState) {
						if (null != activity.progressBar) {
							activity.progressBar.setVisibility(View.VISIBLE);
						}
						if (null != activity.progressImage) {
							activity.progressImage.setVisibility(View.VISIBLE);
							Animation pAnim = AnimationUtils.loadAnimation(
									activity,
									R.anim.rotate_progress);
							pAnim.setInterpolator(new LinearInterpolator());
							activity.progressImage.startAnimation(pAnim);
						}
					} else {
						if (null != activity.progressBar) {
							activity.progressBar.setVisibility(View.INVISIBLE);
						}
						if (null != activity.progressImage) {
							// On a PreviewActivity the image stays visible and animating when
							// progress is hidden; only the bar is hidden.
							if (!(activity instanceof PreviewActivity)) {
								activity.progressImage
										.setVisibility(View.INVISIBLE);
								activity.progressImage.clearAnimation();
							}
						}
					}
					break;
				case 1283: // 关闭界面
					activity.finish();
					break;
				case 1552: // 刷新数据
					activity.onDataRefresh();
					break;
				default:
					// Every type not listed above reaches onCustomEvent, including 0 when the
					// extra is missing, since getInt then returns 0.
					Integer integer = bundle.getInt("intent");
					if (integer != null) {
						activity.onCustomEvent(integer);
					}
					break;
				}
			}
			// Checked separately from the package action because this receiver is also registered
			// for the system close-dialogs broadcast.
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				SharedPreferences.Editor editor = activity.validPrefs.edit();
				editor.putBoolean("background", true);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(getClass(), e.getMessage());
		}
	}
}
