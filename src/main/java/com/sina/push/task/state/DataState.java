/*
 * Runs the long-lived read loop on the socket that LoginState stored on the manager. It logs
 * entry, cancels the HTTP alarm and schedules the heartbeat alarm under id 2, then dispatches each
 * parsed frame by type until a disconnect frame or an exception ends it. Heartbeats and pushes
 * refresh the last-push time, and acknowledged pushes and code 1 control packets get a reply on
 * the same socket. Click results settle the pending-message map, and control codes above 100 are
 * broadcast to the app. However it exits, the finally block tears down the alarm, the timer and
 * the socket.
 */
package com.sina.push.task.state;

import android.content.Intent;
import android.os.SystemClock;

import com.sina.push.exception.PushException;
import com.sina.push.message.ActionFeedbackMessage;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.PushFeedBackMessage;
import com.sina.push.model.ControlInfo;
import com.sina.push.net.NetworkState;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.response.ActionPacket;
import com.sina.push.response.BaseResponse;
import com.sina.push.response.ClickResponse;
import com.sina.push.response.DisconnectResponse;
import com.sina.push.response.HeartbeatResponse;
import com.sina.push.response.PushItem;
import com.sina.push.service.PushAlarmManager;
import com.sina.push.service.ipc.ControlInfoMessage;
import com.sina.push.task.PushManager;
import com.sina.push.task.SocketPushManager;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.IOException;

/**
 * Keeps the socket opened by LoginState. The read loop ends on a disconnect frame or through an
 * exception; cleanup is in the finally.
 */
public class DataState implements TaskState {

	private SocketPushManager context;

	private PushManager controller;

	private PushPreferences config;

	private FileLogger reporter;

	private PushAlarmManager alarmScheduler;

	public DataState(SocketPushManager pushDaemon) {
		context = pushDaemon;
		controller = pushDaemon.getPushManager();
		config = pushDaemon.getConfig();
		reporter = pushDaemon.getReporter();
		alarmScheduler = pushDaemon.getPushService().getAlarmScheduler();
	}

