/*
 * Classifies the current connection into int codes: 1 for connected Wi-Fi, 2 for GPRS, EDGE or
 * CDMA, 3 for any other active connection, and -1 when nothing is connected. isNetworkAvailable
 * reduces that code to a yes or no. NetType pairs a type value with a name so it can travel in a
 * Parcel.
 */
package com.sina.mail.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 网络操作相关工具
 *
 */
public final class NetworkUtils {
	private static final int WIFI          = 1;
	private static final int CELLULAR      = 2;
	private static final int NOT_FOUND     = -1;
	private static final int NETWORK_OTHER = 3;

	/**
	 * 网络类型: 类型值与名称
	 */
	public static final class NetType {
		public int type;
		public String name;
	}

	/**
	 * 检查手机上的网络有效性
	 *
	 * @param context Activity
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 获取当前手机上的网络类型
		return NOT_FOUND != getNetworkType(context);
	}

	/**
	 * Needs both the Wi-Fi and connectivity services; a connected Wi-Fi result returns before the
	 * active network is looked at.
	 */
	public static int getNetworkType(Context context) {
		// 是否是有wifi路由 -> 无论是否有流量网络，wifi路由总是最优先
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The radio being on is not enough: Wi-Fi counts once it is connected to a network.
		NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiManager.isWifiEnabled() && wifiInfo.isConnected()) {
			return WIFI;
		}

		// 没有wifi路由则检查手机是否有流量
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays -1 when the connectivity service is unavailable.
		int netType = NOT_FOUND;
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null || !activeNetInfo.isConnected()) {
				return NOT_FOUND;
			}

			// The subtype is read for whatever network is active; any value not listed below falls
			// to the default and yields 3.
			int cellNetSubType = activeNetInfo.getSubtype();
			// 根据当前正在使用的网络流量类型判断网络质量等级
			switch (cellNetSubType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					// Only these three subtypes map to 2; every other subtype, listed or not, is
					// grouped as 3.
					netType = CELLULAR;
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					netType = NETWORK_OTHER;
					break;

				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = NETWORK_OTHER;
					break;

				default:
					netType = NETWORK_OTHER;
					break;
			}

		}
		return netType;
	}
}
