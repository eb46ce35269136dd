/*
 * Message with only app id and type, used for the register (1) and unregister (2) requests between
 * services.
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

public final class PlainMessage extends BaseMessage {
	
	@Override
	public final Bundle toBundle() {
		this.extras.putString("appid", this.getAppId());
		this.extras.putInt("type", this.getType());
		return this.extras;
	}

	@Override
	public final BaseMessage fromBundle(Bundle bundle) {
		this.setAppId(bundle.getString("appid"));
		this.setType(bundle.getInt("type"));
		return this;
	}

}
