/*
 * Turns network events into a delayed start of the push service: when push is enabled, a
 * ServiceStarter carrying a command code is posted after a random delay.
 */
package com.sina.push.task;

import android.content.Context;
import android.os.Handler;

import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

public final class NetworkChangeHelper {
	/**
	 * A no-argument Handler binds to the Looper of the thread that loads this class, so that
	 * thread needs a Looper.
	 */
	private static Handler handler = new Handler();
	
	/**
	 * 每次网络切换进行socket check(增加随机因子).
	 *
	 * @param context a Context
	 * @param cmdCode a Command-Code
	 */
	public static void scheduleDelayedPush(Context context, int cmdCode) {
		Runnable runnable = new ServiceStarter(context, cmdCode);
		// The delay falls in [1000, 3000) ms; a Math.random() of 0.25 gives 1500 ms.
		long delay = (long) (1L * 1000 + Math.random() * 2 * 1000);
		Logger.verbose("Network changed, start service and ckeck socket after: " + delay + "ms");
		handler.postDelayed(runnable, delay);  
	}
	
	/**
	 * handle NetWorkState
	 *
	 * @param context a Context
	 */
	public static void onNetworkConnected(Context context) {
	    if (PushPreferences.getInstance(context).isPushEnabled()) {
			scheduleDelayedPush(context, 6);
	    }
	}

	public static void onNetworkSwitched(Context context) {
	    if (PushPreferences.getInstance(context).isPushEnabled()) {
			scheduleDelayedPush(context, 109);
	    }
	}
 
	/**
	 * 
	 * 网络监测逻辑:
	 * 网络切换后随机delay
	 */
}
