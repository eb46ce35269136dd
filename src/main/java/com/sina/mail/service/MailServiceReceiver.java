/*
 * Drives MailService's periodic work from the broadcasts it registered for. Every broadcast raises
 * the shared tick count, but work happens only on every third, and every sixtieth forces a sync.
 * During quiet hours push is disabled. On a time tick outside quiet hours with a network, a valid
 * token is loaded if needed, push is set by the sound setting, notices are pulled and logs
 * uploaded. A connectivity change with an available network uploads logs too.
 */
package com.sina.mail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.mail.utils.DeviceInfoCollector;
import com.sina.mail.utils.Logger;
import com.sina.mail.utils.NetworkUtils;
import com.sina.mail.utils.AccessTokenPrefs;
import com.sina.mail.utils.StringUtils;

import java.util.Calendar;

final class MailServiceReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
    	
    	boolean pauseNow = false;
        // All four action kinds count, not only ticks; e.g. count 60 passes both checks and forces
        // a sync, while 61 and 62 do nothing.
        service.tickCount++;
        // work is done only on every third broadcast
        if (service.tickCount % 3 == 0) {
            if (service.tickCount % 60 == 0) {
                service.syncNotices(true);
            }

            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            // Quiet hours only turn push off here; it is turned back on at a later tick outside
            // them, through the sound setting.
            pauseNow = service.settings.isAutoUpdateEnabled() && (hour >= 22 || hour < 8);
            if (pauseNow) {
                MailService.setEnabled(false);
            }
            {
                final String action = intent.getAction();
                if (action.equals(Intent.ACTION_TIME_TICK)) {
                    if (!pauseNow) {
                        Logger.debug(getClass(), "Service reveive a time tick broadcast.");
                        System.out.println("Service reveive a time tick broadcast.");

                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            return;
                        }
                        // The token is reloaded from preferences when missing, lacking a uid or no
                        // longer valid.
                        if (service.accessToken == null || StringUtils.isEmpty(service.accessToken.getUid()) || !service.accessToken.isSessionValid()) {
                            service.accessToken = AccessTokenPrefs.loadToken(context);
                        }
                        // If the reloaded token is still unusable, this tick pulls nothing and
                        // uploads no logs.
                        if ((!StringUtils.isEmpty(service.accessToken.getUid())) && service.accessToken.isSessionValid()) {
                            boolean enabled = service.settings.isSoundEnabled();
                            MailService.setEnabled(enabled);
                            if (enabled) {
                            	// The reply reaches MailService.onUploadResult, because
                            	// MailService set itself as the API callback in onCreate.
                            	service.mailApi.setRequestCode(1);
                                String mac = DeviceInfoCollector.getCompactMacAddress(context);

                                // The last recorded notice id is sent so the pull can continue
                                // from it.
                                String lastNoticeId = String.valueOf(this.service.settings.getNoticeId());
                                this.service.mailApi.pullClientNotice(mac, lastNoticeId);
                            }
                            // Logs are uploaded on every valid tick, even when sound and push are
                            // off.
                            DeviceInfoCollector.getInstance(context).uploadLogs();
                        }
                    }
                }
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Logger.debug(getClass(), "Service reveive a netwok change broadcast.");
                    NetworkInfo networkInfo = ((ConnectivityManager)this.service.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if ((networkInfo != null) && (networkInfo.isAvailable())) {
                    	DeviceInfoCollector.getInstance(context).uploadLogs();
                    }
                }
            }
        }
    }

    MailServiceReceiver(MailService service) {
        super();
        this.service = service;
    }
    /**
     * Back-reference to the service whose counter, settings, token and API are read and changed.
     */
    final MailService service;
}
