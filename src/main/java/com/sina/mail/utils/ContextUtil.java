/*
 * Application subclass that stores itself as a static instance when created, and reads the
 * telephony device ID through App's instance.
 */
package com.sina.mail.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sina.mail.app.App;

public class ContextUtil extends Application {
	private static ContextUtil instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static String getPhoneDeviceId(){
		TelephonyManager tm = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