	@Override
	public final int execute() {
		Logger.info("PushTask.DataState");

		reporter.writeLog(String.valueOf(6),
				NetworkState.networkType.toString());
		controller.cancelHttpAlarm();

		try {
			// The first alarm fires one interval after now, measured on the elapsed-realtime
			// clock, which keeps counting through device sleep.
			long triggerAt = SystemClock.elapsedRealtime();
			long interval = context.getHeartbeatIntervalMs();
			context.setLastPushTime(triggerAt);
			// schedule the heartbeat alarm
			alarmScheduler.schedule(
					2,
					context.getHeartbeatIntervalMs(), triggerAt + interval);

			// The finally block uses this nanoTime mark to measure how long the socket stayed
			// online.
			context.setHeartbeatSentTime(System.nanoTime());

			while (true) {
				BinaryMessage push = context.getSocketConnection()
						.receiveMessage();
				BaseResponse response = BinMessageParser.parse(push);
				Logger.debug(
						"socket->recv: " + response);
				if (response instanceof HeartbeatResponse) {
					context.setLastPushTime(SystemClock.elapsedRealtime());
					if (context != null) {
						context.handleHeartbeatResponse(
								(HeartbeatResponse) response);
					}
				} else if (response instanceof PushItem) {
					PushItem pushItem = (PushItem) response;
					context.getPushService().handlePushMessage(pushItem);
					// Only ackType 1 gets a feedback frame; a failed send rethrows the IOException
					// to the outer handler, which ends the session.
					if (1 == pushItem.getAckType()) {
						PushFeedBackMessage feedback = new PushFeedBackMessage(
								String.valueOf(pushItem.getMsgId()),
								config.getAid());
						try {
							BinaryMessage packet = feedback.toPacket();
							context.getSocketConnection().sendMessage(
									packet);
							Logger.debug(
									"socket->send: " + feedback);
							if (null != response) {
								reporter.writeLog(String.valueOf(7),
										pushItem.getMsgId(), config.getAid(),
										String.valueOf(packet
												.getEncodedValue()),
										String.valueOf(response.getLength()));
							}
						} catch (IOException e) {
							throw e;
						}
					}
					context.setLastPushTime(SystemClock.elapsedRealtime());

				} else if (response instanceof DisconnectResponse) {
					// The session ends here: 0 reconnects at once, 64 stops the runner.
					return handleCommand(response);

				} else if (response instanceof ClickResponse) {
					ClickResponse clickResponse = (ClickResponse) response;
					Logger.debug(
							"ClickFeedBack received result : "
									+ clickResponse.getResult());
					// Result 0 means the click was accepted, so the pending entry is just dropped.
					// Result 1 removes the entry and sends the stored message again through
					// sendClickFeedback. Other results leave the map untouched.
					if (clickResponse.getResult() == 0) {
						if (context.getPendingMessages().containsKey(
								clickResponse.getMsgid())) {
							context.getPendingMessages().remove(
									clickResponse.getMsgid());
							Logger.debug(
									"ClickFeedBack received result = 0 and remove msgid from hashMap. ");
						}
					} else if (clickResponse.getResult() == 1) {
						if (context.getPendingMessages().containsKey(
								clickResponse.getMsgid())) {
							ClickFeedBackMessage message = context
									.getPendingMessages().get(
											clickResponse.getMsgid());
							context.getPendingMessages().remove(
									clickResponse.getMsgid());
							context.sendClickFeedback(message);
						}
					}
				} else if ((response instanceof ActionPacket)) {

					ActionPacket command = (ActionPacket) response;
					// Codes above 100 are not handled here. They are wrapped in a ControlInfo and
					// broadcast on an action name ending in the IMEI, so only a receiver
					// registered for that name gets them.
					if (command.getCode() > 100) {
						Logger.debug("控制指令大于100，透传给客户端处理");
						ControlInfo controlInfo = new ControlInfo();
						controlInfo.setCode(command.getCode());
						controlInfo.setValue(command.getValue());

						ControlInfoMessage controlInfoMessage = new ControlInfoMessage();
						controlInfoMessage.setAppId(config.getImei());
						controlInfoMessage.setControlInfo(controlInfo);

						Intent intent = new Intent();
						intent.putExtra(
								"action",
								10004);
						intent.putExtra("KEY_MSG_COMMAND_INFO",
								controlInfo);
						intent.setAction("com.sina.push.msg.broadcast."
								+ config.getImei());
						context.getPushService().sendBroadcast(intent);

					} else if (command.getCode() == 1) {
						int requestedFlag = command.getValue();
						config.setCommandLoggable(requestedFlag);
						int storedFlag = config.getCommandLoggable();
						Logger.verbose(
								"setCommandLoggableFlag Result = "
										+ storedFlag);
						// The feedback status is 0 when the stored flag reads back equal to the
						// requested one and 1 otherwise; for example, request 1 and stored 1 give
						// 0.
						boolean flag = (requestedFlag == storedFlag);
						ActionFeedbackMessage feedback = new ActionFeedbackMessage(
								command.getCode(),
								requestedFlag, !flag ? 1 : 0);
						try {
							BinaryMessage packet = feedback.toPacket();
							context.getSocketConnection().sendMessage(
									packet);
							Logger.debug(
									"socket->send: " + feedback);

							reporter.writeLog(String
									.valueOf(16),
									"ActionMessage", String.valueOf(packet),
									String.valueOf(command.getLength()));
						} catch (IOException e) {
							throw e;
						}
					}
				}
			}
		} catch (InterruptedException ex) {
			// An interrupt, including one during the sleeps in handleCommand, resets to init and
			// returns 1.
			reporter.writeLog(String.valueOf(14),
					DataState.class.getName(), "request", ex.getMessage());
			context.setCurrentState(context.getInitState());
			return 1;
		} catch (PushException ex) {
			Logger.error("DataState: msg purse Error");
			reporter.writeLog(String.valueOf(14),
					DataState.class.getName(), "request", ex.getMessage());
			context.setCurrentState(context.getInitState());
			return 48;
		} catch (IOException ex) {
			// An I/O failure resets to init and falls through to return 48 after the finally
			// block.
			Logger.error(
					"DataState IOExcption : " + ex.getMessage());

			reporter.logNetworkError(ex, "DataState");
			context.setCurrentState(context.getInitState());
		} finally {
			// This also runs on the disconnect path, after handleCommand has already closed the
			// socket and cancelled alarm 2.
			alarmScheduler.cancel(2);
			context.cancelHeartbeatTimer();
			if (context.getSocketConnection() != null)
				context.getSocketConnection().close();

			long duration = (System.nanoTime() - context.getHeartbeatSentTime()) / 1000000;
			// Only sessions between 1 second and 1 hour (3,600,000 ms) are logged under code 15;
			// 90,000 ms is logged and 500 ms is not.
			if (duration > 1000 && duration < 1000 * 60 * 60) {
				Logger.info(
						"socket offline, duration= "
								+ duration + "ms");
				reporter.writeLog(String.valueOf(15),
						NetworkState.networkType.toString(),
						String.valueOf(duration));
			}
		}
		return 48;
	}

	/**
	 * Sleeps firstDelay seconds, closes the socket, cancels the heartbeat alarm and logs the
	 * command under code 18. It then returns 64 with the init state set when secondDelay is -1;
	 * otherwise it sleeps secondDelay more seconds and returns 0. For firstDelay 5 and secondDelay
	 * 30, the caller is blocked for 35 seconds in all before it gets 0.
	 */
	private int handleCommand(BaseResponse base)
			throws InterruptedException {

		int state = 0;

		DisconnectResponse command = (DisconnectResponse) base;
		int firstDelay = command.getFirstDelay();
		int secondDelay = command.getSecondDelay();
		Thread.sleep(firstDelay * 1000);
		context.getSocketConnection().close();
		alarmScheduler.cancel(2);
		reporter.writeLog(String.valueOf(18),
				String.valueOf(command.getCode()),
				String.valueOf(command.getFirstDelay()),
				String.valueOf(command.getSecondDelay()));

		if (-1 == secondDelay) {
			context.setCurrentState(context.getInitState());
			state = 64;
		} else {
			Thread.sleep(secondDelay * 1000);
			context.setCurrentState(context.getInitState());
		}

		return state;
	}
}
