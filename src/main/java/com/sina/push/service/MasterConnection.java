/*
 * Connection callbacks used by ServiceConnMgr.bindMaster. On connect it wraps the master's binder
 * in a Messenger and registers this service as a client. On a send failure or a disconnect it
 * clears the link and restarts the service timers.
 */
package com.sina.push.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.service.ipc.BaseMessage;
import com.sina.push.service.ipc.PlainMessage;
import com.sina.push.util.Logger;

final class MasterConnection implements ServiceConnection {
	
	final ServiceConnMgr owner;
	
	MasterConnection(ServiceConnMgr owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		try {
			this.owner.masterMessenger = new Messenger(service);
			
			BaseMessage msg = new PlainMessage();
			msg.setAppId(this.owner.service.getServiceInfo().getAppId());
			// 1: register client
			msg.setType(1);
			
			Message message = Message.obtain(null, msg.getType());
			// replyTo carries this service's own messenger, which the master's ConnHandler stores
			// under our app id.
			message.replyTo = this.owner.messenger;
			message.setData(msg.toBundle());
			this.owner.masterMessenger.send(message);
			// connected becomes true only after send succeeds, and unbindMaster acts only when it
			// is true.
			this.owner.connected = true;
		} catch (RemoteException e) {
			Logger.error("ServiceConnMgr connect err! " + e.getMessage());
			this.owner.connected = false;
			this.owner.masterMessenger = null;
			this.owner.service.restartTimers();
		}
	}

	public final void onServiceDisconnected(ComponentName className) {
		Logger.error("ServiceConnMgr Disconnection className:" + className);
		this.owner.connected = false;
		this.owner.masterMessenger = null;
		this.owner.service.restartTimers();
	}

}
