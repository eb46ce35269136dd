package com.sina.mail.pushmsg;

import android.app.ActivityManager;
import android.content.Context;

import com.sina.mail.R;

import java.util.List;

/**
 * The Push manager for connect as service to the Push data data.
 */
public class PushManager {
	private Context context;
	private com.sina.push.PushManager pushManager;

	/**
	 * Init the push manager.
	 * 
	 * @param context
	 */
	public PushManager(Context context) {
		this.context = context;
		pushManager = com.sina.push.PushManager.getInstance(this.context);
	}

	/**
	 * Start the service.
	 */
	public final void startPush() {
		String appId = context.getString(R.string.push_app_id);
		pushManager.open(appId, appId, "100", "100");
	}

	/**
	 * Stop the service.
	 */
	public final void stopPush() {
		pushManager.close();
	}

	/**
	 * release the push service.
	 */
	public final void releasePush() {
		pushManager.refresh();
	}

	/**
	 * to determine service is run.
	 * @return is service running
	 */
	public final boolean isServiceRunning() {

		boolean running = false;
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mInfoList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);
		// 判断服务是否开启

		for (ActivityManager.RunningServiceInfo mInfo : mInfoList) {
			if ("com.sina.push.service.SinaPushService"
					.equals(mInfo.service.getClassName())) {
				running = true;
				break;
			}
		}
		return running;
	}

	/**
	 * get the push client id.
	 * @return client id string
	 */
	public final String getClientId() {
		return pushManager.queryData();
	}

}
