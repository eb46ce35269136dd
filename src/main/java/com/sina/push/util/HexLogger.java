/*
 * Static helpers for logging and device data: hex dumps of byte arrays, big-endian byte-to-int
 * conversion and recursive directory sizes. Others read network state, storage state, device
 * model, locale, Wi-Fi MAC address and device id. The MAC and device id readers catch
 * SecurityException and return a fallback value instead of throwing.
 */
package com.sina.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * 日志格式化(参数, 十六进制数据), 字节转换, 设备和网络信息
 */
public final class HexLogger {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String format(String[] params) {
        return Arrays.toString(params);
    }

    /**
     * 以十六进制输出数据(verbose)
     */
    public static void dump(String label, byte[] data) {
        if (data == null) {
            Logger.verbose(label + ": null");
            return;
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            // The sign-extended shift is masked to four bits, so each byte prints as two digits
            // and a space; for example, (byte) 0xAB gives 'A' then 'B'.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]).append(' ');
        }
        // trim drops the final space; an empty array logs label[0]: with nothing after it.
        Logger.verbose(label + "[" + data.length + "]: " + sb.toString().trim());
    }

    /**
     * 大端字节序转为无符号整数(1~4字节)
     */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            // Example: {0x01, 0x02} goes 0 -> 1 -> (1 << 8) | 2 = 258. An empty array gives 0, and
            // with more than four bytes the earliest ones are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives type, subtype and state joined by slashes, e.g. MOBILE/LTE/CONNECTED, or "none"
        // when there is no active network.
        return info == null ? "none" : info.getTypeName() + "/" + info.getSubtypeName() + "/" + info.getState();
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return 目录下所有文件的字节数
     */
    public static long getDirSize(File dir) {
        long size = 0;
        // listFiles returns null when dir is not a directory or cannot be read, which counts as 0
        // bytes; subdirectories are summed recursively.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Gives e.g. zh_CN, or en_ with a trailing underscore when the locale has no country.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            Logger.error("getMac: " + e.getMessage());
            return "";
        }
    }

    /**
     * @return 设备标识(IMEI), 取不到时为null
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service and a missing permission both give null, so callers must check the
            // result before using it.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.error("getDeviceId: " + e.getMessage());
            return null;
        }
    }
}
