/*
 * Holds both sides of the link between push services. As a slave it binds to the master's service
 * and keeps masterMessenger; as a master it keeps clientMessengers, filled by ConnHandler
 * registrations. messenger wraps a ConnHandler and is the target other services send to. connected
 * is set by MasterConnection and cleared by unbindMaster.
 */
package com.sina.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.service.ipc.BaseMessage;
import com.sina.push.service.ipc.PlainMessage;
import com.sina.push.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class ServiceConnMgr {

	Messenger masterMessenger;
	/**
	 * Maps app id to client messenger; ConnHandler writes it on register and unregister.
	 */
	Map<String, Messenger> clientMessengers;
	final Messenger messenger;
	boolean connected;

	final SinaPushService service;

	private ServiceConnection connection;

	public ServiceConnMgr(SinaPushService service) {
		this.masterMessenger = null;
		this.clientMessengers = new HashMap<String, Messenger>();
		this.messenger = new Messenger(new ConnHandler(this));
		this.connection = new MasterConnection(this);
		this.service = service;
	}

	public final Messenger getMessenger() {
		return messenger;
	}

	protected final void bindMaster() {
		// Does nothing until currentInfo is set, as MasterInfoReceiver does before calling this.
		if (this.service.getCurrentInfo() != null) {
			// The master's token serves as the intent action.
			String action = this.service.getCurrentInfo().getToken();
			Logger.debug("bind master action:" + action + " slave action:" + this.service.getServiceInfo().getToken());
			// the master's service key is the package that hosts it
			Intent intent = new Intent(action);
			intent.setPackage(this.service.getCurrentInfo().getServiceKey());
			this.service.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
		}
	}

	protected final void unbindMaster() {
		// Guarded by connected, so unbindService is never called without an established
		// connection.
		if (this.connected) {
			if (this.masterMessenger != null) {
				try {
					BaseMessage msg = new PlainMessage();
					msg.setAppId(this.service.getServiceInfo().getAppId());
					// 2: unregister client
					msg.setType(2);
					Message message = Message.obtain(null, msg.getType());
					message.setData(msg.toBundle());
					this.masterMessenger.send(message);
				} catch (RemoteException e) {
					Logger.error("ServiceConnMgr doUnbindMaster err! " + e.getMessage());
				}
			}
			this.service.unbindService(this.connection);
			// Cleared after unbinding, so a second call does nothing.
			this.connected = false;
			this.masterMessenger = null;
		}
	}

	protected final void unbindClients() {
		for (String appId : this.clientMessengers.keySet()) {
			// Skips our own app id, so a master never tells itself to unbind.
			if (!isSelf(appId)) {
				Messenger clientMessenger = this.clientMessengers.get(appId);
				// 6: unbind master
				Message msg = Message.obtain(null, 6);
				try {
					// Each client that receives this runs ConnHandler case 6, unbinding from us
					// and restarting its timers.
					clientMessenger.send(msg);
				} catch (RemoteException e) {
					Logger.error("ServiceConnMgr disconnect err! " + e.getMessage());
				}
			}
		}
	}

	public final boolean isSelf(String appId) {
		return this.service.getServiceInfo().getAppId().equals(appId);
	}

}
