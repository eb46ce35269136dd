/*
 * Timer task armed when a heartbeat is sent; if it runs before the response cancels its Timer, it
 * closes the connection captured when it was created.
 */
package com.sina.push.task;

import com.sina.push.protocol.SocketConnection;
import com.sina.push.util.Logger;

import java.util.TimerTask;

final class HeartbeatTimeoutTask extends TimerTask {
	final SocketPushManager owner;
	private SocketConnection connection;
	
	public HeartbeatTimeoutTask(SocketPushManager owner, SocketConnection connection) {
		super();
		this.owner = owner;
		this.connection = connection;
	}

	@Override
	public final void run() {
		Logger.debug("HeartBeat No Response, shut down Connection");
		if (connection != null) {
			connection.close();
		}
	}

}
