/*
 * Polls a server over HTTP for push messages, either on demand through startTask, which runs
 * sendRequest on a new thread, or on an alarm scheduled under id 6 with the shared poll interval.
 * A result with code 0 hands each item to the service and passes the whole result to the
 * PushManager, which may start the socket push and reset the interval. Code 1 may trigger an aid
 * report and then starts another poll. The enabled flag is only stored here; PushManager reads it
 * to decide whether a socket failure falls back to HTTP.
 */
package com.sina.push.task;

import android.os.Bundle;
import android.os.SystemClock;

import com.sina.push.exception.PushException;
import com.sina.push.net.PushHttpClient;
import com.sina.push.net.NetworkState;
import com.sina.push.parser.HttpMessageParser;
import com.sina.push.response.HttpPollResponse;
import com.sina.push.response.PushItem;
import com.sina.push.service.SinaPushService;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.IOException;
import java.util.ArrayList;

/**
 * HTTP轮询任务
 * 
 */
public class HttpPushTask {
	PushPreferences config;
	SinaPushService pushService;
	PushManager scheduler = null;
	FileLogger reporter;

	Thread taskThread = null;
	volatile boolean running = false;
	private boolean enabled = true;

	/**
	 * Static, so one interval is shared by every instance; PushManager replaces it from poll
	 * responses, and the next scheduleAlarm uses it.
	 */
	private static volatile long pollIntervalMs = 1000 * 60 * 5;

	public HttpPushTask(PushManager scheduler) {
		this.pushService = scheduler.getService();
		this.config = pushService.getSettings();
		this.reporter = pushService.getStatManager();
		this.scheduler = scheduler;
		this.enabled = true;
	}

	/**
	 * 设置下次执行时间 t1 = t0 + interval ， t为时间点
	 */
	public final void scheduleAlarm() {
		if (pushService.getAlarmScheduler() != null) {
			// Elapsed realtime keeps counting through sleep; with the default five minutes the
			// trigger is 300000 ms from now, and the same value is passed as the interval.
			long triggerAtTime = SystemClock.elapsedRealtime() + pollIntervalMs;
			pushService.getAlarmScheduler().schedule(
					6, pollIntervalMs,
					triggerAtTime);
		}
	}

	/**
	 * 取消HTTP轮询任务
	 */
	public final void cancelAlarm() {
		if (pushService.getAlarmScheduler() != null) {
			pushService.getAlarmScheduler().cancel(
					6);
		}
	}

	public final void startTask(int httpPushType) {
		this.running = true;
		this.taskThread = new Thread(new HttpPushRunnable(this, httpPushType));
		this.taskThread.setName("HttpPush-task");
		this.taskThread.start();
	}

	void sendRequest(int pushType) {
		Logger.info("HTTPPushTask.Request");
		Bundle params = new Bundle();
		params.putString("aid", config.getAid());
		params.putString("gdid", config.getGdid());
		params.putString("appid", config.getImei());
		params.putString("gsid", config.getGsid());
		params.putString("uid", String.valueOf(config.getUid()));
		params.putString("wm", config.getWm());
		params.putString("network_type", NetworkState.networkType.name());
		params.putString("apn", NetworkState.getApn(pushService.getApplicationContext()));
		params.putString("type",String.valueOf(pushType));
		params.putString("client_ua", config.getDeviceName());
		// lc_state carries PushManager's heartbeat state: 1, 2 or 0 as returned by
		// SocketPushManager.getPushMode.
		params.putString("lc_state", String.valueOf(scheduler.getHeartbeatState()));

		try {
			HttpPollResponse result = HttpMessageParser.parse(PushHttpClient.post("https://api.push.example/2/push/sc_get_msgs", params));
			Logger.debug("HTTPPushTask.Result: " + result);
			if (result != null) {
				// Every parsed result is logged with its code and network type, whatever the code.
				reporter.writeLog(String.valueOf(8), String.valueOf(result.getCode()), NetworkState.networkType.name());
			}
			if (result != null && result.getCode() == 0) {
				if (result.getItemCount() > 0) {
					ArrayList<PushItem> itemList = result.getItems();
					for (int i = 0; i < itemList.size(); i++) {
						PushItem item = itemList.get(i);
						pushService.handlePushMessage(item);
					}
				}
				scheduler.handlePollResponse(result);
			} else if (result != null && result.getCode() == 1) {
				String aid = result.getAid();
				if (aid != null && !aid.equals("")) {
					if (AidReporter.getInstance(pushService).updateAid(aid)) {
						AidReporter.getInstance(pushService).startReport();
					}
				}
				startTask(pushType);
			}
		} catch (IOException e) {
			reporter.logNetworkError(e, "https://api.push.example/2/push/sc_get_msgs");
			Logger.error("get http push request err", e);
		} catch (PushException e) {
			reporter.writeLog(String.valueOf(14), HttpPushTask.class.getName(), "request", e.getMessage());
		}
	}

	public static void setPollIntervalMs(long intervalMs) {
		pollIntervalMs = intervalMs;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
		
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
