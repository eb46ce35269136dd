/*
 * Sends one authentication request over a short-lived connection to the session host and port that
 * ConnectionState stored. It parses the reply as an AuthResponse, hands it to the manager and
 * returns whatever code handleAuthPacket chooses. A parse or I/O failure sends the manager back to
 * its init state and returns 48.
 */
package com.sina.push.task.state;

import com.sina.push.exception.PushException;
import com.sina.push.message.AuthMessage;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.SocketConnection;
import com.sina.push.response.AuthResponse;
import com.sina.push.task.SocketPushManager;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.IOException;

public class AuthState implements TaskState {

	private SocketPushManager context;

	private PushPreferences config;
	private FileLogger reporter;

	public AuthState(SocketPushManager pushDaemon) {
		this.context = pushDaemon;
		this.config = pushDaemon.getConfig();
		this.reporter = pushDaemon.getReporter();
	}

	@Override
	public final int execute() {
		Logger.info("PushTask.AuthState");
		SocketConnection conn = null;
		try {
			conn = new SocketConnection(context.getSessionHost(),
					context.getSessionPort(), context.getPushService());
			AuthMessage authRequest = new AuthMessage(config.getAid(),
					config.getGdid(), config.getDeviceName(), "",
					Integer.parseInt(config.getImei()), "");
			BinaryMessage authPacket = conn.sendAndReceive(authRequest
					.toPacket());
			Logger.debug("socket->send: " + authRequest);
			conn.close();
			// The cast assumes the reply parses to an AuthResponse; any other type throws
			// ClassCastException out of execute.
			AuthResponse packet = (AuthResponse) BinMessageParser
					.parse(authPacket);
			Logger.debug("socket->recv: " + packet);
			return context.handleAuthPacket(packet);
		} catch (PushException ex) {
			Logger.error("AuthState: msg purse Error");
			reporter.writeLog(String.valueOf(14),
					AuthState.class.getName(), "request", ex.getMessage());
			context.setCurrentState(context.getInitState());
		} catch (IOException ex) {
			reporter.logNetworkError(ex, "AuthState");
			context.setCurrentState(context.getInitState());
		} finally {
			if (conn != null)
				conn.close();
		}
		return 48;
	}
}
