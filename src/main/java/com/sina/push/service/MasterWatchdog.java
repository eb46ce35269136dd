/*
 * Starts a WatchdogTask thread at construction; running is the loop flag that task polls, and
 * stop() clears it and interrupts the thread.
 */
package com.sina.push.service;

final class MasterWatchdog {

	private final long timeoutMs;
	private Thread thread;
	volatile boolean running;
	final SinaPushService service;

	MasterWatchdog(SinaPushService service) {
		this.service = service;
		this.running = true;
		this.timeoutMs = 5000L;
		this.thread = new Thread(new WatchdogTask(this));
		this.thread.start();
	}

	public final void stop() {
		this.running = false;
		this.thread.interrupt();
	}

}
