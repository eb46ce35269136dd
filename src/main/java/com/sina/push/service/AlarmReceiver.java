/*
 * Receives the alarm broadcasts scheduled by PushAlarmManager and turns most of them into channel
 * operations. Each action is a fixed prefix followed by the IMEI from the scheduler's settings,
 * the same strings PushAlarmManager builds per alarm type, so a prefix changed in one class must
 * change in the other. The heartbeat, log upload, push-task-running and HTTP push task actions
 * each build a Command with its channel code cleared and its own command code, and pass it to the
 * service's command router. The state-check and log-check actions do no channel work.
 */
package com.sina.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.model.Command;
import com.sina.push.util.Logger;

/**
 * General alarm receiver that dispatches events by different actions.
 * 
 * 
 */
final class AlarmReceiver extends BroadcastReceiver {

    /**
     * Owning manager: its settings give the IMEI suffix and its service gives the command router.
     */
    final PushAlarmManager scheduler;

    AlarmReceiver(PushAlarmManager scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        try {

            if (intent != null) {

                String action = intent.getAction();

                // Actions are compared by exact equality, so an action carrying a different IMEI
                // than the current settings value matches no branch.
                if (("com.sina.check.state.action." + scheduler.settings.getImei()).equals(action)) {

                    // nothing to do for the connection check alarm

                } else if (("com.sina.heartbeat.action." + scheduler.settings.getImei()).equals(action)) {

                    // send heartbeat
                    Command cmd = new Command();
                    cmd.clearChannelCode();
                    cmd.setCmdCode(103);
                    scheduler.service.getCommandRouter().onChannelOperation(cmd);

                } else if (("com.sina.log.event.check.action." + scheduler.settings.getImei()).equals(action)) {

                    Logger.debug("检测Log设置接口");

                } else if (("com.sina.log.event.upload.action." + scheduler.settings.getImei()).equals(action)) {

                    Command cmd = new Command();
                    cmd.clearChannelCode();
                    cmd.setCmdCode(107);
                    scheduler.service.getCommandRouter().onChannelOperation(cmd);
                } else if (("com.sina.pushtask.isruning.action." + scheduler.settings.getImei()).equals(action)) {

                    // push task is running
                    Command cmd = new Command();
                    cmd.clearChannelCode();
                    cmd.setCmdCode(105);
                    scheduler.service.getCommandRouter().onChannelOperation(cmd);
                } else if (("com.sina.httppushtask.action." + scheduler.settings.getImei()).equals(action)) {

                    Command cmd = new Command();
                    cmd.clearChannelCode();
                    cmd.setCmdCode(104);
                    scheduler.service.getCommandRouter().onChannelOperation(cmd);
                }
                // Logged for every non-null intent, including actions that matched no branch.
                Logger.debug("AlarmReceiver onReceive , action: " + intent.getAction());
            }

        } catch (final Exception e) {

            Logger.error("AlarmReceiver onReceive err:" + e.toString() + "action: " + intent.getAction());
        }
    }
}
