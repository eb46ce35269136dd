/*
 * Message of type 1002 carrying a PushDataPacket under "payload"; ConnHandler rebuilds it on
 * receipt and passes it to the service.
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

import com.sina.push.response.PushDataPacket;

public final class PushDataMessage extends BaseMessage {

	private PushDataPacket packet;

	@Override
	public final BaseMessage fromBundle(Bundle bundle) {
		this.setAppId(bundle.getString("appid"));
		this.setType(bundle.getInt("type"));
		// The bundle's class loader must be set before this parcelable can be read, as ConnHandler
		// does.
		this.packet = bundle.getParcelable("payload");
		return this;
	}

	public PushDataMessage() {
		this.setType(1002);
	}

	@Override
	public final Bundle toBundle() {
		this.extras.putString("appid", this.getAppId());
		this.extras.putInt("type", this.getType());
		this.extras.putParcelable("payload", this.packet);
		return this.extras;
	}

	public final PushDataPacket getPacket() {
		return packet;
	}

	public final void setPacket(PushDataPacket packet) {
		this.packet = packet;
	}

}
