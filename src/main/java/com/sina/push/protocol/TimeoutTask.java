/*
 * Timer task that closes its SocketConnection when it fires, which ends any read blocked on that
 * socket.
 */
package com.sina.push.protocol;

import com.sina.push.util.Logger;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    final SocketConnection connection;

    TimeoutTask(SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        Logger.verbose("TimerTask run");
        connection.close();
    }
}
