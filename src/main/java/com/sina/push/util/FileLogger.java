/*
 * Appends log records as JSON-like objects to a file on external storage, in a directory named
 * after the MD5 of the stored uid. writeLog queues each record on a single worker thread, so
 * records are handled one at a time in submission order. appendLog writes a record built by
 * buildLogEntry, and createLogFile decides whether a log file may be used at all. The uid, gdid,
 * imei and logging switch all come from PushPreferences.
 */
package com.sina.push.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sina.push.net.NetworkState;
import com.sina.push.net.NetworkType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileLogger {

    private static FileLogger instance;

    /**
     * The instance is created lazily, and the context from the first call is kept in the static
     * field for all later callers.
     */
    public static synchronized FileLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FileLogger(context);
        }
        return instance;
    }

    Object lock = new Object();

    private Context context;
    private PushPreferences prefs;
    private ExecutorService executor;
    private String logDir;

    private FileLogger(Context context) {
        this.context = context;
        this.prefs = PushPreferences.getInstance(context);
        this.logDir = Environment.getExternalStorageDirectory().toString() + this.getLogDir();
        this.executor = Executors.newFixedThreadPool(1);
    }

    private String getLogDir() {
        String logDir = null;
        long uid = prefs.getUid();
        // Without a positive uid no directory name is produced, and null is returned.
        if (uid > 0) {// 在未登录的手机上不会记录文件日志
            logDir = "/sina/weibo/.log/" + Md5Hasher.md5((String.valueOf(uid))) + "/";
        }
        return logDir;
    }

    public final void writeLog(String... exts) {
        // The pool has one thread, so submitted tasks never run concurrently with each other.
        this.executor.submit(new LogWriteTask(this, exts));
    }

    public final void logNetworkError(IOException e, String source) {
        // Records are written only when the network type is known. The first field, "9", becomes
        // the record id.
        if (NetworkState.networkType != NetworkType.UNKNOW) {
            writeLog(String.valueOf(9), e.getMessage(), NetworkState.networkType.name(), HexLogger.getNetworkInfo(context), source);
        }
    }

    /**
     * 把一条日志追加到日志文件中，多条日志之间以逗号分隔
     */
    void appendLog(File file, String[] exts) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            // A comma is written only when the file already has content, so the file holds a
            // comma-joined list of objects.
            if (file.length() > 0L) {
                out.write(",".getBytes());
            }
            out.write(buildLogEntry(exts).getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private String buildLogEntry(String... exts) {
        // With no arguments there is no id or body, and an empty string is returned.
        if ((exts == null) || (exts.length == 0)) {// 表示无扩展信息
            return "";
        }

        StringBuffer log = new StringBuffer();
        String id = "";// id或type
        String gdid = prefs.getGdid();
        StringBuffer logBody = new StringBuffer();
        if ((exts != null) && (exts.length > 0)) {
            int length = exts.length;
            // The first element becomes the id, middle elements are joined with commas, and the
            // last one ends the body. For {"9","timeout","WIFI","info","src"} the entry is
            // {"mpskey":"9|GDID|timeout,WIFI,info,src|TIME|240"}.
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    id = exts[0];
                } else if (i == length - 1) {
                    logBody.append(exts[length - 1]);
                } else {
                    logBody.append(exts[i]).append(",");
                }
            }
        }
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(new Date());

        log.append("{\"mpskey\":\"").append(id).append("|").append(gdid).append("|").append(logBody.toString()).append("|").append(currentTime).append("|240\"}");

        Logger.verbose("writeLog: " + log.toString());
        return log.toString();
    }

    File createLogFile() {

        try {
            if (prefs.isLogEnabled()) {
                if (HexLogger.isExternalStorageWritable()) { // 获得SD卡可读写权限
                    String logDir = this.getLogDir();// log文件夹
                    File logPath = null;
                    if (logDir != null) {
                        logPath = new File(Environment.getExternalStorageDirectory().toString() + logDir);
                    }
                    if (!logPath.exists()) {
                        Logger.warn("logDir 不存在 ，新建 result =  " + logPath.mkdirs());
                    }

                    File logFile = null;
                    // 检查当前的文件夹是否溢出
                    if (HexLogger.getDirSize(logPath) > 3145728L) {
                        Logger.warn("logFile overload!");
                    } else if ((prefs.getImei() != null) && !TextUtils.isEmpty(prefs.getGdid()) && (prefs.getUid() != 0)) {
                        // 必要的uid，imei数据齐全
                        logFile = new File(logPath, "mps_push_log.txt");
                        Logger.verbose("Prepare logFile: " + logFile.getAbsolutePath() + File.separator + logFile.getName());
                    } else {
                        Logger.warn("Parameter missing, can't write log!");
                    }
                    // Null here means the directory held more than 3145728 bytes (3 MiB), or imei,
                    // gdid or uid was missing.
                    return logFile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null is also returned when logging is disabled, when external storage is not writable,
        // or when any step throws.
        return null;
    }
}
