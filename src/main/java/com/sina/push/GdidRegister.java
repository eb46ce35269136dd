/*
 * Holds the context, preferences, device key and app id that GdidRegisterTask reads through its
 * owner field. start names and launches the worker thread built in the constructor, and a Thread
 * permits being started only once.
 */
package com.sina.push;

import android.content.Context;

import com.sina.push.util.PushPreferences;

/**
 * 在独立线程中向服务器注册gdid
 */
public class GdidRegister {

    private Thread thread;
    Context context;
    PushPreferences helper;
    String deviceKey;
    String appId;

    public GdidRegister(Context context, String deviceKey, String appId) {
        this.thread = new Thread(new GdidRegisterTask(this));
        this.context = context;
        this.helper = PushPreferences.getInstance(context);
        this.deviceKey = deviceKey;
        this.appId = appId;
    }

    public final void start() {
        thread.setName("RegisterGdid thread");
        thread.start();
    }


}
