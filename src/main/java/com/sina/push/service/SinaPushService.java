/*
 * Android service that hosts the push master: it builds the shared components, feeds incoming push
 * data to app clients, and passes commands and uploads to the channel. onCreate creates the
 * settings, the master PushServiceInfo, broadcast receivers, the connection manager, the alarm
 * manager, both message handlers and the watchdog, and creates the ChannelManager last. onStart
 * turns each start intent into a Command, sending code 7 as an upload through the send handler and
 * every other code to the router. handlePushMessage parses a pushed item, drops repeated ids and
 * queues the rest on the receive handler. stopService tells clients to disconnect, marks shutdown
 * and stops the service a second later; onDestroy tears everything down and broadcasts a restart
 * action.
 */
package com.sina.push.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.LangChangeReceiver;
import com.sina.push.bridge.BridgeManager;
import com.sina.push.channel.ChannelManager;
import com.sina.push.message.UploadMessage;
import com.sina.push.model.Command;
import com.sina.push.net.NetworkState;
import com.sina.push.packetprocess.PacketProcessor;
import com.sina.push.packetprocess.ShowDialogBroadcastReceiver;
import com.sina.push.parser.PushPacketParser;
import com.sina.push.response.PushDataPacket;
import com.sina.push.response.PushItem;
import com.sina.push.service.ipc.BaseMessage;
import com.sina.push.service.ipc.PushDataMessage;
import com.sina.push.service.ipc.UploadRequestMessage;
import com.sina.push.util.FileLogger;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of the push master.
 * 
 * 
 */
public class SinaPushService extends Service {

    private final String protocolVersion = "100";

    /**
     * manages those push services registered
     */
    Set<PushServiceInfo> registeredServices = new HashSet<PushServiceInfo>();

    /**
     * Describes current master's information
     */
    PushServiceInfo serviceInfo;

    /**
     * push settings
     */
    PushPreferences settings = null;

    /**
     * start timestamp
     */
    long startTime;

    /**
     * handle received data from channel
     */
    private ReceiveMessageHandler receiveHandler = null;

    private SendMessageHandler sendHandler = null;

    /**
     * route the commands sent to maintain the channel
     */
    private ChannelManager commandRouter = null;

    private FileLogger statManager;

    private BridgeManager bridgeManager;
    private PacketProcessor packetProcessor;
    /**
     * Connection manager
     */
    ServiceConnMgr connMgr;

    private MasterWatchdog masterWatchdog;

    /**
     * provide convenient functions to manage alarms
     */
    PushAlarmManager alarmScheduler;

    private MasterInfoReceiver dynamicReceiver;

    private BroadcastReceiver networkReceiver;

    private BroadcastReceiver langReceiver;

    private BroadcastReceiver dialogReceiver;

    /**
     * Only stopService changes it, to true; both message handlers read it through isShutDown and
     * drop messages while it is set.
     */
    private boolean shutDown = false;

    /**
     * served as current master
     */
    PushServiceInfo currentInfo;

    private Handler handler = new Handler();

    private Context context;

