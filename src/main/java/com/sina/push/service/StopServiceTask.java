/*
 * Runnable that stops the push service when run.
 */
package com.sina.push.service;

final class StopServiceTask implements Runnable {
	
	final SinaPushService service;

	StopServiceTask(SinaPushService service) {
		this.service = service;
	}

	public final void run() {
		service.stopSelf();
	}

}
