/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it writes a log file, lets
 * registered listeners end the app, then passes the exception to the handler that was installed
 * before. getInstance must run once for any of this to happen, setLogDirectory must be called
 * before a crash for a log to be written, and listeners are called in the order they were added.
 */
package com.sina.mail.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用异常退出处理：未捕获的异常写入日志目录，然后通知监听者结束应用
 * 
 */
public final class AppLifecycleManager implements Thread.UncaughtExceptionHandler {
	private static AppLifecycleManager instance;
	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final List<Refreshable> listeners = new ArrayList<Refreshable>();
	private String logDirectory;

	private AppLifecycleManager(Context context) {
		this.context = context;
		// The previous handler is saved before being replaced, so uncaughtException can still hand
		// the crash on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * The first call installs the manager as the handler of uncaught exceptions.
	 */
	public static synchronized AppLifecycleManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity alive.
			instance = new AppLifecycleManager(context.getApplicationContext());
		}
		return instance;
	}

	public void addListener(Refreshable listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLogDirectory(String logDirectory) {
		this.logDirectory = logDirectory;
	}

	/**
	 * Writes the stack trace to crash-<time>.log in the log directory, lets each listener end the
	 * app, then hands the exception on to the handler that was there before.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		writeLog(thread, ex);
		// Iterating over a copy keeps a listener that calls addListener during refresh from
		// breaking the loop.
		for (Refreshable listener : new ArrayList<Refreshable>(listeners)) {
			try {
				listener.refresh();
			} catch (Exception e) {
				Logger.error(getClass(), e.toString());
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) {
		if (logDirectory == null) {
			return;
		}
		PrintWriter writer = null;
		try {
			File dir = new File(logDirectory);
			// If the directory cannot be created, no log is written and nothing is reported.
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println(context.getPackageName() + " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Logger.error(getClass(), e.toString());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
