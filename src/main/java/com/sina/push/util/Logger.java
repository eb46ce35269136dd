/*
 * Static logging front end: each level method writes to Android's log under tag and forwards the
 * same message to LogReporter. With minLevel at VERBOSE, every level passes isLoggable. The class
 * also turns a throwable's stack trace into text and builds session ids.
 */
package com.sina.push.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

/**
 * 日志管理器
 * 
 */
public final class Logger {

    public static String tag = "ExamplePush";

    /**
     * Levels below this Log constant are dropped. VERBOSE is the lowest level, so nothing is
     * filtered.
     */
    private static int minLevel = android.util.Log.VERBOSE;

    /**
     * 初始化TAG
     * 
     * @param tag
     */
    public static void setTag(String tag) {
        // The Android tag gets a fixed prefix, while LogReporter receives the suffix alone.
        Logger.tag = "ExamplePush" + tag;
        LogReporter.tag = tag;
    }

    /**
     * debug信息
     * 
     * @param message
     */
    public static void debug(String message) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, message);
            LogReporter.getInstance().report(message);
        }
    }

    /**
     * error信息
     * 
     * @param message
     */
    public static void error(String message) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, message);
            LogReporter.getInstance().report(message);
        }
    }

    /**
     * error信息
     * 
     * @param message
     * @param throwable
     */
    public static void error(String message, Throwable throwable) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, message, throwable);
            // Only the message goes to the reporter; the throwable reaches the Android log alone.
            LogReporter.getInstance().report(message);
        }
    }

    /**
     * info信息
     * 
     * @param message
     */
    public static void info(String message) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, message);
            LogReporter.getInstance().report(message);
        }
    }

    /**
     * verbose信息
     * 
     * @param message
     */
    public static void verbose(String message) {
        if (isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, message);
            LogReporter.getInstance().report(message);
        }
    }

    /**
     * warn信息
     * 
     * @param message
     */
    public static void warn(String message) {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(tag, message);
            LogReporter.getInstance().report(message);
        }
    }

    /**
     * 判断是否需要记录该等级的日志
     * 
     * @param level
     * @return
     */
    private static boolean isLoggable(int level) {
        return level >= minLevel;
    }

    public static String stackTraceToString(Throwable e) {

        PrintStream ps = null;
        ByteArrayOutputStream baos = null;
        StringBuilder sb = new StringBuilder();

        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            // The trace is printed into an in-memory buffer and decoded with the default charset.
            // The returned text ends with a tab and stays empty if printing fails.
            e.printStackTrace(ps);
            byte[] bytes = baos.toByteArray();

            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(ps);
                cause = cause.getCause();
            }

            sb.append(new String(bytes)).append("\t");
        } catch (Exception e1) {
        } finally {
            try {
                ps.close();
                baos.close();
            } catch (Exception e1) {
            }
        }

        return sb.toString();
    }

    /**
     * 生成一条SessionID
     * 
     * @return
     */
    public static String generateSessionId() {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        // nextInt(8999999) returns 0 to 8999998, so rand runs from 1000000 to 9999998 and always
        // has 7 digits.
        int rand = new Random().nextInt(8999999) + 1000000;

        // The id is "mpc", then the current epoch seconds, then the 7 random digits. For example,
        // seconds of 1000000000 give "mpc1000000000" followed by the random part.
        return "mpc" + Integer.toString(seconds) + Integer.toString(rand);
    }
}
