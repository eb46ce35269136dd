/*
 * Runs the socket push protocol as a state machine over four TaskState objects (connection, auth,
 * login and data), with currentState starting at the connection state. currentState is moved by
 * setCurrentState, by handleAuthPacket and by failures here. A SocketTaskRunner owns the worker
 * thread; start, check, stop and restart requests go through it, and getStateCode executes
 * whichever state is current. Click feedback, heartbeats and upload messages go out only while the
 * data state is current. Each heartbeat arms a 10-second timeout that closes the socket, and a
 * heartbeat response cancels it and may move heartbeat alarm 2 to the server's interval.
 */
package com.sina.push.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.push.GdidRegister;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.HeartBeatMessage;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.SocketConnection;
import com.sina.push.response.AuthResponse;
import com.sina.push.response.HeartbeatResponse;
import com.sina.push.service.PushAlarmManager;
import com.sina.push.service.SinaPushService;
import com.sina.push.task.state.AuthState;
import com.sina.push.task.state.ConnectionState;
import com.sina.push.task.state.DataState;
import com.sina.push.task.state.LoginState;
import com.sina.push.task.state.TaskState;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

/**
 * Socket推送核心类 1. 判断线程的运行状态 2. 运行状态切换 3. 连接/认证/心跳等协议指令
 * 
 */
public class SocketPushManager {
	SinaPushService pushService;
	PushManager pushManager;
	PushPreferences config;
	FileLogger reporter;
	private PushAlarmManager alarmScheduler;

	private SocketTaskRunner taskRunner;
	
	TaskState initState;
	TaskState authState;
	TaskState readyState;
	TaskState dataState;
	TaskState currentState;
	
	private SocketConnection socketConnection = null;
	/**
	 * Set to the elapsed realtime at construction, so it counts from creation until something
	 * calls setLastPushTime.
	 */
	private long lastPushTime = SystemClock.elapsedRealtime();
	private String serverHost;
	private int serverPort;
	
	private Timer heartbeatTimer;
	private HeartBeatMessage heartbeatMessage;
	private long heartbeatSentTime;
	/**
	 * Five minutes until a heartbeat response gives another value; each response is compared with
	 * it to decide whether alarm 2 is rescheduled.
	 */
	private long heartbeatIntervalMs = 1000 * 60 * 5;
	/**
	 * Click feedback messages keyed by message id; a later message with the same id does not
	 * replace the first, and the getter hands out this live map.
	 */
	private HashMap<String, ClickFeedBackMessage> pendingMessages = new HashMap<String, ClickFeedBackMessage>();
	private String sessionHost;
	private int sessionPort;

	public SocketPushManager(PushManager scheduler) {
		this.pushService = scheduler.getService();
		this.pushManager = scheduler;
		this.config = pushService.getSettings();
		this.reporter = pushService.getStatManager();
		this.alarmScheduler = pushService.getAlarmScheduler();
		
		this.initState = new ConnectionState(this);
		this.authState = new AuthState(this);
		this.readyState = new LoginState(this);
		this.dataState = new DataState(this);
		this.currentState = this.initState;
		// The same object is passed twice, so the runner's owner and manager fields both point
		// here.
		this.taskRunner = new SocketTaskRunner(this, this);
	}
	
	public final int getStateCode(){
		return currentState.execute();
	}
	
	public final void setCurrentState(TaskState currentState){
		this.currentState = currentState;
	}

	/*
	 * close the socket connection, go back to the init state and cancel the heartbeat alarm
	 */
	public final void resetState() {
		// Closes any socket, returns to the connection state and cancels alarm 2, the same id
		// handleHeartbeatResponse schedules.
		if (socketConnection != null) {
			socketConnection.close();
		}
		this.currentState = this.initState;
		if (this.pushService.getAlarmScheduler() != null) {
			this.alarmScheduler.cancel(2);
		}
	}

	public final void startTaskRunner() {
		if (taskRunner != null) {
			// The retry count is reset even when the runner is already running, so its next delay
			// drops back to the first tier of nextRetryDelay.
			taskRunner.resetRetryCount();
			if (!taskRunner.isRunning()) {
				Logger.debug("PushTaskRunner isnot running: start");
				taskRunner.start();
			}
		}
	}

	public final void checkTaskRunner(boolean resetRetryCount) {
		if (taskRunner != null) {
			if (resetRetryCount) {
				taskRunner.resetRetryCount();
			}

			// A running runner is interrupted only when its paused flag is set; otherwise it is
			// left alone.
			if (taskRunner.isRunning()) {
				Logger.debug("Check PushTaskRunner. status: running. action: interrupt");
				if (this.taskRunner != null && taskRunner.isPaused()) {
					taskRunner.interruptThread();
				}
			} else {
			    Logger.debug("Check PushTaskRunner. status: not running. action: start");
			    taskRunner.start();
			}
		}
	}

