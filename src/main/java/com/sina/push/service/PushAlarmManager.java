/*
 * Schedules, tracks and cancels the service's repeating wake-up alarms, keyed by an integer type
 * from 1 to 6. schedule maps each type to a broadcast action made of a prefix plus the IMEI,
 * builds one PendingIntent per type, stores it with its interval and sets a repeating
 * elapsed-realtime alarm. cancel and cancelAll remove the entries and call AlarmManager.cancel.
 * The pendingIntents map is the lock shared by schedule, cancel and cancelAll, and the broadcasts
 * are delivered to one AlarmReceiver owned by this manager.
 */
package com.sina.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.util.HashMap;

/**
 * Manage alarms.<br>
 * 1.Concurrency.<br>
 * 2.Cancelable by type.<br>
 * 3.Keep track of alarms for debugging convenience.
 * 
 * 
 */
public final class PushAlarmManager {

    private static volatile int requestCounter = 0;

    /**
     * Read by AlarmReceiver for the IMEI suffix of every action it matches.
     */
    PushPreferences settings = null;

    /**
     * Master context
     */
    SinaPushService service;

    private AlarmManager alarmManager;

    /**
     * One PendingIntent per alarm type; a type counts as scheduled while it has an entry here,
     * which isPushTaskRunning relies on.
     */
    private HashMap<Integer, PendingIntent> pendingIntents;

    /**
     * alarm type and its interval
     */
    private HashMap<Integer, Long> intervals;

    private AlarmReceiver alarmReceiver;

    public PushAlarmManager(SinaPushService service) {

        this.pendingIntents = new HashMap<Integer, PendingIntent>();
        this.intervals = new HashMap<Integer, Long>();

        this.service = service;
        settings = PushPreferences.getInstance(service);

        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);

        alarmReceiver = new AlarmReceiver(this);

        IntentFilter alarmFilter = new IntentFilter();

        // An IntentFilter with no actions matches no broadcast, so alarms reach the receiver only
        // for actions later passed to registerAction.
        this.service.registerReceiver(alarmReceiver, alarmFilter);
    }

    /**
     * Registers the alarm receiver for the given action.
     * 
     * @param action
     */
    public final void registerAction(String action) {

        Logger.verbose("PushAlarmManager.register: action=" + action);

        if (!TextUtils.isEmpty(action)) {

            IntentFilter alarmFilter = new IntentFilter();

            alarmFilter.addAction(action);

            // Every registered action goes to the same receiver instance, and unregisterAction
            // removes them all at once, because unregisterReceiver drops every filter registered
            // for that receiver.
            service.registerReceiver(alarmReceiver, alarmFilter);
        }
    }

    public final void unregisterAction() {

        if (alarmReceiver != null) {

            service.unregisterReceiver(alarmReceiver);
        }
    }

    /**
     * Set a repeating alarm
     * 
     * @param alarmType
     *            The type of alarm
     * @param interval
     *            The repeat interval
     * @param triggerAtTime
     *            The first trigger time
     */
    public final void schedule(final int alarmType, final long interval, final long triggerAtTime) {

        synchronized (this.pendingIntents) {

            intervals.put(alarmType, interval);

            // An existing PendingIntent is reused, so a second schedule call for the same type
            // only re-arms it; AlarmManager replaces an alarm set with an equal PendingIntent, so
            // the new interval and trigger time take effect without adding a second alarm.
            PendingIntent pi = this.pendingIntents.get(alarmType);

            if (pi == null) {

                Intent intent = null;

                // Types 3 and 4 also carry their own type in the key.event.type extra; a type
                // outside 1 to 6 leaves intent null and no alarm is set.
                switch (alarmType) {

                case 1: {
                    intent = new Intent("com.sina.check.state.action." + settings.getImei());
                    break;
                }
                case 2: {
                    intent = new Intent("com.sina.heartbeat.action." + settings.getImei());
                    break;
                }
                case 3: {
                    intent = new Intent("com.sina.log.event.check.action." + settings.getImei());
                    intent.putExtra("key.event.type", 3);
                    break;
                }
                case 4: {
                    intent = new Intent("com.sina.log.event.upload.action." + settings.getImei());
                    intent.putExtra("key.event.type", 4);
                    break;
                }
                case 5: {
                    intent = new Intent("com.sina.pushtask.isruning.action." + settings.getImei());
                    break;
                }
                case 6: {
                    intent = new Intent("com.sina.httppushtask.action." + settings.getImei());
                    break;
                }
                }

                if (intent == null) {

                    return;
                }

                // Request code 0 is shared by every type; the PendingIntents still stay distinct
                // because getBroadcast compares intents by their action among other fields, and
                // each type has its own action.
                pi = PendingIntent.getBroadcast(service, 0, intent, 0);

                pendingIntents.put(alarmType, pi);

                Logger.verbose("regisiter alarm = " + alarmType + ", inteval=" + interval + ", triggerAtTime=" + triggerAtTime);

                logAlarms();
            }

            /*
             * Elapsed real time, so that not depending on the system time
             */
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, pi);
        }
    }

    /**
     * Responsible for cancel all alarms.
     */
    public final void cancelAll() {

        synchronized (this.pendingIntents) {

            for (PendingIntent alarmIntent : this.pendingIntents.values()) {
                alarmManager.cancel(alarmIntent);
            }

            // Logged before the maps are cleared, so the line lists the types just cancelled.
            this.logAlarms();

            this.pendingIntents.clear();

            this.intervals.clear();
        }
    }

    /**
     * Cancel specified alarm by its type
     * 
     * @param alarmType
     */
    public final void cancel(int alarmType) {

        synchronized (this.pendingIntents) {

            // Both maps are cleaned even if only one of them holds the type; a type never
            // scheduled only produces the warning below.
            if (this.intervals.containsKey(alarmType))
                this.intervals.remove(Integer.valueOf(alarmType));

            PendingIntent pi = this.pendingIntents.get(alarmType);

            if (pi != null) {
                this.pendingIntents.remove(Integer.valueOf(alarmType));

                alarmManager.cancel(pi);

                Logger.verbose("cancleAlarm type=" + alarmType);

            } else {
                Logger.warn("cancleAlarm[type=" + alarmType + "] not get PendingIntent");
            }

            logAlarms();
        }
    }

    /**
     * Builds a line such as Alarm:[all=2;type=1,2,] from the map keys, in HashMap iteration order,
     * which need not be numeric.
     */
    private void logAlarms() {

        StringBuffer debugInfo = new StringBuffer("Alarm:[all=" + pendingIntents.size() + ";type=");

        Object[] alarmTypes = pendingIntents.keySet().toArray();

        for (int i = 0; i < pendingIntents.size(); i++) {
            debugInfo.append(alarmTypes[i] + ",");
        }
        debugInfo.append("]");

        Logger.verbose(debugInfo.toString());
    }

    /**
     * Whether the push task is running?
     * 
     * @return
     */
    public final boolean isPushTaskRunning() {

        // True only while type 5, the push-task-running alarm, has been scheduled and not yet
        // cancelled.
        boolean running = false;

        if (pendingIntents != null) {

            running = this.pendingIntents.containsKey(Integer.valueOf(5));
        }
        return running;
    }
}
