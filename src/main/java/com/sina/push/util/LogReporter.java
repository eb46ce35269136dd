/*
 * Lazily creates one shared instance under the class lock. report builds the logger name from the
 * public static tag on every call, so changing tag sends later lines to another logger.
 */
package com.sina.push.util;

/**
 * 把SDK的日志行转给java.util.logging(记录器 "push.<tag>", FINE 级别), 便于在宿主环境中收集
 */
public final class LogReporter {

    public static String tag = "";

    private static LogReporter instance;

    public static synchronized LogReporter getInstance() {
        if (instance == null) {
            instance = new LogReporter();
        }
        return instance;
    }

    public final void report(String message) {
        java.util.logging.Logger.getLogger("push." + tag).fine(message);
    }
}