	public final void stopTaskRunner() {
		if (taskRunner != null && taskRunner.isRunning()) {
			taskRunner.stop();
		}
	}

	public final void restartTaskRunner() {
		if (taskRunner != null) {
			if (taskRunner.isRunning()) {
				Logger.debug("restartSocketPush. status: running. action: restart");
				taskRunner.restart();
			} else {
				Logger.debug("restartSocketPush. status: not running. action: start");
				taskRunner.start();
			}
		}
	}

	/**
	 * get socket push thread running status
	 *
	 * @return true or false
	 */
	public final boolean isTaskRunning() {
		return this.taskRunner != null ? this.taskRunner.isRunning() : false;
	}

	/**
	 * get HeartBeat mode
	 *
	 * @return 1 if running in the data state, 2 if running in another state, 0 otherwise
	 */
	public final int getPushMode() {
		// Any pending retry gives 0, even while running. Example: running in DataState with
		// retryCount 0 gives 1, running in AuthState gives 2, and retryCount 3 gives 0.
		if (taskRunner != null && taskRunner.isRunning() && taskRunner.retryCount == 0) {
			return (currentState instanceof DataState) ? 1 : 2;
		}
		return 0;
	}

	/**
	 * receive Auth Response, update state to ReadyState
	 * 
	 * @param packet
	 *        received AuthResponse
	 */
	public final int handleAuthPacket(AuthResponse packet) {
		int retCode = 0;
		switch (packet.getCode()) {
		case 0:
		    // Code 0 registers the gdid again when none is stored or when the packet's aid differs
		    // from the stored one, saving the new aid before the register starts. It then stores
		    // the packet's host and port and moves to the login state.
		    boolean gdidRegister = false;
		    
		    String aid = packet.getAid();
		    if (TextUtils.isEmpty(config.getGdid())) {
		    	gdidRegister = true;
		    	Logger.debug("Gdid is empty, need Register");
			} else if (!config.getAid().equals(aid)) {
				gdidRegister = true;
				Logger.debug("aid is update, need Register");
			}
		    if (gdidRegister) {
		    	config.setAid(packet.getAid());
		    	new GdidRegister(pushService, packet.getAid(), config.getChannelId()).start();
		    }
			
			serverHost = packet.getHost();
			serverPort = packet.getPort();
			currentState = readyState;
			break;
		default:
			reporter.writeLog(String.valueOf(10), "deal AuthPacket",
							String.valueOf(packet.getCode()), 
							packet.toString());
			currentState = initState;
			// Any other code goes back to the connection state and returns 17 for code 17 and 33
			// for everything else; code 5, for example, gives 33.
			retCode = (packet.getCode() == 17) ? 17 : 33;
		}
		return retCode;
	}

	public final void sendClickFeedback(ClickFeedBackMessage msg) {
		try {
			if (currentState.equals(dataState)) {
				Logger.verbose("PushTask.DataState.sendClickFeedBack");
				// The message is sent even when its id is already pending; only the first copy is
				// kept in the map.
				if (!pendingMessages.containsKey(msg.getMsgid())) {
					pendingMessages.put(msg.getMsgid(), msg);
				}
				
				socketConnection.sendMessage(msg.toPacket());
				Logger.debug("socket->send: " + msg);
			}
		} catch (IOException e) {
			reporter.logNetworkError(e, "sendClickFeedBack");
		}
	}

	public final void sendHeartbeat() {
		try {
			if (currentState.equals(dataState)) {
				Logger.verbose("PushTask.DataState.sendHeartBeat");
				// The imei setting must parse as an int; if it does not, the NumberFormatException
				// branch closes the socket and returns to the connection state.
				heartbeatMessage = new HeartBeatMessage(config.getAid(), Integer.parseInt(config.getImei()));
				// The timeout is armed before the write; if the write throws, the catch resets the
				// state but leaves that timer armed, and it later closes the same connection
				// again.
				heartbeatTimer = startHeartbeatTimer();
				socketConnection.sendMessage(heartbeatMessage.toPacket());
				Logger.debug("socket->send: "+ heartbeatMessage);
			}
		} catch (IOException e) {
			reporter.logNetworkError(e, "sendHeartbeat");
			socketConnection.close();
			currentState = initState;
		} catch (NumberFormatException e) {
			reporter.writeLog(String.valueOf(14), SocketPushManager.class.getName(),
							"sendHeartBeat", e.getMessage());
			socketConnection.close();
			currentState = initState;
		}
	}

