/*
 * Holds the FileLogger's lock for the whole step, so tasks sharing that logger run one at a time.
 * exts reach appendLog only when createLogFile returns a file; a null file drops them.
 */
package com.sina.push.util;

import java.io.File;

/**
 * 在FileLogger的线程中把一条日志写入日志文件
 */
final class LogWriteTask implements Runnable {

    private final FileLogger logger;

    private final String[] exts;

    LogWriteTask(FileLogger logger, String[] exts) {
        this.logger = logger;
        this.exts = exts;
    }

    @Override
    public final void run() {
        synchronized (logger.lock) {
            File file = logger.createLogFile();
            if (file != null) {
                logger.appendLog(file, exts);
            }
        }
    }
}
