/*
 * Queues messages bound for apps, delivers them on a dedicated thread, and keeps a list of
 * recently seen push message ids for duplicate checks. SinaPushService enqueues messages; the
 * thread made by start runs ReceiveDispatchTask, which calls dispatchMessages to take each message
 * and either hand an unhandled push packet for this app to the packet processor or broadcast it.
 * The id list survives restarts through the pushdata table: the constructor loads it and empties
 * the table, and stop writes the current list back.
 */
package com.sina.push.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import com.sina.push.datacenter.PushDatabase;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.ipc.BaseMessage;
import com.sina.push.service.ipc.PushDataMessage;
import com.sina.push.util.Logger;
import com.sina.push.util.PushPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Message queue dispatcher
 * 
 * 
 */
public final class ReceiveMessageHandler {

    /**
     * message queue
     */
    LinkedBlockingQueue<BaseMessage> messageQueue = new LinkedBlockingQueue<BaseMessage>();

    SinaPushService service = null;

    /* connected clients */
    Map<String, Messenger> clientMessengers;

    PushPreferences settings;

    /**
     * Set by start, cleared by stop and by the dispatch task when it exits; enqueue starts a new
     * thread whenever it is false.
     */
    volatile boolean running = false;

    private Thread dispatchThread = null;

    private Handler handler = new Handler();

    private final int dispatchIntervalMs = 1000;

    private final int maxCacheSize = 20;

    /**
     * Recently seen message ids, oldest first; isDuplicate checks and extends it.
     */
    private List<String> cachedMsgIds = new ArrayList<String>();

    private PushDatabase dbHelper;

    public ReceiveMessageHandler(SinaPushService service) {

        this.service = service;

        dbHelper = new PushDatabase(service);

        settings = PushPreferences.getInstance(this.service);

        loadCachedIds();
        
        Logger.debug("Cached Push list.size=" + cachedMsgIds.size());
    }

    private void loadCachedIds() {

        Cursor c = null;

        try {

            // Reads every stored id and then deletes all rows, so the table stays empty until stop
            // writes the current list and no id is stored twice.
            c = dbHelper.getReadableDatabase().query("pushdata", new String[] { "msgid" }, null, null, null, null, null);

            while (c.moveToNext()) {

                String msgId = c.getString(0);

                cachedMsgIds.add(msgId);
            }
            dbHelper.getWritableDatabase().delete("pushdata", null, null);
        } catch (Exception e) {
            // ignored, the cache stays as loaded so far
        } finally {

            if (c != null) {
                c.close();
            }
        }
    }

    public final void start() {
        running = true;
        // enqueue calls this only while running is false, that is when no dispatch thread is
        // active.
        dispatchThread = new Thread(new ReceiveDispatchTask(this));
        dispatchThread.setName("Dispatch-message");
        dispatchThread.start();
    }

    public final void stop() {
        running = false;
        // The interrupt breaks the blocking take in dispatchMessages, and with running false the
        // task loop then ends.
        dispatchThread.interrupt();

        // One row per cached id, so the next constructor can reload the list.
        for (int i = 0; i < cachedMsgIds.size(); i++) {

            ContentValues cv = new ContentValues();

            cv.put("msgid", cachedMsgIds.get(i));
            
            dbHelper.getWritableDatabase().insert("pushdata", null, cv);
        }

    }

    /**
     * insert
     * 
     * @param msg
     */
    final void enqueue(BaseMessage msg) {
        if (messageQueue != null && msg != null) {
            Logger.debug("MessageReceiveHandler->insertMessage:[type=" + msg.getType() + "]");
            this.messageQueue.add(msg);
            // The message is already queued; if no dispatch thread is running one is started and
            // will take it.
            if (!running) {
                start();
            }
        }
    }

    /**
     * Returns true only for a non-empty id already in the cache; otherwise it records the id, so
     * the first call for an id returns false and later calls true. Null or empty ids are never
     * cached and never count as duplicates.
     */
    public final boolean isDuplicate(String key) {
        if (!TextUtils.isEmpty(key)) {
            // cache
            if (cachedMsgIds.contains(key)) {
                return true;
            }
            cacheMessageId(key);
        }
        return false;
    }

    /**
     * Adds the id to the cache, keeping at most 100 ids.
     * 
     * @param key
     */
    private synchronized void cacheMessageId(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                // At 100 ids the loop drops the oldest before the add: with size 100 it runs once
                // (i < 1), leaving 99, and the add brings the list back to 100.
                if (cachedMsgIds.size() >= 100) {
                    for (int i = 0; i < cachedMsgIds.size() - 100 + 1; i++) {
                        cachedMsgIds.remove(0);
                    }
                }
                cachedMsgIds.add(key);
            } catch (Exception e) {
            }
        }
    }

    /**
     * consumer
     */
    final void dispatchMessages() {

        while (true) {

            // Re-read on every pass; while the connection manager has no client map the method
            // returns and the task retries after its 500 ms pause.
            clientMessengers = service.getConnMgr().clientMessengers;
            if (messageQueue == null || clientMessengers == null)
                return;

            Logger.debug("--MessageReceiveHandler(" + messageQueue.size() + ")->handleMessages---waiting");

            // wait for the coming message
            BaseMessage serviceMsg = null;
            try {
                // Blocks until a message arrives; the interrupt from stop ends the method.
                serviceMsg = messageQueue.take();
            } catch (InterruptedException e) {
                Logger.debug("mMsgQueue take interrupt : " + e.getMessage());
                break;
            }

            Logger.debug("Handler dispatch ServiceMsg:[type=" + serviceMsg.getType() + "]");

            // After stopService sets shutdown, taken messages are dropped instead of delivered.
            if (service.isShutDown()) {

                Logger.warn("ignore messages when ShutDown");
                continue;
            }

            // handle messages
            // if none of the apps can receive it,then send broadcast
            int type = serviceMsg.getType();
            boolean hasReceiver = false;
            if (type == 1002) {
                // Type 1002 is cast to PushDataMessage without a check, so every message of that
                // type must be a PushDataMessage.
                PushDataMessage message = (PushDataMessage) serviceMsg;

                boolean handled = message.getPacket().isHandled();

                String appId = message.getAppId();
                boolean matched = service.getConnMgr().isSelf(appId);

                // Processed here only when the packet is not yet marked handled and the connection
                // manager reports its appId as this service; otherwise it falls through to the
                // broadcast.
                if (!handled && matched) {
                    PushDataPacket packet = message.getPacket();
                    service.getPacketProcessor().processPacket(packet);

                    Logger.debug("SDK onHandle...serviceMsg [type=" + type + "]");
                    hasReceiver = true;
                }
            }

            // broadcast
            if (!hasReceiver) {
                // Only PushDataMessage instances are broadcast, with extra action 10001, the
                // packet under KEY_MSG_MPS_PUSH_DATA and an IMEI-suffixed action; any other
                // unprocessed message is dropped.
                if (serviceMsg instanceof PushDataMessage) {

                    Intent intent = new Intent();
                    intent.putExtra("action", 10001);
                    intent.putExtra("KEY_MSG_MPS_PUSH_DATA", ((PushDataMessage) serviceMsg).getPacket());
                    intent.setAction("com.sina.push.msg.broadcast." + settings.getImei());

                    service.sendBroadcast(intent);
                }
            }

        }
    }

}
