/*
 * Holds one helper that asks the open screens to close by broadcasting an event through
 * BroadcastSender.
 */
package com.sina.mail.utils;

import android.app.Activity;

import com.sina.mail.base.BroadcastSender;

/**
 * Activity相关工具
 */
public final class ActivityUtils {
	/**
	 * 关闭已打开的界面(退出登录后): 向所有已注册的界面发送关闭事件(1283);
	 * 之后才创建的界面收不到
	 */
	public static void finishOpenActivities(Activity activity) {
		BroadcastSender.sendBroadcastEvent(activity, 1283);
	}
}
