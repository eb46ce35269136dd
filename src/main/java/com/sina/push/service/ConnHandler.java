/*
 * Dispatches Messenger messages that arrive at this push service. It handles client registration
 * and removal, master-unbind requests, shutdown, bridge commands and incoming push data. Each case
 * acts on the shared state of the owning ServiceConnMgr and its service. The register case stores
 * msg.replyTo, which MasterConnection fills with the slave's own messenger, so unbindClients can
 * later reach that client.
 */
package com.sina.push.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.push.service.ipc.BaseMessage;
import com.sina.push.service.ipc.PlainMessage;
import com.sina.push.service.ipc.PushDataMessage;
import com.sina.push.util.Logger;

public final class ConnHandler extends Handler {
	
	final ServiceConnMgr owner;

	protected ConnHandler(ServiceConnMgr owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// register client
		case 1:
			BaseMessage regMsg = new PlainMessage();
			regMsg.fromBundle(msg.getData());
			String regAppId = regMsg.getAppId();
			// Keyed by app id, so a second registration from the same app replaces its earlier
			// messenger instead of adding another entry.
			this.owner.clientMessengers.put(regAppId, msg.replyTo);
			Logger.verbose("REGISTER_CLIENT server-appid=" + this.owner.service.getServiceInfo().getAppId()
					+ " client-appid=" + regAppId + " client-size=" + this.owner.clientMessengers.size());
			break;

		// unregister client
		case 2:
			BaseMessage unregMsg = new PlainMessage();
			unregMsg.fromBundle(msg.getData());
			this.owner.clientMessengers.remove(unregMsg.getAppId());
			Logger.verbose("UNREGISTER_CLIENT server-appid=" + this.owner.service.getServiceInfo().getAppId()
					+ " client-appid=" + unregMsg.getAppId() + " client-size=" + this.owner.clientMessengers.size());
			break;

		// unbind master
		case 6:
			Logger.verbose("UNBIND_MASTER my-appid=" + this.owner.service.getServiceInfo().getAppId());
			this.owner.unbindMaster();
			// restartTimers runs after the unbind so this service resumes its own timers once it
			// no longer has a master.
			this.owner.service.restartTimers();
			break;
			
		// shutdown
		case 8:
			
			this.owner.service.stopSelf();
			super.handleMessage(msg);
			break;

		// bridge command
		case 7:
			try {
				String command = (String) msg.obj;
				// A failed cast or a failing command is only printed, so the handler keeps serving
				// later messages.
				this.owner.service.getBridgeManager().handleCommand(command);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// push data
		case 1002:
			try {
				BaseMessage dpm = new PushDataMessage();
				Bundle bundle = msg.getData();
				// The Bundle needs the service's class loader to unparcel the PushDataPacket
				// payload, because a custom Parcelable cannot be rebuilt without it.
				bundle.setClassLoader(this.owner.service.getClassLoader());
				dpm.fromBundle(bundle);
				Logger.info("ON_PUSH_DATA my-appid=" + this.owner.service.getServiceInfo().getAppId() + " from appid=" + dpm.getAppId());
				this.owner.service.insertMessage(dpm);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}

}
