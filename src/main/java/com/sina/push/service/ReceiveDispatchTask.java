/*
 * Body of the receive dispatch thread: it calls dispatchMessages repeatedly while the handler's
 * running flag is set, pausing 500 ms after each return.
 */
package com.sina.push.service;

import com.sina.push.util.Logger;

/**
 * thread task to dispatch the service message.
 * 
 * 
 */
final class ReceiveDispatchTask implements Runnable {

    final ReceiveMessageHandler handler;

    ReceiveDispatchTask(ReceiveMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {

        try {
            while (this.handler.running) {

                handler.dispatchMessages();
                
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("handleMessages ex:" + e.toString());
        } finally {
            // Cleared on every exit, including an error or an interrupt during the pause, so the
            // next enqueue starts a fresh thread.
            handler.running = false;
        }
    }
}
