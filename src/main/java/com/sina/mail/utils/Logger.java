/*
 * Static wrapper around logcat. One global flag gates every level, and configure sets that flag
 * and the tag shared by all calls. Each message is prefixed with the stack frame of the class
 * passed in, which is found by scanning the current thread's stack.
 */
package com.sina.mail.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * For the log's printing log wrapper
 */
public final class Logger {
	// log flag
	private static boolean enabled = true;
	private static String tag = "MyLogutil";

	/**
	 * initialize the log util
	 * 
	 * @param tag
	 *            only used with android logcat
	 */
	public static void configure(boolean enalbed, String tag) {
		Logger.enabled = enalbed;
		// A null or empty tag keeps the previous one.
		if (!TextUtils.isEmpty(tag))
			Logger.tag = tag;
	}

	private static String findCaller(String className, StackTraceElement[] elements) {
		String strForm = null;
		if (elements != null) {
			for (StackTraceElement stackTraceElement : elements) {
				// Only frames whose class name equals cls.getName() match. The first one found is
				// formatted as class.method(File:line).
				if (className.equals(stackTraceElement.getClassName())) {
					strForm = "";
					if (stackTraceElement != null)
						strForm = stackTraceElement.toString();
					break;
				}
			}
		}
		return strForm;
	}

	public static void info(Class<?> cls, String message) {
		if (enabled)
			printLog(cls, Log.INFO, message);
	}

	public static void debug(Class<?> cls, String message) {
		if (enabled)
			printLog(cls, Log.DEBUG, message);
	}

	public static void warn(Class<?> cls, String message) {
		if (enabled)
			printLog(cls, Log.WARN, message);
	}

	public static void error(Class<?> cls, String message) {
		if (enabled)
			printLog(cls, Log.ERROR, message);
	}

	private static void printLog(Class<?> cls, int logType, String message) {
		String className = cls.getName();
		StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
		String stackTraceStr = null;
		if (stackElements != null)
			stackTraceStr = findCaller(className, stackElements);
		// When no frame matches, the message is logged on its own.
		if (stackTraceStr != null) {
			stackTraceStr = stackTraceStr + ":" + message;
		} else
			stackTraceStr = message;
		Log.println(logType, tag, stackTraceStr);
	}
}