    @Override
    public void onCreate() {

        context = getApplicationContext();

        settings = PushPreferences.getInstance(context);

        statManager = FileLogger.getInstance(this.getApplicationContext());

        Logger.debug("SinaPushService.onCreate: [push=" + settings.isPushEnabled() + ",gdid=" + settings.getGdid() + ",appid=" + settings.getImei() + ",aid=" + settings.getAid() + ",uid="
                + settings.getUid() + "]");

        statManager.writeLog(String.valueOf(12), "SinaPushService.onCreate", String.valueOf(settings.getImei()), String.valueOf(settings
                .isPushEnabled()), settings.getAid());

        
        Logger.setTag(settings.getImei());
        
        Logger.info("SinaPushService init....");

        // package information
        settings.setPushEnabled(true);
        // Push enabled and the can-push flag 1 are written on every creation; onDestroy writes
        // false and 0.
        settings.setCanPush(1);
        // Master description sent by broadcastMasterInfo; serviceKey is the package name, the
        // field that PushServiceInfo equality and hashing use.
        serviceInfo = new PushServiceInfo();
        serviceInfo.setRole(PushRole.Master);
        serviceInfo.setAppId(String.valueOf(settings.getImei()));
        serviceInfo.setServiceKey(settings.getPackageName());
        serviceInfo.setToken(settings.getServiceAction());
        serviceInfo.setTimestamp(System.currentTimeMillis());

        bridgeManager = new BridgeManager(this);

        packetProcessor = new PacketProcessor(this);

        networkReceiver = new NetworkState.NetworkChangedReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        langReceiver = new LangChangeReceiver();
        registerReceiver(langReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        dialogReceiver = new ShowDialogBroadcastReceiver();
        // Dialog broadcasts are matched on an action suffixed with the IMEI, like the alarm and
        // message actions.
        registerReceiver(dialogReceiver, new IntentFilter("com.sina.showdialog.action." + settings.getImei()));

        // Created before the receive handler starts, because its dispatch loop reads
        // getConnMgr().clientMessengers on every pass.
        connMgr = new ServiceConnMgr(this);

        dynamicReceiver = new MasterInfoReceiver();
        // The receiver reaches the service through this field, which is set before it is
        // registered for the same action broadcastMasterInfo sends.
        dynamicReceiver.service = this;
        registerReceiver(dynamicReceiver, new IntentFilter("com.sina.detect.master.action"));

        // register schedule
        alarmScheduler = new PushAlarmManager(this);
        // Construction reloads the duplicate-check ids that stop wrote during the previous
        // onDestroy.
        receiveHandler = new ReceiveMessageHandler(this);
        receiveHandler.start();
        sendHandler = new SendMessageHandler(this);
        sendHandler.start();

        startTime = System.currentTimeMillis();
        masterWatchdog = new MasterWatchdog(this);

        NetworkState.init(getApplicationContext());
        // getCommandRouter returns null before this line runs and again after onDestroy.
        commandRouter = new ChannelManager(this);

        startForeground(0, new Notification());
    }

    @Override
    public void onStart(Intent intent, int startId) {

        Command cmd = new Command(intent);

        Logger.debug("SinaPushService onStart: " + cmd.toString());

        // command 7: upload the given statistics log
        if (cmd.getCmdCode() == 7) {
            try {
                // The parameter string is sent as UTF-8 bytes, wrapped with a new session id and
                // the stored uid, gdid and aid, and queued on the send handler with this service's
                // IMEI as appId.
                byte[] data = cmd.getParam().getBytes("utf-8");
                UploadMessage upload = new UploadMessage(data, Logger.generateSessionId(), settings.getUid(), settings.getGdid(), settings.getAid());
                UploadRequestMessage message = new UploadRequestMessage();
                message.setAppId(settings.getImei());
                message.setMessage(upload);
                if (sendHandler != null) {
                    sendHandler.enqueue(message);
                }
            } catch (UnsupportedEncodingException e) {
                // On this error nothing is queued; the parameter is only logged.
                Logger.error("Parse parameter: [" + cmd.getParam() + "] error");
            }
        } else if (commandRouter != null) {
            // Every code other than 7 goes to the router; while the router is null the command is
            // dropped.
            commandRouter.onChannelOperation(cmd);
        }

        super.onStart(intent, startId);
    }

    /**
     * Tells all connected clients to disconnect, then stops the service after
     * a delay.
     */
    public final void stopService() {
        if (connMgr != null) {
            Logger.debug("CMD_STOPSELF disconnectAll");
            // A RemoteException for one client is logged and the loop moves on to the next client.
            for (String key : connMgr.clientMessengers.keySet()) {
                Logger.verbose("disconnectAll key:" + key);
                Messenger messenger = connMgr.clientMessengers.get(key);
                // message 6: disconnect request to the client
                Message message = Message.obtain(null, 6);
                try {
                    messenger.send(message);
                    Logger.verbose("disconnectAll msgr.send");
                } catch (RemoteException e) {
                    Logger.error("ServiceConnMgr disconnect err! " + e.toString());
                }
            }
        }
        // Set after the disconnect messages are sent; from here both dispatch threads discard any
        // message they take.
        shutDown = true;
        // delay stopSelf() by one second
        Logger.warn("SinaPushService::delay 1S,  stopSelf()");
        handler.postDelayed(new StopServiceTask(this), 1000);
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy! appid=" + settings.getImei());
        statManager.writeLog(String.valueOf(13), settings.getImei());
        // Teardown order: watchdog and master binding first, then receivers, alarms, router and
        // both dispatch threads, and the restart broadcast last, after the settings are switched
        // off.
        if (null != masterWatchdog) {
            masterWatchdog.stop();
        }

        if (connMgr != null) {
            connMgr.unbindMaster();
        }

        if (dynamicReceiver != null) {
            unregisterReceiver(dynamicReceiver);
        }

        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
        }

        if (null != langReceiver) {
            unregisterReceiver(langReceiver);
        }
        if (null != dialogReceiver) {
            unregisterReceiver(dialogReceiver);
        }
        

        if (alarmScheduler != null) {
            // unregisterAction drops every action filter of the alarm receiver before the alarms
            // themselves are cancelled.
            alarmScheduler.unregisterAction();
            alarmScheduler.cancelAll();
        }

        if (commandRouter != null) {
            commandRouter = null;
        }

        if (null != receiveHandler) {
            // Stopping the receive handler also writes its cached message ids to the pushdata
            // table for the next start.
            receiveHandler.stop();
        }

        if (null != sendHandler) {
            sendHandler.stop();
        }

        currentInfo = null;

        settings.setPushEnabled(false);
        settings.setCanPush(0);
        // Sent after push has been marked disabled and the can-push flag set to 0.
        Intent restartIntent = new Intent("com.sina.restart.action." + settings.getImei());
        sendBroadcast(restartIntent);
        Logger.info("onDestroy send action:com.sina.restart.action." + settings.getImei());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Clients bind through the connection manager's Messenger; with no manager or no messenger
        // this returns null.
        IBinder binder = null;
        Messenger messenger = null;

        if (connMgr != null) {
            messenger = connMgr.getMessenger();
            if (messenger != null) {
                binder = messenger.getBinder();
            }
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("SinaPushService onUnbind, shutDown = " + shutDown);
        return super.onUnbind(intent);
    }

    final void broadcastMasterInfo() {
        Intent intent = new Intent("com.sina.detect.master.action");
        // serviceInfo travels as a Parcelable and is rebuilt by PushServiceInfoCreator; the send
        // requires receivers to hold the com.sina.permission.SINA_PUSH permission.
        intent.putExtra("key.service.info", serviceInfo);
        sendBroadcast(intent, "com.sina.permission.SINA_PUSH");
    }

    /**
     * Handle a packet
     * 
     * @param serverItem
     */
    public final void handlePushMessage(PushItem serverItem) {

        Logger.info("---RECV A　PUSH　MSG---");

        PushDataPacket packet;
        try {
            // Parsing comes before the duplicate check, so an item that fails to parse throws
            // before its id is recorded, and a later copy is still checked as new.
            packet = PushPacketParser.parse(serverItem.getMsgId(), serverItem.getContent());
            String msgid = serverItem.getMsgId();
            // isDuplicate records an unseen id, so only the first delivery of an id reaches the
            // queue.
            boolean duplicate = receiveHandler.isDuplicate(msgid);
            if (duplicate) {
                Logger.info("Message [id=" + msgid + "] exists, No need to insert!");
                return;
            }
            PushDataMessage message = new PushDataMessage();
            // The appId comes from the parsed packet; the receive dispatcher passes it to isSelf
            // to decide between processing and broadcasting.
            message.setAppId(String.valueOf(packet.getAppId()));
            message.setPacket(packet);

            this.insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * disConnect
     */
    final void disconnect() {
        Logger.debug("disConnect....");
        connMgr.unbindClients();
    }

    /**
     * Post service message to dispatcher queue
     * 
     * @param serviceMsg
     */
    public final void insertMessage(BaseMessage serviceMsg) {

        Logger.verbose("--SinaPushService-insertMessage---");
        try {
            if (null != receiveHandler && null != serviceMsg) {
                // enqueue starts the receive dispatch thread if it is not running, so a message
                // queued after the thread exited on an error is still delivered.
                receiveHandler.enqueue(serviceMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return the commandRouter
     */
    public final ChannelManager getCommandRouter() {
        return commandRouter;
    }

    /**
     * @return the connMgr
     */
    public final ServiceConnMgr getConnMgr() {
        return connMgr;
    }

    public final PushServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    final BridgeManager getBridgeManager() {
        return bridgeManager;
    }

    final PacketProcessor getPacketProcessor() {
        return packetProcessor;
    }

    public final PushServiceInfo getCurrentInfo() {
        return currentInfo;
    }

    public final PushAlarmManager getAlarmScheduler() {
        return alarmScheduler;
    }

    public final PushPreferences getSettings() {
        return settings;
    }

    public final FileLogger getStatManager() {
        return statManager;
    }

    final void restartTimers() {
        // Clears the current master, resets the start time, cancels the type 1 state-check alarm,
        // and replaces the watchdog with a new one after stopping the old one.
        this.currentInfo = null;
        this.startTime = System.currentTimeMillis();
        alarmScheduler.cancel(1);
        masterWatchdog.stop();
        masterWatchdog = new MasterWatchdog(this);
    }

    public final boolean isShutDown() {
        return shutDown;
    }

}
