/*
 * Opens a connection to one of a fixed list of gateway hosts, sends a connect request and routes
 * the manager by the reply. A ConnectResponse picks the next state, while an AuthResponse is
 * handled directly and its round-trip statistics are logged. Return codes are 48 when no host
 * connects or the exchange fails, 33 for a nonzero connect status, 49 for an unexpected reply type
 * and 0 on success.
 */
package com.sina.push.task.state;

import com.sina.push.exception.PushException;
import com.sina.push.message.ConnectMessage;
import com.sina.push.net.NetworkState;
import com.sina.push.model.EventRecord;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.protocol.BinaryMessage;
import com.sina.push.protocol.SocketConnection;
import com.sina.push.response.AuthResponse;
import com.sina.push.response.BaseResponse;
import com.sina.push.response.ConnectResponse;
import com.sina.push.task.SocketPushManager;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.IOException;

public class ConnectionState implements TaskState {

	private SocketPushManager context;

	private PushPreferences config;

	private FileLogger reporter;

	private EventRecord statistics;

	/**
	 * Overwritten with hosts.length in the constructor, so adding a host needs no change here.
	 */
	private int hostCount = 3;

	private String currentHost = "gw5.push.example";

	/**
	 * The first two entries are equal, so that host gets two attempts before the third is tried.
	 */
	private String[] hosts = { "gw5.push.example",
			"gw5.push.example", "gw6.push.example" };

	public ConnectionState(SocketPushManager pushDaemon) {
		this.context = pushDaemon;
		this.config = pushDaemon.getConfig();
		this.reporter = pushDaemon.getReporter();

		hostCount = hosts.length;
		this.statistics = new EventRecord();
	}

	@Override
	public final int execute() {

		Logger.info("PushTask.ConnectionState");

		// Event name 3 becomes the first field of the statistics log line written on the
		// AuthResponse path.
		statistics.setName("3");

		long svrTime = System.nanoTime();

		SocketConnection conn = null;

		// try each gateway host in turn until one connects
		int index = 0;
		while (index < hostCount) {
			try {
				currentHost = hosts[index];
				// Every host is dialled on the same fixed port. The finally block advances index
				// even on the successful break, which has no effect because the loop has already
				// ended.
				conn = new SocketConnection(currentHost,
						4828,
						context.getPushService());
				break;
			} catch (IOException e) {
				Logger.error(
						"Conn IOException:" + e.getMessage());
				conn = null;
				reporter.logNetworkError(e, "ConnectionState");
			} finally {
				index = index + 1;
			}
		}
		if (conn == null) {
			return 48;
		} else {
			try {
				ConnectMessage connMessage = new ConnectMessage(config.getAid(),
						config.getGwid(), config.getDeviceName(),
						Integer.parseInt(config.getImei()),
						config.getGsid(), config.getUid(), "");

				BinaryMessage request = connMessage.toPacket();

				// The encoded values of the request and the raw reply are kept for the statistics
				// line before any parsing happens.
				statistics.setUp(request.getEncodedValue());

				BinaryMessage connectReply = conn.sendAndReceive(request);
				Logger.debug(
						"socket->send: " + connMessage);

				conn.close();
				statistics.setDown(connectReply.getEncodedValue());

				BaseResponse response = BinMessageParser
						.parse(connectReply);
				Logger.debug(
						"socket->recv: " + response);

				if (response instanceof ConnectResponse) {
					ConnectResponse ret = (ConnectResponse) response;
					if (ret.getStatus() == 0) {
						// Type 1 redirects to AuthState with a session host and port. Type 0 gives
						// the data server used by LoginState. Any other type still returns 0 with
						// the session host and port unchanged.
						int connectType = ret.getType();
						if (1 == connectType) {
							context.setSessionHost(ret.getHost());
							context.setSessionPort(ret.getPort());
							context.setCurrentState(context
									.getAuthState());
						} else if (connectType == 0) {
							context.setServerHost(ret.getHost());
							context.setServerPort(ret.getPort());
							context.setCurrentState(context
									.getReadyState());
						}
						return 0;
					} else {
						// 33 is one of the codes on which PushTaskRunner stops its loop.
						context.setCurrentState(context.getInitState());
						return 33;
					}
				} else if (response instanceof AuthResponse) {
					int stateCode = context
							.handleAuthPacket((AuthResponse) response);

					// Elapsed nanoseconds become milliseconds: 250,000,000 ns divided by 1,000,000
					// gives 250 ms.
					statistics.setDuration((System.nanoTime() - svrTime)
							/ 1000000);

					reporter.writeLog(statistics.getName(),
							config.getAid(), NetworkState.networkType
									.toString(),
							String.valueOf(statistics.getDuration()),
							String.valueOf(statistics.getUp()),
							String.valueOf(statistics.getDown()));

					return stateCode;
				} else {
					// Any other reply type resets to init and falls through to return 49 after the
					// finally block closes the connection.
					context.setCurrentState(context.getInitState());
				}
			} catch (PushException ex) {
				Logger.error("CoonnetionState: msg purse Error");
				reporter.writeLog(String.valueOf(14),
						ConnectionState.class.getName(), "request", ex
								.getMessage());
				context.setCurrentState(context.getInitState());
				return 48;
			} catch (IOException ex) {
				reporter.logNetworkError(ex, "ConnectionState");
				Logger.error("Conn IOExcption : " + ex.getMessage());
				// Unlike a parse error, an I/O failure after connecting leaves the session host
				// and port unchanged.
				return 48;
			} finally {
				if (conn != null) {
					conn.close();
				}
			}

			return 49;
		}

	}

}
