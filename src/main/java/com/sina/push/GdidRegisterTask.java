/*
 * Registers the device with the push server on the GdidRegister thread, retrying with exponential
 * backoff for up to ten attempts. On success it logs the returned gdid, compares it with the
 * stored one, and sends command 3 carrying the gdid to the push service. When the tenth attempt
 * fails, the thread is interrupted, or an unhandled exception occurs, the outer catch sends
 * command 106 to the same service instead.
 */
package com.sina.push;

import android.content.Intent;
import android.os.Bundle;

import com.sina.push.exception.PushException;
import com.sina.push.exception.PushServerException;
import com.sina.push.net.PushHttpClient;
import com.sina.push.parser.ResponseParser;
import com.sina.push.response.ResultResponse;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;

import java.io.IOException;
import java.util.UUID;

final class GdidRegisterTask implements Runnable {
   
    final GdidRegister owner;
    /**
     * Count of failed attempts; it decides both when to give up (at 10) and the backoff exponent.
     */
    int retryCount;
            
    
    GdidRegisterTask(GdidRegister gdidRegister) {
        this.owner = gdidRegister;
        retryCount = 0;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("RegisterGdid Start");
            String url = "https://api.push.example/2/push/register";
            // Built once and resent unchanged on every retry, so the random txt value stays the
            // same across attempts.
            Bundle bparams = new Bundle();
            bparams.putString("app_id", owner.appId);
            bparams.putString("device_serial", owner.helper.getDeviceId());
            bparams.putString("mac", owner.helper.getMac());
            bparams.putString("txt", UUID.randomUUID().toString());
            bparams.putString("device_key", owner.deviceKey);
            bparams.putString("can_push", String.valueOf(owner.helper.getCanPush()));
            bparams.putString("lang", owner.helper.getLanguage());
            bparams.putString("ua", owner.helper.getDeviceName());

            // The loop is left by the break on success or by the rethrow in a catch block once the
            // tenth failure is counted.
            while (retryCount < 10) {
                Logger.debug("RegisterGdid mRetryTimes :" + retryCount);
                try {
                    // Only IOException, PushException and PushServerException are retried; any
                    // other exception here skips the retries and goes straight to the outer catch.
                    String result = PushHttpClient.request(url, bparams);
                    ResponseParser.checkError(result);
                    ResultResponse response = ResponseParser.parseResult(result);
                    Logger.debug("RegisterGdid result: " + response.toString());
                    
                    String gdid = response.getGdid();
                    String key = String.valueOf(1);
                    FileLogger.getInstance(owner.context).writeLog(key, gdid);
                    // Whether the gdid changed or not, only the log line differs; both paths go on
                    // to notify the service.
                    if (!owner.helper.getGdid().equals(gdid)) {
                        Logger.warn("gdid changed!");
                    } else {
                        Logger.warn("gdid not changed!");
                    }

                    // Explicit intent to the stored service action in this app's own package, with
                    // the storage type as channel and the gdid as the single param.
                    Intent intent=new Intent(owner.helper.getServiceAction());
                    intent.setPackage(owner.context.getPackageName());
                    intent.putExtra("key.command.channel", owner.helper.getStorageType());
                    intent.putExtra("key.command", 3);
                    intent.putExtra("key.command.param", gdid);
                    owner.context.startService(intent);
                    
                    break;
                } catch (IOException e) {
                    // Each failure raises the count. Below 10 the failure is logged and the loop
                    // sleeps; at 10 the exception is rethrown to the outer catch.
                    retryCount++;
                    if (retryCount < 10) {
                        FileLogger.getInstance(owner.context).logNetworkError(e,url);
                        Logger.error("get gdid err", e);
                    } else {
                        throw e;
                    }
                } catch (PushException e) {
                    // Counted the same way, but logged with key 14, this class name and the method
                    // label rather than the URL.
                    retryCount++;
                    if (retryCount < 10) {
                        String key = String.valueOf(14);
                        String tag = GdidRegister.class.getName();
                        String method = "RegisterGdid";
                        FileLogger.getInstance(owner.context).writeLog(key, tag, method, e.toString());
                        Logger.error("get gdid err", e);
                    } else {
                        throw e;
                    }

                } catch (PushServerException e) {
                    // Handled exactly like PushException.
                    retryCount++;
                    if (retryCount < 10) {
                        String key = String.valueOf(14);
                        String tag = GdidRegister.class.getName();
                        String method = "RegisterGdid";
                        FileLogger.getInstance(owner.context).writeLog(key, tag, method, e.toString());
                        Logger.error("get gdid err", e);
                    } else {
                        throw e;
                    }

                }

                // Backoff is 10 s × 2^retryCount, capped at 600 s. That gives 20 s after the first
                // failure, then 40, 80, 160 and 320 s, and 600 s from the sixth failure on, since
                // 640 s exceeds the cap.
                long waitMillis = 10000L;
                waitMillis = (long) (waitMillis * Math.pow(2, retryCount));
                waitMillis = waitMillis > 600000L ? 600000L : waitMillis;
                
                // An interrupt here throws InterruptedException, which the outer catch turns into
                // command 106.
                Thread.sleep(waitMillis);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("Gdid Register failed! ReStart Push!");
            // Same target as the success path, but command 106 with no param.
            Intent intent=new Intent(owner.helper.getServiceAction());
            intent.setPackage(owner.context.getPackageName());
            intent.putExtra("key.command.channel", owner.helper.getStorageType());
            intent.putExtra("key.command", 106);
            owner.context.startService(intent);
        }
    }
    
}
