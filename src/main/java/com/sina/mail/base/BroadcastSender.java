/*
 * Sends an app event through the local broadcast manager. The action is the package name plus
 * ".broadcast", the only app action both base receivers accept, and the int event type goes in the
 * "intent" extra they switch on. No "state" extra is added, so a progress event sent here reads as
 * state false and hides the progress views.
 */
package com.sina.mail.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.mail.utils.Logger;

/**
 * 发送Broadcast事件
 * 
 */
public class BroadcastSender {
	/**
	 * 发送Broadcast事件
	 * 
	 * @param context 上下文
	 * @param eventType 事件类型
	 */
	public static final void sendBroadcastEvent(Context context, int eventType) {
		try {
			PackageInfo pkg = context.getPackageManager()
					.getPackageInfo(
							context.getPackageName(),
							0);
			Intent broadcast = new Intent();
			broadcast.setAction(pkg.packageName + ".broadcast");
			broadcast.putExtra("intent", eventType);
			LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(BroadcastSender.class, e.getMessage());
		}
	}
}
