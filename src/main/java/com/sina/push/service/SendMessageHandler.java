/*
 * Queues outgoing messages and hands them to the command router on a dedicated thread. enqueue
 * starts the thread through start when none is running, SendDispatchTask loops over
 * dispatchMessages, and stop clears the flag and interrupts the blocking take. Only type 1003 is
 * acted on, as an upload request; messages of other types are taken and dropped.
 */
package com.sina.push.service;

import com.sina.push.message.UploadMessage;
import com.sina.push.service.ipc.BaseMessage;
import com.sina.push.service.ipc.UploadRequestMessage;
import com.sina.push.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Message queue dispatcher
 * 
 * 
 */
public final class SendMessageHandler {

    /**
     * message queue
     */
    LinkedBlockingQueue<BaseMessage> messageQueue = new LinkedBlockingQueue<BaseMessage>();

    SinaPushService service = null;

    volatile boolean running = false;

    private Thread dispatchThread = null;

    public SendMessageHandler(SinaPushService service) {

        this.service = service;

    }

    public final void start() {
        running = true;
        dispatchThread = new Thread(new SendDispatchTask(this));
        dispatchThread.setName("Dispatch-message");
        dispatchThread.start();
    }

    public final void stop() {
        running = false;
        // stop has to follow start, the only place dispatchThread is set.
        dispatchThread.interrupt();
    }

    /**
     * insert
     * 
     * @param msg
     */
    final void enqueue(BaseMessage msg) {
        Logger.debug("--MessageSendHandler->insertMessage---");
        if (messageQueue != null && msg != null) {

            // The thread is started before the message is added; that order works because take
            // blocks until the add.
            if (!running) {
                start();
            }
            this.messageQueue.add(msg);
        }
    }

    /**
     * consumer
     */
    final void dispatchMessages() {

        if (messageQueue == null)
            return;

        while (true) {
            Logger.debug("--MessageSendHandler(" + messageQueue.size() + ")--->handleMessages---waiting");

            // wait for the coming message
            BaseMessage serviceMsg = null;
            try {
                serviceMsg = messageQueue.take();
            } catch (InterruptedException e) {
                Logger.debug("mMsgQueue take interrupt : " + e.getMessage());
                break;
            }

            // Once the service is shutting down, messages are taken and discarded.
            if (service.isShutDown()) {
                Logger.warn("ignore message when ShutDown");
                continue;
            }
            if (serviceMsg != null) {
                Logger.debug("MessageSendHandler dispatch messages!");
                switch (serviceMsg.getType()) {
                // upload request
                case 1003:

                    // Type 1003 is cast to UploadRequestMessage without a check; its UploadMessage
                    // is passed to the service's command router for sending.
                    UploadRequestMessage uploadMsg = (UploadRequestMessage) serviceMsg;
                    UploadMessage upMessage = uploadMsg.getMessage();
                    service.getCommandRouter().sendUploadMessage(upMessage);

                    break;

                }
            }

        }
    }

}
