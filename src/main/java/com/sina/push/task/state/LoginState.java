/*
 * Opens the data-server connection chosen by ConnectionState, stores it on the manager and sends
 * one login request. On result 0 it moves the manager to DataState and logs timing and size
 * statistics under event name 5. The socket is not closed here because DataState reads from the
 * stored connection. It returns 0 on success, 33 when the login is refused, 49 for an unresolvable
 * host and 48 for parse or other I/O failures, and each failure resets the manager to init.
 */
package com.sina.push.task.state;

import com.sina.push.exception.PushException;
import com.sina.push.message.LoginMessage;
import com.sina.push.model.EventRecord;
import com.sina.push.net.NetworkState;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.SocketConnection;
import com.sina.push.response.BaseResponse;
import com.sina.push.response.LoginResponse;
import com.sina.push.task.SocketPushManager;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.IOException;
import java.net.UnknownHostException;

public class LoginState implements TaskState {

	private SocketPushManager context;

	private PushPreferences config;

	private EventRecord statistics;

	public LoginState(SocketPushManager pushDaemon) {
		this.context = pushDaemon;
		this.config = this.context.getConfig();
		this.statistics = new EventRecord();
	}

	@Override
	public final int execute() {
		Logger.info("PushTask.LoginState");
		statistics.setName(String.valueOf(5));

		long svrTime = System.nanoTime();
		// Stays 0 on success, which is the code on which PushTaskRunner resets its retry count.
		int state = 0;

		try {
			context.setSocketConnection(new SocketConnection(context
					.getServerHost(), context.getServerPort(), context
					.getPushService()));
			LoginMessage loginRequest = new LoginMessage(config.getGwid(),
					Integer.parseInt(config.getImei()), config.getAid());
			Logger.debug(
					"socket->send: " + loginRequest);
			BinaryMessage request = loginRequest.toPacket();
			statistics.setUp(request.getEncodedValue());
			BinaryMessage loginReply = context.getSocketConnection()
					.sendAndReceive(request);
			statistics.setDown(loginReply.getEncodedValue());
			BaseResponse packet = BinMessageParser
					.parse(loginReply);
			Logger.debug(
					"socket->recv: " + packet);
			// The cast assumes a LoginResponse; any other parsed type throws ClassCastException
			// out of execute.
			if (((LoginResponse) packet).getResult() == 0) {
				context.setCurrentState(context.getDataState());
				// Duration is in milliseconds: 40,000,000 ns elapsed gives 40.
				statistics.setDuration((System.nanoTime() - svrTime) / 1000000);
				context
						.getReporter()
						.writeLog(statistics.getName(), config.getAid(),
								NetworkState.networkType.toString(),
								String.valueOf(statistics.getDuration()),
								String.valueOf(statistics.getUp()),
								String.valueOf(statistics.getDown()));
			} else {
				context.setCurrentState(context.getInitState());
				state = 33;
			}
		} catch (UnknownHostException ex) {
			context.getReporter().logNetworkError(ex, "LoginState");
			context.setCurrentState(context.getInitState());
			state = 49;
		} catch (PushException ex) {
			Logger.error("LoginState: msg purse Error");
			context.getReporter().writeLog(String.valueOf(14),
					LoginState.class.getName(), "request", ex.getMessage());
			context.setCurrentState(context.getInitState());
			state = 48;
		} catch (IOException ex) {
			context.getReporter().logNetworkError(ex, "LoginState");
			context.setCurrentState(context.getInitState());
			state = 48;
		}
		return state;
	}

}
