/*
 * Holds the single aid reporting setup: stored settings, log writer, target URL and retry limits,
 * which AidReportTask reads directly through package access. updateAid saves a new aid to settings
 * and tells the caller whether it changed; startReport then runs one report on a new thread.
 */
package com.sina.push.task;

import com.sina.push.service.SinaPushService;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

/**
 * Aid上报任务
 * 
 */
public class AidReporter {
	private static AidReporter instance;
	
	PushPreferences config;
	SinaPushService pushService;
	FileLogger reporter;

	Thread reportThread = null;
	volatile boolean running = false;
	String reportUrl = "https://api.push.example/2/push/update.php";

	final int maxRetries = 3;
	final long retryIntervalMs = 20 * 1000;
	@SuppressWarnings("unused")
	private final long idleTimeoutMs = 1000 * 60 * 10;

	private AidReporter(SinaPushService service) {
		this.pushService = service;
		this.config = service.getSettings();
		this.reporter = service.getStatManager();
	}

	/**
	 * The first call fixes the service; the argument of any later call is ignored.
	 */
	public static synchronized AidReporter getInstance(SinaPushService service) {
		if (instance == null) {
			instance = new AidReporter(service);
		}
		return instance;
	}

	/**
	 * check aid modification
	 * 
	 * @param aid
	 * @return true if the stored aid was changed to the given one
	 */
	public final boolean updateAid(String aid) {
		boolean modified = false;
		// Example: with "a1" stored, an argument of "b2" saves "b2" and returns true; "a1" returns
		// false and writes nothing.
		if (!config.getAid().equals(aid)){
			Logger.debug("check aid: local->" + config.getAid() + ", new->"+  aid);
			config.setAid(aid);
			modified = true;
		} else if (!config.getAid().equals("")) {
			// aid unchanged, nothing to do
		}
		return modified;
	}
	
	/**
	 * 启动Aid上报任务
	 */
	public final void startReport() {
		this.running = true;
		
		this.reportThread = new Thread(new AidReportTask(this));
		this.reportThread.setName("aid report-thread");
		this.reportThread.start();
	}	
}
