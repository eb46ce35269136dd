/*
 * Posts a notification whose ticker is the given string resource, then cancels it at once, so only
 * the brief ticker appears.
 */
package com.sina.mail.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sina.mail.R;

/**
 * 通知消息管理类
 *
 */
public final class NotificationUtils {
	/**
	 * 显示通知
	 *
	 * @param context  Activity
	 * @param tickerId ticker id
	 */
	public static void showNotification(final Context context, int tickerId) {
		String ticker = context.getString(tickerId);
		// FLAG_UPDATE_CURRENT with request code 2 reuses one PendingIntent and replaces its extras
		// on each call; the empty Intent names no target.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(context).setSmallIcon(R.drawable.refresh_loading).setTicker(ticker).setNumber(12).setAutoCancel(
						true).setContentIntent(pendingIntent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(92115, builder.getNotification());

		// 发出后立即取消通知
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The cancel id must match the notify id, 92115, to remove that same notification.
		nm.cancel(92115);
	}
}
