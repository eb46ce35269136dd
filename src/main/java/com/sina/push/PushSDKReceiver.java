/*
 * Keeps NetworkState current on every connectivity change. Then, only while preferences say push
 * is enabled, it schedules a delayed push: with 6 after a connectivity change and with 5 after
 * boot completes.
 */
package com.sina.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sina.push.net.NetworkState;
import com.sina.push.task.NetworkChangeHelper;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

public class PushSDKReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
        	
        	// Runs before the enabled check, so network state is tracked even while push is off.
        	if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
        		NetworkState.update(context);
        	}
        	
        	if(!PushPreferences.getInstance(context).isPushEnabled())
        		return;
        	
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.debug("NetWork Changed.");
                NetworkChangeHelper.scheduleDelayedPush(context, 6);
            }else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Logger.debug("Boot Completed.");
                NetworkChangeHelper.scheduleDelayedPush(context, 5);
            }
            
        }
    }

}
