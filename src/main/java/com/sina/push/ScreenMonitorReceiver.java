/*
 * On every broadcast it receives, it logs and passes command code 6 to
 * NetworkChangeHelper.scheduleDelayedPush. What that command does, and when, is decided inside
 * that helper.
 */
package com.sina.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.task.NetworkChangeHelper;
import com.sina.push.util.Logger;

/**
 * 亮屏时检查socket连接(命令6), 正在等待重试的连接立即重连
 */
public class ScreenMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("Screen on, check socket push");
        NetworkChangeHelper.scheduleDelayedPush(context, 6);
    }
}
