/*
 * Handles broadcasts carrying another service's PushServiceInfo and runs the master election from
 * them. It records each new sender and lets a slave with no master bind to a master. It makes a
 * master step down when the other master's timestamp is lower, and re-broadcasts while this
 * service stays master.
 */
package com.sina.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.sina.push.util.Logger;

final class MasterInfoReceiver extends BroadcastReceiver {
	
	SinaPushService service;

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			Parcelable obj = intent
					.getParcelableExtra("key.service.info");
			if (obj != null) {
				PushServiceInfo info = ((PushServiceInfo) obj);
				if (!this.service.registeredServices.contains(obj)) {
					this.service.registeredServices
							.add(info);
					info.getServiceKey();
					// a non-numeric app id throws here and is caught below
					Integer.parseInt(info.getAppId());
				}
				// Broadcasts whose app id equals ours are ignored, including our own.
				if (!info.getAppId().equals(
						this.service.serviceInfo.getAppId())) {
					if (info.getRole() == PushRole.Master) {
						if (this.service.serviceInfo.getRole() == PushRole.Slave
								&& this.service.currentInfo == null) {
							Logger.info("receive master info my-appid="
									+ this.service.serviceInfo.getAppId()
									+ " master appid="
									+ info.getAppId());
							this.service.currentInfo = info;
							this.service.connMgr.bindMaster();
						}

						// The lower timestamp wins: with ours at 200 and theirs at 100, this
						// service disconnects, becomes Slave and binds to the other; equal
						// timestamps leave both as master.
						if (this.service.serviceInfo.getRole() == PushRole.Master
								&& info.getTimestamp() < this.service.serviceInfo
										.getTimestamp()) {
							this.service.disconnect();
							this.service.serviceInfo
									.setRole(PushRole.Slave);
							this.service.currentInfo = info;
							this.service.connMgr.bindMaster();
						}
					}

					if (this.service.serviceInfo.getRole() == PushRole.Master) {
						this.service.broadcastMasterInfo();
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
