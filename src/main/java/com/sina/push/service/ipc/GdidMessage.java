/*
 * Message with type 1001 carrying a gdid string under "key.gdid".
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

public final class GdidMessage extends BaseMessage {

	private String gdid;

	public GdidMessage() {
		this.setType(1001);
	}

	@Override
	public final Bundle toBundle() {
		this.extras.putString("appid", this.getAppId());
		this.extras.putInt("type", this.getType());
		this.extras.putString("key.gdid", this.gdid);
		return this.extras;
	}

	@Override
	public final BaseMessage fromBundle(Bundle bundle) {
		this.setAppId(bundle.getString("appid"));
		this.setType(bundle.getInt("type"));
		// An absent key leaves gdid null.
		this.gdid = bundle.getString("key.gdid");
		return this;
	}

	public final void setGdid(String gdid) {
		this.gdid = gdid;
	}

}
