/*
 * Message with type 1004 carrying a ControlInfo parcelable. fromBundle overwrites the type with
 * the value in the bundle, which is 0 if the key is absent.
 */
package com.sina.push.service.ipc;

import android.os.Bundle;

import com.sina.push.model.ControlInfo;

public final class ControlInfoMessage extends BaseMessage {

	private ControlInfo controlInfo;

	public ControlInfoMessage() {
		this.setType(1004);
	}

	public final void setControlInfo(ControlInfo controlInfo) {
		this.controlInfo = controlInfo;
	}

	@Override
	public final Bundle toBundle() {
		this.extras.putString("appid", this.getAppId());
		this.extras.putInt("type", this.getType());
		this.extras.putParcelable("key.push.controlInfo.sm", this.controlInfo);
		return this.extras;
	}

	@Override
	public final BaseMessage fromBundle(Bundle bundle) {
		this.setAppId(bundle.getString("appid"));
		this.setType(bundle.getInt("type"));
		controlInfo = bundle.getParcelable("key.push.controlInfo.sm");
		return this;
	}

}
