/*
 * Runs one push channel inside the push service. start registers a click receiver and a screen-on
 * receiver, registers four IMEI-suffixed alarm actions and schedules alarm 5 every ten minutes. It
 * then logs a boot stat and begins socket push through a new PushManager. dispatch routes each
 * Command by code to stop, restart, heartbeat, upload, HTTP poll, socket restart, log toggle or
 * GDID handling, but only for channel code 0. stop undoes start and records the run duration.
 * pushManager is the shared state: it is null before start and after stop, so branches that use it
 * check for null first.
 */
package com.sina.push.builder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.sina.push.ScreenMonitorReceiver;
import com.sina.push.channel.Channel;
import com.sina.push.channel.ChannelManager;
import com.sina.push.message.UploadMessage;
import com.sina.push.model.Command;
import com.sina.push.net.NetworkState;
import com.sina.push.net.NetworkType;
import com.sina.push.service.PushAlarmManager;
import com.sina.push.service.SinaPushService;
import com.sina.push.service.ipc.GdidMessage;
import com.sina.push.task.PushManager;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

public final class MpsChannel implements Channel {
    /**
     * Package-private so ClickReceiver can reach it; null until start and again after stop.
     */
    PushManager pushManager = null;
    PushPreferences config;
    private SinaPushService pushService;
    private ChannelManager channelHolder;
    private FileLogger statReporter;
    private PushAlarmManager alarmScheduler;
    private BroadcastReceiver screenReceiver;
    private ClickReceiver clickReceiver = null;
    /**
     * Set from System.nanoTime() in start and reset by command 105; stop and command 105 both
     * measure the elapsed run time from it.
     */
    private long startTimeNanos;

    /**
     * The Context must be the push service itself, because it is cast to SinaPushService and any
     * other context throws ClassCastException. The settings, stat logger, alarm scheduler and
     * command router are fetched from the service once, here.
     */
    public MpsChannel(Context pushService) {
        this.pushService = (SinaPushService) pushService;
        config = this.pushService.getSettings();
        statReporter = this.pushService.getStatManager();
        alarmScheduler = this.pushService.getAlarmScheduler();
        channelHolder = this.pushService.getCommandRouter();
        statReporter = this.pushService.getStatManager();
    }

    public final SinaPushService getPushService() {
        return pushService;
    }

    @Override
    public final void start() {
        Logger.info("MPS Push Channel Init");
        startTimeNanos = System.nanoTime();
        clickReceiver = new ClickReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sina.notification.click.action."
                + config.getImei());
        // The filter uses the same IMEI-suffixed action that ClickReceiver compares against.
        pushService.registerReceiver(clickReceiver, intentFilter);

        // 注册Alarm Manager 事件
        alarmScheduler.registerAction("com.sina.heartbeat.action." + config.getImei());
        alarmScheduler.registerAction("com.sina.pushtask.isruning.action." + config.getImei());
        alarmScheduler.registerAction("com.sina.httppushtask.action." + config.getImei());
        alarmScheduler.registerAction("com.sina.check.state.action." + config.getImei());

        // 开始启动alarm manager (5: push task running check)
        long keepTime = 10 * 60 * 1000L;
        long expiredTime = SystemClock.elapsedRealtime() + keepTime;
        alarmScheduler.schedule(5, keepTime,
                expiredTime);

        // 启动MPS Push流程
        pushManager = new PushManager(this);

        // 启动stat的Boot时间
        statReporter.writeLog(String.valueOf(4),
                config.getImei(),
                config.getChannelId());

        Logger.info("MPS Push Channel gdid =============== " + config.getGdid());

        screenReceiver = new ScreenMonitorReceiver();
        pushService.registerReceiver(screenReceiver, new IntentFilter(
                Intent.ACTION_SCREEN_ON));

