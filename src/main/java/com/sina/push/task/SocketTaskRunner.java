/*
 * Tracks the socket push worker: running and paused flags, its thread and a retry count. start
 * puts the manager back in its connection state and launches a PushTaskRunner thread.
 * nextRetryDelay picks a random wait that grows with retryCount.
 */
package com.sina.push.task;

import com.sina.push.util.Logger;

import java.util.Random;

final class SocketTaskRunner {
	final SocketPushManager owner;
	volatile boolean running;
	volatile boolean paused;
	Thread thread;
	long retryCount;

	SocketPushManager manager;
	
	public SocketTaskRunner(SocketPushManager socketPushManager,
			SocketPushManager manager) {
		owner = socketPushManager;
		
		this.running = false;
		this.paused = false;
		this.thread = null;

		this.manager = manager;
	}
	
    public final void start() {
		running = true;
		manager.currentState = manager.initState;
		thread = new PushTaskRunner(this, "SocketPushTask-Runner");
		thread.start();
    }
    
    public final void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			if (manager != null) {
				manager.resetState();
			}
		}
    }
    
    /**
     * With a live thread, restart interrupts it and resets the manager but leaves running true and
     * creates no thread; only without a thread does it call start.
     */
    public final void restart() {
		if (thread != null) {
			thread.interrupt();
			if (manager != null) {
				manager.resetState();
			}
		} else {
			start();
		}
    }
	
	public final void interruptThread() {
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	final boolean isRunning() {
		return running;
	}
	
	final boolean isPaused () {
		return paused;
	}
	public final void resetRetryCount() {
		retryCount = 0;
	}

	final void clearState() {
		running = false;
		paused = false;
		thread = null;
		retryCount = 0L;
	}

	// the wait before the next socket retry grows with the retry count
	final long nextRetryDelay() {
		long delay;
		// Tiers: 0 gives [0, 5) s, 1 to 2 gives [10, 20) s, 3 to 6 gives [120, 150) s, and 7 and
		// above gives [600, 660) s; retryCount 4, for example, yields 120000 plus up to 29999 ms.
		if (retryCount == 0L) {
			delay = new Random().nextInt(5000);
		} else if (retryCount <= 2L) {
			delay = new Random().nextInt(10000) + 10000;
		} else if (retryCount <= 6L) {
			delay = 120000 + new Random().nextInt(30000);
		} else {
			delay = 600000 + new Random().nextInt(60000);
		}
		Logger.debug("socket will retry after " + delay + "ms");
		return delay;
	}
}
