/*
 * A thread that polls the manager's state code while the owner is running and acts on it. Code 0
 * clears the retry count. Code 48 reports the count, sleeps for the owner's next delay and then
 * counts one more retry. Codes 33, 34, 49, 64 and 17 end the thread; 17 first clears the stored
 * gdid and starts a new registration. Any exception is logged under code 14, and clearState runs
 * on every exit.
 */
package com.sina.push.task;

import com.sina.push.GdidRegister;
import com.sina.push.util.Logger;

final class PushTaskRunner extends Thread {

	final SocketTaskRunner owner;

	private String threadName;

	public PushTaskRunner(SocketTaskRunner socketTaskRunner, String name) {
		super();
		this.owner = socketTaskRunner;
		this.threadName = name;
	}

	@Override
	public final void run() {
		try {
			while (owner.running) {
				if (owner.manager == null)
					continue;

				int state = owner.manager.getStateCode();
				switch (state) {
				case 0:
					owner.retryCount = 0;
					break;
				case 48: // wait before the next attempt
					Logger.debug(
							"attempts ===" + owner.retryCount);
					try {
						if (owner.owner.pushManager != null) {
							owner.owner.pushManager
									.handleSocketState(owner.retryCount);
						}
						owner.paused = true;
						// An interrupt cuts the wait short; the finally block still unpauses and
						// increments the retry count.
						Thread.sleep(owner.nextRetryDelay());
					} catch (InterruptedException e) {
						Logger.debug(
								"SocketPushTaskThread Wake up ");
					} finally {
						owner.paused = false;
						owner.retryCount++;
					}
					break;
				case 33:
				case 34:
				case 49:
				case 64:
					Logger.warn(
							"PushTaskRunner.stop result:" + state);
					return;
				case 17: // token lost, register again

					owner.owner.config.setGdid("");

					new GdidRegister(owner.owner.pushService,
							owner.owner.config.getAid(),
							owner.owner.config.getChannelId()).start();

					return;
				}
			}
		} catch (Exception ex) {
			Logger.error(
					"PushTaskRunner ex: " + Logger.stackTraceToString(ex));
			owner.owner.reporter.writeLog(String.valueOf(14),
					SocketPushManager.class.getName(), "startPush",
					ex.getMessage());
		} finally {
			owner.clearState();
		}
	}
}
