/*
 * Polling loop run by MasterWatchdog. A slave without a master broadcasts its info for about five
 * seconds after startTime, then promotes itself to Master.
 */
package com.sina.push.service;

import android.os.SystemClock;

import com.sina.push.util.Logger;

final class WatchdogTask implements Runnable {

	final MasterWatchdog watchdog;

	WatchdogTask(MasterWatchdog watchdog) {
		this.watchdog = watchdog;
	}

	public final void run() {
		try {
			while (this.watchdog.running) {
				if (this.watchdog.service.serviceInfo.getRole() == PushRole.Slave
						&& this.watchdog.service.currentInfo == null) {
					// For example, with startTime at 10000 ms, at 15001 ms the difference exceeds
					// 5000 and the service becomes master.
					if (System.currentTimeMillis() - this.watchdog.service.startTime > 5000L) {
						Logger.info("MASTER is self, appid=" + this.watchdog.service.serviceInfo.getAppId());
						this.watchdog.service.serviceInfo.setRole(PushRole.Master);
					} else {
						Logger.debug("Slave search... my-appid=" + this.watchdog.service.serviceInfo.getAppId());
						this.watchdog.service.broadcastMasterInfo();
					}
				}

				if (this.watchdog.service.serviceInfo.getRole() == PushRole.Master
						|| this.watchdog.service.currentInfo != null) {

					// stop() clears running and interrupts this thread, so the sleep below throws
					// at once and the loop ends through the empty catch.
					this.watchdog.stop();

					this.watchdog.service.alarmScheduler.schedule(1, 300000L, SystemClock.elapsedRealtime());
				}

				// Waits from 500 to just under 1500 ms; a random value of 0.3 gives 800 ms.
				Thread.sleep(500 + (long) (1000 * Math.random()));
			}
		} catch (InterruptedException e) {
		}
	}

}
