/*
 * Keeps the device's current network type in one shared static field, refreshed from
 * ConnectivityManager on init and on each connectivity broadcast. update returns the type from
 * before the refresh. The nested receiver compares that old type with the new one to tell a fresh
 * connection from a Wi-Fi/mobile switch, and passes either event to NetworkChangeHelper.
 */
package com.sina.push.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.push.task.NetworkChangeHelper;
import com.sina.push.util.Logger;

/**
 * 网络状态: 当前网络类型, 网络变化时更新
 */
public final class NetworkState {

    /**
     * Volatile, so a write from update is visible to readers on other threads; holds UNKNOW until
     * the first update.
     */
    public static volatile NetworkType networkType = NetworkType.UNKNOW;

    public static void init(Context context) {
        update(context);
    }

    /**
     * 读取当前网络类型
     *
     * @return 更新前的网络类型
     */
    public static NetworkType update(Context context) {
        NetworkType previous = networkType;
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected yet counts as none.
        if (info == null || !info.isConnected()) {
            networkType = NetworkType.UNKNOW;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = NetworkType.WIFI;
        } else {
            // Any other connected type, for example cellular or ethernet, counts as MOBILE.
            networkType = NetworkType.MOBILE;
        }
        Logger.debug("NetworkState: " + previous + " -> " + networkType);
        return previous;
    }

    /**
     * @return 当前接入点名称, wifi时为"wifi", 无网络时为空串
     */
    public static String getApn(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Unlike update, this does not check isConnected, so a network that is still connecting
        // still yields a name.
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // The mobile network's extra info is lowercased, and a null value becomes an empty string.
        return apn == null ? "" : apn.toLowerCase();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 推送服务进程内的网络变化接收器: 更新网络状态, 连上网络时检查socket, 网络切换时重连
     */
    public static class NetworkChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkType previous = update(context);
            // Losing the network triggers nothing, and neither does a repeat broadcast with the
            // same type; for example, WIFI -> UNKNOW returns here.
            if (networkType == NetworkType.UNKNOW || networkType == previous) {
                return;
            }
            // UNKNOW -> WIFI counts as a new connection, while WIFI -> MOBILE or the reverse
            // counts as a switch.
            if (previous == NetworkType.UNKNOW) {
                NetworkChangeHelper.onNetworkConnected(context);
            } else {
                NetworkChangeHelper.onNetworkSwitched(context);
            }
        }
    }
}
