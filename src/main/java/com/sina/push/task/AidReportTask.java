/*
 * Reports the device's aid to a server on its own thread, using the URL, retry limit, retry pause,
 * settings and log writer held by the owning AidReporter. Each attempt posts the same form
 * parameters and stops on result code "0". After maxRetries failed attempts, control falls to the
 * outer catch, which sends command 106 to the service's command router. The finally block always
 * clears the owner's running flag and thread reference, so a later startReport sees no report in
 * progress.
 */
package com.sina.push.task;

import android.os.Bundle;
import android.os.Looper;

import com.sina.push.exception.PushException;
import com.sina.push.exception.PushServerException;
import com.sina.push.model.Command;
import com.sina.push.net.PushHttpClient;
import com.sina.push.parser.ResponseParser;
import com.sina.push.response.CommonResponse;
import com.sina.push.util.Logger;

import java.io.IOException;

final class AidReportTask implements Runnable {
	final AidReporter owner;
	
	AidReportTask(AidReporter owner){
		this.owner = owner;
	}

	@Override
	public final void run() {
		Looper.prepare();
		try {
			Bundle params = new Bundle();
			params.putString("app_id", owner.config.getImei());
			params.putString("device_key", owner.config.getAid());
			params.putString("ua",  owner.config.getDeviceName());
			params.putString("gdid", owner.config.getGdid());
			params.putString("of", "json");
			
			int retryCount = 0;
			// With maxRetries 3 there are at most three posts and two 20-second pauses: failures
			// on attempts one and two raise retryCount to 1 and 2 and sleep, and the third raises
			// it to 3 and throws to the outer catch.
			while (retryCount < owner.maxRetries) {
				Logger.debug("report aid mRetryTimes :" + retryCount);
				try {
					String response = PushHttpClient.post(owner.reportUrl, params);
					Logger.verbose("report aid result:" + response);
					ResponseParser.checkError(response);
					CommonResponse result = ResponseParser
							.parseLoginResult(response);
					Logger.debug( "Aid Update: "+ result.toString());
					if (result instanceof CommonResponse) {
						String ret = result.getResultCode();
						if (ret.equals("0")) {
							Logger.debug("report aid success!");
							owner.reporter.writeLog(String.valueOf(2), owner.config.getAid());
							// Leaving by break skips the sleep, so a success ends the task at
							// once.
							break;
						} else {
							Logger.warn("report aid fail! Result = " + result.getResultCode());
							owner.reporter.writeLog(String.valueOf(10),"Aid Report" ,"" + ret, result.toString());
							retryCount++;
							if (retryCount >= owner.maxRetries) {
								// A bare Exception is thrown only to reach the outer catch and its
								// command.
								throw new Exception();
							}
						}
					}
				} catch (IOException e) {
					retryCount++;
					if (retryCount >= owner.maxRetries) {
						throw e;
					} else {
						Logger.error("report aid err", e);
						owner.reporter.logNetworkError(e, owner.reportUrl);
					}
	
				} catch (PushException e) {
					retryCount++;
					if (retryCount >= owner.maxRetries) {
						throw e;
					} else {
						Logger.error("report aid err", e);
						owner.reporter.writeLog(String.valueOf(14), AidReporter.class.getName(), "reportAid", e.getMessage());
					}
	
				} catch (PushServerException e) {
					retryCount++;
					if (retryCount >= owner.maxRetries) {
						throw e;
					} else {
						Logger.error("report aid err", e);
						owner.reporter.writeLog(String.valueOf(14), AidReporter.class.getName(), "reportAid", e.getMessage());
					}
				} 
				Thread.sleep(owner.retryIntervalMs);
			}
		} catch (Exception e) {
			Logger.warn("Report aid failed! ReStart Push!");
	
			// Reached after the last attempt fails or on any other exception, such as an
			// interrupted sleep; the command is routed only when both the service and its router
			// are present.
			Command cmd = new Command();
			cmd.clearChannelCode();
			cmd.setCmdCode(106);
			if (owner.pushService != null) {
				if (owner.pushService.getCommandRouter() != null) {
					owner.pushService.getCommandRouter().onChannelOperation(cmd);
				}
			}
		} finally {
			owner.running = false;
			owner.reportThread = null;
		}
		// nothing is posted to this thread's looper: quit it so the loop returns and the thread ends
		Looper.myLooper().quit();
		Looper.loop();
	}

}