        pushManager.startSocketPush();
    }

    @Override
    public final void stop() {
        // Clearing the manager makes later commands and click broadcasts see null.
        if (pushManager != null) {
            pushManager.stopSocketPush();
            pushManager = null;
        }

        if (clickReceiver != null) {
            pushService.unregisterReceiver(clickReceiver);
        }

        // 取消alarm manager事件
        if (alarmScheduler != null) {
            alarmScheduler.cancel(5);
        }

        if (screenReceiver != null) {
            pushService.unregisterReceiver(screenReceiver);
        }

        // Nanoseconds divided by 1,000,000 give ms. For example, 90 s of running gives 90,000,
        // which lies inside the 1 s to 1 h window and is logged under stat code 19. Shorter or
        // longer runs are not recorded.
        long elapsedMillis = (System.nanoTime() - startTimeNanos) / 1000000L;
        if (elapsedMillis > 1000 && elapsedMillis < 3600 * 1000) { // 1 second ~ 1 h
            Logger.info("MPS quit, duration= " + elapsedMillis + "ms");
            statReporter.writeLog(String.valueOf(19),
                    String.valueOf(elapsedMillis));
        }
    }

    @Override
    public final void dispatch(Command cmd) {
        if (cmd == null) {
            return;
        }

        // flag stays 1 only when the command's channel code is 0; any other code logs an error and
        // no case runs.
        int flag = 1;
        int cmdChannelCode = cmd.getChannelCode();
        Logger.debug("mpschannel.operate:cmdChannelCode=" + cmdChannelCode);

        if (cmdChannelCode != 0) {
            Logger.error("cmdChannelCode invalid, current channel= 0");
            flag = 0;
        }

        if (flag != 0) {
            int cmdCode = cmd.getCmdCode();
            Logger.debug("mpschannel.operate:cmdCode=" + cmdCode);

            switch (cmdCode) {
                case 1:
                    // Command 1 stops this channel and then the whole service.
                    stop();
                    pushService.stopService();
                    break;
                case 101:
                    // A checkRunning result of 0 is taken to mean the channel already exists. Any
                    // other value closes the holder's current channel and starts this one again.
                    if (channelHolder.checkRunning() == 0) {
                        Logger.info("MPS Channel already exist! ");
                    } else {
                        channelHolder.closeChannel();
                        start();
                    }
                    break;
                case 103:
                    // Command 103 checks the heartbeat and needs an active socket push; without a
                    // manager it does nothing.
                    if (pushManager == null) {
                        break;
                    }
                    // lastActiveTime + keepaliveTime <= currentTime, alarm check
                    // ok
                    long interval = pushManager.
                            getSocketPush().getHeartbeatIntervalMs();

                    long lastActiveTime = pushManager.getSocketPush()
                            .getLastPushTime();
                    long currentTime = SystemClock.elapsedRealtime();
                    Logger.debug("lastActive~current = "
                            + (currentTime - lastActiveTime) + "ms");

                    // Example: interval 240,000 ms, last push at 1,000,000 and now 1,300,000. Then
                    // 1,240,000 <= 1,300,000, so a heartbeat is sent. If now were 1,100,000, alarm
                    // 2 would instead be cancelled and rescheduled for 1,240,000, which is 140,000
                    // ms later.
                    if (lastActiveTime + interval <= currentTime) {
                        if (pushManager != null) {
                            Logger.debug("Alarm HB: sent!");
                            pushManager.sendHeartbeat();
                        }
                    }
                    // alarm scheduled before heartbeat interval,
                    // rearrange it to lastActiveTime + interval
                    else {
                        alarmScheduler.cancel(2);
                        // rearrange the alarm
                        long trigger = lastActiveTime + interval;
                        alarmScheduler.schedule(2,
                                interval, trigger);
                        Logger.debug("Alarm HB: delayed "
                                + (trigger - currentTime) + "ms");
                    }

                    // This part compares against System.nanoTime, so the sent time must hold a
                    // nanoTime value; setHeartbeatSentTime below stores one.
                    long lastOnlineTime = pushManager.getSocketPush()
                            .getHeartbeatSentTime();
                    currentTime = System.nanoTime();
                    // ms
                    long duration = (currentTime - lastOnlineTime) / 1000000;
                    // 299s ~ 3600s
                    if (duration > 299 * 1000 && duration < 3600 * 1000) {
                        Logger.debug("socket keep online, duration= "
                                + duration + "ms");
                        statReporter
                                .writeLog(String.valueOf(15),
                                        NetworkState.networkType
                                                .toString(),
                                        String.valueOf(duration));

                        pushManager.getSocketPush().setHeartbeatSentTime(
                                currentTime);
                    }
                    break;
                case 7:
                    // Command 7 carries an UploadMessage in its extra. It is logged even when
                    // there is no manager to send it.
                    UploadMessage umessage = (UploadMessage) cmd.getExtra();
                    if (pushManager != null) {
                        pushManager.sendUploadMessage(umessage);
                    }
                    Logger.debug("MPS Channel->send: " + umessage);
                    break;
                case 104:
                    if (pushManager != null) {
                        // Command 104 starts an HTTP poll and passes 4 to startHttpPush.
                        pushManager.startHttpPush(4);
                    }
                    break;
                case 106:
                    if (pushManager != null) {
                        pushManager.restartSocketPush();
                    }
                    break;
                case 109:
                    // Command 109 runs the push-task check without reset.
                    checkPushTaskIsRunning(false);
                    break;
                case 105:
                    // Command 105 runs the same check and also reports how long the channel has
                    // run.
                    checkPushTaskIsRunning(false);
                    long elapsedMillis = (System.nanoTime() - startTimeNanos) / 1000000L;
                    if (elapsedMillis > 1000 && elapsedMillis < 3600 * 1000) { // 1 second ~ 1 h
                        Logger.info("MPS running, duration= " + elapsedMillis + "ms");
                        statReporter.writeLog(String.valueOf(19),
                                String.valueOf(elapsedMillis));

                        // Resetting the start time means each stat 19 record covers the span since
                        // the previous record, and stop later measures from this point too.
                        startTimeNanos = System.nanoTime();
                    }

                    break;
                case 108:
                    try {
                        // parseBoolean never throws: any value other than "true" in any case,
                        // including null, gives false and turns logging off.
                        boolean logEnabled = Boolean.parseBoolean(cmd.getParam());
                        config.setLogEnabled(logEnabled);
                    } catch (Exception e) {
                    }
                    break;
                case 3:

                    String param = cmd.getParam();

                    // Command 3 stores a non-empty parameter as the GDID and broadcasts it on an
                    // IMEI-suffixed action. The broadcast carries action extra 10003 and a
                    // GdidMessage bundle whose app id is the IMEI. A null or empty parameter
                    // changes nothing.
                    if (param != null && param.length() > 0) {
                        Logger.verbose("mpsChannel.operate:params=" + param);
                        config.setGdid(param);
                        GdidMessage gdidMsg = new GdidMessage();
                        gdidMsg.setAppId(config.getImei());
                        gdidMsg.setGdid(param);

                        Intent intent = new Intent();
                        intent.putExtra("action", 10003);
                        intent.putExtra("KEY_MSG_GDID", gdidMsg.toBundle());
                        intent.setAction("com.sina.push.msg.broadcast." + config.getImei());
                        pushService.sendBroadcast(intent);

                        Logger.debug("Send GDID MSG BroadCast!!");
                    }
                    break;
                // Command 107 is accepted and ignored.
                case 107:
                    break;
                default:
                    // Any other code triggers a push-task check with reset, but only when the
                    // network type is known.
                    if (NetworkState.networkType != NetworkType.UNKNOW) {
                        checkPushTaskIsRunning(true);
                    }

            }
        }
    }

    /**
     * resetFlag is passed straight to checkSocketPush; the default branch of dispatch passes true
     * and commands 105 and 109 pass false. Does nothing while pushManager is null.
     */
    private void checkPushTaskIsRunning(boolean resetFlag) {
        Logger.debug("checkPushTaskIsRunning");
        Logger.debug("resetFlag ==============" + resetFlag);
        if (pushManager != null) {
            pushManager.checkSocketPush(resetFlag);
        }
    }
}
