/*
 * Receiver that each BaseFragment creates for itself, applying app broadcasts to that fragment
 * only while it is attached to an activity. It handles the same "intent" types as
 * ActivityEventReceiver except the close event, which falls through to onCustomEvent, and it is
 * not registered for the close-dialogs broadcast.
 */
package com.sina.mail.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.sina.mail.R;
import com.sina.mail.utils.Logger;

/**
 * Fragment Broadcast事件数据处理
 * 
 */
final class FragmentEventReceiver extends BroadcastReceiver {
	final BaseFragment fragment;

	FragmentEventReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Nothing runs while the fragment is detached, because getActivity() and its package
		// manager are needed below.
		if (fragment.isAdded()) {
			try {
				PackageInfo pkg = fragment.getActivity()
						.getPackageManager()
						.getPackageInfo(fragment.getActivity().getPackageName(), 0);
				if (intent.getAction().equals(
						pkg.packageName + ".broadcast")) {
					Bundle bundle = intent.getExtras();
					switch (bundle.getInt("intent")) {
					case 1281: // 进度显示
						if (null == fragment.progressBar && null == fragment.progressImage) {
							// This break ends the switch, with the same effect as the return in
							// the activity receiver.
							break;
						}
						boolean showState = bundle.getBoolean("state");
						if (showState) {
							if (null != fragment.progressBar) {
								fragment.progressBar
										.setVisibility(View.VISIBLE);
							}
							// Attachment is checked again before the animation loads with the
							// activity as its context.
							if (null != fragment.progressImage && fragment.isAdded()) {
								fragment.progressImage.setVisibility(View.VISIBLE);
								Animation pAnim = AnimationUtils.loadAnimation(
										fragment.getActivity(),
										R.anim.rotate_progress);
								pAnim.setInterpolator(new LinearInterpolator());
								fragment.progressImage.startAnimation(pAnim);
							}
						} else {
							if (null != fragment.progressBar) {
								fragment.progressBar
										.setVisibility(View.INVISIBLE);
							}
							// Unlike the activity receiver, this hides the image and clears its
							// animation whatever the host activity is.
							if (null != fragment.progressImage) {
								fragment.progressImage.setVisibility(View.INVISIBLE);
								fragment.progressImage.clearAnimation();
							}
						}
						break;
					case 1552: // 刷新数据
						fragment.onDataRefresh();
						break;
					default:
						Integer integer = bundle.getInt("intent");
						if (integer != null) {
							fragment.onCustomEvent(integer);
						}
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error(getClass(), e.getMessage());
			}
		}
	}
}