	public final void handleHeartbeatResponse(HeartbeatResponse packet) {
		// Cancelling first keeps the 10-second timeout from closing a connection that answered.
		cancelHeartbeatTimer();

		reporter.writeLog(String.valueOf(17),
				config.getAid(),
				config.getImei(),
				String.valueOf(heartbeatMessage != null?heartbeatMessage.packetLength():18), 
				String.valueOf(packet.getStatus()));

		// heart beat success reset HB interval time and alarm
		long newInterval = packet.getInterval() * 1000;
		// Example: the server sends 240, so newInterval is 240000; it differs from the default
		// 300000, so alarm 2 is cancelled and set for now plus 240000 with that interval. An
		// unchanged value leaves the alarm alone.
		if (heartbeatIntervalMs != newInterval) {
			Logger.debug("previous=" + heartbeatIntervalMs + ",server set HB inteval= " + newInterval);
			heartbeatIntervalMs = newInterval;
			alarmScheduler.cancel(2);

			long now = SystemClock.elapsedRealtime();
			long triggerAtTime = now + heartbeatIntervalMs;
			alarmScheduler.schedule(2, heartbeatIntervalMs, triggerAtTime);
		}
	}

	/**
	 * Each call makes a new Timer, whose background thread runs one HeartbeatTimeoutTask after
	 * 10000 ms against the connection current at this moment; null is returned if creating or
	 * scheduling fails.
	 */
	private Timer startHeartbeatTimer() {
		Logger.verbose("HeartBeat gettimeOutTimer");
		Timer timer = null;
		try {
			timer = new Timer();
			timer.schedule(new HeartbeatTimeoutTask(this, socketConnection),
							10000L);
		} catch (Exception e) {
			Logger.error(e.getMessage());
			reporter.writeLog(String.valueOf(14), SocketPushManager.class.getName(),
							"getHBTimeOutTimer", e.getMessage());
			timer = null;
		}

		return timer;
	}

	/**
	 * Sends a business upload message to MPS; only sent in the data state.
	 */
	public final void sendUploadMessage(BinaryMessage binMsg) {
		// Outside the data state the message is dropped with only a warning, and a null message is
		// ignored.
		if (!currentState.equals(dataState)) {
			Logger.warn("MPS not ready! cannot send messages!");
			return;
		}
		try {
			if (binMsg != null) {
				socketConnection.sendMessage(binMsg);
				Logger.info("SocketPushTask.DataState.sendUploadMessage");
				reporter.writeLog(String.valueOf(16), "UploadMessage", String.valueOf(binMsg.getEncodedValue()), "0");
			}
		} catch (IOException e) {
			Logger.error("sendBusinessUploadMessage failed:" + e.getMessage());
		}
	}

	public final void cancelHeartbeatTimer() {
		// Timer.cancel discards the pending timeout; the field is not cleared, and a second cancel
		// on the same Timer has no effect.
		if (heartbeatTimer != null) {
			Logger.debug("HeartBeat cancel Timer");
			heartbeatTimer.cancel();
		}
	}

	public final String getSessionHost() {
		return sessionHost;
	}

	public final void setSessionHost(String sessionHost) {
		this.sessionHost = sessionHost;
	}

	public final int getSessionPort() {
		return sessionPort;
	}

	public final void setSessionPort(int sessionPort) {
		this.sessionPort = sessionPort;
	}

	public final String getServerHost() {
		return serverHost;
	}

	public final void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public final int getServerPort() {
		return serverPort;
	}

	public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public final FileLogger getReporter() {
		return reporter;
	}
	
	public final HashMap<String, ClickFeedBackMessage> getPendingMessages() {
		return pendingMessages;
	}
	
	public final TaskState getInitState() {
		return initState;
	}
	
	public final TaskState getAuthState() {
		return authState;
	}
	
	public final TaskState getReadyState() {
		return readyState;
	}
	
	public final  TaskState getDataState() {
		return dataState;
	}

	public final PushPreferences getConfig() {
		return config;
	}

	public final SinaPushService getPushService() {
		return pushService;
	}

	public final long getLastPushTime() {
		return lastPushTime;
	}

	public final void setLastPushTime(long lastPushTime) {
		this.lastPushTime = lastPushTime;
	}

	public final long getHeartbeatIntervalMs() {
		return heartbeatIntervalMs;
	}

	public final PushManager getPushManager() {
		return pushManager;
	}

	public final long getHeartbeatSentTime() {
		return heartbeatSentTime;
	}

	public final void setHeartbeatSentTime(long heartbeatSentTime) {
		this.heartbeatSentTime = heartbeatSentTime;
	}

	public final SocketConnection getSocketConnection() {
		return socketConnection;
	}

	public final void setSocketConnection(SocketConnection socketConnection) {
		this.socketConnection = socketConnection;
	}
}
