/*
 * On every broadcast it receives, it reads the current language through HexLogger.getLanguage and
 * stores it in the PushPreferences instance for this context.
 */
package com.sina.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.util.HexLogger;
import com.sina.push.util.PushPreferences;

/**
 * 系统语言变化时保存新的语言(注册gdid时上报)
 */
public class LangChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushPreferences.getInstance(context).setLanguage(HexLogger.getLanguage(context));
    }
}
