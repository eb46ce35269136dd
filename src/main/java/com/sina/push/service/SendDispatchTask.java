/*
 * Body of the send dispatch thread: it calls SendMessageHandler.dispatchMessages while running is
 * set, pausing 500 ms between passes.
 */
package com.sina.push.service;

import com.sina.push.util.Logger;

/**
 * thread task to dispatch the service message.
 * 
 * 
 */
final class SendDispatchTask implements Runnable {

    final SendMessageHandler handler;

    SendDispatchTask(SendMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {

        try {
            while (this.handler.running) {

                handler.dispatchMessages();

                Thread.sleep(500);
            }
        } catch (InterruptedException e) {

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("handleMessages ex:" + e.toString());
        } finally {
            // An interrupt during the pause ends the loop without an error log; any exit clears
            // running, so the next enqueue restarts the thread.
            handler.running = false;
        }

    }
}
