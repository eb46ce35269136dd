/*
 * Sits between the socket push manager and the HTTP poll task it creates, forwarding start, check,
 * stop and send calls to the socket side and deciding when to use HTTP. Socket errors reported
 * through handleSocketState can enable HTTP fallback or start a type 5 poll. Each poll response
 * through handlePollResponse may start the socket push, updates the PushController state, clears
 * the fallback flag and reschedules the poll alarm with a randomized interval.
 */
package com.sina.push.task;

import com.sina.push.builder.MpsChannel;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.UploadMessage;
import com.sina.push.response.HttpPollResponse;
import com.sina.push.service.SinaPushService;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.util.Random;

/**
 * 
 * PushTask Scheduler
 * 1. Handle TaskState and PushTask trigger
 * 2. Reset Alarm after receive Poll Response
 */
public final class PushManager {
	@SuppressWarnings("unused")
	private  MpsChannel initializer;
	private  SinaPushService pushService;
	private  PushPreferences config;
	private  SocketPushManager socketPush;
	private  HttpPushTask httpPush;
	private  PushController connectionPolicy;

	/**
	 * Builds the socket manager before the HTTP task, and schedules the first poll alarm only when
	 * the PushController is already active.
	 */
	private PushManager(SinaPushService service) {
		this.pushService = service;
		this.config= service.getSettings();
		this.socketPush = new SocketPushManager(this);
		this.httpPush =  new HttpPushTask(this);
		this.connectionPolicy = PushController.getInstance(config);
		if (connectionPolicy.isActive()) {
			httpPush.scheduleAlarm();
		}
	}
	
	public PushManager(MpsChannel initializer) {
		this(initializer.getPushService());
		this.initializer = initializer;
	}

	public final void startSocketPush() {
		if (socketPush != null) {
			socketPush.startTaskRunner();
		}
	}
	
	public final void checkSocketPush(boolean resetRetryCount) {
		if (socketPush != null) {
			socketPush.checkTaskRunner(resetRetryCount);
		}
	}
	
	public final void stopSocketPush() {
		if (socketPush != null) {
			socketPush.stopTaskRunner();
		}
	}
	
	public final void restartSocketPush() {
		if (socketPush != null) {
			socketPush.restartTaskRunner();
		}
	}

	public final void startHttpPush(int type) {
		if (httpPush != null) {
			httpPush.startTask(type);
		}
	}
	
	public final void cancelHttpAlarm() {
		if (httpPush != null) {
			httpPush.cancelAlarm();
		}
	}

	/**
	 * 处理socket Pushtask异常
	 * @param errorType
	 *            1: 允许回退到HTTP推送; 2及以上: 启动HTTP推送
	 */
	public final void handleSocketState(long errorType) {
		// Type 1 only sets the fallback flag; types 2 and above start a poll only if the flag is
		// set; 0 and negative values do nothing. Every poll response clears the flag again.
		if (errorType == 1L) {
			// flag to fallback to http
			httpPush.setEnabled(true);
		}

		if (errorType >= 2L) {
			 Logger.warn("SocketPushTaskRunner.doesn't work，Run HttpPushTask, StartHttpWhenSocketUnavailable=" + httpPush.isEnabled());
		     if(httpPush.isEnabled()){
			   startHttpPush(5);
		     }
		}
	}

	/**
	 * check whether socketPush thread is running
	 * 
	 * @return true if socketPush thread is running
	 */
	private boolean isSocketRunning() {
		return socketPush != null ? socketPush.isTaskRunning() : false;
	}

	/**
	 * get current heartbeat state of the socket push
	 * 
	 * @return 1 for socket mode, 2 for http mode, 0 otherwise
	 */
	public final int getHeartbeatState() {
		return socketPush != null ? socketPush.getPushMode() : 0;
	}

	/**
	 * update several params in HttpPushTask from response and reset alarm if switch to Http running
	 * @param result the http response
	 */
	public final void handlePollResponse(HttpPollResponse result) {
		int state = result.getState();
		// State 1 ensures the socket push runs and cancels the poll alarm; state 2 ensures it runs
		// but keeps the alarm; other values leave both alone.
		if(state != 0){
			if(state == 1){
				if(!isSocketRunning()){
					startSocketPush();
				}
				httpPush.cancelAlarm();
			}else if(state == 2){
				 if(!isSocketRunning()){
					 startSocketPush();
				 }
			}
		}
		
		connectionPolicy.setState(result.getState());
		httpPush.setEnabled(false);
		
        // The alarm is rescheduled only if the controller is still active after setState.
        if (connectionPolicy.isActive()) {
        	long time = result.getInterval() * 1000;
            Logger.verbose("HttpConnectionOpen, reset HttpPushTaskAlarm interval="+time);
            if (time > 0) {
        		// The offset is a whole number of seconds in [-60, 59], in ms. Example: an
        		// interval of 300 s gives 300000, nextInt 30 gives -30000 and a new interval of
        		// 270000; an interval of 30 s with offset -50000 would give -20000, so the old
        		// interval and alarm stay.
        		long offset = (new Random().nextInt(120) - 60) * 1000;
        		if (time + offset > 0){
					time += offset;// [-60s, 60s)
					Logger.verbose("adjust http connection interval="+time+",var="+offset);
					HttpPushTask.setPollIntervalMs(time);
					httpPush.cancelAlarm();
					httpPush.scheduleAlarm();
				}
            }
        }
	}

	public final void sendClickFeedback(ClickFeedBackMessage msg) {
		if (socketPush != null) {
			socketPush.sendClickFeedback(msg);
		}
	}

	public final void sendUploadMessage(UploadMessage msg) {
		if (msg != null && socketPush != null) {
			socketPush.sendUploadMessage(msg.toPacket());
		}
	}

	public final SocketPushManager getSocketPush() {
		return socketPush != null ? socketPush : null;
	}

	public final SinaPushService getService() {
		return pushService;
	}

	public final void sendHeartbeat() {
		if (socketPush != null) {
			socketPush.sendHeartbeat();
		}
	}
	
	
}
