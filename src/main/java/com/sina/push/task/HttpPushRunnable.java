package com.sina.push.task;

import android.os.Looper;

import com.sina.push.util.Logger;

final class HttpPushRunnable implements Runnable {
	final HttpPushTask task;
	private final int pushType;

	HttpPushRunnable(HttpPushTask task, int pushType) {
		this.task = task;
		this.pushType = pushType;
	}

	@Override
	public final void run() {
		Looper.prepare();
		try {
			this.task.sendRequest(pushType);
		} catch (Exception e) {
			Logger.error("HttPPushTaskRunner ex: " + Logger.stackTraceToString(e));
			this.task.reporter.writeLog(String.valueOf(14), HttpPushTask.class.getName(), "startHttpPush", e.getMessage());
		} finally {
			this.task.running = false;
			this.task.taskThread = null;
		}
		// nothing is posted to this thread's looper: quit it so the loop returns and the thread ends
		Looper.myLooper().quit();
		Looper.loop();
	}
}
